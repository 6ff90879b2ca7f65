package com.dorvatix.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown after repeated network errors: a message and a retry that restarts from the launcher.
 */
public class MainActivity27 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main27);
        getSupportActionBar().hide();
        Button reessayer = findViewById(R.id.button2);
        reessayer.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity27.this, MainActivity.class));
            finish();
        });
    }
}

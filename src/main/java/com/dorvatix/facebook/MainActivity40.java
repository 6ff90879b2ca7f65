package com.dorvatix.facebook;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Blocked account: a message and the only way out is leaving the app.
 */
public class MainActivity40 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main40);
        getSupportActionBar().hide();
        Button quitter = findViewById(R.id.button2);
        quitter.setOnClickListener(v -> finishAffinity());
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}

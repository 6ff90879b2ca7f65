package com.dorvatix.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Admin tool on one member (extra "nom" = his full name): opens the badge attribution web page for him.
 */
public class MainActivity41 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main41);
        getSupportActionBar().hide();
        String nom = getIntent().getStringExtra("nom");
        TextView nomPrenom = findViewById(R.id.textView91);
        nomPrenom.setText(nom);
        Button attribuer = findViewById(R.id.button12);
        attribuer.setOnClickListener(v -> {
            // La même page d'administration que MainActivity39, pour ce membre.
            String url = "https://badges.example/attribuerBadge.php?nom=" + Uri.encode(nom);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            Toast.makeText(MainActivity41.this, "Ouvrez Cette page web dans votre navigateur ET attribuer un badge à ce membre.", Toast.LENGTH_LONG).show();
        });
    }
}

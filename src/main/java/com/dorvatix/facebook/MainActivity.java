package com.dorvatix.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: keeps the server base under "Compte"/"URL" (the app's setting when none is stored), then
 * opens the home screen for a connected account, the login screen otherwise.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
        String URL = sharedPreferences.getString("URL", "deconnecter");
        if (URL.equals("deconnecter")) {
            URL = getString(R.string.serveur);
            sharedPreferences.edit().putString("URL", URL).apply();
        }
        Intent intent;
        if (sharedPreferences.getString("statut", "deconnecter").equals("connecter")) {
            intent = new Intent(this, MainActivity7.class);
            intent.putExtra("nomPrenom", sharedPreferences.getString("actuelleNom", "null"));
        } else {
            intent = new Intent(this, MainActivity4.class);
            // nomP vide : MainActivity4 reprend le dernier nom connecté.
            intent.putExtra("nomP", "");
        }
        intent.putExtra("URL", URL);
        startActivity(intent);
        finish();
    }
}

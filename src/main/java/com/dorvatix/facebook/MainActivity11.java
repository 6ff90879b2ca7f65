/*
 * Lets the user pick a country and an age range, stored as one 'selection' row in a per-user
 * DatabaseHelper, and toggle the 'mihary' preference with a switch. onCreate opens the database
 * keyed by the first word of the stored current name. It reads the last 'selection' row, splits it
 * into a country and a two-number age range, and prefills both dropdowns. Picking an item updates
 * paysFinal or ageFinal, and the confirm button writes them back in the same form, plays a sound
 * and closes. Any exception during setup shows a toast and inserts a default selection row.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity11 extends AppCompatActivity {


    /**
     * Start as the stored selection and change only when an item is picked from a dropdown. Text
     * typed without picking an item is not saved.
     */
    private String paysFinal,ageFinal;
    private DatabaseHelper dbHelper;
    private TextView cancelText;
    String[] countries = {"Comores","Madagascar","AfriqueSud","Algérie","Andorre", "Arabie", "Belgique", "Bénin", "BurkinaFaso", "Burundi", "Cameroun", "Canada", "CapVert", "Centrafrique", "Comores", "Congo", "CôteIvoire", "Djibouti", "France", "Gabon", "Guinée", "GuinéeBissau", "GuinéeE", "Haïti", "Inde", "Luxembourg", "Madagascar", "Mali", "Maroc", "Maurice", "Mauritanie", "Monaco", "Niger", "RDC", "Rwanda", "Sénégal", "Seychelles", "Suisse", "Tchad", "Togo", "Tunisie", "USA", "Vanuatu"};

    // Crée un tableau de tranches d'âge
    String[] ageRanges = {"13 60", "13 15", "13 20", "13 30", "15 20", "15 25", "15 30", "18 20", "18 25", "25 30", "30 60"};
    // Crée un ArrayAdapter pour le menu déroulant
      ArrayAdapter<String> countryAdapter ,ageAdapter ;

    private Switch visibilitySwitch;
    private AutoCompleteTextView countryInput, ageInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main11);
        getSupportActionBar().hide();
        cancelText = findViewById(R.id.nond);
        Button confirmButton = findViewById(R.id.butto);

        countryInput = findViewById(R.id.autoCompleteTextView3);
        ageInput = findViewById(R.id.sexe);

        visibilitySwitch = findViewById(R.id.switch1);
        try {
            final SharedPreferences preferences = getSharedPreferences("Compte", MODE_PRIVATE);final SharedPreferences.Editor eddator = preferences.edit();

            // A missing key defaults to 'non', which leaves the switch unchecked. The listener is
            // attached after setChecked, so restoring the state does not rewrite the preference or
            // show the toast.
            String memeVille = preferences.getString("mihary", "non");
            if (memeVille.equals("oui")){
                visibilitySwitch.setChecked(true);
            }
            visibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Writes 'oui' or 'non' with apply, so the write happens asynchronously. Only
                    // switching on shows the toast.
                    if (visibilitySwitch.isChecked()) {
                        eddator.putString("mihary", "oui");
                        eddator.apply();
                        Toast.makeText(MainActivity11.this, "Activé.Vous Verrez Maintenant près de chez vous ,dans la meme Ville.", Toast.LENGTH_SHORT).show();
                    } else {
                        eddator.putString("mihary", "non");
                        eddator.apply();
                    }

                }
            });

            countryAdapter = new ArrayAdapter<>(this, R.layout.liste_item, countries);
            countryInput.setAdapter(countryAdapter);

            // Crée un ArrayAdapter pour le menu déroulant
            ageAdapter = new ArrayAdapter<>(this, R.layout.liste_item, ageRanges);
            ageInput.setAdapter(ageAdapter);



            String nomActuel = preferences.getString("actuelleNom", "null");
            // Only the first space-separated word of the stored name keys the database. With no
            // stored name, the key is the text 'null'.
            String[] mots = nomActuel.split(" ");
            // crée la base de donnee dans le telephone
            String nomUtil = mots[0];
            dbHelper = new DatabaseHelper(this,nomUtil);
        String selection = dbHelper.recupererDerniereLigne("selection");
        // The row must hold at least three space-separated words. For example, 'Comores 13 60'
        // gives pays 'Comores' and age '13 60'. A missing or shorter row is replaced by the
        // default 'meme 13 60', stored so that confirming has a row to update.
        if (selection.split(" ").length < 3) {
            selection = "meme 13 60";
            dbHelper.insererDonnees("selection", selection);
        }
        String[] parties = selection.split(" ");
        String pays = parties[0];
        String age = parties[1]+" "+ parties[2];
        // Passing false fills the field without filtering or opening the suggestion dropdown.
        countryInput.setText(pays,false);
        ageInput.setText(age,false);

            paysFinal =pays;
            ageFinal =age;
            countryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Obtenez l'élément sélectionné depuis l'adaptateur

                    paysFinal = parent.getItemAtPosition(position).toString();

                }
            });
            ageInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ageFinal = parent.getItemAtPosition(position).toString();

                }
            });

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

          onBackPressed();

                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                  // Saved in the same 'country min max' form that loading parses. For example,
                  // picking Madagascar and '18 25' stores 'Madagascar 18 25'.
                  dbHelper.modifierDerniereLigneSansControle("selection",paysFinal+" "+ageFinal);
                    // The sound starts before the activity closes. The player releases itself when
                    // playback ends, not when the activity does.
                    play(MainActivity11.this,R.raw.prm);
                    onBackPressed();

                }
            });







        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            // Inserts 'meme 13 60' so that the next visit finds a three-word selection row to
            // parse.
            dbHelper.insererDonnees("selection","meme 13 60");
        }

    }
    private void play(Context context, int res) {
        MediaPlayer mediaPlayer = null;
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, and in that
            // case nothing plays.
            mediaPlayer = MediaPlayer.create(context, res);

            if (mediaPlayer != null) {
                // No reference to the player is kept, so releasing it in the completion callback
                // is the only cleanup after a normal playback.
                mediaPlayer.setOnCompletionListener(mp -> mp.release());
                mediaPlayer.start();
            }

        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

    }
}

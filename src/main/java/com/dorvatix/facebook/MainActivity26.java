/*
 * Lets the user choose a starting point (midnight today, midnight yesterday, or zero) and stores
 * it in seconds as the long "last_timestamp" in the "Compte" preferences. The radio group listener
 * records the choice in selection, and the button reads it later. For each choice the button
 * writes the value, calls modifierDerniereLigne on "compte", shows a toast and closes the screen.
 * With no choice made, the screen stays open.
 */
package com.dorvatix.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class MainActivity26 extends AppCompatActivity {


    private RadioGroup radioGroup;
    private Button btnContinuer;
    /**
     * 0 means nothing chosen, 1 is today, 2 is yesterday and 3 is from the beginning; the radio
     * listener writes it and the button reads it.
     */
    private int selection=0;
    private DatabaseHelper dbHelper;
    /**
     * Passed to modifierDerniereLigne in every branch; it is never reassigned here, so it is
     * always "[]".
     */
    private String lastRowData="[]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main26);
        getSupportActionBar().hide();


        //Recuperer les view
        radioGroup=findViewById(R.id.radioGroup);
        btnContinuer=findViewById(R.id.btnContinuer);
        try{
            SharedPreferences compte=getSharedPreferences("Compte",MODE_PRIVATE);
            String actuelle=compte.getString("actuelleNom","null");
            // The helper is keyed by the first space-separated word of the stored name, so "Jean
            // Dupont" gives "Jean"; with no stored name the default "null" is used; any exception
            // here is silently ignored.
            String nom = actuelle.split(" ")[0];
            dbHelper=new DatabaseHelper(MainActivity26.this,nom);
        }catch (Exception er){

        }

        //On clique sur le RadioGroup
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the three listed leave selection as it was.
                switch (checkedId){
                    case R.id.radioAujourdhui:selection=1;
                    break;
                    case R.id.radioHier:selection=2;
                    break;
                    case R.id.radioDebut:selection=3;
                    break;
                }
            }
        });

        btnContinuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selection==1){
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Calendar.getInstance uses the device's default time zone, so this is local
                    // midnight; dividing by 1000 turns milliseconds into seconds since the epoch.
                    long todayAtMidnight = calendar.getTimeInMillis() / 1000;
                    SharedPreferences shared=getSharedPreferences("Compte",MODE_PRIVATE);
                    shared.edit().putLong("last_timestamp",todayAtMidnight).apply();
                    dbHelper.modifierDerniereLigne("compte", lastRowData);
                    Toast.makeText(MainActivity26.this, "Modifications Apportés:"+String.valueOf(todayAtMidnight), Toast.LENGTH_LONG).show();
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so finishing right away still leaves the value readable.
                    finish();
                }
                if(selection==2){
                    try {
                        Calendar calendr = Calendar.getInstance();
                        // On January 1 this sets day 0; a lenient Calendar (the default) rolls it
                        // to December 31 of the previous year.
                        calendr.set(Calendar.DAY_OF_YEAR, calendr.get(Calendar.DAY_OF_YEAR) - 1);
                        calendr.set(Calendar.HOUR_OF_DAY, 0); // Start of the day
                        calendr.set(Calendar.MINUTE, 0);
                        calendr.set(Calendar.SECOND, 0);
                        calendr.set(Calendar.MILLISECOND, 0);

                        // Get the timestamp for the start of yesterday
                        long timestampForStartOfDay = calendr.getTimeInMillis() / 1000;
                        SharedPreferences shared = MainActivity26.this.getSharedPreferences("Compte", MODE_PRIVATE);

                        shared.edit().putLong("last_timestamp", timestampForStartOfDay).apply();
                        dbHelper.modifierDerniereLigne("compte", lastRowData);
                        Toast.makeText(MainActivity26.this, "Modifications Apportés:" + String.valueOf(timestampForStartOfDay), Toast.LENGTH_LONG).show();
                        finish();
                    }catch (Exception er){
                        Toast.makeText(MainActivity26.this, er.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                if(selection==3){
                    SharedPreferences shared=getSharedPreferences("Compte",MODE_PRIVATE);
                    // Zero is the epoch itself, so the stored start comes before any real
                    // timestamp.
                    shared.edit().putLong("last_timestamp",0).apply();
                    dbHelper.modifierDerniereLigne("compte", lastRowData);
                    Toast.makeText(MainActivity26.this, "Modifications Apportés", Toast.LENGTH_LONG).show();
                    finish();
                }
                // Shown when no radio button has been checked yet.
                if(selection==0){
                    Toast.makeText(MainActivity26.this, "Séléctionner Une Option.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}

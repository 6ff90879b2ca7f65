/*
 * A sign-up step that collects sex and age. Each change of the radio group or the age text runs
 * changeBouttonCouleur again. That method shows an error below 13, greys or colours the next
 * button, and sets actif. The next button proceeds only when the last check set actif to 1. It
 * then stores both values in the DataTransfert singleton for later steps and opens MainActivity29.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Sign-up step: sex and age (at least 13, the lowest age of the discovery filters).
 */
public class MainActivity28 extends AppCompatActivity {
    /**
     * 1 when the form is valid, 0 otherwise; only changeBouttonCouleur sets it.
     */
    private int actif=0;
    private RadioGroup sexe;
    private TextInputEditText age;
    private Button suivant;
    private TextView rep1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main28);
        getSupportActionBar().hide();
        sexe=findViewById(R.id.groupeSexe);
        age=findViewById(R.id.age);
        suivant=findViewById(R.id.button2);
        rep1=findViewById(R.id.textView60);

        sexe.setOnCheckedChangeListener((group, checkedId) -> changeBouttonCouleur());
        age.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { changeBouttonCouleur();}
            @Override public void afterTextChanged(Editable s) {}
        });
        suivant.setOnClickListener(view -> {
            if(actif==1){
                // Any checked button other than homme is stored as "Femme".
                DataTransfert.getInstance().setData("sexe", sexe.getCheckedRadioButtonId()==R.id.homme ? "Homme" : "Femme");
                // The parsed number is stored, so " 025" becomes "25".
                DataTransfert.getInstance().setData("age", String.valueOf(lireAge()));
                startActivity(new Intent(MainActivity28.this,MainActivity29.class));
            }
        });
    }

    /**
     * Returns -1 for empty or non-numeric text, which is below 13 and so counts as invalid.
     */
    private int lireAge() {
        try {
            return Integer.parseInt(age.getText().toString().trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private void changeBouttonCouleur() {
        int ageLu=lireAge();
        // The error shows only once something is typed. An empty field shows no message but still
        // keeps the button grey.
        if (age.getText()!=null && !age.getText().toString().trim().isEmpty() && ageLu<13) {
            rep1.setText("*Vous devez avoir au moins 13 ans.");rep1.setTextColor(getResources().getColor(R.color.kaled));
        } else {
            rep1.setText("");
        }
        // For example, age 12 gives grey. Age 13 with a sex checked gives rose and actif 1. Age 13
        // with no sex checked stays grey.
        if (ageLu<13 || sexe.getCheckedRadioButtonId()==View.NO_ID) {
            suivant.setBackgroundColor(getResources().getColor(R.color.gris));actif=0;
        } else {
            suivant.setBackgroundColor(getResources().getColor(R.color.rose));actif=1;
        }
    }
}

/*
 * Collects a password and its confirmation, checks them on tap, and puts the name, first name and
 * password into the DataTransfert singleton before starting MainActivity28. One shared TextWatcher
 * recolours the button whenever either field changes.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MainActivity17 extends AppCompatActivity {
private TextInputLayout textInputLayoutpassword,textInputLayoutrepassword;
private TextInputEditText password,repassword;
private Button suivant;
private TextView rep1,rep2;
private String nom,prenom,URL;
/**
 * Set to 1 when both fields are non-empty and to 0 otherwise, by changeBouttonCouleur.
 */
private int actif=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main17);
        getSupportActionBar().hide();
        Intent i=getIntent();
        nom=i.getStringExtra("nom"); prenom=i.getStringExtra("prenom");
        URL=i.getStringExtra("URL");
        textInputLayoutpassword=findViewById(R.id.lpassword);
        password=findViewById(R.id.password);
        textInputLayoutrepassword=findViewById(R.id.lrepassword);
        repassword=findViewById(R.id.repassword);
        suivant=findViewById(R.id.button2);
        rep1=findViewById(R.id.textView60);
        rep2=findViewById(R.id.textView0);

        // The same watcher instance serves both fields, so an edit in either one reruns the colour
        // check.
        TextWatcher textWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { changeBouttonCouleur();}
            @Override public void afterTextChanged(Editable s) {}
        };
        password.addTextChangedListener(textWatcher);
        repassword.addTextChangedListener(textWatcher);
        suivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password1=password.getText().toString().trim();
                String repassword1=repassword.getText().toString().trim();
                // Length is measured after trimming and must be at least 7: "abc123" (6) is
                // rejected, "abc1234" passes.
                if(password1.length()<7){rep1.setText("*Mot de passe trop court.");rep1.setTextColor(getResources().getColor(R.color.kaled));}
                else{rep1.setText("*Mot de passe Valide.");rep1.setTextColor(getResources().getColor(R.color.gris));
                    // Both values are trimmed, so they can differ only in surrounding spaces and
                    // still match.
                    if(password1.equals(repassword1)){
                        try {
                        rep2.setText("*rePassword valide.");rep2.setTextColor(getResources().getColor(R.color.gris));
                            // All three values are set before startActivity, so they are already
                            // in the singleton when MainActivity28 is launched.
                            DataTransfert.getInstance().setData("nom", nom);
                            DataTransfert.getInstance().setData("prenom", prenom);
                            DataTransfert.getInstance().setData("password", password1);
                            Intent p = new Intent(MainActivity17.this,MainActivity28.class);
                            startActivity(p);
                        }
                        catch (Exception e){
                            Toast.makeText(MainActivity17.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }
                    else {rep2.setText("rePassword différent du password.");rep2.setTextColor(getResources().getColor(R.color.kaled));}
                }

            }
        });

    }

    private void changeBouttonCouleur() {
        // A null getText() counts as not empty, so only an existing empty field turns the button
        // grey.
        boolean estPasswordVide = password.getText() != null && password.getText().toString().isEmpty();
        boolean estRePasswordVide = repassword.getText() != null && repassword.getText().toString().isEmpty();

        if (estPasswordVide || estRePasswordVide) {
            suivant.setBackgroundColor(getResources().getColor(R.color.gris));actif=0;
        } else {
            suivant.setBackgroundColor(getResources().getColor(R.color.rose));actif=1;
        }
    }

}

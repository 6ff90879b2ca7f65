/*
 * Lets the user pick one of four schooling levels by tapping tiles, then either saves the pick for
 * the signup flow or posts it as a profile edit. Each tile listener repaints all four tiles,
 * checks the matching radio, tints suivant and writes the label into choix. The suivant listener
 * reads the "modifier" entry from the DataTransfert singleton. When it contains "oui", the choice
 * goes to the server through modifierBiographie and the screen stays open. Otherwise the choice is
 * stored under "etudes" and MainActivity31 is started.
 */
package com.dorvatix.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity30 extends AppCompatActivity {
    /**
     * Tiles and radio buttons pair up by position: lycee with radioLycee, diplome with
     * radioDiplome, bac with radioBac, universite with radioUniversite. Each tile's listener must
     * set its own radio and clear the other three.
     */
    private ConstraintLayout lycee,diplome,bac, universite;
    private RadioButton radioLycee,radioDiplome,radioBac,radioUniversite;
    private Button suivant;
    private String choix;
    /**
     * Becomes 1 once any tile has been tapped and never goes back to 0. Until then suivant does
     * nothing, so choix is never sent while still null.
     */
    private int actif = 0;


    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main30);
        // Any exception thrown while wiring the screen lands in the catch at the end, which shows
        // its message in a toast. Views and listeners set up before the failing line stay in
        // place; the rest are never attached.
        try{

            // Edge-to-edge drawing lets the layout extend under the system bars. The listener on
            // R.id.main then pads the root by the bar sizes so the tiles and button are not hidden
            // behind them. It returns the insets unconsumed so child views still receive them.
            EdgeToEdge.enable(this);
            setContentView(R.layout.activity_main30);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });

            getSupportActionBar().hide();

            lycee = findViewById(R.id.lycee);
            diplome = findViewById(R.id.diplome);
            bac = findViewById(R.id.bac);
            universite = findViewById(R.id.universite);


            radioLycee = findViewById(R.id.ly);
            radioDiplome = findViewById(R.id.di);
            radioBac = findViewById(R.id.ba);
            radioUniversite = findViewById(R.id.un);

            suivant = findViewById(R.id.button2);

            lycee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tile gets the selec background and the other three get
                    // dialognoir, so after any tap exactly one tile looks selected.
                    lycee.setBackground(ContextCompat.getDrawable(MainActivity30.this, R.drawable.selec));
                    diplome.setBackground(getDrawable(R.drawable.dialognoir));
                    bac.setBackground(getDrawable(R.drawable.dialognoir));
                    universite.setBackground(getDrawable(R.drawable.dialognoir));
                    radioLycee.setChecked(true);
                    radioDiplome.setChecked(false);
                    radioBac.setChecked(false);
                    radioUniversite.setChecked(false);
                    // The first tap turns suivant rose and it stays that color; later taps only
                    // repeat the same call.
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    // choix is passed on exactly as written, including case. Here it is "Lycee",
                    // while the fourth tile stores lowercase "universite".
                    choix = "Lycee";
                    actif = 1;
                }
            });
            // Same pattern as the lycee tile, with choix set to "Diplome". The radio calls come in
            // a different order but still leave only radioDiplome checked.
            diplome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lycee.setBackground(getDrawable(R.drawable.dialognoir));
                    diplome.setBackground(ContextCompat.getDrawable(MainActivity30.this, R.drawable.selec));
                    bac.setBackground(getDrawable(R.drawable.dialognoir));
                    universite.setBackground(getDrawable(R.drawable.dialognoir));
                    radioUniversite.setChecked(false);
                    radioLycee.setChecked(false);
                    radioDiplome.setChecked(true);
                    radioBac.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "Diplome";
                    actif = 1;
                }
            });
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lycee.setBackground(getDrawable(R.drawable.dialognoir));
                    diplome.setBackground(getDrawable(R.drawable.dialognoir));
                    bac.setBackground(ContextCompat.getDrawable(MainActivity30.this, R.drawable.selec));
                    universite.setBackground(getDrawable(R.drawable.dialognoir));
                    radioLycee.setChecked(false);
                    radioDiplome.setChecked(false);
                    radioBac.setChecked(true);
                    radioUniversite.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "Bac";
                    actif = 1;
                }
            });
            universite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lycee.setBackground(getDrawable(R.drawable.dialognoir));
                    diplome.setBackground(getDrawable(R.drawable.dialognoir));
                    bac.setBackground(getDrawable(R.drawable.dialognoir));
                    universite.setBackground(ContextCompat.getDrawable(MainActivity30.this, R.drawable.selec));
                    radioLycee.setChecked(false);
                    radioDiplome.setChecked(false);
                    radioBac.setChecked(false);
                    radioUniversite.setChecked(true);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "universite";
                    actif = 1;
                }
            });

            // contains("oui") accepts any value that includes "oui", not only an exact match. The
            // label is set once here, and the same check runs again on every tap of suivant.
            if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                suivant.setText("Modifier");
            }

            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before any tile has been chosen fall through and do nothing.
                    if(actif == 1){
                        if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                            // In modification mode the choice is only posted. No navigation
                            // happens, so the result toast appears over this screen.
                            modifierBiographie(MainActivity30.this,choix);
                        }else{
                            // The choice is saved under "etudes" before the next screen is
                            // launched, so it is already in DataTransfert when MainActivity31
                            // starts.
                            DataTransfert.getInstance().setData("etudes",choix);
                            MainActivity30.this.startActivity(new Intent(MainActivity30.this, MainActivity31.class));
                        }
                    }



                }
            });



        }catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the new value to modifBiog.php using the stored URL and account name. Index "3" tells
     * the server which profile field the new value replaces.
     */
    private void modifierBiographie(Context cont,String nouveau){
        try{
            // Each call creates its own request queue, and whichever callback runs stops it. One
            // call therefore owns one queue for one request.
            RequestQueue rqQueue = Volley.newRequestQueue(cont);

            SharedPreferences preferences = cont.getSharedPreferences("Compte",MODE_PRIVATE);
            // Missing preferences fall back to "deconnecter" for the URL and "null" for the name,
            // and these are used as-is. For example, a missing URL gives
            // "deconnecter/chatApp/modifBiog.php".
            String Url = preferences.getString("URL", "deconnecter");
            final String urlModifierIdentite = Url+"/chatApp/modifBiog.php";
            final String nomPrenom = preferences.getString("actuelleNom", "null");

            StringRequest idRequest = new StringRequest(Request.Method.POST, urlModifierIdentite,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Any response body counts as success; the response text is never
                            // inspected.
                            Toast.makeText(cont,"Modifications bien apportéés.",Toast.LENGTH_SHORT).show();
                            rqQueue.stop();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(cont,"erreur serveur",Toast.LENGTH_SHORT).show();
                    rqQueue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the POST body and form-encodes the
                    // three fields. nomPrenom and nouveau are the values captured when the method
                    // was called.
                    Map<String, String> params = new HashMap<>();
                    params.put("nomPrenom",nomPrenom);
                    params.put("nouveau", nouveau);
                    params.put("indice","3");
                    return params;
                }
            };

            // Adding the request starts it on the queue's own threads and the method returns at
            // once. The outcome is reported only through the two callbacks above.
            rqQueue.add(idRequest);

        }catch (Exception e){

        }
    }
}

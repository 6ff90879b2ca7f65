/*
 * Lets the user pick one of four drinking and smoking phrases and either saves it for the next
 * sign-up screen or sends it to the server as a profile edit. Each of the four panel handlers
 * repaints all panels, sets all radios, stores its phrase in choix and sets actif to 1. The
 * "suivant" button does nothing until actif is 1. Edit mode is detected by whether DataTransfert's
 * "modifier" string contains "oui". That check relabels the button in onCreate and picks, on each
 * tap, between storing under "fumer" and calling modifierBiographie.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity32 extends AppCompatActivity {

    /**
     * The four panels behave as one single-choice group only because every click handler resets
     * the other three by hand; no RadioGroup ties them together.
     */
    private ConstraintLayout noDrinkNoSmoke, smokeOnly, drinkOnly, drinkAndSmoke;
    private RadioButton radioNoDrinkNoSmoke, radioSmokeOnly, radioDrinkOnly, radioDrinkAndSmoke;
    private Button suivant;

    /**
     * Stays null until a panel is tapped, so it must only be read once actif is 1.
     */
    private String choix;
    /**
     * Starts at 0 and is only ever set to 1 here, so once any option is picked the button stays
     * usable for the rest of the screen's life.
     */
    private int actif = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main32);

        try {
            // Everything from here to the end of setup runs inside the try, so an exception at any
            // step stops the remaining wiring and only shows its message.
            getSupportActionBar().hide();

            // Initialisation des ConstraintLayouts et RadioButtons
            noDrinkNoSmoke = findViewById(R.id.stable);
            smokeOnly = findViewById(R.id.etudiant);
            drinkOnly = findViewById(R.id.revenus);
            drinkAndSmoke = findViewById(R.id.salaire);

            radioNoDrinkNoSmoke = findViewById(R.id.st);
            radioSmokeOnly = findViewById(R.id.et);
            radioDrinkOnly = findViewById(R.id.re);
            radioDrinkAndSmoke = findViewById(R.id.sa);

            suivant = findViewById(R.id.button2);

            // Every handler follows the same order: highlight its own panel with selec and the
            // others with dialognoir, check only its own radio, tint the button rose, then record
            // its phrase. Adding a fifth option means a new handler plus an extra reset line in
            // each existing one.
            noDrinkNoSmoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noDrinkNoSmoke.setBackground(getDrawable(R.drawable.selec));
                    smokeOnly.setBackground(getDrawable(R.drawable.dialognoir));
                    drinkOnly.setBackground(getDrawable(R.drawable.dialognoir));
                    drinkAndSmoke.setBackground(getDrawable(R.drawable.dialognoir));

                    // All four radios are written on each click, so exactly one ends up checked
                    // whatever the previous state was.
                    radioNoDrinkNoSmoke.setChecked(true);
                    radioSmokeOnly.setChecked(false);
                    radioDrinkOnly.setChecked(false);
                    radioDrinkAndSmoke.setChecked(false);

                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    // The saved value is the display phrase itself, so the next screen or the
                    // server receives this exact text rather than a code.
                    choix = "Je ne bois pas et ne fume pas";
                    actif = 1;
                }
            });
            smokeOnly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noDrinkNoSmoke.setBackground(getDrawable(R.drawable.dialognoir));
                    smokeOnly.setBackground(getDrawable(R.drawable.selec));
                    drinkOnly.setBackground(getDrawable(R.drawable.dialognoir));
                    drinkAndSmoke.setBackground(getDrawable(R.drawable.dialognoir));

                    // The radios are set in a different order than in the other handlers, but the
                    // result is the same because each setChecked call is independent.
                    radioDrinkAndSmoke.setChecked(false);
                    radioNoDrinkNoSmoke.setChecked(false);
                    radioSmokeOnly.setChecked(true);
                    radioDrinkOnly.setChecked(false);

                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "Je ne bois pas mais je fume";
                    actif = 1;
                }
            });
            drinkOnly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noDrinkNoSmoke.setBackground(getDrawable(R.drawable.dialognoir));
                    smokeOnly.setBackground(getDrawable(R.drawable.dialognoir));
                    drinkOnly.setBackground(getDrawable(R.drawable.selec));
                    drinkAndSmoke.setBackground(getDrawable(R.drawable.dialognoir));

                    radioNoDrinkNoSmoke.setChecked(false);
                    radioSmokeOnly.setChecked(false);
                    radioDrinkOnly.setChecked(true);
                    radioDrinkAndSmoke.setChecked(false);

                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "Je bois mais je ne fume pas";
                    actif = 1;
                }
            });

            drinkAndSmoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noDrinkNoSmoke.setBackground(getDrawable(R.drawable.dialognoir));
                    smokeOnly.setBackground(getDrawable(R.drawable.dialognoir));
                    drinkOnly.setBackground(getDrawable(R.drawable.dialognoir));
                    drinkAndSmoke.setBackground(getDrawable(R.drawable.selec));

                    radioNoDrinkNoSmoke.setChecked(false);
                    radioSmokeOnly.setChecked(false);
                    radioDrinkOnly.setChecked(false);
                    radioDrinkAndSmoke.setChecked(true);

                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "Je bois et fume (Occasion)";
                    actif = 1;
                }
            });

            // In edit mode the screen changes a single existing field instead of continuing the
            // sign-up chain, so the button reads "Modifier".
            if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                suivant.setText("Modifier");
            }

            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before any panel is chosen is ignored without feedback beyond the
                    // button still lacking the rose tint.
                    if (actif == 1) {
                        // The mode is read again at tap time rather than reusing the onCreate
                        // result.
                        if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                            modifierBiographie(MainActivity32.this, choix);
                        } else {
                            // Sign-up path: the phrase is stored under "fumer" before
                            // MainActivity33 is started, so it is in place before the next screen
                            // opens; this activity is not finished and stays on the back stack.
                            DataTransfert.getInstance().setData("fumer",choix);
                            Intent inscriptionActivity = new Intent(MainActivity32.this, MainActivity33.class);
                            startActivity(inscriptionActivity);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // A failed setup leaves the screen showing with only the listeners attached before the
            // failure.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts nouveau as the new value of one profile field for the stored account; the outcome is
     * reported only by a toast and nothing on screen changes.
     */
    private void modifierBiographie(final Context context, String nouveau) {
        try {
            // A new queue is built on each call and stopped in whichever callback runs, so
            // repeated taps each create and later stop their own queue.
            final RequestQueue queue = Volley.newRequestQueue(context);
            final SharedPreferences settings = context.getSharedPreferences("Compte", MODE_PRIVATE);
            String urlPHP = "/chatApp/modifBiog.php";
            // The stored "URL" base gets "/chatApp/modifBiog.php" appended, so a base B yields B +
            // "/chatApp/modifBiog.php"; with no stored base the text "deconnecter" is used as the
            // base.
            String downloadUrlPHP = settings.getString("URL", "deconnecter") + urlPHP;

            // The account is identified by the stored "actuelleNom" value, with the literal text
            // "null" as fallback.
            String nomPrenom = settings.getString("actuelleNom", "null");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, downloadUrlPHP,
                    new Response.Listener < String > () {
                        @Override
                        public void onResponse(String response) {
                            Toast.makeText(context, "Modifications bien apportéés.", Toast.LENGTH_SHORT).show();
                            // Stopping the queue after its single request ends its worker threads.
                            queue.stop();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, "erreur serveur", Toast.LENGTH_SHORT).show();
                    queue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("nomPrenom", nomPrenom);
                    params.put("nouveau", nouveau);
                    // Each screen of this series posts to the same script with its own fixed
                    // indice; this screen sends "5".
                    params.put("indice", "5");
                    return params;
                }
            };
            // The request runs asynchronously and the method returns at once; an exception while
            // building it is caught and ignored, so no toast appears in that case.
            queue.add(stringRequest);
        } catch (Exception e) {}
    }
}

/*
 * Picks a height with a slider and either saves it for sign-up or posts it as a profile edit. The
 * slider starts at 170 and the listener keeps the label, tailles and actif in step with its value.
 * Values under 140 grey out the button and set actif to 0. On a tap with actif at 1, sign-up mode
 * stores the value plus " Cm" under "taille" and opens MainActivity35. Edit mode, detected through
 * DataTransfert's "modifier" containing "oui", calls modifierBiographie with indice "7".
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.slider.Slider;

import java.util.HashMap;
import java.util.Map;

public class MainActivity34 extends AppCompatActivity
{
    private Slider sliderTaille;
    private TextView textTaille;
    private Button suivant;

    /**
     * Holds the whole number of centimetres as text; preset to "170" to match the slider's
     * starting value so a tap without moving the slider still has a value.
     */
    private String tailles = "170";
    /**
     * Starts at 1, unlike the text screens, because the preset 170 already passes the 140 minimum.
     */
    private int actif = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main34);

        try
        {
            getSupportActionBar().hide();

            suivant = findViewById(R.id.button2);

            sliderTaille = findViewById(R.id.sliderTaille);
            textTaille = findViewById(R.id.textTaille);

            // The value and label are set before the listener is attached, so this first value
            // does not pass through the listener; the label is written by hand for that reason.
            sliderTaille.setValue(170);
            textTaille.setText(170+ " cm");

            sliderTaille.addOnChangeListener(new Slider.OnChangeListener() {
                @Override
                public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                    // The cast drops the fraction, so a slider value of 172.6 becomes 172 for both
                    // the label and the saved text.
                    int i = (int) value;

                    textTaille.setText(i + " cm");

                    tailles = String.valueOf(i);

                    // The minimum is 140: a value of 139 disables the button, 140 enables it.
                    if (i < 140) {
                        suivant.setBackgroundColor(getResources().getColor(R.color.gris));
                        actif = 0;
                    }
                    else {
                        suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                        actif = 1;
                    }
                }
            });

            if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                suivant.setText("Modifier");
            }

            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actif == 1) {
                        if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                            // " Cm" is appended at send time, so the server gets text like "172
                            // Cm" while the label shows "172 cm".
                            modifierBiographie(MainActivity34.this, tailles + " Cm");
                        } else {
                            // Stored under "taille" before MainActivity35 starts, so the value is
                            // saved first; this screen stays on the back stack.
                            DataTransfert.getInstance().setData("taille",tailles + " Cm");
                            Intent inscriptionActivity = new Intent(MainActivity34.this, MainActivity35.class);
                            startActivity(inscriptionActivity);
                        }
                    }
                }
            });
        }catch (Exception exception){Toast.makeText(this,exception.getMessage(),Toast.LENGTH_SHORT).show();}
    }

    /**
     * Posts the height text for the account stored as "actuelleNom" and reports the result only
     * through a toast.
     */
    private void modifierBiographie(final Context context, String nouveau) {
        try {
            // Each call owns a fresh queue, stopped once the response or error arrives.
            final RequestQueue queue = Volley.newRequestQueue(context);
            final SharedPreferences settings = context.getSharedPreferences("Compte", MODE_PRIVATE);
            String urlPHP = "/chatApp/modifBiog.php";
            // Target URL is the saved "URL" base plus "/chatApp/modifBiog.php", with "deconnecter"
            // used as the base when nothing is saved.
            String downloadUrlPHP = settings.getString("URL", "deconnecter") + urlPHP;

            String nomPrenom = settings.getString("actuelleNom", "null");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, downloadUrlPHP,
                    new Response.Listener < String > () {
                        @Override
                        public void onResponse(String response) {
                            Toast.makeText(context, "Modifications bien apportéés.", Toast.LENGTH_SHORT).show();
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
                    // Indice "7" tells the shared script which field this screen edits.
                    params.put("indice", "7");
                    return params;
                }
            };
            // The request is asynchronous and setup exceptions are caught silently, so a failure
            // there shows nothing.
            queue.add(stringRequest);
        } catch (Exception exception) {}
    }
}

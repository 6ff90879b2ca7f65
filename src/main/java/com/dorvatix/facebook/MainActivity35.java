/*
 * Collects a school name, with the button enabled only while the trimmed text has at least two
 * characters. The TextWatcher sets actif and the button colour on each edit. A tap in sign-up mode
 * saves the trimmed name under "ecole" and opens MainActivity36. In edit mode, chosen when
 * DataTransfert's "modifier" contains "oui", it calls modifierBiographie, which posts the name
 * with indice "8".
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

public class MainActivity35 extends AppCompatActivity
{
    private TextInputEditText ecole;
    private Button suivant;

    /**
     * Zero until the field holds a trimmed value of two or more characters, so the button starts
     * inert.
     */
    private int actif = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main35);

        try
        {
            getSupportActionBar().hide();

            ecole = findViewById(R.id.nom);
            suivant = findViewById(R.id.button2);

            TextWatcher tw = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Spaces do not count: "  X  " trims to length 1 and keeps the button grey,
                    // while "XY" enables it.
                    if (ecole.getText().toString().trim().length() < 2){
                        suivant.setBackgroundColor(getResources().getColor(R.color.gris));
                        actif = 0;
                    }
                    else {
                        suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                        actif = 1;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            // Attached once here; only edits after this point update actif.
            ecole.addTextChangedListener(tw);

            if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                suivant.setText("Modifier");
            }

            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actif == 1) {
                        // The mode is checked at tap time, so the button's label and its action
                        // come from separate reads of the same flag.
                        if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                            // The trimmed text is sent, consistent with the length check that
                            // enabled the button.
                            modifierBiographie(MainActivity35.this, ecole.getText().toString().trim());
                        } else {
                            // Saved under "ecole" first, then MainActivity36 is started, keeping
                            // this screen on the back stack.
                            DataTransfert.getInstance().setData("ecole", ecole.getText().toString().trim());
                            Intent inscriptionActivity = new Intent(MainActivity35.this, MainActivity36.class);
                            startActivity(inscriptionActivity);
                        }
                    }
                }
            });
        }catch (Exception exception){Toast.makeText(this,exception.getMessage(),Toast.LENGTH_SHORT).show();}
    }

    /**
     * Sends the school name as the new value for the account stored under "actuelleNom"; only a
     * toast reports the outcome.
     */
    private void modifierBiographie(final Context context, String nouveau) {
        try {
            // A dedicated queue per call, stopped by whichever callback runs first and only.
            final RequestQueue queue = Volley.newRequestQueue(context);
            final SharedPreferences settings = context.getSharedPreferences("Compte", MODE_PRIVATE);
            String urlPHP = "/chatApp/modifBiog.php";
            // Script URL is the stored "URL" base plus "/chatApp/modifBiog.php", with
            // "deconnecter" as the fallback base.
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
                    // This screen posts indice "8" to the shared script.
                    params.put("indice", "8");
                    return params;
                }
            };
            // Queued asynchronously; exceptions while building the request are swallowed without a
            // toast.
            queue.add(stringRequest);
        } catch (Exception e) {}
    }
}

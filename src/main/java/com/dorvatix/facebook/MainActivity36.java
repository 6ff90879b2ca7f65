/*
 * Collects a free-text bio that must be at least two characters after trimming, then either saves
 * it for sign-up or posts it as a profile edit. The TextWatcher drives actif and the button tint
 * on each edit. A tap with actif at 1 in sign-up mode stores the trimmed text under "bio" and
 * opens MainActivity3. In edit mode, detected through DataTransfert's "modifier" containing "oui",
 * modifierBiographie posts the text with indice "1".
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity36 extends AppCompatActivity
{
    private EditText bio;
    private Button suivant;

    /**
     * Starts at 0, so the button is inert until the bio passes the length rule.
     */
    private int actif = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main36);

        try
        {
            getSupportActionBar().hide();

            bio = findViewById(R.id.editTextTextPersonName5);
            suivant = findViewById(R.id.button2);

            // The label is switched before the watcher is attached; the order does not matter
            // because neither step reads the other.
            if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                suivant.setText("Modifier");
            }

            TextWatcher tw = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimmed length decides: a bio of " a " counts as 1 character and stays
                    // disabled, "ab" is enough.
                    if (bio.getText().toString().trim().length() < 2){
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

            // Only edits after registration update actif, so the check never runs for text present
            // before this line.
            bio.addTextChangedListener(tw);

            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actif == 1) {
                        if (DataTransfert.getInstance().getString("modifier").contains("oui")) {
                            // Whitespace around the bio is trimmed before sending, matching what
                            // the length check measured.
                            modifierBiographie(MainActivity36.this, bio.getText().toString().trim());
                        } else {
                            // Saved under "bio" before MainActivity3 is started, so the value
                            // exists when that screen opens.
                            DataTransfert.getInstance().setData("bio", bio.getText().toString().trim());
                            Intent inscriptionActivity = new Intent(MainActivity36.this, MainActivity3.class);
                            startActivity(inscriptionActivity);
                        }
                    }
                }
            });
        }catch (Exception exception){Toast.makeText(this,exception.getMessage(),Toast.LENGTH_SHORT).show();}
    }

    /**
     * Posts the bio for the account stored as "actuelleNom" and reports success or failure only
     * with a toast.
     */
    private void modifierBiographie(final Context context, String nouveau) {
        try {
            // One queue per call, stopped after its single response or error.
            final RequestQueue queue = Volley.newRequestQueue(context);
            final SharedPreferences settings = context.getSharedPreferences("Compte", MODE_PRIVATE);
            String urlPHP = "/chatApp/modifBiog.php";
            // URL is built from the stored "URL" base plus "/chatApp/modifBiog.php", with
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
                    // This screen sends indice "1", the lowest of the values used across this
                    // series.
                    params.put("indice", "1");
                    return params;
                }
            };
            // The send is asynchronous; setup exceptions are caught and ignored, leaving no
            // message.
            queue.add(stringRequest);
        } catch (Exception exception) {}
    }
}

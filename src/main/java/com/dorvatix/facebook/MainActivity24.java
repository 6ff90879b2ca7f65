/*
 * Requests account recovery by email. A button click posts the typed address and the first word of
 * the stored user name to the server's recupCompte.php. The reply picks one of two messages:
 * magenta when it contains "yes", red otherwise.
 */
package com.dorvatix.facebook;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

public class MainActivity24 extends AppCompatActivity {
    private Button envoyer;
    private TextInputEditText email;
    private TextView texte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main24);
        getSupportActionBar().hide();
        email = findViewById(R.id.eemail);
        envoyer = findViewById(R.id.button2);
        texte=findViewById(R.id.textView5);
        envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RequestQueue requestQueue=Volley.newRequestQueue(MainActivity24.this);
                    SharedPreferences sh=getSharedPreferences("Compte",MODE_PRIVATE);
                    // The server base address and the name both come from the "Compte"
                    // preferences, with their defaults used unchanged when absent. The name is cut
                    // to its first word, e.g. "Marie Curie" gives "Marie".
                    String url=sh.getString("URL","deconnecter")+"/chatApp/recupCompte.php";
                    String nomSeul=sh.getString("actuelleNom","null").split(" ")[0];
                    StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // This is a substring match, so a reply containing "yes"
                                    // anywhere counts as found. Every other reply, including an
                                    // empty one, takes the second branch.
                                    if (response.contains("yes")) {
                                        texte.setTextColor(Color.MAGENTA);
                                        texte.setText("Nous Vous enverons Votre Mot de passe Par E-mail, Cela Prend  Généralement Moins de 12h.Cependant dans certains cas ce délai peut etre prolongé.");
                                    } else if (!response.contains("yes")) {
                                        texte.setTextColor(Color.RED);
                                        texte.setText("Cette adresse Email n'est Associée à aucun Compte dans notre base De Données.Veuillez vous assurer qu'il s'agit bien de l'adresse E-mail enregistrée  dans votre compte.");
                                    }
// The queue is created per click and stopped after its single reply or error.
requestQueue.stop();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(MainActivity24.this, "erreur  erveur", Toast.LENGTH_SHORT).show();
requestQueue.stop();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> values = new HashMap<>();
                            values.put("nom", nomSeul);
                            // Unlike the email-change screen, this screen sends the address
                            // without checking it first; the address is read and trimmed when
                            // Volley builds the request body.
                            values.put("email", email.getText().toString().trim());
                            return values;
                        }
                    };
                    // Any exception while building or queuing the request is caught, and nothing
                    // is shown.
                    requestQueue.add(stringRequest);

                } catch (Exception e) {


                }

            }
        });

    }
}

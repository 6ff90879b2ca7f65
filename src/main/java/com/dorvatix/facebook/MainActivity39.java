/*
 * Lets the signed-in user change their name, age or country, shows a story-tagging tip, and opens
 * a badge web page in the browser. Each of the three edit rows builds its own dialog from the same
 * modifnom layout. That dialog's refuse button POSTs the trimmed input, together with the full
 * name stored in the Compte preferences, to a PHP script under the stored server URL. All three
 * dialogs share the single dialog field, which each reply listener reads when the reply arrives.
 * Only a name change that succeeds alters stored state: it marks the account disconnected and
 * returns to MainActivity.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity39 extends AppCompatActivity {

    /**
     * Rows from activity_main39: nom, age and pays each open an edit dialog, while story only
     * shows a hint.
     */
    private LinearLayout nom, age, pays,story;
    private Button attribuer;
  /**
   * Holds the most recently created edit dialog. Reply listeners read this field when the reply
   * arrives, so if a second dialog is opened before the first reply comes back, that reply closes
   * the second dialog.
   */
  private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main39);
       ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
         nom = findViewById(R.id.nom);
        age = findViewById(R.id.age);
          pays = findViewById(R.id.pays);
         story = findViewById(R.id.story);
          attribuer = findViewById(R.id.button12);
        nom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             
                     // A new builder and view are made on every tap, so each dialog opens with an
                     // empty field.
                     AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity39.this);
                View dialogView   = LayoutInflater.from(MainActivity39.this).inflate(R.layout.modifnom, null);
                 Button refuse = dialogView.findViewById(R.id.refuse);
                 EditText nouvelleValeur = dialogView.findViewById(R.id.editTextText2);
                builder.setView(dialogView);
                 // Tapping refuse reads the stored name and server URL and sends the change. The
                 // input is not validated, so an empty field is sent as an empty string.
                 refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String nom_seulmoi;
                            try {
                                SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
                                // actuelleNom is the full name saved at login. When it is missing,
                                // the literal text "null" is sent as both base and ancien_nom.
                                String	nomPrenomsk =       sharedPreferences.getString("actuelleNom", "null");
                                // With no stored URL the request goes to
                                // "deconnecter/chatApp/modifNom.php", which Volley cannot resolve.
                                // The failure then goes to the error listener, which only stops
                                // the queue, and the dialog stays open.
                                String cetURL = sharedPreferences.getString("URL", "deconnecter") + "/chatApp/modifNom.php";
                                // The first space-separated word becomes base: for "Jean Dupont",
                                // base is "Jean" and ancien_nom stays "Jean Dupont".
                                String[] decoupe = nomPrenomsk.split(" ");
                                 nom_seulmoi =  decoupe[0];
                                RequestQueue queue = Volley.newRequestQueue(MainActivity39.this);
                                // Network failures produce no toast and the dialog is never
                                // dismissed; the queue is stopped after the reply or the error.
                                StringRequest request = new StringRequest(Request.Method.POST, cetURL, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                                // The raw server reply is always shown first,
                                                // whatever it says.
                                                Toast.makeText(MainActivity39.this,response,Toast.LENGTH_LONG).show();
                                               // Only a reply containing "success" counts as a
                                               // change. Any other text leaves the account signed
                                               // in, and the dialog is simply closed below.
                                               if (response.contains("success")){
                                                   Toast.makeText(MainActivity39.this, "Votre nom a bien été modifié. Veuillez vous reconnecter avec votre nouveau nom et mot de passe.", Toast.LENGTH_LONG).show();
                                                   SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
                                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                                     // Marks the session as signed out before
                                                     // MainActivity is started. This activity is not
                                                     // finished, so it stays on the back stack.
                                                     editor.putString("statut", "deconnecter");
                                                     editor.apply();
                                                   Intent intent = new Intent(MainActivity39.this, MainActivity.class);
                                                   startActivity(intent);
                                               }
                                               dialog.dismiss();
                                               queue.stop();

                                    }
                                }, error -> queue.stop()) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("base", nom_seulmoi);
                                        params.put("ancien_nom", nomPrenomsk);
                                        params.put("nouvelle_nom", nouvelleValeur.getText().toString().trim());
                                        return params;
                                    }
                                };
                                // Any exception raised before this point is caught below and
                                // ignored, so no request is sent and no message appears.
                                queue.add(request);
 
                            } catch (Exception e) {

                            }

                        }

                 });

               // The dialog is created after the button listener is attached; the listener only
               // reads the field later, when a reply arrives.
               dialog = builder.create();

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
               dialog.show();
             
            }
        });
        age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same flow as the name dialog and reuses the modifnom layout, but
                // posts to modifAge.php with the keys nom, nomPrenom and nouveau. The reply is
                // only shown as a toast, and no preference is changed.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity39.this);
                View dialogView   = LayoutInflater.from(MainActivity39.this).inflate(R.layout.modifnom, null);
                Button refuse = dialogView.findViewById(R.id.refuse);
                EditText nouvelleValeur = dialogView.findViewById(R.id.editTextText2);
                builder.setView(dialogView);
                refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nom_seulmoi;
                        try {
                            SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
                            String	nomPrenomsk =       sharedPreferences.getString("actuelleNom", "null");
                            String cetURL = sharedPreferences.getString("URL", "deconnecter") + "/chatApp/modifAge.php";
                            String[] decoupe = nomPrenomsk.split(" ");
                            // nom is the first word of the stored full name, for example "Jean"
                            // for "Jean Dupont", while nomPrenom carries the whole name.
                            nom_seulmoi =  decoupe[0];
                            RequestQueue queue = Volley.newRequestQueue(MainActivity39.this);
                            StringRequest request = new StringRequest(Request.Method.POST, cetURL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {


                                    Toast.makeText(MainActivity39.this,response,Toast.LENGTH_LONG).show();

                                    // Closed after any reply, whether or not it reports success;
                                    // on a network error the dialog stays open.
                                    dialog.dismiss();
                                    queue.stop();

                                }
                            }, error -> queue.stop()) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("nom", nom_seulmoi);
                                    params.put("nomPrenom", nomPrenomsk);
                                    // The age is sent as trimmed text with no numeric check here,
                                    // so "abc" or "" reaches the server unchanged.
                                    params.put("nouveau", nouvelleValeur.getText().toString().trim());
                                    return params;
                                }
                            };
                            queue.add(request);

                        } catch (Exception e) {

                        }

                    }

                });

                dialog = builder.create();

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                dialog.show();
               
            }
        });
        pays.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Identical to the age dialog except for the modifPays.php endpoint.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity39.this);
                    View dialogView   = LayoutInflater.from(MainActivity39.this).inflate(R.layout.modifnom, null);
                    Button refuse = dialogView.findViewById(R.id.refuse);
                    EditText nouvelleValeur = dialogView.findViewById(R.id.editTextText2);
                    builder.setView(dialogView);
                    refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String nom_seulmoi;
                            try {
                                SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
                                String nomPrenomsk =       sharedPreferences.getString("actuelleNom", "null");
                                String cetURL = sharedPreferences.getString("URL", "deconnecter") + "/chatApp/modifPays.php";
                                String[] decoupe = nomPrenomsk.split(" ");
                                nom_seulmoi =  decoupe[0];
                                RequestQueue queue = Volley.newRequestQueue(MainActivity39.this);
                                StringRequest request = new StringRequest(Request.Method.POST, cetURL, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {


                                        Toast.makeText(MainActivity39.this,response,Toast.LENGTH_LONG).show();

                                        // As with the other dialogs, this closes whichever dialog
                                        // the shared field points to when the reply arrives.
                                        dialog.dismiss();
                                        queue.stop();

                                    }
                                }, error -> queue.stop()) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("nom", nom_seulmoi);
                                        params.put("nomPrenom", nomPrenomsk);
                                        params.put("nouveau", nouvelleValeur.getText().toString().trim());
                                        return params;
                                    }
                                };
                                queue.add(request);

                            } catch (Exception e) {

                            }

                        }

                    });

                    dialog = builder.create();

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                    dialog.show();
                }
            });
        // Shows a tip that adding @tous to a story's text targets everyone; nothing is sent or
        // stored.
        story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MainActivity39.this, "Rajoute : @tous sur le Texte de votre story image ou video pour viser Tout le monde.", Toast.LENGTH_LONG).show();

            }
        });
        attribuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Uses the full name stored at login. When none is stored, the text "null" goes into
              // the link.
              SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
              String nompre =	sharedPreferences.getString("actuelleNom", "null");
                // Uri.encode makes the name safe for the nom query value, so "Jean Dupont" becomes
                // "Jean%20Dupont".
                String url = "https://badges.example/attribuerBadge.php?nom=" + Uri.encode(nompre);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                Toast.makeText(MainActivity39.this, "Ouvrez Cette page web dans votre navigateur ET attribuer un badge à la  personne de votre choix.", Toast.LENGTH_LONG).show();
            }
        });
    }
}

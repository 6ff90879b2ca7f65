/*
 * Shows one comment with its replies and lets the user post a reply. The original comment's
 * author, text, picture and badge arrive as Intent extras and are kept as row 0 of four parallel
 * lists that feed AdaptateurReponse. afficheReponse posts code 1011 with identifiant to kaled.php,
 * rebuilds the lists as that seed row plus the returned JSON rows, and installs a fresh adapter.
 * Sending posts code 1010 with the reply and, on success, calls afficheReponse again so the new
 * reply shows.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity12 extends AppCompatActivity {
    private EditText editText;
    private FloatingActionButton boutonEnvoyer;
    private RecyclerView liste;
    /**
     * The fields ending in r and badge hold the original comment from the Intent; identifiant goes
     * with both requests, identifiantPub only with a new reply.
     */
    String nomPrenomr,commentairer,profilr,identifiantPub,badge,identifiant;
    private String nom_prenom;
    /**
     * Index i in each of the four lists describes the same row, so every add and clear below
     * touches all four together to keep their lengths equal.
     */
    private List<String> nomPrenoms = new ArrayList<>();
    private List<String> commentaires = new ArrayList<>();
    private List<String> profils = new ArrayList<>();
    private List<String> badges = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager =new LinearLayoutManager(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main12);
        getSupportActionBar().hide();
        Intent inten = getIntent();
        profilr = inten.getStringExtra("profilr");
        identifiant = inten.getStringExtra("identifiant");
        nomPrenomr = inten.getStringExtra("nomPrenomr");
        commentairer = inten.getStringExtra("commentairer");
        nom_prenom = inten.getStringExtra("nom_prenom");
        identifiantPub = inten.getStringExtra("identifiantPub");
        badge = inten.getStringExtra("badge");
        // Seeding the lists here lets the original comment show at once, before the first server
        // reply arrives.
        nomPrenoms.add(nomPrenomr);
        commentaires.add(commentairer);
        profils.add(profilr);
        badges.add(badge);
        liste=findViewById(R.id.publication);
        Animation animation = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation);
        liste.setLayoutAnimation(layoutAnimationController);
        liste.setLayoutManager(linearLayoutManager);
        AdaptateurReponse adaptateurReponse = new AdaptateurReponse(this,nomPrenoms,commentaires,profils,identifiant,badges);
        liste.setAdapter(adaptateurReponse);
        boutonEnvoyer = findViewById(R.id.btn1);


        editText = findViewById(R.id.ed1);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit, including the clear after sending, makes the send button visible; nothing
            // in this class hides it again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Code à exécuter lorsque le texte change

                boutonEnvoyer.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        afficheReponse();


        boutonEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed string is passed by value, so clearing the field right after does
                // not change what is sent; no check is made here, so a blank field sends an empty
                // string.
                String commentaire = editText.getText().toString().trim();
                envoie_commentaires(commentaire);

                editText.getText().clear();
            }
        });

    }

    /**
     * Each call builds its own Volley queue and stops it in either callback once this single
     * request is done.
     */
    private void envoie_commentaires(String commentaire) {
        SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
        String url = sharedPreferences.getString("URL", "deconnecter");
        // This local badge comes from preferences, not the Intent, and it is the one getParams
        // sends, because it shadows the field of the same name.
        String badge = sharedPreferences.getString("badge", "non");
        String URL = url + "/chatApp/kaled.php";


        RequestQueue requestQueue = Volley.newRequestQueue(this);


        // The current user's picture URL, which MainActivity13 saves under actuelleImage, is sent
        // with all whitespace removed; "null" is sent if it was never saved.
        String actImage= getSharedPreferences("Compte", MODE_PRIVATE).getString("actuelleImage", "null").replaceAll("\\s", "");


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {

                Toast.makeText(MainActivity12.this, "reponse envoyé", Toast.LENGTH_LONG).show();
                requestQueue.stop();



                // The list is reloaded from the server rather than appended locally, so the new
                // reply appears in the server's order.
                afficheReponse();


            }
        }, error -> requestQueue.stop()) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> map = new HashMap<>();
                // Code 1010 is what separates this send request from the 1011 list request on the
                // same script; nomPrenom2 carries the original author's name.
                map.put("code", "1010");
                map.put("nomPrenom", nom_prenom);
                map.put("nomPrenom2", nomPrenomr);
                map.put("profil", actImage);
                map.put("identifiant", identifiant);
                map.put("commentaire", commentaire);
                map.put("identifiantPub", identifiantPub);
                map.put("badge", badge);

                return map;
            }

        };

        requestQueue.add(stringRequest);
    }

    private void afficheReponse() {

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
        String url = sharedPreferences.getString("URL", "deconnecter");
        String URL = url + "/chatApp/kaled.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                
                
                // Clearing and re-adding the seed row keeps the original comment at index 0 and
                // drops the previous load, so repeated reloads never duplicate replies.
                nomPrenoms.clear();
                commentaires.clear();
                profils.clear();
                badges.clear();
                
                
                nomPrenoms.add(nomPrenomr);
                commentaires.add(commentairer);
                profils.add(profilr);
                // This is the Intent's badge field; the local badge declared just below exists
                // only inside the try block.
                badges.add(badge);



                try {
                    String nomPrenom,commentaire,profil,badge;
                    // Convertir la réponse JSON en un tableau JSON
                    JSONArray jsonArr = new JSONArray(response);


// Parcourir le tableau JSON et extraire les données
                    for (int i = 0; i < jsonArr.length(); i++) {
                        // getString throws if a field is missing, jumping to the catch and keeping
                        // the rows read so far. Example: if element 2 lacks badge, the list ends
                        // as the seed row plus elements 0 and 1.
                        JSONObject jsonObj = jsonArr.getJSONObject(i);

                        nomPrenom = jsonObj.getString("nomPrenom");
                        commentaire = jsonObj.getString("commentaire");
                        profil = jsonObj.getString("profil");
                        badge = jsonObj.getString("badge");


                        nomPrenoms.add(nomPrenom);
                        commentaires.add(commentaire);
                        profils.add(profil);
                        badges.add(badge);
                    }

                } catch (JSONException e) {
                    // Gérer les erreurs d'analyse JSON
                    e.printStackTrace();
                }





                    // The adapter is rebuilt even after a JSON error, so the screen then shows
                    // whatever rows were parsed.
                    AdaptateurReponse adaptateurReponse = new AdaptateurReponse(MainActivity12.this,nomPrenoms,commentaires,profils,identifiant,badges);
                    liste.setAdapter(adaptateurReponse);


                    requestQueue.stop();


            }
        }, new Response.ErrorListener() {

            // On a network error the list stays as it was and nothing is shown to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> map = new HashMap<>();
                map.put("code", "1011");

                map.put("identifiant", identifiant);



                return map;
            }

        };

        requestQueue.add(stringRequest);
    }








}

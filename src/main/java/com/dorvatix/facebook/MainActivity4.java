/*
 * Runs the sign-in screen. The user types a name, with suggestions fetched from the server after a
 * 300 ms pause, and a password; the pair is POSTed to Connexion.php under the base URL passed in
 * the URL extra. If the reply, once stripped of non-printable characters, contains "http", it is
 * treated as success and taken as the profile image URL. In that case the name and image go into
 * the Compte preferences, the per-user local tables are created, and verifBadge fetches the badge
 * before opening MainActivity7. Any other reply is shown as an error, and repeated network errors
 * escalate from toasts to opening MainActivity27.
 */
package com.dorvatix.facebook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity4 extends AppCompatActivity {
    private Button connexion;
    private TextView inscription;
    private TextView erreur;
    private TextView motdepassoublier;
    /**
     * Server base URL taken from the launching intent. If the extra is absent, this is null and
     * every request URL begins with "null".
     */
    private String URL;
    private TextInputLayout textInputLayoutprenom;
    private AutoCompleteTextView prenom;
    private TextInputLayout textInputLayoutpassword;
    private TextInputEditText password;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private int DejaAfficher = 0;
    /**
     * First word of the entered name, used to build the per-user database helper; it keeps its
     * last value across attempts on this screen.
     */
    private String nom_seul;
    /**
     * Starts at 0 and becomes 1 after the failure sound has played, so the sound plays at most
     * once for each instance of this screen.
     */
    private int dejalu = 0;
    private ImageView imageViewDisparait;
    /**
     * Counts network errors on login, going from 0 to 1 to 2 and then staying at 2; see the error
     * listener.
     */
    private int nombre = 0;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private UserSuggestionAdapter suggestionAdapter;
    /**
     * Created with the activity on the main thread, so debounced searches start there.
     * searchRunnable holds the pending search so the next keystroke can cancel it.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);

        // All of onCreate runs inside this one try. An exception at any step skips every step
        // after it, including the click listeners, and shows no message.
        try{
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();

            SharedPreferences sharedPreferences  = getSharedPreferences("Compte",  MODE_PRIVATE);
            SharedPreferences.Editor editor= sharedPreferences.edit();
            // Resets nvlmessage to the text "null" each time this screen is created.
            editor.putString("nvlmessage", "null");
            editor.apply();


            inscription = findViewById(R.id.textView2);
            motdepassoublier = findViewById(R.id.textView5);
            erreur = findViewById(R.id.erreur);
            connexion = findViewById(R.id.button2);

           Intent in = getIntent();

            URL = in.getStringExtra("URL");
            textInputLayoutprenom = findViewById(R.id.nom);
            prenom = findViewById(R.id.nom1);
            textInputLayoutpassword = findViewById(R.id.lpassword);
            password = findViewById(R.id.password);
            imageViewDisparait = findViewById(R.id.imageView2);


            // === Adapter
            suggestionAdapter = new UserSuggestionAdapter(this, new ArrayList<>());
            prenom.setAdapter(suggestionAdapter);

// === TextWatcher : recherche différée des suggestions
            prenom.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke first cancels the pending search, so a query is sent only
                    // once the text has been unchanged for 300 ms. Typing "J", "Je", "Jea" quickly
                    // sends a single query, for "Jea".
                    searchHandler.removeCallbacks(searchRunnable);
                    String query = s.toString().trim();

                    // Clearing the field cancels the pending search without scheduling a new one,
                    // so the old suggestions stay in the adapter.
                    if (query.length() < 1) return;

                    // Each keystroke captures its own query, so the runnable searches the text as
                    // it was when it was scheduled.
                    searchRunnable = () -> searchUsers(query);
                    searchHandler.postDelayed(searchRunnable, 300); // attendre 300ms
                }

                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable s) {}
            });

// === Quand l'utilisateur sélectionne un nom
            prenom.setOnItemClickListener((parent, view, position, id) -> {
                User selectedUser = suggestionAdapter.getItem(position);
                if (selectedUser != null) {
                    // Replacing the text fires the TextWatcher again, so a new search for the
                    // chosen name is scheduled.
                    prenom.setText(selectedUser.getNom());
                }
            });


            // One queue serves every login attempt from this screen and is never stopped, unlike
            // the per-call queues in verifBadge and searchUsers.
            RequestQueue queue = Volley.newRequestQueue(this);
            AdRequest adRequest2 = new AdRequest.Builder().build();

            // The result of this request comes back in onRequestPermissionsResult under
            // NotificationPermissionHelper.REQUEST_CODE.
            NotificationPermissionHelper.check(this);




            try {

                // nomP and pass prefill the form. If nomP is absent, both fields stay blank; if it
                // is empty, the name is filled from the stored actuelleNom; any other value fills
                // both name and password from the extras. Filling the name also schedules a
                // suggestion search.
                String np = in.getStringExtra("nomP");
                String ppass = in.getStringExtra("pass");
                if (np != null) {
                    if (np.isEmpty()) {

                        prenom.setText(sharedPreferences.getString("actuelleNom", ""));
                    } else {
                        prenom.setText(np);
                        password.setText(ppass);
                    }
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // Requested with request code 1; onRequestPermissionsResult only reacts to the
                    // notification code.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            } catch (Exception e) {

            }


            inscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent1 = new Intent(MainActivity4.this, MainActivity14.class);
                    // The sign-up screen receives the same base URL, while the forgot-password
                    // screen below is started without it.
                    intent1.putExtra("URL", URL);
                    startActivity(intent1);

                }
            });
            motdepassoublier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent1 = new Intent(MainActivity4.this, MainActivity24.class);
                    startActivity(intent1);

                }
            });
            connexion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Hides the previous error before each attempt; the name and password are read
                    // and trimmed at the moment of the click.
                    erreur.setVisibility(View.GONE);
                    String url = URL + "/chatApp/Connexion.php";
                    String passwords = password.getText().toString().trim();
                    String nomPrenoms = prenom.getText().toString().trim();
                    // A spinner dialog from the tourne layout covers the screen until either
                    // listener dismisses it. Each click replaces the dialog field with a new one.
                    builder = new AlertDialog.Builder(MainActivity4.this);
                    View dialogView = LayoutInflater.from(MainActivity4.this).inflate(R.layout.tourne, null);
                    builder.setView(dialogView);
                    dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                    dialog.show();

                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            dialog.dismiss();
                            int lengt = response.length();



                            // Removes every character outside printable ASCII 0x20–0x7E and then
                            // trims, so a leading byte-order mark or trailing CR LF around the
                            // image URL disappears. Accented letters in error text are removed as
                            // well, so "Nom erroné" is shown as "Nom erron".
                            @SuppressLint({"NewApi", "LocalSuppress"}) String cleanUrl = response.replaceAll("[^\\x20-\\x7E]", "").trim();

                            // Success is judged only by "http" appearing in the cleaned reply. Any
                            // other text, including an empty reply, is displayed as the error
                            // message.
                            if(!cleanUrl.contains("http")){
                                erreur.setText(cleanUrl);
                                erreur.setVisibility(View.VISIBLE);
                                // The mdp sound plays only on the first rejected attempt.
                                if (dejalu == 0) {

                                    play(MainActivity4.this, R.raw.mdp);
                                    dejalu = 1;
                                }
                            }else {// tout est ok ici
                                SharedPreferences  sharedPreferences = getSharedPreferences("Compte",  MODE_PRIVATE);
                                SharedPreferences.Editor editor= sharedPreferences.edit();
                                // The name is stored as typed and trimmed, not as the server
                                // returned it; cligne and naimage are reset for the new session.
                                editor.putString("actuelleNom",nomPrenoms);
                                editor.putString("actuelleImage",cleanUrl);
                                editor.putString("cligne","non");
                                editor.putString("naimage","0");
                                editor.apply();

                                try {
                                    // Takes the first word of the name: "Jean Dupont" gives
                                    // "Jean", and a name without a space is kept whole.
                                    String[] decoupe = nomPrenoms.split(" ");
                                    nom_seul = decoupe[0];
                                }catch (Exception E){

                                }

                                // The helper is built from nom_seul, so the local tables are tied
                                // to the first word of the name rather than the full name.
                                DatabaseHelper dbHelper = new DatabaseHelper(MainActivity4.this,nom_seul);

                                // Each table is created and given one placeholder row on every
                                // successful login; the filter (selection) is seeded only once.
                                dbHelper.creerTable("compte");
                                dbHelper.insererDonnees("compte","Ceci est un exemple de données.");
                                dbHelper.creerTable("publication");
                                dbHelper.insererDonnees("publication","exemple.");
                                dbHelper.creerTable("profil");
                                dbHelper.insererDonnees("profil","exemple");
                                dbHelper.creerTable("invitation");
                                dbHelper.insererDonnees("invitation","[]");
                                dbHelper.creerTable("storys");
                                dbHelper.insererDonnees("storys","exemple.");
                                dbHelper.creerTable("demandeenvoie");
                                dbHelper.insererDonnees("demandeenvoie","exemple.");
                                dbHelper.creerTable("selection");
                                if (dbHelper.recupererDerniereLigne("selection").isEmpty()) dbHelper.insererDonnees("selection","meme 13 60");
                                dbHelper.creerTable("refus");
                                dbHelper.insererDonnees("refus","nul");
                                dbHelper.creerTable("suggestions");
                                dbHelper.insererDonnees("suggestions","exemple.");
                                dbHelper.creerTable("story1");
                                dbHelper.insererDonnees("story1","exemple.");
                                dbHelper.creerTable("story2");
                                dbHelper.insererDonnees("story2","exemple.");
                                dbHelper.creerTable("story3");
                                dbHelper.insererDonnees("story3","exemple.");
                                dbHelper.creerTable("story4");
                                dbHelper.insererDonnees("story4","exemple.");
                                // The switch to MainActivity7 happens only after the badge reply;
                                // if that request fails, the user is told and stays here.
                                verifBadge();


                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                            // The spinner is closed first, so the screen is usable again whatever
                            // the error counter below decides.
                            dialog.dismiss();
                            try {

                                // erreur becomes visible with whatever text it last held, and the
                                // "Erreur Serveur" toast appears on every error.
                                erreur.setVisibility(View.VISIBLE);
                                Toast.makeText(MainActivity4.this, "Erreur Serveur", Toast.LENGTH_LONG).show();
                                // First error: nombre becomes 1. Second: a connectivity hint is
                                // added and nombre becomes 2. From the third on, each error opens
                                // MainActivity27 and nombre stays at 2.
                                if (nombre == 0) {
                                    nombre = nombre + 1;
                                } else {
                                    if (nombre == 1) {

                                        Toast.makeText(MainActivity4.this, "assurez vous Que Vous Avez de la connexion Internet et Que Vos Données mobiles Sont Activées.", Toast.LENGTH_SHORT).show();
                                        nombre = nombre + 1;

                                    } else {
                                        Intent intent = new Intent(MainActivity4.this, MainActivity27.class);
                                        startActivity(intent);
                                    }
                                }
                            }catch (Exception ey){

                            }

                        }

                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();

                            // code "2" is sent on every login, alongside the trimmed name and
                            // password as form fields of the POST body.
                            params.put("code", "2");
                            params.put("nomPrenom", nomPrenoms);
                            params.put("password", passwords);


                            return params;
                        }
                    };

                    queue.add(request);
                }
            });



        }catch (Exception e){
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Plays a raw sound once and releases the player when playback ends. MediaPlayer.create
     * returns null if the resource cannot be prepared, in which case nothing plays; if start
     * throws, the player is released at once.
     */
    private void play(Context context, int resourceId) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(context, resourceId);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }
    /**
     * Runs only after a successful login. It fetches the badge for the stored name, marks the
     * account connected, and opens MainActivity7.
     */
    private void verifBadge() {


        SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
        // Reads the name that was just saved at login. apply() updates the in-memory preferences
        // immediately, so this read sees the new value before the disk write finishes.
        String nomPrenomM = sharedPreferences.getString("actuelleNom", "null");
        try {
            RequestQueue queue = Volley.newRequestQueue(this);

            String ur = URL + "/chatApp/recupbadge.php";

            // Création de la requête POST
            StringRequest request = new StringRequest(Request.Method.POST, ur, new Response.Listener<String>() {

                @SuppressLint("DefaultLocale")
                @Override
                public void onResponse(String response) {

                    SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
                    // last_timestamp is reset to 0 on every login.
                    sharedPreferences.edit().putLong("last_timestamp", 0).apply();
                    SharedPreferences.Editor editor = getSharedPreferences("Compte", MODE_PRIVATE).edit();
                    // The reply is stored as badge exactly as received, with no parsing or check,
                    // so any successful reply, even an empty one, lets the login continue.
                    editor.putString("badge", response);
                    editor.putString("statut", "connecter");
                    editor.apply();
                    // MainActivity7 receives the base URL and the full name. This screen is not
                    // finished, so Back returns to it.
                    Intent intent = new Intent(MainActivity4.this, MainActivity7.class);
                    intent.putExtra("URL", URL);
                    intent.putExtra("nomPrenom",nomPrenomM);
                    startActivity(intent);
                    queue.stop();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MainActivity4.this, "Erreur Serveur", Toast.LENGTH_LONG).show();
                    queue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("nom", nomPrenomM);
                    return params;
                }
            };

            // Ajout de la requête à la file d'attente Volley
            queue.add(request);
        } catch (Exception e) {
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NotificationPermissionHelper.REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // tu peux afficher la notification ici si tu veux
            }
        }
    }
    private void searchUsers(String query) {
        // The query is URL-encoded into q, so "Jean D" is sent as "Jean%20D".
        String url = URL + "/chatApp/search_users.php?q=" + Uri.encode(query);

        // A request queue is created for every search and stopped once its reply or error comes.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        List<User> userList = new ArrayList<>();
                        // Expects a JSON array of objects with nom_prenom and photo_url strings. A
                        // missing key or a reply that is not an array throws, is caught, and
                        // leaves the current suggestions unchanged.
                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject userJson = jsonArray.getJSONObject(i);
                            String nom = userJson.getString("nom_prenom");
                            String photoUrl = userJson.getString("photo_url");

                            userList.add(new User(nom, photoUrl));
                        }

                        // Replaces the whole list before showing the dropdown. If two searches
                        // overlap, whichever reply arrives last decides the list.
                        suggestionAdapter.updateList(userList);
                        prenom.showDropDown(); // montrer les suggestions
                    } catch (Exception e) {
                    }
                    // The queue is stopped after parsing, whether parsing succeeded or failed.
                    queue.stop();
                },
                error -> {
                    queue.stop();
                });

        queue.add(request);
    }




}

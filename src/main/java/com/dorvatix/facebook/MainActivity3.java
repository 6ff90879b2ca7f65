/*
 * Finishes a sign-up by collecting an email, a country, a city for some countries, and a required
 * profile photo, then registering the account on a server. The name, first name, password and
 * other profile answers are read from the DataTransfert singleton, which was filled before this
 * screen opens. The sign-up button checks the photo, then the country, then the city, and shows a
 * loading dialog. It then compresses and uploads the photo to Firebase Storage and passes the
 * resulting download URL to setInscription, which POSTs the form with Volley. The shared fields
 * Pays, Ville, afficheVille, sary, deja and dialog carry state between the list listeners, the
 * button handler and the network callbacks.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity3 extends AppCompatActivity {
    /**
     * "nul" means no country has been chosen yet; the sign-up handler compares against this exact
     * string before it lets registration start.
     */
    private String Pays = "nul";
     /**
      * Holds the picked city, or "nul" for none; it is reset whenever the country changes and is
      * sent as the "ville" parameter even when no city list was shown.
      */
     private  String Ville="nul";
    private Button inscription;
    private TextInputLayout textInputLayoutemail,aville;
    private TextView politique;
    private TextInputEditText email;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private String vraiNom,vraiPrenom,vraiPassword;
      /**
       * Set to 1 only when the chosen country has a city list and the city field is visible; in
       * that case sign-up also requires Ville to differ from "nul".
       */
      private  int afficheVille=0;
    private ImageView image;

    private int valide = 0;
    /**
     * Becomes 1 once the picker returns a bitmap; without it the button only shows the "image
     * required" toast.
     */
    private int sary = 0;
    /**
     * Both are set to 1 when the server reply contains "success"; deja then turns later button
     * presses into a notice instead of a second registration.
     */
    private int deja = 0, success = 0;
    private ImagePickerHelper imagePickerHelper;
    /**
     * The last picked photo, kept so the sign-up handler can compress and upload it.
     */
    private Bitmap fotos;
    private AutoCompleteTextView pays,ville;
    private InterstitialAd mInterstitialAd;
    private AutoCompleteTextView sexe;
    ArrayAdapter<String> adapterItem,adapterItem2,adapterItem3;
    private List<String> cityList = new ArrayList<>();
    /**
     * Country names offered in the dropdown; the chosen string is sent as "pays" and passed to
     * VillesProvider. "Comores" and "Madagascar" appear both at the head and in the alphabetical
     * run.
     */
    String[] item = {
            "Comores",
            "Madagascar",
            "AfriqueSud",
            "Algérie",
            "Andorre",
            "Arabie",
            "Belgique",
            "Bénin",
            "BurkinaFaso",
            "Burundi",
            "Cameroun",
            "Canada",
            "CapVert",
            "Centrafrique",
            "Comores",
            "Congo",
            "CôteIvoire",
            "Djibouti",
            "France",
            "Gabon",
            "Guinée",
            "GuinéeBissau",
            "GuinéeE",
            "Haïti",
            "Inde",
            "Luxembourg",
            "Madagascar",
            "Mali",
            "Maroc",
            "Maurice",
            "Mauritanie",
            "Monaco",
            "Niger",
            "RDC",
            "Rwanda",
            "Sénégal",
            "Seychelles",
            "Suisse",
            "Tchad",
            "Togo",
            "Tunisie",
            "USA",
            "Vanuatu"
    };
    private String  idInvited;
    private AdView mAdView;
    ActivityResultLauncher<Intent> resultLauncher;
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        getSupportActionBar().hide();
        // Every view lookup and listener setup runs inside this try; any exception here shows its
        // message as a long toast, and the listeners after the failing line are not attached.
        try {
            // The name, first name and password are read once, here, and reused by the button
            // handler; the other DataTransfert keys are read later at send time.
            vraiNom = DataTransfert.getInstance().getString("nom");
            vraiPrenom = DataTransfert.getInstance().getString("prenom");
            vraiPassword = DataTransfert.getInstance().getString("password");
            inscription = findViewById(R.id.inscription);
              politique = findViewById(R.id.textViewZ);
            image = findViewById(R.id.imageView2);
            textInputLayoutemail = findViewById(R.id.lemail);
            email = findViewById(R.id.email);
            pays = findViewById(R.id.autoCompleteTextView3);
            ville=findViewById(R.id.autoCompleteTextView3v);
            aville=findViewById(R.id.Aville);
            sexe = findViewById(R.id.sexe);
            inscription = findViewById(R.id.inscription);
            // The adapter wraps the fixed country array with the liste_item row layout, so typing
            // filters the names shown.
            adapterItem = new ArrayAdapter<>(this, R.layout.liste_item, item);
            pays.setAdapter(adapterItem);

                pays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Pays=parent.getItemAtPosition(position).toString();
                        // Only these eleven countries get a city dropdown; picking any other
                        // country hides the city field and drops the city requirement.
                        if(Pays.equals("Comores") || Pays.equals("Madagascar") || Pays.equals("France") || Pays.equals("Bénin") || Pays.equals("BurkinaFaso") || Pays.equals("CôteIvoire")||Pays.equals("Sénégal")||Pays.equals("Mali")||Pays.equals("Tchad")||Pays.equals("RDC")||Pays.equals("Maroc")){
                             afficheVille=1;
                             // The city list for the chosen country comes from VillesProvider, and
                             // a new adapter replaces the previous one so the old cities
                             // disappear.
                             List<String> villes = VillesProvider.getVillesByPays(Pays);
                             adapterItem3= new ArrayAdapter<>(MainActivity3.this, R.layout.liste_item, villes);
                            ville.setAdapter(adapterItem3);
                            aville.setVisibility(View.VISIBLE);
                            // Clearing Ville stops a city picked for a previous country from being
                            // sent with the new one.
                            Ville="nul";
                        }
                        else {
                            afficheVille=0;
                            aville.setVisibility(View.GONE);
                            Ville="nul";
                        }
                    }});

                ville.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ville changes only when a suggestion is tapped; text typed into the
                        // field without tapping leaves it at "nul".
                        Ville=parent.getItemAtPosition(position).toString();

                    }});



            // Initialisation du helper
            imagePickerHelper = new ImagePickerHelper(this);
            // Configuration du listener pour recevoir l'image sélectionnée
            imagePickerHelper.setOnImageSelectedListener(new ImagePickerHelper.OnImageSelectedListener() {
                @Override
                public void onImageSelected(Bitmap bitmap) {
                    // Storing the bitmap and raising sary together is what lets the sign-up checks
                    // pass the photo step.
                    fotos = bitmap;
                    image.setImageBitmap(fotos);
                    sary = 1;
                    Toast.makeText(MainActivity3.this, "Image sélectionnée avec succès !", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {
                    // A picker error only shows its message; sary and fotos keep their earlier
                    // values.
                    Toast.makeText(MainActivity3.this, error, Toast.LENGTH_SHORT).show();
                }
            });
            politique.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Créer un Intent pour ouvrir le navigateur
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // Spécifier l'URL de la page web à ouvrir
                    intent.setData(Uri.parse("https://chatapp-host.example/politique.html"));

                        startActivity(intent);
                }
            });
                try {

                    // Picking is delegated to the helper, and its result returns through
                    // onActivityResult and onRequestPermissionsResult, which are forwarded at the
                    // bottom of the class.
                    image.setOnClickListener(v -> {
                        imagePickerHelper.pickImage();
                    });


                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                inscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                            {
                            // Each part is capitalised on its first letter, so "jean" becomes
                            // "Jean" and nomPrenom becomes "Nom Prenom"; substring(0, 1) needs at
                            // least one character, so an empty or null value throws and control
                            // goes to the catch block below.
                            String nom = vraiNom.substring(0, 1).toUpperCase() + vraiNom.substring(1),
                                    prenom = vraiPrenom.substring(0, 1).toUpperCase() + vraiPrenom.substring(1),
                                    pass = vraiPassword,
                                    nomPrenom = nom + " " + prenom;

                            // Checks run in this order: photo, then country, then the
                            // already-registered flag, then the city when a list is shown; each
                            // failing check shows a toast and stops.
                            if (sary == 1) {
                                if (!Pays.equals("nul")) {
                                    String mails = email.getText().toString().trim();
                                    // After a successful sign-up a new press only shows a
                                    // notice; nothing is uploaded or registered again.
                                    if (deja == 1) {
                                        Toast.makeText(MainActivity3.this, "Vous posseder déja un compte Crée...", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                            // With a city list visible, a city must be picked from
                                            // it before anything is uploaded.
                                            if(afficheVille==1){

                                                if(!Ville.equals("nul")){
                                                // The loading dialog uses the tourne layout and is
                                                // stored in the dialog field so the upload and
                                                // network callbacks can dismiss it.
                                                builder = new AlertDialog.Builder(MainActivity3.this);
                                                View layout = LayoutInflater.from(MainActivity3.this).inflate(R.layout.tourne, null);
                                                builder.setView(layout);
                                                dialog = builder.create();
                                                // A transparent window background shows only the
                                                // inflated layout and not the default dialog frame.
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                                                dialog.show();
                                                // Upload de l'image
                                                uploadImageAndGetUrl(fotos,
                                                        // OnSuccessListener
                                                        url -> {
                                                            // Code normal d'inscription
                                                            setInscription(nom, nomPrenom, pass, url, "1", mails, Pays);
                                                        },
                                                        // OnFailureListener
                                                        exception -> {
                                                            // On upload failure the error is shown and the
                                                            // loading dialog closed, and no registration request
                                                            // is sent, so pressing again restarts from the
                                                            // upload.
                                                            Toast.makeText(MainActivity3.this,
                                                                    "Erreur : " + exception.getMessage(),
                                                                    Toast.LENGTH_SHORT).show();
                                                            dialog.dismiss();
                                                        }
                                                );
                                              }
                                                else {
                                                    Toast.makeText(MainActivity3.this, "Veuiller Sélectionner Une Ville Valide..", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                            else
                                            {     builder = new AlertDialog.Builder(MainActivity3.this);
                                                    // This branch matches the city branch but skips the
                                                    // city check, so Ville stays "nul" and is sent as
                                                    // such.
                                                    View layout = LayoutInflater.from(MainActivity3.this).inflate(R.layout.tourne, null);
                                                    builder.setView(layout);
                                                    dialog = builder.create();
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                                                    dialog.show();
                                                // Upload de l'image
                                                uploadImageAndGetUrl(fotos,
                                                        // OnSuccessListener
                                                        url -> {
                                                            // Code normal d'inscription
                                                            setInscription(nom, nomPrenom, pass, url, "1", mails, Pays);
                                                        },
                                                        // OnFailureListener
                                                        exception -> {
                                                            Toast.makeText(MainActivity3.this,
                                                                    "Erreur : " + exception.getMessage(),
                                                                    Toast.LENGTH_SHORT).show();
                                                            dialog.dismiss();
                                                        }
                                                );
                                            }





                                } else {
                                    Toast.makeText(MainActivity3.this, "Sélectionner un Pays est Obligatoire", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MainActivity3.this, "L'Ajout d' Une image est Obligatoire. ", Toast.LENGTH_LONG).show();
                            }


                        }

                    } catch (Exception r) {

                        // Any exception in the block above leads here, and registration is sent at
                        // once with the email "facultatif" and a fixed default profile image URL,
                        // with no upload and no new loading dialog.
                        String email="facultatif";
                        String nom = vraiNom.substring(0, 1).toUpperCase() + vraiNom.substring(1),
                                prenom = vraiPrenom.substring(0, 1).toUpperCase() + vraiPrenom.substring(1),
                                pass = vraiPassword,
                                nomPrenom = nom + " " + prenom;
                        setInscription(nom, nomPrenom, pass, "https://chatapp-host.example/profil.png", "1", email, Pays);
                    }
                }
            });
        } catch (Exception r) {
            Toast.makeText(this, r.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Posts the registration form; the server base comes from SharedPreferences "Compte" under
     * "URL", defaulting to "deconnecter", and "/chatApp/Inscription2.php" is appended. Each call
     * creates its own Volley queue.
     */
    private void setInscription(String nom,String nomPrenom,String pass, String image,String code,String email,String pay) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        SharedPreferences sp = getSharedPreferences("Compte", MODE_PRIVATE);
        String url = sp.getString("URL","deconnecter");
        String URL = url+"/chatApp/Inscription2.php";
        StringRequest stringRequest5 = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success is a substring test, so any reply containing "success" counts; any other
                // reply is shown word for word as a long toast.
                if (response.contains("success")) {
                    // The loading dialog must be dismissed before the dialog field is reassigned
                    // to the confirmation dialog below, or it stays on screen.
                    dialog.dismiss();
                    deja = 1;
                    success = 1;
                    play(MainActivity3.this, R.raw.compte);
                    builder = new AlertDialog.Builder(MainActivity3.this);
                    View dialogView = LayoutInflater.from(MainActivity3.this).inflate(R.layout.code3, null);
                    // The confirmation layout's button with id refuse is the one that moves on to
                    // the next screen.
                    Button ok = dialogView.findViewById(R.id.refuse);
                    builder.setView(dialogView);


                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The base URL is read again at click time and handed to MainActivity4
                            // with the full name and the password.
                            SharedPreferences sp = getSharedPreferences("Compte", MODE_PRIVATE);
                            String url = sp.getString("URL", "deconnecter");
                             Intent intent = new Intent(MainActivity3.this, MainActivity4.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("nomP", nomPrenom);
                            intent.putExtra("pass", pass);

                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    // The dialog field now holds the confirmation dialog, so the dismiss in the
                    // listener above closes this one.
                    dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                    dialog.show();

                } else {
                    Toast.makeText(MainActivity3.this, response, Toast.LENGTH_LONG).show();
                }

                // The queue is stopped after a reply arrives; the error listener below does not
                // stop it.
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                // On a network error the loading dialog closes and the toast joins the name with
                // several DataTransfert values, followed by a 500 ms vibration.
                dialog.dismiss();
                Toast.makeText(MainActivity3.this, " erreur " + vraiNom + DataTransfert.getInstance().getString("recherche")+DataTransfert.getInstance().getString("fumer")+DataTransfert.getInstance().getString("taille"), Toast.LENGTH_LONG).show();
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // API 26 and above take a VibrationEffect; older versions use the deprecated
                    // vibrate(long) with the same 500 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        // compatibility for older devices
                        vibrator.vibrate(500);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so Ville and the DataTransfert
                // values are read at send time. The password comes from DataTransfert directly,
                // and the pass argument is not used here.
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("code", code);
                hashMap.put("nomPrenom", nomPrenom);
                hashMap.put("nom", nom);
                hashMap.put("password", DataTransfert.getInstance().getString("password"));
                hashMap.put("image", image);
                hashMap.put("email", email);
                hashMap.put("pays", pay);
                hashMap.put("ville",Ville);
                // idc is always sent empty.
                hashMap.put("idc", "");
                hashMap.put("sexe", DataTransfert.getInstance().getString("sexe"));
                hashMap.put("age", DataTransfert.getInstance().getString("age"));
                hashMap.put("recherche", DataTransfert.getInstance().getString("recherche"));
                hashMap.put("etude", DataTransfert.getInstance().getString("etudes"));
                hashMap.put("finance", DataTransfert.getInstance().getString("finance"));
                hashMap.put("buver", DataTransfert.getInstance().getString("fumer"));
                hashMap.put("vie", DataTransfert.getInstance().getString("entreprise"));
                hashMap.put("taille", DataTransfert.getInstance().getString("taille"));
                hashMap.put("ecole", DataTransfert.getInstance().getString("ecole"));
                hashMap.put("bio",DataTransfert.getInstance().getString("bio"));

                return hashMap;
            }
        };
        // The timeout is 30 seconds, with Volley's default retry count and backoff multiplier.
        stringRequest5.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest5);
    }
    /**
     * MediaPlayer.create returns null when the resource cannot be prepared, so nothing plays then;
     * the completion listener releases the player after playback, and the catch releases it if
     * start fails.
     */
    private void play(Context context, int raw) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(context, raw);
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
     * Compresses the bitmap to JPEG and uploads it, then reports the download URL through
     * onSuccess. A failure at either stage goes to onFailure.
     */
    private void uploadImageAndGetUrl(Bitmap bitmap,
                                      OnSuccessListener<String> onSuccess,
                                      OnFailureListener onFailure) {
        // Conversion du bitmap avec compression adaptative
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compression starts at quality 100 and drops by 5 while the result is over 300 KB.
        // Quality never falls below 10, so there are at most 18 recompressions, from 100 down to
        // 10.
        int quality = 100;

        // Compression progressive jusqu'à atteindre ~300KB
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Integer division means anything under 301 × 1024 bytes counts as 300 KB and stops the
        // loop.
        while (baos.toByteArray().length / 1024 > 300 && quality > 10) {
            // Without the reset, each new compression would be appended after the earlier bytes
            // and the size would only grow.
            baos.reset(); // On vide l'outputstream avant de compresser à nouveau
            quality -= 5; // On diminue légèrement la qualité
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // At quality 10 the loop stops even if the data is still above 300 KB, so larger uploads
        // are possible.
        byte[] data = baos.toByteArray();

        // Configuration du stockage Firebase
        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReference()
                .child("image/" + System.currentTimeMillis() + ".jpg");

        // Uploading and then asking for the download URL are two chained tasks, and the URL is
        // passed on only after both succeed.
        storageReference.putStream(new java.io.ByteArrayInputStream(data))
                .addOnSuccessListener(taskSnapshot ->
                        storageReference.getDownloadUrl()
                                .addOnSuccessListener(uri -> onSuccess.onSuccess(uri.toString()))
                                .addOnFailureListener(onFailure)
                )
                .addOnFailureListener(onFailure);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for the helper's picking to finish; without it onImageSelected
        // would never fire.
        imagePickerHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded in the same way so the helper can continue or report an
        // error after the user responds.
        imagePickerHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }
}

/*
 * Binds a list of suggested people to rows that show an avatar and a random distance, and turns a
 * tap on the avatar into a message dialog. Each bind reads the row's name and image URL from the
 * parallel lists noms and images by the same index. It also creates a FriendRequestLimiter and
 * stores it in a field that the tap handler reads later. On a tap the limiter decides first; when
 * it refuses, the badge saved in the "Compte" preferences chooses between the same message dialog
 * and a limit notice. The dialog's send button posts the message with Volley to a script under the
 * base URL stored in those preferences, and the success callback closes the dialog held in the
 * shared dialog field.
 */
package com.dorvatix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdaptateurSuggestion extends  RecyclerView.Adapter<ViewHolderSuggestion>{
    private Context context;
    /**
     * Full names, one per row. The first word becomes the short name shown in the dialog and sent
     * as son_nom, and the whole string is sent as nomPrenom.
     */
    private List<String> noms = new ArrayList<>();
    /**
     * Avatar URLs matched to noms by index; every whitespace character is stripped from each one
     * before it is loaded.
     */
    private List<String> images;
    private AlertDialog. Builder builder;
    /**
     * Shared by both dialog branches. Each opened dialog overwrites it, and the send callback
     * dismisses whatever it holds when the response arrives, so after two dialogs are opened in
     * turn the most recent one is the one closed.
     */
    private AlertDialog dialog;
    /**
     * Passed to canAddFriend on every tap, so the limit is checked against this one value and not
     * against the tapped row's name.
     */
    private  String nom;
    /**
     * Replaced on each bind, so a tap uses the limiter stored by the most recent bind, not one
     * made for its own row.
     */
    private FriendRequestLimiter friendLimiter ;
    private InterstitialAd mInterstitialAd ;
    private String demandeenvoie;
    private Activity activity ;
    private List<String> listenvoie = new ArrayList<String>();
    private String positionString = "null";


    /**
     * Keeps the given lists by reference, so later changes to them show up in the next bind and in
     * getItemCount.
     */
    public AdaptateurSuggestion(Context context, List<String> noms, List<String> images,String nom,Activity activity,String demandeenvoie ) {

        this.context = context;
        this.noms = noms;
        this.images = images ;
       this.nom = nom ;
       this.activity = activity ;
       this.demandeenvoie = demandeenvoie ;
    }
    @Override
    public  ViewHolderSuggestion onCreateViewHolder(ViewGroup parent , int viewType) {
        // Inflates the suggestion row without attaching it to parent, since RecyclerView attaches
        // the returned holder itself.
        return new

                ViewHolderSuggestion(LayoutInflater.from(context).inflate(R.layout.suggestion,parent,false));
    }




    @Override
    public void onBindViewHolder(ViewHolderSuggestion holder, int position) {
        // Every exception in this method is swallowed. If images has no entry at position, get
        // throws before any view is set, and the reused row keeps its previous content.
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
            String UrlActuelle = sharedPreferences.getString("URL", "deconnecter");
            // Removes all whitespace anywhere in the URL, so a URL carrying a trailing newline or
            // inner spaces is loaded without them.
            String avatar_URL = images.get(position).replaceAll("\\s", "");
            // First space-separated word of the full name: "Jean Dupont" gives "Jean", and a name
            // that starts with a space gives an empty string.
            String nom_seul = noms.get(position).split(" ")[0];

            friendLimiter = new FriendRequestLimiter(context);


            // Distance affichée tirée au hasard
            Random random = new Random();
            // nextInt(100)+1 yields 1 to 100 and nextInt(500)+1 yields 1 to 500. The two parts are
            // joined as written, so 37 and 5 show as 37.5km, not 37.05km. A new value is drawn
            // each time the row is rebound.
            int partieDecimale = random.nextInt(100) + 1;
            int  partieEntiere = random.nextInt(500) + 1;

            try {
                holder.distance.setText(partieEntiere+"."+partieDecimale + "km");
            } catch (Exception e) {
            }
            // Any name holding a lowercase "e" gets a circle at the left and a location icon at
            // the right of the text. Other names get only the location icon, placed above the
            // text because the relative setter's second slot is the top.
            if (noms.get(position).contains("e")) {
                Drawable drawableLeft = context.getResources().getDrawable(R.drawable.baseline_circle_15);
                Drawable drawableRight = context.getResources().getDrawable(R.drawable.baseline_my_location_16);
                holder.distance.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);

            } else {
                Drawable drawableTop = context.getResources().getDrawable(R.drawable.baseline_my_location_16);
                holder.distance.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawableTop, null, null);


            }



            Glide.with(context).load(avatar_URL).into(holder.img);


            holder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // True opens the message dialog at once; false falls through to the badge test
                    // below.
                    if (friendLimiter.canAddFriend(nom)) {
                        try {


                            builder = new AlertDialog.Builder(context);
                            // Inflated with no parent, so the match-parent layout params are set
                            // by hand before the view goes into the dialog.
                            View sett_view = LayoutInflater.from(context).inflate(R.layout.suggestionclic, null);
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            sett_view.setLayoutParams(layoutParams);
                            ImageView imageSuggestion = sett_view.findViewById(R.id.imageView11);
                            TextView nomImage = sett_view.findViewById(R.id.textView63);
                            TextView voirprofile = sett_view.findViewById(R.id.textView40);
                            ImageView envoyer = sett_view.findViewById(R.id.sug);
                            EditText champMessage = sett_view.findViewById(R.id.editTextText);



                            nomImage.setText(nom_seul);
                            // SIZE_ORIGINAL makes Glide load the image at its full pixel size
                            // instead of scaling it to the view.
                            Glide.with(context).load(avatar_URL).override(Target.SIZE_ORIGINAL).into(imageSuggestion);
                            voirprofile.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vie) {
                                    // Opens the image viewer with the same whitespace-stripped
                                    // avatar URL, passed under the extra "URLimage".
                                    Intent i = new Intent(context, MainActivityImages.class);
                                    i.putExtra("URLimage", avatar_URL);
                                    context.startActivity(i);

                                }
                            });
                            envoyer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Read when send is tapped; an empty field is still sent, as
                                    // an empty message.
                                    String message = champMessage.getText().toString().trim();
                                    try {
                                        SharedPreferences sharedPreferences = context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
                                        // The user's own full name. When none is stored, the
                                        // string "null" is sent and its first word "null" becomes
                                        // nom.
                                        String nomPrenomMoi = sharedPreferences.getString("actuelleNom", "null");

                                        String UrlActuelle = sharedPreferences.getString("URL", "deconnecter");
                                        // The script path is appended to the base URL saved in
                                        // preferences at send time, not at bind time.
                                        String UrlVersion1 = UrlActuelle + "/chatApp/messageDirect.php";
                                        String nom_seulmoi = nomPrenomMoi.split(" ")[0];
                                        // A new request queue is created for each send.
                                        RequestQueue requestQueue = Volley.newRequestQueue(context);
                                        // No error listener is passed below, so only a successful
                                        // response shows the toast and closes the dialog.
                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlVersion1, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String reponse) {
                                                Toast.makeText(context, "Envoyé", Toast.LENGTH_LONG).show();
                                                dialog.dismiss();


                                            }
                                        }, null) {
                                            @Override
                                            protected Map<String, String> getParams() throws AuthFailureError {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("code", "15");
                                                params.put("son_nom", nom_seul);
                                                params.put("nom", nom_seulmoi);
                                                // noms is read again here at the captured position
                                                // when the body is built, not when the dialog was
                                                // opened.
                                                params.put("nomPrenom", noms.get(position));
                                                params.put("nomPrenom1", nomPrenomMoi);
                                                params.put("message", message);

                                                return params;
                                            }





                                        };
                                        requestQueue.add(stringRequest);

                                    }
                                    catch (Exception e){

                                    }






                                }
                            });



                            builder.setView(sett_view);
                            // Overwrites the shared dialog field, so a send callback that arrives
                            // afterwards closes this newly created dialog.
                            dialog = builder.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                            dialog.show();
                        } catch (Exception e) {

                        }


                    }
                    else{
                        String badge = context.getSharedPreferences("Compte",Context.MODE_PRIVATE).getString("badge","non");
                        // A substring test, so any stored badge containing "or" or "admin" passes.
                        // The default "non" does not, so an account with no badge saved gets the
                        // limit dialog.
                        if( badge.contains("or") || badge.contains("admin")) {

                            try {


                                // Same dialog as the limited branch, opened for gold and admin badges
                                // once the daily count is used up.
                                builder = new AlertDialog.Builder(context);
                                View sett_view = LayoutInflater.from(context).inflate(R.layout.suggestionclic, null);
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                sett_view.setLayoutParams(layoutParams);
                                ImageView imageSuggestion = sett_view.findViewById(R.id.imageView11);
                                TextView nomImage = sett_view.findViewById(R.id.textView63);
                                TextView voirprofile = sett_view.findViewById(R.id.textView40);
                                ImageView envoyer = sett_view.findViewById(R.id.sug);
                                EditText champMessage = sett_view.findViewById(R.id.editTextText);


                                nomImage.setText(nom_seul);
                                Glide.with(context).load(avatar_URL).override(Target.SIZE_ORIGINAL).into(imageSuggestion);
                                voirprofile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View vie) {
                                        Intent i = new Intent(context, MainActivityImages.class);
                                        i.putExtra("URLimage", avatar_URL);
                                        context.startActivity(i);

                                    }
                                });
                                // Same send path as in the first branch, with the same parameters
                                // and the same dismissal of the shared dialog field.
                                envoyer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String message = champMessage.getText().toString().trim();
                                        try {
                                            SharedPreferences sharedPreferences = context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
                                            String nomPrenomMoi = sharedPreferences.getString("actuelleNom", "null");

                                            String UrlActuelle = sharedPreferences.getString("URL", "deconnecter");
                                            String UrlVersion1 = UrlActuelle + "/chatApp/messageDirect.php";
                                            String nom_seulmoi = nomPrenomMoi.split(" ")[0];
                                            RequestQueue requestQueue = Volley.newRequestQueue(context);
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlVersion1, new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String reponse) {
                                                    Toast.makeText(context, "Envoyé", Toast.LENGTH_LONG).show();
                                                    dialog.dismiss();


                                                }
                                            }, null) {
                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("code", "15");
                                                    params.put("son_nom", nom_seul);
                                                    params.put("nom", nom_seulmoi);
                                                    params.put("nomPrenom", noms.get(position));
                                                    params.put("nomPrenom1", nomPrenomMoi);
                                                    params.put("message", message);

                                                    return params;
                                                }





                                            };
                                            requestQueue.add(stringRequest);

                                        }
                                        catch (Exception e){

                                        }






                                    }
                                });



                                builder.setView(sett_view);
                                dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                                dialog.show();
                            } catch (Exception e) {

                            }

                        }else{


                            // Shown only when the limiter refuses and the badge holds neither "or"
                            // nor "admin". Its first button leads to MainActivity10.
                            AlertDialog.Builder Alert = new AlertDialog.Builder(context);
                            Alert.setTitle("Limite 2 ajouts/Jour)");
                            Alert.setMessage("Il vous Faut un badge Superieur ( or ou Admin) pour l'ajout illimité.");

                            Alert.setPositiveButton("obtenir badge ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(context, MainActivity10.class);
                                    context.startActivity(intent);
                                }
                            });
                            Alert.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                   // Only closes the notice; no count or badge is changed.
                                   dialogInterface.dismiss();
                                }
                            });

                            // Built anew on each refused tap and never stored in the dialog field,
                            // so a pending send callback cannot close it.
                            Alert.create().show();
                        }
                    }
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });






        }catch(Exception e){

        }



    }



    @Override
    public int getItemCount() {
        // Row count follows noms alone. images is indexed by the same position, so if images is
        // shorter, the extra rows fail inside onBindViewHolder.
        return noms.size();
    }


}

/*
 * Shows pending requests as a RecyclerView list and lets the user accept or refuse each one from a
 * dialog. The lists `noms`, `demande` and `image` are parallel: one index refers to one request in
 * all three. A row's button opens a dialog. Refusing posts code "7" to supprimer.php. Accepting
 * first checks the badge stored in the "Compte" preferences. A qualifying badge posts code "15" to
 * kaled.php, and any other badge opens a second dialog that can launch MainActivity10. When either
 * request succeeds, the row is found again by the requester's name, removed from all three lists,
 * and the adapter is notified.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdaptateurDemandes extends RecyclerView.Adapter<ViewHolderDemandes> {
    private Context context;
    private String URL;
    private FragmentManager fragmentManager;
    /**
     * Shared between the row click and the accept and refuse listeners. It is assigned only after
     * those listeners are attached, which is still before any of their clicks can run.
     */
    private      AlertDialog dialog;
    private      AlertDialog.Builder builder;
    /**
     * The constructor replaces these defaults with the caller's list objects, so every removal
     * here also shrinks the caller's lists.
     */
    private List<String> noms = new ArrayList<>();
    private List<String> demande = new ArrayList<>();
    private List<String> image = new ArrayList<>();
    /**
     * These identify the current account and are sent with every accept or refuse request, as
     * "nom" and "nomPrenom1" on accept and as "nom" on refuse.
     */
    private String nom_seul, nom_prenom;


    public AdaptateurDemandes(Context context, String URL, List<String> noms, List<String> demande,List<String> image,String nom_seul,String nom_prenom,FragmentManager fragmentManager) {
        this.context = context;
        this.URL=URL;
        this.noms = noms;
        this.demande = demande;
        this.image = image;
        this.nom_seul = nom_seul;
        this.nom_prenom = nom_prenom;
        this.fragmentManager = fragmentManager;

    }




    @NonNull
    @Override
    public ViewHolderDemandes onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses R.layout.amis, and viewType is ignored.
        return new ViewHolderDemandes(LayoutInflater.from(context).inflate(R.layout.amis,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDemandes holder, int position) {
try {
    // The holder fills the row's name and image itself from position and the shared lists.
    holder.affiche(position, noms, image, context, fragmentManager);
    holder.btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The name is read at click time and later used to locate the row with indexOf, so
            // removal uses the row's current index even if earlier removals shifted it.
            String demandeur = noms.get(position);
            builder = new AlertDialog.Builder(context);
            View vueDialogue = LayoutInflater.from(context).inflate(R.layout.codes, null);
            Button rejoindre = vueDialogue.findViewById(R.id.accepter);
            Button annuler = vueDialogue.findViewById(R.id.refuse);
            builder.setView(vueDialogue);

            annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refuseDemande(nom_seul, demandeur);
                    dialog.dismiss();
                }
            });
            rejoindre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An account with no stored badge reads as "non", which matches none of the
                    // accepted badges and leads to the badge dialog.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Compte", context.MODE_PRIVATE);

                    String badge8 = sharedPreferences.getString("badge", "non");
                    // This is a substring test, so any badge text containing "or", "bleu" or
                    // "admin" passes, not only those exact values.
                    if (badge8.contains("bleu") || badge8.contains("or") || badge8.contains("admin")) {
                        // Takes the first space-separated token of the requester's name. For
                        // example, "A B" gives "A".
                        String nom_seul1 = demandeur.split(" ")[0];

                        // The accept endpoint is built from the constructor's URL, while
                        // refuseDemande reads its base URL from preferences.
                        String url = URL + "/chatApp/kaled.php";
                        // Each request gets a new queue, and both callbacks stop it once the
                        // single request finishes.
                        RequestQueue queue = Volley.newRequestQueue(context);
                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Toast.makeText(context, "Ajouté avec succès.", Toast.LENGTH_SHORT).show();

                                // indexOf returns the first match, so with duplicate names the
                                // earliest matching row is removed.
                                int i = noms.indexOf(demandeur);
                                noms.remove(i);
                                demande.remove(i);
                                image.remove(i);
                                notifyItemRemoved(i);
                                // Rows after i are rebound so that the positions their click
                                // listeners captured match their new indices.
                                notifyItemRangeChanged(i, noms.size());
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
                                Map<String, String> hashMap = new HashMap<>();
                                hashMap.put("code", "15");
                                hashMap.put("son_nom", nom_seul1);
                                hashMap.put("nom", nom_seul);
                                hashMap.put("nomPrenom", demandeur);
                                hashMap.put("nomPrenom1", nom_prenom);
                                return hashMap;
                            }
                        };
                        // The request is queued, and the dialog below is dismissed at once without
                        // waiting for the server's reply.
                        queue.add(request);

                        dialog.dismiss();
                    } else {
                        // This local builder and dialog shadow the fields, so the field `dialog`
                        // still refers to the accept/refuse dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View vueDialogue = LayoutInflater.from(context).inflate(R.layout.badgereki, null);

                        Button voirBadges = vueDialogue.findViewById(R.id.refuse);
                        builder.setView(vueDialogue);

                        voirBadges.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, MainActivity10.class);
                                context.startActivity(intent);

                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                        dialog.show();
                    }
                }
            });
            // Created only after both listeners are set. Storing it in the field lets those
            // listeners dismiss it.
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
            dialog.show();
        }
    });
}catch (Exception w){ }
    }

    /**
     * Posts a refusal for nomPrenom. The base URL falls back to "deconnecter" when none is stored,
     * and on success the row is removed exactly as on accept.
     */
    private void refuseDemande(String nom_seul, String nomPrenom) {
        RequestQueue queue = Volley.newRequestQueue(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("Compte", context.MODE_PRIVATE);
        String url = sharedPreferences.getString("URL", "deconnecter") + "/chatApp/supprimer.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(context, "éffacé avec Succès.", Toast.LENGTH_SHORT).show();
                int i = noms.indexOf(nomPrenom);
                noms.remove(i);
                demande.remove(i);
                image.remove(i);
                notifyItemRemoved(i);
                // Same index rule as on accept: the first row whose name equals nomPrenom is
                // removed, and the rows after it are rebound.
                notifyItemRangeChanged(i, noms.size());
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
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("code", "7");
                hashMap.put("nom", nom_seul);
                hashMap.put("nomPrenom", nomPrenom);
                return hashMap;
            }
        };
        queue.add(request);

    }

    @Override
    public int getItemCount() {
        // The count comes from `noms`, so `demande` and `image` must be at least as long for
        // binding and removal to stay aligned.
        return noms.size();
    }
}

/*
 * Binds each suggested member to a row, loading the photo with Glide and giving the row two taps.
 * A tap on the photo fetches that member's profile and opens it in a Biographie dialog. A tap on
 * the add button posts a friend request. Both taps go through envoyer, which queues a Volley POST
 * on the adapter's own request queue. The server base is read from AppPreferences when a row is
 * tapped, not when the adapter is built.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suggested members of the home row. The photo opens the member's profile, the button sends a
 * friend request, the same one as a like on the discovery cards.
 */
public class AdaptateurDemande extends RecyclerView.Adapter<ViewHolderDemande> {

    private final Context context;
    private final List<sugClasse> suggestions;
    private final FragmentManager fragmentManager;
    /**
     * Created once in the constructor and shared by every row's requests.
     */
    private final RequestQueue queue;

    public AdaptateurDemande(Context context, List<sugClasse> suggestions, FragmentActivity activity, FragmentManager fragmentManager) {
        this.context = context;
        this.suggestions = suggestions;
        this.fragmentManager = fragmentManager;
        queue = Volley.newRequestQueue(context);
    }

    @NonNull
    @Override
    public ViewHolderDemande onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderDemande(LayoutInflater.from(context).inflate(R.layout.ligne_demande, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDemande holder, int position) {
        // The position indexes the list directly, so the list must not change without the adapter
        // being notified.
        sugClasse suggestion = suggestions.get(position);
        AppPreferences prefs = AppPreferences.getInstance(context);
        Glide.with(context).load(suggestion.image).into(holder.profil);

        // Profil complet → Biographie
        holder.profil.setOnClickListener(v -> envoyer(prefs.getUrl() + "/chatApp/monprofil.php",
                Collections.singletonMap("nomPrenom", suggestion.nom), response -> {
                    // The response must be a JSON array, and its last object is the one shown. An
                    // empty array makes getJSONObject(-1) throw, which ends in the catch below.
                    try {
                        JSONArray tableau = new JSONArray(response);
                        JSONObject o = tableau.getJSONObject(tableau.length() - 1);
                        // Each key must be present. A missing one throws a JSONException and no
                        // dialog opens.
                        new Biographie(o.getString("nomPrenom"), o.getString("image"), o.getString("pays"),
                                o.getString("age"), o.getString("badge"), o.getString("recherche"),
                                o.getString("etude"), o.getString("finance"), o.getString("buver"),
                                o.getString("vie"), o.getString("taille"), o.getString("ecole"),
                                o.getString("bio")).show(fragmentManager, "FullScreenDialog");
                    } catch (Exception e) {
                        // Any parse failure is reported with the exception's own message.
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }));

        // Demande d'ami (comme un like des cartes)
        holder.ajouter.setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("code", "6");
            // Only the first word of the name is sent, e.g. "Ana Diaz" gives "Ana". An empty name
            // gives "", since "".split(" ") returns one empty string.
            params.put("nom", suggestion.nom.split(" ")[0]);
            params.put("demande", "rien");
            params.put("nomPrenom", prefs.getNomPrenom());
            params.put("image", prefs.getImage());
            // The toast appears for any server answer, since the body is not read.
            envoyer(prefs.getUrl() + "/chatApp/kaledlike.php", params,
                    response -> Toast.makeText(context, "Envoyé", Toast.LENGTH_LONG).show());
        });
    }

    private void envoyer(String url, Map<String, String> params, Response.Listener<String> reponse) {
        // The error listener does nothing, so a failed request shows no message and the row stays
        // as it is.
        queue.add(new StringRequest(Request.Method.POST, url, reponse, error -> {}) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is sent as form fields.
                return params;
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }
}

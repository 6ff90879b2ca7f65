/*
 * Shows replies as rows built from parallel lists of names, comment texts, profile image links and
 * badges, all read at the same position. Each row gets a badge icon from the first matching check
 * ("or", then "bleu", then "admin"), along with the text and a Glide-loaded picture. The row's
 * signal button opens a bottom sheet. Report and block only show messages. Delete posts to
 * supprimerepCommentaire.php, and only when the stored "actuelleNom" equals the row's name. A
 * successful delete shows a message and leaves the lists unchanged.
 */
package com.dorvatix.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdaptateurReponse extends RecyclerView.Adapter<ViewholderReponse> {
    Context context;
    private     List<String> noms=new ArrayList<>();
    private     List<String> commentaires=new ArrayList<>();
    private     List<String> profil=new ArrayList<>();
    /**
     * The same value is sent as the "identifiant" field of every delete request, whichever row is
     * deleted.
     */
    private     String identifiant;

    /**
     * Read at the same index as `noms`. Each entry is tested by substring for the badge icon.
     */
    private List<String> badges;
    public AdaptateurReponse(Context context, List<String> noms, List<String> commentaires, List<String> profil, String identifiant,List<String> badges) {
        this.context = context;
        this.noms = noms;
        this.commentaires = commentaires;
        this.profil = profil;
        this.identifiant = identifiant;
        this.badges = badges;
    }

    @NonNull
    @Override
    public ViewholderReponse onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewholderReponse(LayoutInflater.from(context).inflate(R.layout.commentaire,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewholderReponse holder, @SuppressLint("RecyclerView") int position) {
try {
    // The order of checks matters. A badge containing both "or" and "bleu" gets the bor icon, and
    // because "or" is a substring test, any badge text containing those letters takes this branch.
    if (badges.get(position).contains("or")) {
        Drawable textViewDrawable = context.getResources().getDrawable(R.drawable.bor);
        holder.nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, textViewDrawable, null);
        int paddingInDp = 4; // Espace de 4dp entre l'icône et le texte
        // Converts 4 dp to pixels using the display density. For example, at density 2.0 the
        // padding is 8 px.
        int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, context.getResources().getDisplayMetrics());
        holder.nomPrenom.setCompoundDrawablePadding(paddingInPx);
    } else {
        if (badges.get(position).contains("bleu")) {
            Drawable textViewDrawable = context.getResources().getDrawable(R.drawable.badgebleu);
            holder.nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, textViewDrawable, null);
            int paddingInDp = 4; // Espace de 4dp entre l'icône et le texte
            int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, context.getResources().getDisplayMetrics());
            holder.nomPrenom.setCompoundDrawablePadding(paddingInPx);

        } else {

            if (badges.get(position).contains("admin")) {
                Drawable textViewDrawable = context.getResources().getDrawable(R.drawable.premium);
                holder.nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, textViewDrawable, null);
                int paddingInDp = 4; // Espace de 4dp entre l'icône et le texte
                int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, context.getResources().getDisplayMetrics());
                holder.nomPrenom.setCompoundDrawablePadding(paddingInPx);
            } else {
                // Clearing the icon is needed because recycled holders keep whatever drawable an
                // earlier row set.
                holder.nomPrenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        }
    }
    holder.nomPrenom.setText(noms.get(position));
    holder.commentaire.setText(commentaires.get(position));
    Glide.with(context).load(profil.get(position)).into(holder.profil);

    // Row 0 is black and every other row is #EF1489. Both branches set a color so recycled holders
    // never keep the previous one.
    if (position!=0){
        holder.nomPrenom.setTextColor(Color.parseColor("#EF1489"));
    }else{
        holder.nomPrenom.setTextColor(Color.parseColor("#000000"));
    }

    // The listener captures the position from this bind, and all three actions act on that row's
    // list entries.
    holder.signal.setOnClickListener(new View.OnClickListener() {
        @SuppressLint({"NonConstantResourceId", "SuspiciousIndentation"})
        @Override
        public void onClick(View view) {
            // A new bottom sheet and view are built on every tap, so no state carries over between
            // openings.
            BottomSheetDialog bottomSheetTransfert = new BottomSheetDialog(context);
            View sheetView = LayoutInflater.from(context).inflate(R.layout.parametre24, null);
            LinearLayout supprimer = sheetView.findViewById(R.id.textView36);
            LinearLayout signaler = sheetView.findViewById(R.id.textViewStory);
            LinearLayout bloquer = sheetView.findViewById(R.id.deconnexion);





            signaler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Le Signalement du profil En cours d'envoie...", Toast.LENGTH_LONG).show();
                }
            });
            bloquer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  Toast.makeText(context, "Action Possible que dans Son Profil.", Toast.LENGTH_LONG).show();
                }
            });

            supprimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   RequestQueue queue= Volley.newRequestQueue(context);
                    SharedPreferences shP1 = context.getSharedPreferences("Compte", context.MODE_PRIVATE);
                    // The base URL falls back to "deconnecter" when none is stored.
                    String url = shP1.getString("URL", "deconnecter") + "/chatApp/supprimerepCommentaire.php";
                    String nomPrenom=shP1.getString("actuelleNom","null");
                    // The stored name defaults to the text "null". The check compares full names
                    // exactly, so only the row whose name equals the stored account name can be
                    // deleted.
                    if (nomPrenom.equals(noms.get(position))){
                        Toast.makeText(context, "Suppression en cours...", Toast.LENGTH_LONG).show();
                        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // Only a message is shown on success, and the lists are not
                                // updated here.
                                Toast.makeText(context, "Commentaire Bien Supprimé.", Toast.LENGTH_LONG).show();
                                queue.stop();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Toast.makeText(context, "erreur  erveur", Toast.LENGTH_SHORT).show();
                                queue.stop();
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String,String> hashMap=new HashMap<>();
                                hashMap.put("nomPrenom",nomPrenom);
                                hashMap.put("identifiant",identifiant);
                                // The server receives the comment text itself, together with the
                                // name and identifiant.
                                hashMap.put("commentaire",commentaires.get(position));
                                return hashMap;
                            }
                        };
                        queue.add(request);
                    }else {
                        Toast.makeText(context, "Seul le Commentateur peut Supprimer le commentaire.", Toast.LENGTH_LONG).show();
                    }
                }
            });


            bottomSheetTransfert.setContentView(sheetView);
            bottomSheetTransfert.show();


        }
    });
}catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        // The count comes from `noms`, so the other lists must be at least as long for their
        // get(position) calls.
        return noms.size();
    }
}

/*
 * Feeds a RecyclerView that shows one publication followed by its comments. Row 0 is the
 * publication: it uses an image layout when image1 contains ".png" or ".jpg", and a text layout
 * otherwise. Every later row is a comment whose name, text, avatar URL, badge, reply marker and
 * author id are read from parallel lists at the same index. getItemViewType and onBindViewHolder
 * apply the same image test, so the holder built for row 0 matches the cast used to bind it.
 * Comment rows open the reply screen on tap and a bottom sheet on long press, where the author can
 * send a deletion request with Volley.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Adaptateur extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel lists indexed by adapter position. Row 0 never reads them, so index 0 of each
     * belongs to the publication row. Every list must be at least as long as noms.
     */
    private List<String> noms=new ArrayList<>();
    private List<String> commentaires=new ArrayList<>();
    private List<String> profil=new ArrayList<>();
    private List<String> identifiant=new ArrayList<>();
    private List<String> reponses=new ArrayList<>();
    private  String mon_nom,identifiantPub;
    Context context;
    private List<String> badges;
    /**
     * Written by getItemViewType (0 for the publication row, 1 for comments) and not read anywhere
     * in this class.
     */
    int indice;
    private String texte,image1;

    /**
     * View type codes. onCreateViewHolder tests only the image and text codes, so vueCommentaire,
     * like any other value, falls to the comment layout branch.
     */
    private static final int vuePubImage=1;
    private static final int vueCommentaire=2;
    private static final int vuePubTexte=3;

    /**
     * The list references are stored as passed in, replacing the empty ArrayLists from the field
     * initializers. Later changes to the caller's lists show up on the next bind.
     */
    public Adaptateur(Context context, String texte, String image1, List<String> noms, List<String> commentaires, List<String> profil, List<String> identifiant, List<String> reponses, String mon_nom, String identifiantPub, List<String> badges){
      this.context=context;
      this.texte=texte;
      this.image1=image1;
      this.noms=noms;
        this.commentaires=commentaires;
        this.profil=profil;
        this.identifiant=identifiant;
       this.mon_nom=mon_nom;
           this.identifiantPub=identifiantPub;
           this.reponses=reponses;
           this.badges=badges;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==vuePubImage){
            return new VueComentaire(LayoutInflater.from(context).inflate(R.layout.commentaires,parent,false));
        }else if (viewType==vuePubTexte){
            return new VueComentaireT(LayoutInflater.from(context).inflate(R.layout.commentairetexte,parent,false));
        }else {
            return new VueComentaire2(LayoutInflater.from(context).inflate(R.layout.commentaire,parent,false));
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
               // Repeats the extension test from getItemViewType. The two must stay identical, or
               // the cast below throws ClassCastException on a holder built for the other type.
               if (position==0){
                   if (image1.contains(".png") || image1.contains(".jpg")){
                       ((VueComentaire)holder).afficher(texte,image1,context);
                   }else{
                       ((VueComentaireT)holder).afficher(texte,image1,context);
                   }

               }else{
                   // Any exception while filling the row is swallowed and the rest of the filling
                   // is skipped, for example an index past the end of a list shorter than noms.
                   // The listeners below are still attached afterwards.
                   try {
                       ((VueComentaire2)holder).nomPrenom.setText(noms.get(position));

                       ((VueComentaire2)holder).commentaire.setText(commentaires.get(position));
                      Glide.with(context).load(profil.get(position)).into(((VueComentaire2)holder).profil);

                      // Substring tests run in a fixed order, so a badge containing "or" wins over
                      // "bleu" and "admin". Any other value clears the end drawable so a recycled
                      // holder does not keep the previous row's badge. The 4dp padding is
                      // converted to pixels and truncated, e.g. 8 px at density 2.0.
                      if (badges.get(position).contains("or")){
                          Drawable drawable = context.getResources().getDrawable(R.drawable.bor);
                          ((VueComentaire2)holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                          ((VueComentaire2)holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()));
                      }else if (badges.get(position).contains("bleu")){
                          Drawable drawable = context.getResources().getDrawable(R.drawable.badgebleu);
                          ((VueComentaire2)holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
                          ((VueComentaire2)holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()));
                      }else if(badges.get(position).contains("admin")){
                          Drawable drawable = context.getResources().getDrawable(R.drawable.premium);
                          ((VueComentaire2)holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
                          ((VueComentaire2)holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()));
                      }else{
                          ((VueComentaire2)holder).nomPrenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
                      }

                       // A value containing "a" shows the reply block, using the string's length
                       // as the count: "aaa" gives "3 Reponses". Otherwise the block is made
                       // INVISIBLE, so it still takes up its space.
                       if (reponses.get(position).contains("a")){
                           ((VueComentaire2)holder).nbreponse.setText(reponses.get(position).length()+" Reponses");
                           ((VueComentaire2)holder).blocReponses.setVisibility(View.VISIBLE);
                       }else{
                           ((VueComentaire2)holder).blocReponses.setVisibility(View.INVISIBLE);
                       }
                   }catch (Exception e){

                   }
                  VueComentaire2 comentaire=((VueComentaire2)holder);
                   // The listener captures the position at bind time. Tapping this block and
                   // tapping repondre both start MainActivity12 with the same extras.
                   comentaire.blocReponses.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // Passes the tapped comment's author, text, avatar, author id and
                           // badge, plus the current user's name and the publication id.
                           Intent intent=new Intent(context, MainActivity12.class);
                           intent.putExtra("nomPrenomr",noms.get(position));
                           intent.putExtra("commentairer",commentaires.get(position));
                           intent.putExtra("profilr",profil.get(position));
                           intent.putExtra("identifiant",identifiant.get(position));
                           intent.putExtra("nom_prenom",mon_nom);
                           intent.putExtra("identifiantPub",identifiantPub);
                           intent.putExtra("badge",badges.get(position));
                           context.startActivity(intent);
                       }
                   });
                   // A long press on signal opens a bottom sheet with three actions. Report and
                   // block only show a toast; only delete does any work.
                   comentaire.signal.setOnLongClickListener(new View.OnLongClickListener() {
                       @Override
                       public boolean onLongClick(View v) {
                           BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(context);
                           View view= LayoutInflater.from(context).inflate(R.layout.parametre24,null);
                           LinearLayout supprimer=view.findViewById(R.id.textView36);
                           LinearLayout signaler=view.findViewById(R.id.textViewStory);
                           LinearLayout bloquer=view.findViewById(R.id.deconnexion);
                           signaler.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   Toast.makeText(context,"Le Signalement du profil En cours d'envoie...",Toast.LENGTH_LONG).show();
                               }
                           });
                           bloquer.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   Toast.makeText(context,"Action Possible que dans Son Profil.",Toast.LENGTH_LONG).show();

                               }
                           });
                           supprimer.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view2) {
                                   // Builds a new request queue for each delete tap. Both the
                                   // success and error callbacks stop it after showing their
                                   // toast.
                                   final RequestQueue queue= Volley.newRequestQueue(context);

                                   SharedPreferences sharedPreferences=context.getSharedPreferences("Compte",context.MODE_PRIVATE);
                                   // The server base URL comes from the "Compte" preferences. If
                                   // "URL" is missing, the default string is used as the base and
                                   // the path is appended to it.
                                   String url=sharedPreferences.getString("URL","deconnecter")+"/chatApp/supprimeCommentaire.php";
                                  final String nomPrenomActuel=sharedPreferences.getString("actuelleNom","null");
                                  // The request is sent only when the stored current user name
                                  // equals this comment's author name. Otherwise a refusal toast
                                  // is shown and nothing is sent.
                                  if (nomPrenomActuel.equals(noms.get(position))){
                                      Toast.makeText(context,"Suppression en cours...",Toast.LENGTH_LONG).show();

                                      StringRequest stringRequest=new StringRequest(Request.Method.POST,url,new Response.Listener<String>(){
                                          @Override
                                          public void onResponse(String response) {
                                              // Only a toast is shown on success. The adapter's
                                              // lists are not changed and no notify call is made,
                                              // so the row stays visible.
                                              Toast.makeText(context,"Commentaire Bien Supprimé.",Toast.LENGTH_LONG).show();
                                              queue.stop();
                                          }
                                      }, new Response.ErrorListener() {
                                          @Override
                                          public void onErrorResponse(VolleyError error) {
                                              Toast.makeText(context,"erreur  erveur",Toast.LENGTH_SHORT).show();
                                              queue.stop();
                                          }
                                      }){
                                          @Nullable
                                          @Override
                                          protected Map<String, String> getParams() throws AuthFailureError {
                                              // Identifies the comment to the server only by
                                              // current user name, publication id and comment
                                              // text. Nothing from the identifiant list is sent.
                                              Map<String,String> params=new HashMap<>();
                                              params.put("nomPrenom",nomPrenomActuel);
                                              params.put("identifiant",identifiantPub);
                                              params.put("commentaire",commentaires.get(position));
                                              return params;
                                          }
                                      };
                                      queue.add(stringRequest);

                                  }else{
                                      Toast.makeText(context,"Seul le Commentateur peut Supprimer le commentaire.",Toast.LENGTH_LONG).show();

                                  }
                               }
                           });
                           bottomSheetDialog.setContentView(view);
                           bottomSheetDialog.show();
                           // Returning false leaves the long press unconsumed, so the view's
                           // normal click handling still runs when the finger lifts.
                           return false;
                       }
                   });
                  comentaire.repondre.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent intent=new Intent(context, MainActivity12.class);
                          intent.putExtra("nomPrenomr",noms.get(position));
                          intent.putExtra("commentairer",commentaires.get(position));
                          intent.putExtra("profilr",profil.get(position));
                          intent.putExtra("identifiant",identifiant.get(position));
                          intent.putExtra("nom_prenom",mon_nom);
                          intent.putExtra("identifiantPub",identifiantPub);
                          intent.putExtra("badge",badges.get(position));
                          context.startActivity(intent);
                      }
                  });
               }
    }

    @Override
    public int getItemCount() {
        // The count includes row 0 for the publication, so noms must hold an entry at index 0 for
        // it. A list of five names yields one publication row plus four comments.
        return noms.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (position==0){
            if (image1.contains(".png") || image1.contains(".jpg")){
                indice=0;
                return vuePubImage;
            }else{
                indice=0;
                return vuePubTexte;
            }
        }else{
            indice=1;
            return  vueCommentaire;
        }
    }
}

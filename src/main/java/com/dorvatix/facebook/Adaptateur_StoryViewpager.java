/*
 * Shows a paged run of stories (video, image or plain text) built from seven parallel string lists
 * that share one index, and picks a layout for each item from the text of its images entry.
 * Binding a page fills in the name, badge, caption, avatar and elapsed time, then sets up the
 * buttons. On the user's own story they open viewer and settings dialogs. On someone else's story
 * they record a view, may post a delete request, and offer a reaction sheet and a reply dialog.
 * Server calls are Volley POSTs to .php paths under a base URL. Each video page owns an ExoPlayer
 * kept in one list: bind creates it, attach and detach start and pause it, and recycling or
 * releasePlayer frees it.
 */
package com.dorvatix.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The adapter is used raw, so holders arrive typed as RecyclerView.ViewHolder. Each bind branch
 * casts to the concrete holder class that matches the view type chosen for that position.
 */
public class Adaptateur_StoryViewpager extends RecyclerView.Adapter {
    /**
     * Full display names, one per story. The item count comes from this list alone, and an exact
     * match with MonNom marks a story as the user's own.
     */
    List<String> noms =new ArrayList<>();
    /**
     * Per story, either a media URL or, for a text story, the text itself. The substrings mp4,
     * png, jpg and firebasestorage in this value decide the view type.
     */
    List<String> images=new ArrayList<>();
    /**
     * Publication time per story as a decimal string of minutes since midnight. temps parses it to
     * build the "Il y'a" label.
     */
    List<String> heure = new ArrayList<>();
    /**
     * Story identifiers. They are sent with view, reaction and delete calls and passed to the
     * viewer and settings dialogs.
     */
    List<String> identifiant = new ArrayList<>();
    /**
     * Avatar URLs, loaded into each holder's profil view with Glide.
     */
    List<String> profil=new ArrayList<>();
    /**
     * For video and image stories, the caption, shown only when it is longer than three
     * characters. For text stories, a colour key that is matched by substring.
     */
    List<String> texte=new ArrayList<>();
    /**
     * Badge codes matched by substring: "2", then "1", then "3" select the bor, badgebleu and
     * premium drawables. Anything else clears the end drawable.
     */
    List<String> nombres=new ArrayList<>();
    // Each video page has its own player, so binding another page leaves the one on screen playing.
    private final List<ExoPlayer> players = new ArrayList<>();
    /**
     * The signed-in user's full name. Its first word (the text before the first space) is what the
     * viewer, settings, view and delete calls send as the user's short name.
     */
    private String  MonNom;
    /**
     * Used only to show ParametreStoryDialogue. VueStoryDialogue instead uses the activity's own
     * support fragment manager.
     */
    private FragmentManager fragmentManager;
    /**
     * Refreshed to noms.size() at the start of every bind. It feeds the per calculation that
     * decides whether supprimeStory is called.
     */
    private int size;
    /**
     * One reply dialog reference shared by every holder. Each reply tap overwrites it, and a
     * reply's network response dismisses whatever it holds at that moment.
     */
    private AlertDialog dialog;
    private OnButtonClickListener buttonClickListener;
    /**
     * Base server address for vues, reagir and the viewer dialog. Whether it contains "https:"
     * also decides the scheme of video URLs. Replies and supprimeStory read a base from
     * preferences instead.
     */
    private String URL;
    /**
     * Used for inflation, resources, preferences and Volley queues. The viewer dialog casts it to
     * AppCompatActivity, so any other Context makes that tap fail with a toast.
     */
    private Context context;

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder treats every value other
     * than 1 or 2 as a text story.
     */
    private static final int vueVideo = 1;
    private static final int vueImage = 2;
    private static final int vueTexte = 3;

    public interface OnButtonClickListener {
        void onButtonClicked();
    }

    /**
     * Stores each list by reference, so later changes to the caller's lists show up here on the
     * next bind. Every list must have at least as many entries as noms, or get throws during bind
     * and the broad catch leaves that page half filled.
     */
    public Adaptateur_StoryViewpager(Context context,List<String> noms,List<String>images,List<String>heures ,List<String> identifiants,List<String> profils, String monNom, String URL, List<String> texte, List<String> nombres,FragmentManager fragmentManager) {
        this.context=context;
        this.noms=noms;
        this.images=images;
        this.heure=heures;
        this.identifiant=identifiants;
        this.profil=profils;this.MonNom=monNom;this.URL=URL;this.texte=texte;this.nombres=nombres;
        this.fragmentManager=fragmentManager;
    }


public void  setOnButtonClickListener(OnButtonClickListener buttonClickListener){
        this.buttonClickListener=buttonClickListener;
}


    @NonNull
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than parent's, using parent only for layout
        // params (attachToRoot false). Types 1 and 2 give the video and image holders, and every
        // other value gives the text holder.
        if (viewType == vueVideo) {
            // Inflate the view for video item
            View view = LayoutInflater.from(context).inflate(R.layout.storyvideounitaires, parent, false);
            return new ViewholderStoryVideoUnitaire(view);
        } else if (viewType == vueImage) {
            // Inflate the view for image item
            View view = LayoutInflater.from(context).inflate(R.layout.storyunitaire, parent, false);
            return new ViewholderStoryUnitaire(view);


        } else {
            // Inflate the view for text item
            View view = LayoutInflater.from(context).inflate(R.layout.storytexte, parent, false);
            return new ViewholderStoryUnitaireT(view);

        }
    }

    /**
     * Fills one page. Branches on the same substring tests as getItemViewType, so the casts match
     * the holder created for the position. If those tests ever diverge, the cast fails and the
     * empty catch hides it.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
       // Any exception in binding (an index past a list's end, a failed cast, a non-numeric time)
       // lands in the empty catch at the end. The page keeps whatever was set before the failure,
       // and no message is shown.
       try {
           // Read here rather than cached at construction, so size reflects the current length of
           // noms when per is computed below.
           size=noms.size();

           // mp4 is tested before the image substrings, so a URL containing both "mp4" and "jpg"
           // is played as video, matching getItemViewType.
           if((images.get(position).contains("mp4"))) {
               String url=images.get(position);
                if(!URL.contains("https:")) {
                       url=  url.replace("https://","http://");
                }
               // A recycled holder can still carry the player from its previous video. It is
               // stopped and released only when remove finds it in players, so a player already
               // released by onViewRecycled or releasePlayer is not released a second time.
               ExoPlayer player = (ExoPlayer) ((ViewholderStoryVideoUnitaire) holder).playerview.getPlayer();
               if (player != null && players.remove(player)) {
                   player.stop();
                   player.release();
               }

               // Create a new ExoPlayer instance
               player = new ExoPlayer.Builder(context).build();
               // Registering the player lets onViewAttachedToWindow, onViewDetachedFromWindow,
               // onViewRecycled and releasePlayer recognise it through contains or remove.
               players.add(player);

               // Set up the ExoPlayerView
               ((ViewholderStoryVideoUnitaire) holder).playerview.setPlayer(player);

               // Prepare the media item for playback; it plays while its page is on screen
               MediaItem mediaItem = MediaItem.fromUri(url);
               player.setMediaItem(mediaItem);
               player.prepare();
               // During bind the page is usually not yet attached, so this passes false and
               // playback begins in onViewAttachedToWindow. A page bound while already on screen
               // starts at once.
               player.setPlayWhenReady(holder.itemView.isAttachedToWindow());
               ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setText(noms.get(position));
               ((ViewholderStoryVideoUnitaire) holder).textView.setText(texte.get(position));
               // Tests run in order "2", "1", "3", so a code holding several digits takes the
               // first match: "12" shows bor and "31" shows badgebleu. The padding converts 4 dp
               // to pixels with the screen density.
               if(nombres.get(position).contains("2")){
                Drawable img=context.getResources().getDrawable(R.drawable.bor);
                ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

            }else  if(nombres.get(position).contains("1")){
                Drawable img=context.getResources().getDrawable(R.drawable.badgebleu);
                ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

            }else  if(nombres.get(position).contains("3")){
                Drawable img=context.getResources().getDrawable(R.drawable.premium);
                ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

            }else {
                ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

            }
               // A caption of three characters or fewer leaves the caption view's visibility as it
               // already was. Longer text makes it visible and sets it again.
               if(texte.get(position).length()>3){
                   ((ViewholderStoryVideoUnitaire)holder).textView.setVisibility(View.VISIBLE);
               ((ViewholderStoryVideoUnitaire)holder).textView.setText(texte.get(position));
               }
              // Glide loads the avatar asynchronously into the holder's image view. The call
              // returns before the image arrives.
              Glide.with(context).load(profil.get(position)).into(((ViewholderStoryVideoUnitaire) holder).profil);
              // On the user's own story, the liker button gets an eye icon and opens the viewer
              // list. Everyone else's story gets replies, reactions, a recorded view and the
              // delete check.
              if(noms.get(position).equals(MonNom)){

                  Drawable img=context.getResources().getDrawable(R.drawable.eye);
                  ((ViewholderStoryVideoUnitaire) holder).liker.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                  ((ViewholderStoryVideoUnitaire) holder).liker.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          // A context that is not an AppCompatActivity, or a position past the end
                          // of identifiant, throws here. The message is shown as a toast instead
                          // of crashing.
                          try {
                              String monNomSeul=MonNom.split(" ")[0];
                              VueStoryDialogue bottomSheetDialog = new VueStoryDialogue(URL,monNomSeul,identifiant.get(position));
                              bottomSheetDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "kaled");

                          }catch (Exception e){
                              Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                          }
                      }
                  });

                  ((ViewholderStoryVideoUnitaire) holder).parametre.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          // Settings open for the story id captured at bind time, with the user's
                          // first name, shown through the fragmentManager given to the
                          // constructor.
                          String monNomSeul=MonNom.split(" ")[0];
                          String story=identifiant.get(position);
                          ParametreStoryDialogue myDialogFragment = new ParametreStoryDialogue(monNomSeul,story);
                          myDialogFragment.show(fragmentManager, "kaled");
                      }
                  });
              }else {
                  ((ViewholderStoryVideoUnitaire) holder).repondre.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          // The stored badge decides the reply path. With no stored value the
                          // default "non" contains neither "or" nor "admin", so the upgrade dialog
                          // opens instead of the reply form.
                          String nom_prenom= context.getSharedPreferences("Compte",Context.MODE_PRIVATE).getString("badge","non");
                          if(nom_prenom.contains("or")||nom_prenom.contains("admin")){
                              AlertDialog.Builder builder=new AlertDialog.Builder(context);
                              LayoutInflater inflater=LayoutInflater.from(context);
                              // Inflated with a null root because AlertDialog.Builder.setView
                              // supplies the parent when the dialog is created.
                              View v=inflater.inflate(R.layout.reponsestory,null);
                              Button valider =v.findViewById(R.id.refuse);
                              EditText ed1=v.findViewById(R.id.editTextText2);
                              builder.setView(v);

                           valider.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   // The typed text is trimmed and prefixed with "Story:". An
                                   // empty field still sends the bare prefix.
                                   String message="Story:"+ed1.getText().toString().trim();
                                   try {
                                       SharedPreferences sharedPreferences=context.getSharedPreferences("Compte",Context.MODE_PRIVATE);
                                       // These values come from preferences at tap time. A missing
                                       // name falls back to the string "null", and a missing base
                                       // URL falls back to "deconnecter", which then becomes the
                                       // start of the request URL.
                                       String nom_prenom=sharedPreferences.getString("actuelleNom","null");
                                       String  URL=  sharedPreferences.getString("URL","deconnecter");
                                       String Url=URL+"/chatApp/messageDirect.php";
                                       // First words of the sender's and the story owner's names.
                                       // The request sends them alongside both full names.
                                       String mon_nom_seul=nom_prenom.split(" ")[0];
                                       String nom_s=noms.get(position);
                                       String nom_s_seul=nom_s.split(" ")[0];


                                       // A fresh queue is created for each send. Unlike vues,
                                       // reagir and supprimeStory, this path never stops it.
                                       RequestQueue requestQueue= Volley.newRequestQueue(context);
                                       // The error listener is null, so a failed send gives no
                                       // feedback and leaves the reply dialog open. Any response,
                                       // whatever its body, counts as success.
                                       StringRequest stringRequest=new StringRequest(Request.Method.POST,Url, new Response.Listener<String>() {
                                           @Override
                                           public void onResponse(String response) {
                                               Toast.makeText(context, "Envoyé", Toast.LENGTH_LONG).show();
                                               dialog.dismiss();
                                           }
                                       }, null) {
                                           @Nullable
                                           @Override
                                           protected Map<String, String> getParams() throws AuthFailureError {
                                               // Code "15" with both short names, both full names
                                               // and the prefixed message. Volley encodes these as
                                               // form fields in the POST body.
                                               Map<String,String> params=new HashMap<>();
                                               params.put("code","15");
                                               params.put("son_nom",nom_s_seul);
                                               params.put("nom",mon_nom_seul);
                                               params.put("nomPrenom",noms.get(position));
                                               params.put("nomPrenom1",nom_prenom);
                                               params.put("message",message);

                                               return params;
                                           }
                                       };
                                       requestQueue.add(stringRequest);




                                   }catch (Exception ignored){

                                   }
                               }
                           });

                              // Assigned to the shared field before showing, because onResponse
                              // later dismisses through that field. A second reply opened before
                              // the first answer arrives replaces the reference.
                              dialog = builder.create();
                              // getWindow is non-null only after create. The transparent
                              // background lets only the inflated layout's own drawing show.
                              dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                              dialog.show();
                          }else {
                              AlertDialog.Builder builder=new AlertDialog.Builder(context);
                              LayoutInflater inflater=LayoutInflater.from(context);
                              // The upgrade dialog's button starts MainActivity10 from the
                              // adapter's context. The dialog is not dismissed by that click.
                              View v=inflater.inflate(R.layout.badgereki,null);
                              Button valider =v.findViewById(R.id.refuse);
                              builder.setView(v);
                              valider.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      Intent intent=new Intent(context,MainActivity10.class);
                                      context.startActivity(intent);
                                  }
                              });
                              AlertDialog alertDialog=builder.create();
                              alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                              alertDialog.show();
                          }

                      }
                  });
                  ((ViewholderStoryVideoUnitaire) holder).liker.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          try {
                              // The sheet is built fresh on every tap. Each of its five icons
                              // posts one reaction word through reagir and then closes the sheet,
                              // whether or not the post succeeded.
                              BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                              LayoutInflater inflater= LayoutInflater.from(context);
                              View v=inflater.inflate(R.layout.sticker,null);
                              ImageView coeur=v.findViewById(R.id.imageView1);
                              ImageView joie=v.findViewById(R.id.imageView2);
                              ImageView triste=v.findViewById(R.id.imageView3);
                              ImageView mua=v.findViewById(R.id.imageView4);
                              ImageView ebahi= v.findViewById(R.id.imageView15);


                              // Scales from 100% down to 80% about the view's centre over 200 ms,
                              // then reverses and repeats without end, so each icon pulses while
                              // the sheet is open.
                              ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                              scaleAnimation.setDuration(200); // Durée de l'animation en millisecondes
                              scaleAnimation.setRepeatCount(Animation.INFINITE); // L'animation se répète infiniment
                              scaleAnimation.setRepeatMode(Animation.REVERSE);

                              // One animation object is shared by all five icons, so they pulse in
                              // step.
                              coeur.startAnimation(scaleAnimation);
                              joie.startAnimation(scaleAnimation);
                              triste.startAnimation(scaleAnimation);
                              mua.startAnimation(scaleAnimation);
                              ebahi.startAnimation(scaleAnimation);

                              // Sends the owner's first word, the user's full name, the story id
                              // and the word "ebahi". A short list or an index error is reported
                              // as a toast rather than escaping.
                              ebahi.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      try {
                                       String nom   =   noms.get(position);
                                        String son_nom=nom.split(" ")[0];
                                          reagir(son_nom,MonNom,identifiant.get(position),"ebahi");
                                          Toast.makeText(context, "es-tu stupefait !", Toast.LENGTH_LONG).show();
                                      }catch (Exception e){
                                          Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                      }
                                      bottomSheetDialog.dismiss();
                                  }
                              });
                              // The heart icon sends the word "coeur"; otherwise it is handled
                              // exactly like the other four icons.
                              coeur.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      try{
                                        String nom   =   noms.get(position);
                                        String son_nom=nom.split(" ")[0];
                                      reagir(son_nom,MonNom,identifiant.get(position),"coeur");
                                      Toast.makeText(context, "es-tu amoureux(se) !", Toast.LENGTH_LONG).show();
                                      }catch (Exception e){
                                          Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                      }
                                      bottomSheetDialog.dismiss();

                                  }
                              });
                              // The joy icon sends "joie".
                              joie.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      try {
                                          String nom = noms.get(position);
                                          String son_nom = nom.split(" ")[0];
                                          reagir(son_nom, MonNom, identifiant.get(position), "joie");
                                          Toast.makeText(context, "es-tu heureux(se)", Toast.LENGTH_LONG).show();
                                      }catch (Exception e){
                                          Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                      }
                                      bottomSheetDialog.dismiss();
                                  }
                              });
                              // The sad icon sends "triste".
                              triste.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      try {

                                          String nom = noms.get(position);
                                          String son_nom = nom.split(" ")[0];
                                          reagir(son_nom, MonNom, identifiant.get(position), "triste");
                                          Toast.makeText(context, "es-tu Triste!!", Toast.LENGTH_LONG).show();
                                      }catch (Exception e){
                                          Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                      }
                                      bottomSheetDialog.dismiss();
                                  }
                              });
                              // The mua icon sends "bisous", not its own field name, which is the
                              // word the server receives.
                              mua.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      try {
                                          String nom = noms.get(position);
                                          String son_nom = nom.split(" ")[0];
                                          reagir(son_nom, MonNom, identifiant.get(position), "bisous");
                                          Toast.makeText(context, "bisous envoyé", Toast.LENGTH_LONG).show();
                                      }catch (Exception e){
                                          Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                      }
                                      bottomSheetDialog.dismiss();
                                  }
                              });
                              // The content view must be set before show, or the sheet opens
                              // empty.
                              bottomSheetDialog.setContentView(v);
                              bottomSheetDialog.show();
                          }catch (Exception ignored){

                          }
                      }
                  });
                  // A view is posted on every bind of someone else's story. Scrolling back to a
                  // page, or the page being rebound, posts again.
                  try {
                      vues(noms.get(position).split(" ")[0], MonNom, identifiant.get(position));
                  }catch(Exception e){
                      Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                  }

                  // per equals size minus twice the position, and supprimeStory runs when it is 1
                  // or below. With 5 stories, positions 0 and 1 give 5 and 3 (no call), while 2, 3
                  // and 4 give 1, -1 and -3 (call). With 4 stories, positions 2 and 3 trigger it.
                  int per=size-position-position;
                  if(per<=0||per==1){

                      // Sends the user's first word and the story owner's full name. The base URL
                      // is read from preferences inside supprimeStory.
                      supprimeStory(MonNom.split(" ")[0],noms.get(position));
                  }

              }
              ((ViewholderStoryVideoUnitaire) holder).heure.setText(temps(heure.get(position)));

               // This runs after the earlier setText of the name, so the user's own story ends
               // labelled "Mes Storys" while the badge drawable set earlier stays in place.
               if(noms.get(position).equals(MonNom)){
                   ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setText("Mes Storys");
               }else {
                   ((ViewholderStoryVideoUnitaire) holder).nomPrenom.setText(noms.get(position));
               }


           }else if((images.get(position).contains("png")||images.get(position).contains("jpg")||images.get(position).contains("firebasestorage"))){

               // The image branch loads the media itself with Glide. Its tests (png, jpg,
               // firebasestorage) match vueImage in getItemViewType, which makes the cast to
               // ViewholderStoryUnitaire valid.
               Glide.with(context).load(images.get(position)).into(((ViewholderStoryUnitaire) holder).imageView);
               // As for video, only captions longer than three characters change visibility.
               if(texte.get(position).length()>3){
                   ((ViewholderStoryUnitaire)holder).texteimage.setVisibility(View.VISIBLE);
                   ((ViewholderStoryUnitaire)holder).texteimage.setText(texte.get(position));
               }


               Glide.with(context).load(profil.get(position)).into(((ViewholderStoryUnitaire)holder).profil);

               // Same split as the video branch: own story gets the eye icon with viewer and
               // settings, others get reply, reactions, view recording and the delete check.
               if(noms.get(position).equals(MonNom)){

                    Drawable img=context.getResources().getDrawable(R.drawable.eye);
                    ((ViewholderStoryUnitaire) holder).liker.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                   ((ViewholderStoryUnitaire) holder).liker.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // The viewer dialog for an image story, built the same way as for
                           // video.
                           try {
                               String monNomSeul=MonNom.split(" ")[0];
                               VueStoryDialogue bottomSheetDialog = new VueStoryDialogue(URL,monNomSeul,identifiant.get(position));
                               bottomSheetDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "kaled");

                           }catch (Exception e){
                               Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                           }
                       }
                   });

                   ((ViewholderStoryUnitaire) holder).parametre.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Settings for an image story use the constructor's fragmentManager
                           // with the user's first name and this story's id.
                           String monNomSeul=MonNom.split(" ")[0];
                           String story=identifiant.get(position);
                           ParametreStoryDialogue myDialogFragment = new ParametreStoryDialogue(monNomSeul,story);
                           myDialogFragment.show(fragmentManager, "kaled");
                       }
                   });
              }else {
                   ((ViewholderStoryUnitaire) holder).repondreVue.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Reply gating by the stored badge, identical to the video branch.
                           // "non" by default leads to the upgrade dialog.
                           String nom_prenom= context.getSharedPreferences("Compte",Context.MODE_PRIVATE).getString("badge","non");
                           if(nom_prenom.contains("or")||nom_prenom.contains("admin")){
                               AlertDialog.Builder builder=new AlertDialog.Builder(context);
                               LayoutInflater inflater=LayoutInflater.from(context);
                               View v=inflater.inflate(R.layout.reponsestory,null);
                               Button valider =v.findViewById(R.id.refuse);
                               EditText ed1=v.findViewById(R.id.editTextText2);
                               builder.setView(v);

                               valider.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       // As with video, the message is the trimmed text after a
                                       // "Story:" prefix.
                                       String message="Story:"+ed1.getText().toString().trim();
                                       try {
                                           SharedPreferences sharedPreferences=context.getSharedPreferences("Compte",Context.MODE_PRIVATE);
                                           String nom_prenom=sharedPreferences.getString("actuelleNom","null");
                                           String  URL=  sharedPreferences.getString("URL","deconnecter");
                                           String Url=URL+"/chatApp/messageDirect.php";
                                           String mon_nom_seul=nom_prenom.split(" ")[0];
                                           String nom_s=noms.get(position);
                                           String nom_s_seul=nom_s.split(" ")[0];

                                           // A new, never-stopped queue per reply, posting to
                                           // messageDirect.php under the preference base URL.
                                           RequestQueue requestQueue= Volley.newRequestQueue(context);
                                           StringRequest stringRequest=new StringRequest(Request.Method.POST,Url, new Response.Listener<String>() {
                                               @Override
                                               public void onResponse(String response) {
                                                   Toast.makeText(context, "Envoyé", Toast.LENGTH_LONG).show();
                                                   dialog.dismiss();
                                               }
                                           }, null) {
                                               @Nullable
                                               @Override
                                               protected Map<String, String> getParams() throws AuthFailureError {
                                                   Map<String,String> params=new HashMap<>();
                                                   params.put("code","15");
                                                   params.put("son_nom",nom_s_seul);
                                                   params.put("nom",mon_nom_seul);
                                                   params.put("nomPrenom",noms.get(position));
                                                   params.put("nomPrenom1",nom_prenom);
                                                   params.put("message",message);
                                                   return params;
                                               }
                                           };
                                           requestQueue.add(stringRequest);
                                       }catch (Exception ignored){

                                       }
                                   }
                               });

                               // The shared dialog field is overwritten here too, so a video and
                               // an image reply compete for the same reference.
                               dialog = builder.create();

                               dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                               dialog.show();
                           }else {
                               AlertDialog.Builder builder=new AlertDialog.Builder(context);
                               LayoutInflater inflater=LayoutInflater.from(context);
                               View v=inflater.inflate(R.layout.badgereki,null);
                               Button valider =v.findViewById(R.id.refuse);
                               builder.setView(v);
                               valider.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       Intent intent=new Intent(context,MainActivity10.class);
                                       context.startActivity(intent);
                                   }
                               });
                               AlertDialog alertDialog=builder.create();
                               alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                               alertDialog.show();
                           }


                       }
                   });
                   ((ViewholderStoryUnitaire) holder).liker.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           try {
                               // Reaction sheet for image stories, rebuilt on each tap of liker.
                               BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                               LayoutInflater inflater= LayoutInflater.from(context);
                               // The sticker layout is inflated without a parent because the sheet
                               // becomes its parent in setContentView.
                               @SuppressLint("InflateParams") View v=inflater.inflate(R.layout.sticker,null);
                               ImageView coeur=v.findViewById(R.id.imageView1);
                               ImageView joie=v.findViewById(R.id.imageView2);
                               ImageView triste=v.findViewById(R.id.imageView3);
                               ImageView mua=v.findViewById(R.id.imageView4);
                               ImageView ebahi= v.findViewById(R.id.imageView15);


                               // The same 80% reversing pulse as the video sheet, shared by all
                               // five icons.
                               ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                               scaleAnimation.setDuration(200); // Durée de l'animation en millisecondes
                               scaleAnimation.setRepeatCount(Animation.INFINITE); // L'animation se répète infiniment
                               scaleAnimation.setRepeatMode(Animation.REVERSE);

                               coeur.startAnimation(scaleAnimation);
                               joie.startAnimation(scaleAnimation);
                               triste.startAnimation(scaleAnimation);
                               mua.startAnimation(scaleAnimation);
                               ebahi.startAnimation(scaleAnimation);

                               ebahi.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       try {
                                           String nom   =   noms.get(position);
                                           String son_nom=nom.split(" ")[0];
                                           reagir(son_nom,MonNom,identifiant.get(position),"ebahi");
                                           Toast.makeText(context, "es-tu stupefait !", Toast.LENGTH_LONG).show();
                                       }catch (Exception e){
                                           Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                       }
                                       bottomSheetDialog.dismiss();
                                   }
                               });
                               coeur.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       try{
                                           String nom   =   noms.get(position);
                                           String son_nom=nom.split(" ")[0];
                                           reagir(son_nom,MonNom,identifiant.get(position),"coeur");
                                           Toast.makeText(context, "es-tu amoureux(se) !", Toast.LENGTH_LONG).show();
                                       }catch (Exception e){
                                           Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                       }
                                       bottomSheetDialog.dismiss();

                                   }
                               });
                               joie.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       try {
                                           String nom = noms.get(position);
                                           String son_nom = nom.split(" ")[0];
                                           reagir(son_nom, MonNom, identifiant.get(position), "joie");
                                           Toast.makeText(context, "es-tu heureux(se)", Toast.LENGTH_LONG).show();
                                       }catch (Exception e){
                                           Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                       }
                                       bottomSheetDialog.dismiss();
                                   }
                               });
                               triste.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       try {

                                           String nom = noms.get(position);
                                           String son_nom = nom.split(" ")[0];
                                           reagir(son_nom, MonNom, identifiant.get(position), "triste");
                                           Toast.makeText(context, "es-tu Triste!!", Toast.LENGTH_LONG).show();
                                       }catch (Exception e){
                                           Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                       }
                                       bottomSheetDialog.dismiss();
                                   }
                               });
                               mua.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       try {
                                           String nom = noms.get(position);
                                           String son_nom = nom.split(" ")[0];
                                           reagir(son_nom, MonNom, identifiant.get(position), "bisous");
                                           Toast.makeText(context, "bisous envoyé", Toast.LENGTH_LONG).show();
                                       }catch (Exception e){
                                           Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                       }
                                       bottomSheetDialog.dismiss();
                                   }
                               });
                               bottomSheetDialog.setContentView(v);
                               bottomSheetDialog.show();
                           }catch (Exception ignored){

                           }
                       }
                   });
                   // Records a view for someone else's image story on each bind, using the owner's
                   // first word and the user's full name.
                   try {
                       vues(noms.get(position).split(" ")[0], MonNom, identifiant.get(position));
                   }catch(Exception e){
                       Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                   }

                   // Same per rule as video: for 6 stories, positions 3, 4 and 5 give 0, -2 and -4
                   // and trigger the delete request, while 0, 1 and 2 give 6, 4 and 2 and do not.
                   int per=size-position-position;
                   if(per<=0||per==1){

                       supprimeStory(MonNom.split(" ")[0],noms.get(position));
                   }

              }
             ((ViewholderStoryUnitaire) holder).heure.setText(temps(heure.get(position)));

               // The label is set after the listeners, so an exception thrown earlier in this
               // branch leaves the previous text on a recycled page.
               if(noms.get(position).equals(MonNom)){
                  ((ViewholderStoryUnitaire) holder).nomPrenom.setText("Mes Storys");
              }else {
                 ((ViewholderStoryUnitaire) holder).nomPrenom.setText(noms.get(position));
              }

                // Badge selection for image stories, again matching "2" before "1" before "3".
                if(nombres.get(position).contains("2")){
                    Drawable img=context.getResources().getDrawable(R.drawable.bor);
                    ((ViewholderStoryUnitaire) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    ((ViewholderStoryUnitaire) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

                }else  if(nombres.get(position).contains("1")){
                    Drawable img=context.getResources().getDrawable(R.drawable.badgebleu);
                    ((ViewholderStoryUnitaire) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    ((ViewholderStoryUnitaire) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

                }else  if(nombres.get(position).contains("3")){
                    Drawable img=context.getResources().getDrawable(R.drawable.premium);
                    ((ViewholderStoryUnitaire) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    ((ViewholderStoryUnitaire) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                }else {
                    ((ViewholderStoryUnitaire) holder).nomPrenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);


                }

          }
           else {
                ((ViewholderStoryUnitaireT) holder).texte.setText(images.get(position));
                // The layout's colour first, so a recycled page does not keep the previous story's one
                ((ViewholderStoryUnitaireT) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled));
                // Matching "kaled" only sets the same colour as the default just applied. It still
                // sits first so the more specific keys below can override it.
                if (texte.get(position).contains("kaled")) {
                    ((ViewholderStoryUnitaireT) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled));
                }
                // "kaled1" and "kaled3" both also contain "kaled", so the checks must stay in this
                // order: "kaled3" first paints kaled, then kaled3. A key holding both "black" and
                // "purple" ends purple, because later matches win.
                if (texte.get(position).contains("kaled1")) {
                    ((ViewholderStoryUnitaireT) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled1));
                }
                if (texte.get(position).contains("kaled3")) {
                    ((ViewholderStoryUnitaireT) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled3));
                }
                if (texte.get(position).contains("black")) {
                    ((ViewholderStoryUnitaireT) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
                }
                if (texte.get(position).contains("purple")) {
                    ((ViewholderStoryUnitaireT) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.purple_200));
                }
                // For text stories the coeur button plays the role liker plays elsewhere: an eye
                // icon and the viewer list on the user's own story, the reaction sheet otherwise.
                if(noms.get(position).equals(MonNom)){

                     Drawable img=context.getResources().getDrawable(R.drawable.eye);
                    ((ViewholderStoryUnitaireT) holder).coeur.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    ((ViewholderStoryUnitaireT) holder).coeur.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String monNomSeul=MonNom.split(" ")[0];
                                // Viewer dialog for a text story, using the base URL field and the
                                // user's first name.
                                VueStoryDialogue bottomSheetDialog = new VueStoryDialogue(URL,monNomSeul,identifiant.get(position));
                                bottomSheetDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "kaled");

                            }catch (Exception e){
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    ((ViewholderStoryUnitaireT) holder).parametre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Settings for a text story open through the constructor's
                            // fragmentManager.
                            String monNomSeul=MonNom.split(" ")[0];
                            String story=identifiant.get(position);
                            ParametreStoryDialogue myDialogFragment = new ParametreStoryDialogue(monNomSeul,story);
                            myDialogFragment.show(fragmentManager, "kaled");
                        }
                    });
                }else {
                    ((ViewholderStoryUnitaireT) holder).repondre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reply gating for text stories, identical to the other branches.
                            String nom_prenom= context.getSharedPreferences("Compte",Context.MODE_PRIVATE).getString("badge","non");
                            if(nom_prenom.contains("or")||nom_prenom.contains("admin")){
                                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                                LayoutInflater inflater=LayoutInflater.from(context);
                                View v=inflater.inflate(R.layout.reponsestory,null);
                                Button valider =v.findViewById(R.id.refuse);
                                EditText ed1=v.findViewById(R.id.editTextText2);
                                builder.setView(v);

                                valider.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String message="Story:"+ed1.getText().toString().trim();
                                        try {
                                            SharedPreferences sharedPreferences=context.getSharedPreferences("Compte",Context.MODE_PRIVATE);
                                            String nom_prenom=sharedPreferences.getString("actuelleNom","null");
                                            String  URL=  sharedPreferences.getString("URL","deconnecter");
                                            String Url=URL+"/chatApp/messageDirect.php";
                                            String mon_nom_seul=nom_prenom.split(" ")[0];
                                            String nom_s=noms.get(position);
                                            String nom_s_seul=nom_s.split(" ")[0];

                                            // The reply posts code "15" to messageDirect.php under
                                            // the preference base URL, with no error listener.
                                            RequestQueue requestQueue= Volley.newRequestQueue(context);
                                            StringRequest stringRequest=new StringRequest(Request.Method.POST,Url, new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Toast.makeText(context, "Envoyé", Toast.LENGTH_LONG).show();
                                                    dialog.dismiss();
                                                }
                                            }, null) {
                                                @Nullable
                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Map<String,String> params=new HashMap<>();
                                                    params.put("code","15");
                                                    params.put("son_nom",nom_s_seul);
                                                    params.put("nom",mon_nom_seul);
                                                    params.put("nomPrenom",noms.get(position));
                                                    params.put("nomPrenom1",nom_prenom);
                                                    params.put("message",message);
                                                    return params;
                                                }
                                            };
                                            requestQueue.add(stringRequest);
                                        }catch (Exception ignored){

                                        }
                                    }
                                });

                                // Overwrites the shared reply-dialog field, so the dismiss in
                                // onResponse applies to this dialog only if no later reply has
                                // been opened.
                                dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                dialog.show();
                            }else {
                                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                                LayoutInflater inflater=LayoutInflater.from(context);
                                View v=inflater.inflate(R.layout.badgereki,null);
                                Button valider =v.findViewById(R.id.refuse);
                                builder.setView(v);
                                valider.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent(context,MainActivity10.class);
                                        context.startActivity(intent);
                                    }
                                });
                                AlertDialog alertDialog=builder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.show();
                            }


                        }
                    });

                    ((ViewholderStoryUnitaireT) holder).coeur.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Reaction sheet for text stories, attached to coeur. It posts the
                                // same five words as the other branches.
                                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                                LayoutInflater inflater= LayoutInflater.from(context);
                                View v=inflater.inflate(R.layout.sticker,null);
                                ImageView coeur=v.findViewById(R.id.imageView1);
                                ImageView joie=v.findViewById(R.id.imageView2);
                                ImageView triste=v.findViewById(R.id.imageView3);
                                ImageView mua=v.findViewById(R.id.imageView4);
                                ImageView ebahi= v.findViewById(R.id.imageView15);


                                // The same pulse for all five icons: 200 ms toward 80%, then back,
                                // indefinitely.
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnimation.setDuration(200); // Durée de l'animation en millisecondes
                                scaleAnimation.setRepeatCount(Animation.INFINITE); // L'animation se répète infiniment
                                scaleAnimation.setRepeatMode(Animation.REVERSE);

                                coeur.startAnimation(scaleAnimation);
                                joie.startAnimation(scaleAnimation);
                                triste.startAnimation(scaleAnimation);
                                mua.startAnimation(scaleAnimation);
                                ebahi.startAnimation(scaleAnimation);

                                ebahi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            String nom   =   noms.get(position);
                                            String son_nom=nom.split(" ")[0];
                                            reagir(son_nom,MonNom,identifiant.get(position),"ebahi");
                                            Toast.makeText(context, "es-tu stupefait !", Toast.LENGTH_LONG).show();
                                        }catch (Exception e){
                                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        bottomSheetDialog.dismiss();
                                    }
                                });
                                coeur.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try{
                                            String nom   =   noms.get(position);
                                            String son_nom=nom.split(" ")[0];
                                            reagir(son_nom,MonNom,identifiant.get(position),"coeur");
                                            Toast.makeText(context, "es-tu amoureux(se) !", Toast.LENGTH_LONG).show();
                                        }catch (Exception e){
                                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        bottomSheetDialog.dismiss();

                                    }
                                });
                                joie.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            String nom = noms.get(position);
                                            String son_nom = nom.split(" ")[0];
                                            reagir(son_nom, MonNom, identifiant.get(position), "joie");
                                            Toast.makeText(context, "es-tu heureux(se)", Toast.LENGTH_LONG).show();
                                        }catch (Exception e){
                                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        bottomSheetDialog.dismiss();
                                    }
                                });
                                triste.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {

                                            String nom = noms.get(position);
                                            String son_nom = nom.split(" ")[0];
                                            reagir(son_nom, MonNom, identifiant.get(position), "triste");
                                            Toast.makeText(context, "es-tu Triste!!", Toast.LENGTH_LONG).show();
                                        }catch (Exception e){
                                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        bottomSheetDialog.dismiss();
                                    }
                                });
                                mua.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            String nom = noms.get(position);
                                            String son_nom = nom.split(" ")[0];
                                            reagir(son_nom, MonNom, identifiant.get(position), "bisous");
                                            Toast.makeText(context, "bisous envoyé", Toast.LENGTH_LONG).show();
                                        }catch (Exception e){
                                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                        bottomSheetDialog.dismiss();
                                    }
                                });
                                bottomSheetDialog.setContentView(v);
                                bottomSheetDialog.show();
                            }catch (Exception ignored){

                            }
                        }
                    });

                    // A view of someone else's text story is posted on each bind, as in the other
                    // branches.
                    try {
                        vues(noms.get(position).split(" ")[0], MonNom, identifiant.get(position));
                    }catch(Exception e){
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    // Same per rule: for 3 stories, positions 1 and 2 give 1 and -1 and call
                    // supprimeStory, while position 0 gives 3.
                    int per=size-position-position;
                    if(per<=0||per==1){

                        supprimeStory(MonNom.split(" ")[0],noms.get(position));
                    }

                }
                ((ViewholderStoryUnitaireT) holder).heure.setText(temps(heure.get(position)));
                // In this branch the avatar loads after temps, so a non-numeric time string makes
                // the catch skip the avatar as well.
                Glide.with(context).load(profil.get(position)).into(((ViewholderStoryUnitaireT) holder).profil);

               // Own text stories show "Mes Storys"; others show the owner's full name.
               if(noms.get(position).equals(MonNom)){
                   ((ViewholderStoryUnitaireT) holder).nomPrenom.setText("Mes Storys");
               }else {
                   ((ViewholderStoryUnitaireT) holder).nomPrenom.setText(noms.get(position));
               }



                  // Badge drawable for text stories, with the same digit precedence as the other
                  // branches.
                  if(nombres.get(position).contains("2")){
                        Drawable img=context.getResources().getDrawable(R.drawable.bor);
                        ((ViewholderStoryUnitaireT) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                        ((ViewholderStoryUnitaireT) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

                    }else  if(nombres.get(position).contains("1")){
                        Drawable img=context.getResources().getDrawable(R.drawable.badgebleu);
                        ((ViewholderStoryUnitaireT) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                        ((ViewholderStoryUnitaireT) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

                    }else  if(nombres.get(position).contains("3")){
                        Drawable img=context.getResources().getDrawable(R.drawable.premium);
                        ((ViewholderStoryUnitaireT) holder).nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                        ((ViewholderStoryUnitaireT) holder).nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                    }else {
                        ((ViewholderStoryUnitaireT) holder).nomPrenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    }

            }

       }catch (Exception e){

       }
    }

    /**
     * Only noms is counted. The other six lists are assumed to be at least this long.
     */
    @Override
    public int getItemCount() {
        return noms.size();
    }


    /**
     * Releases the player and detaches it from the view only if this adapter still owns it. A
     * player already freed by releasePlayer is gone from the list, so remove returns false and it
     * is not released twice.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Release this ViewHolder's own player when it is recycled
        if (holder instanceof ViewholderStoryVideoUnitaire && players.remove(((ViewholderStoryVideoUnitaire) holder).playerview.getPlayer())) {
            ((ViewholderStoryVideoUnitaire) holder).playerview.getPlayer().release();
            ((ViewholderStoryVideoUnitaire) holder).playerview.setPlayer(null);
        }
    }

    /**
     * contains keeps released players from being touched. A page bound while detached begins
     * playing here, once it reaches the window.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Play this ViewHolder's video while it is on screen
        if (holder instanceof ViewholderStoryVideoUnitaire && players.contains(((ViewholderStoryVideoUnitaire) holder).playerview.getPlayer())) {
            ((ViewholderStoryVideoUnitaire) holder).playerview.getPlayer().setPlayWhenReady(true);
        }
    }

    /**
     * Pausing rather than releasing keeps the prepared media, so scrolling back resumes from the
     * same point until the holder is recycled.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Pause this ViewHolder's video when it leaves the window
        if (holder instanceof ViewholderStoryVideoUnitaire && players.contains(((ViewholderStoryVideoUnitaire) holder).playerview.getPlayer())) {
            ((ViewholderStoryVideoUnitaire) holder).playerview.getPlayer().setPlayWhenReady(false);
        }
    }
    /**
     * Classifies by substring of the images entry: a value containing "mp4" gives 1, one
     * containing "png" or "jpg" gives 2, and plain text gives 3. The text of a text story is
     * classified too, so text that contains any of these substrings is treated as media.
     */
    @Override
    public int getItemViewType(int position) {

        if(images.get(position).contains("mp4")) {
            return vueVideo;
        } else if((images.get(position).contains("png")||(images.get(position).contains("jpg")||(images.get(position).contains("firebasestorage")))) ){
            return vueImage;

        } else {
            return vueTexte;
        }

    }



    /**
     * Posts a view record to kaled.php under the base URL field. It uses the same code "1006" as
     * reagir, with coeur fixed to "kaled" and a timestamp added.
     */
    private void vues(String SonNomSeul, String nomPrenom,String identifiant){
        String Url=URL+"/chatApp/kaled.php";
        // The stored badge is sent with the view. It defaults to "non" when none is saved.
        String badge= context.getSharedPreferences("Compte",Context.MODE_PRIVATE).getString("badge","non");
        RequestQueue requestQueue= Volley.newRequestQueue(context);


        // Formats the current time as day/month/year hours:minutes:seconds with the device's
        // default locale, so digits follow that locale.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        String currentDateandTime = sdf.format(calendar.getTime());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each call creates its own queue, and stopping it in both the success and error
                // callbacks ends its dispatch threads once the single request is done.
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Form fields for the view record: owner's first word, the viewer's full name, the
                // fixed coeur value, the timestamp, the story id and the badge.
                params.put("code", "1006");
                params.put("nom", SonNomSeul);
                params.put("nomPrenom", nomPrenom);
                params.put("coeur","kaled");
                params.put("date", currentDateandTime);
                params.put("identifiant",identifiant);
                params.put("badge", badge);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts one reaction to kaled.php under the base URL field with code "1006". The coeur field
     * carries the reaction word, and unlike vues no date is sent.
     */
    private void reagir(String SonNomSeul, String nomPrenom,String identifiant,String coeur){
        String Url=URL+"/chatApp/kaled.php";
        RequestQueue requestQueue= Volley.newRequestQueue(context);
        String badge= context.getSharedPreferences("Compte",Context.MODE_PRIVATE).getString("badge","non");


        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Reaction form: owner's first word, the reacting user's full name, reaction word,
                // story id and stored badge.
                params.put("code", "1006");
                params.put("nom", SonNomSeul);
                params.put("nomPrenom", nomPrenom);
                params.put("coeur",coeur);
                params.put("identifiant",identifiant);
                params.put("badge",badge);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Builds the elapsed-time label by comparing minutes since midnight now with the stored
     * publication minute, without looking at the date.
     */
    private String temps(String HeurePublication){
        int heure,heure1;
        String chaine="";

        Calendar calendar = Calendar.getInstance();

        // Minutes since midnight now: for example 09:30 gives 9*60+30 = 570. The value ranges from
        // 0 to 1439.
        int heures = calendar.get(Calendar.HOUR_OF_DAY);
        heure = heures*60;
        int minutes=calendar.get(Calendar.MINUTE);
        int heuretotale=heure+minutes;
        // Throws NumberFormatException for non-numeric input. In onBindViewHolder that is
        // swallowed by the outer catch, and the rest of that bind is skipped.
        heure1=Integer.parseInt(HeurePublication);

        int diff=heuretotale-heure1;

        // At 570 now: a publication at 600 gives -30 and "il y'a +1jrs", 555 gives 15 and "Il y'a
        // 15min", and 400 gives 170, which goes to the hours case.
        if(diff<0){
            chaine="il y'a +1jrs";
        }else if(diff<60){
            chaine="Il y'a "+String.valueOf(diff)+"min";
        }else{
            int heureC=diff/60;

            int MinutesC=diff%60;

            // 170 minutes splits into 2 hours and 50 minutes, giving "Il ya 2h50min". Minutes are
            // not zero-padded, so 125 gives "Il ya 2h5min".
            chaine="Il ya "+String.valueOf(heureC)+"h"+String.valueOf(MinutesC)+"min";
        }

        return chaine;
    }
    /**
     * Shows a fixed informational message with one Ok button that only dismisses the dialog.
     */
    private void dialogue(){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage("Cette Fonctionnalité n'est pas encore Disponible Sur cette Version.il sera Disponible sur les versions à venir.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    /**
     * Posts a message with code "35" to the full URL given by the caller. The success toast shows
     * the server's raw response, and there is no error listener.
     */
    private void envoie_message(String code, String nomPrenom, String nomPrenom1, String message,String url) {
        // The recipient's first word is taken from nomPrenom and sent as sonNom.
        String son_nom_seul=nomPrenom.split(" ")[0];
        RequestQueue requestQueue=Volley.newRequestQueue(context);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                requestQueue.stop();
            }
        }, null) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("code","35");
                params.put("messages",message);
                // The code argument is sent under the field "nom", while the field "code" is
                // always the literal "35".
                params.put("nom",code);
                params.put("sonNom",son_nom_seul);
                params.put("nomPrenom",nomPrenom);
                params.put("nomPrenom1",nomPrenom1);
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }
    /**
     * Posts a delete request with code "1" to supprimer.php, sending the user's first word and the
     * story owner's full name. The queue is stopped on success or error.
     */
    private void supprimeStory(String monNomSeul,String sonNomPrenom){
        RequestQueue requestQueue=Volley.newRequestQueue(context);
        // Reads the base URL from preferences, shadowing the field. A missing value falls back to
        // "deconnecter", which then starts the request URL.
        String URL=  context.getSharedPreferences("Compte",Context.MODE_PRIVATE).getString("URL","deconnecter");
        String Url=URL+"/chatApp/supprimer.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("code", "1");
                params.put("nom", monNomSeul);
                params.put("nomPrenom",sonNomPrenom);
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }
    /**
     * Stops and releases every player still registered, whether or not it is on screen, then
     * empties the list. Bound views keep a released player until they are rebound or recycled.
     */
    public void releasePlayer() {
        for (ExoPlayer player : players) {
            player.stop();
            player.release();
        }
        // Emptying the list makes later calls to onViewRecycled and onBindViewHolder find nothing
        // to remove, so these players are not released again.
        players.clear();
    }



}

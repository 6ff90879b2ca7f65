/*
 * Binds a full-screen list of reels held in parallel string lists indexed by position, choosing a
 * video or image layout from the media URL in images1. Each video position gets its own ExoPlayer,
 * cached in playerMap with its listener in listenerMap. jouerPosition pauses the previous player,
 * prepares the new one and posts notifyItemChanged, so the rebind attaches the cached player to
 * its holder; currentPlayingPosition decides which bound video starts, and the shared isMuted flag
 * sets every player's volume. Likes, deletion, direct messages, profile lookup and like
 * notifications are sent as Volley POST forms built from the same lists and the "Compte"
 * preferences. releaseAll frees every player at once.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adaptateur_reels extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; any media URL that fails the video-extension
     * test gets TYPE_IMAGE.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;

    private final Context context;
    /**
     * Parallel lists that are all read by adapter position, so each needs at least noms.size()
     * entries or a get call throws during binding.
     */
    private final List<String> noms, textes, images, images1, identifiants;
    private final List<String> heures, coms, badges;
    /**
     * Per reel, the space-separated first names of users who already liked it; it is copied in the
     * constructor because like clicks append to it.
     */
    private final List<String> likers;
    /**
     * Like counts kept as strings; also a private copy, rewritten with the new total on each like
     * click.
     */
    private final List<String> likes;
    /**
     * URL is the server base that effacePub and the like notification append "/chatApp/..." paths
     * to; nomPrenom is the current user's full name, whose first word is the like identity.
     */
    private final String URL, nomPrenom;
    private final FragmentManager fragmentManager;

    // ── Gestion des ExoPlayers ──
    // Map position → instance ExoPlayer
    private final Map<Integer, ExoPlayer> playerMap = new HashMap<>();
    // Map position → son listener (nécessaire pour pouvoir le retirer sans fuite mémoire)
    private final Map<Integer, Player.Listener> listenerMap = new HashMap<>();

    // Position du reel courant pour éviter la relecture redondante
    private int currentPlayingPosition = -1;
    // État muet global — s'applique à tous les joueurs de la liste
    private boolean isMuted = false;
    // RecyclerView attaché — conservé pour que les vidéos puissent déclencher notifyItemChanged
    private RecyclerView attachedRecyclerView;

    // ── Cycle de vie RecyclerView ──
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so jouerPosition can post its item refreshes through the list; while it is null,
        // jouerPosition skips the refresh entirely.
        this.attachedRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.attachedRecyclerView = null;
    }

    // Un holder recyclé libère le joueur de sa position, sauf celui du reel en lecture : un joueur
    // par position visitée ne reste pas jusqu'à releaseAll
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The holder's layout position is the key into playerMap and listenerMap.
        int i = holder.getLayoutPosition();
        // The playing position keeps its player so sound and progress survive recycling; any other
        // position gets a fresh player from getOrCreatePlayer on its next bind.
        if (i != currentPlayingPosition && playerMap.containsKey(i)) {
            listenerMap.remove(i);
            // The listener entry is dropped first so neither map keeps an entry for a released
            // player; remove cannot return null here because only built players are stored.
            playerMap.remove(i).release();
        }
    }

    // ── Type d'élément ──
    @Override
    public int getItemViewType(int position) {
        // Une URL contenant .mp4, .webm ou .3gp est traitée comme une vidéo
        String url = images1.get(position);
        // Plain, case-sensitive substring test anywhere in the URL: "a.mp4?x=1" is a video, while
        // "a.MP4" is an image.
        if (url.contains(".mp4") || url.contains(".webm") || url.contains(".3gp"))
            return TYPE_VIDEO;
        else
            return TYPE_IMAGE;
    }

    // ── ID stable (basé sur l'identifiant du reel) ──
    @Override
    public long getItemId(int position) {
        // Hash of the reel's identifier string, so two different identifiers may produce the same
        // id.
        return identifiants.get(position).hashCode();
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Whatever value is passed, stable ids are switched on; the constructor never calls this,
        // so they stay off unless a caller does.
        super.setHasStableIds(true);
    }

    // ── Constructeur ──
    public Adaptateur_reels(Context context,
                            List<String> noms, List<String> textes,
                            List<String> images, List<String> images1,
                            List<String> identifiants, List<String> likers,
                            List<String> likes, List<String> heures,
                            String URL, String nomPrenom, List<String> coms,
                            List<String> badges, FragmentManager fragmentManager) {
        this.context          = context;
        this.noms             = noms;
        this.textes           = textes;
        this.images           = images;
        this.images1          = images1;
        this.identifiants     = identifiants;
        // Copied so like clicks edit the adapter's own lists; the other lists are kept by
        // reference, so a caller changing them must also notify the adapter.
        this.likers           = new ArrayList<>(likers);
        this.likes            = new ArrayList<>(likes);
        this.heures           = heures;
        this.URL              = URL;
        this.nomPrenom        = nomPrenom;
        this.coms             = coms;
        this.badges           = badges;
        this.fragmentManager  = fragmentManager;
    }

    @Override
    public int getItemCount() { return noms.size(); }

    // ── Création des ViewHolders selon le type ──
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == TYPE_VIDEO) {
            View view = inflater.inflate(R.layout.item_reel_video, parent, false);
            // Each page takes the RecyclerView's measured height so a single reel fills the list;
            // a parent that has not been measured yet reports 0.
            view.getLayoutParams().height = parent.getMeasuredHeight();
            return new Viewholder_reels.VideoReelHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_reel_image, parent, false);
            view.getLayoutParams().height = parent.getMeasuredHeight();
            return new Viewholder_reels.ImageReelHolder(view);
        }
    }

    // ── Liaison des données ViewHolder ↔ item ──
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the same URL test that onCreateViewHolder used to choose the holder
        // class.
        if (getItemViewType(position) == TYPE_IMAGE) {
            bindImage((Viewholder_reels.ImageReelHolder) holder, position);
        } else {
            bindVideo((Viewholder_reels.VideoReelHolder) holder, position);
        }
    }

    // ════════════════════════════════════════════════
    //  LIAISON POUR LES REELS IMAGE
    // ════════════════════════════════════════════════
    private void bindImage(Viewholder_reels.ImageReelHolder h, int i) {
        // Chargement avatar profil
        Glide.with(context).load(images.get(i)).circleCrop().into(h.profilReel);
        // Both the avatar and the name open the contact dialog for this reel's author.
        h.profilReel.setOnClickListener(v -> afficherDialogueAjout(i));

        // Badge sur le nom, texte du reel
        appliquerBadge(h.nomReel, i);
        h.nomReel.setText(noms.get(i));
        h.nomReel.setOnClickListener(v -> afficherDialogueAjout(i));
        h.texteReel.setText(textes.get(i));

        // Texte cliquable s'il contient « clic »
        if (textes.get(i).contains("clic")) {
            // The test for "clic" is case-sensitive; both branches set the color and the listener
            // because holders are reused across positions.
            h.texteReel.setTextColor(0xFFFF4444);
            h.texteReel.setOnClickListener(v -> ouvrirCommentaires(i));
        } else {
            h.texteReel.setTextColor(0xFFFFFFFF);
            h.texteReel.setOnClickListener(null);
        }

        // heures holds minutes since midnight, which formatTemps turns into an elapsed-time label.
        h.heureReel.setText(formatTemps(heures.get(i)));

        // Chargement image principale du reel
        Glide.with(context).load(images1.get(i)).into(h.imageReel);

        // Compteurs likes et commentaires
        int nbLikes = parseOuZero(likes.get(i));
        // A missing or non-numeric count is shown as 0.
        h.countLikes.setText(String.valueOf(nbLikes));
        int nbComs = parseOuZero(coms.get(i));
        h.countComs.setText(String.valueOf(nbComs));

        // Bouton commande visible seulement pour la boutique en ligne
        h.btnCommande.setVisibility(noms.get(i).contains("Vente Ligne") ? View.VISIBLE : View.GONE);

        // Bouton supprimer son propre reel
        String monNom = context.getSharedPreferences("Compte", Context.MODE_PRIVATE)
                .getString("actuelleNom", "");
        // The delete button appears only when the author's name equals the stored "actuelleNom";
        // the else branch hides it again on a reused holder.
        if (noms.get(i).equals(monNom)) {
            h.btnEffacer.setVisibility(View.VISIBLE);
            h.btnEffacer.setOnClickListener(v -> effacePub(identifiants.get(i)));
        } else {
            h.btnEffacer.setVisibility(View.GONE);
        }

        // The parsed count is passed so that a click can show and store count + 1.
        bindBoutonLike(h.btnLike, h.countLikes, i, nbLikes);
        h.btnCom.setOnClickListener(v -> ouvrirCommentaires(i));
    }

    // ════════════════════════════════════════════════
    //  LIAISON POUR LES REELS VIDEO
    // ════════════════════════════════════════════════
    private void bindVideo(Viewholder_reels.VideoReelHolder h, int i) {
        // Chargement avatar profil
        Glide.with(context).load(images.get(i)).circleCrop().into(h.profilReel);
        // The header and caption binding repeats bindImage; only the player logic further down
        // differs.
        h.profilReel.setOnClickListener(v -> afficherDialogueAjout(i));

        appliquerBadge(h.nomReel, i);
        h.nomReel.setText(noms.get(i));
        h.nomReel.setOnClickListener(v -> afficherDialogueAjout(i));
        h.texteReel.setText(textes.get(i));

        if (textes.get(i).contains("clic")) {
            h.texteReel.setTextColor(0xFFFF4444);
            h.texteReel.setOnClickListener(v -> ouvrirCommentaires(i));
        } else {
            h.texteReel.setTextColor(0xFFFFFFFF);
            h.texteReel.setOnClickListener(null);
        }

        h.heureReel.setText(formatTemps(heures.get(i)));

        // Counts are parsed here so that bindBoutonLike receives an int.
        int nbLikes = parseOuZero(likes.get(i));
        h.countLikes.setText(String.valueOf(nbLikes));
        int nbComs = parseOuZero(coms.get(i));
        h.countComs.setText(String.valueOf(nbComs));

        // Miniature affichée pendant le chargement de la vidéo
        Glide.with(context).load(images1.get(i)).into(h.thumbnailVideo);

        // ── ExoPlayer : création ou réutilisation ──
        final ExoPlayer player = getOrCreatePlayer(i);

        // Attache le joueur à la PlayerView de ce holder
        h.playerView.setPlayer(player);

        // Nettoie l'ancien listener attaché à cette position s'il existe
        if (listenerMap.containsKey(i)) {
            // Removing the previous listener stops callbacks from piling up on the shared player,
            // each still pointing at an older holder.
            player.removeListener(listenerMap.get(i));
        }

        // Nouveau listener gérant tous les états du lecteur
        Player.Listener playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Lecture prête : cache la miniature et le spinner
                if (playbackState == Player.STATE_READY) {
                    // Once frames are ready, the spinner and the thumbnail placed over the
                    // PlayerView are hidden.
                    h.videoLoading.setVisibility(View.GONE);
                    h.thumbnailVideo.setVisibility(View.GONE);
                }
                // Tamponnage en cours : affiche le spinner
                if (playbackState == Player.STATE_BUFFERING) {
                    h.videoLoading.setVisibility(View.VISIBLE);
                }
                // Fin de vidéo : boucle automatique
                if (playbackState == Player.STATE_ENDED) {
                    // If the player ever reaches STATE_ENDED, it is sent back to 0 and resumed.
                    player.seekTo(0);
                    player.play();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Each resume restarts the seekbar polling loop, which stops by itself once
                // playback pauses.
                if (isPlaying) updateSeekbar(h, player);
            }
        };
        // Stored so that the next bind of this position, or releaseAll, can detach it.
        listenerMap.put(i, playerListener);
        player.addListener(playerListener);

        // Si c'est la vidéo active, lance la lecture
        if (i == currentPlayingPosition) {
            // Only the current position loads media here; every other bound video stays paused
            // behind its thumbnail.
            startPlayer(player, images1.get(i), h);
        } else {
            player.pause();
            // The thumbnail is shown again because an earlier STATE_READY may have hidden it on
            // this reused holder.
            h.thumbnailVideo.setVisibility(View.VISIBLE);
        }

        // Clic sur la vidéo → bascule pause/lecture
        h.playerView.setOnClickListener(v -> {
            // Toggles the player from its live state, then flashes the icon for the new state.
            if (player.isPlaying()) {
                player.pause();
                mostrerIconePlayPause(h, false);
            } else {
                player.play();
                mostrerIconePlayPause(h, true);
            }
        });

        // Bouton muet → applique la volume à tous les joueurs actifs
        h.btnMute.setOnClickListener(v -> {
            // Flips the shared mute flag and applies it to every cached player; players prepared
            // later take it from startPlayer or jouerPosition.
            isMuted = !isMuted;
            for (ExoPlayer p : playerMap.values()) {
                p.setVolume(isMuted ? 0f : 1f);
            }
            h.btnMute.setImageResource(isMuted
                    ? android.R.drawable.ic_lock_silent_mode
                    : android.R.drawable.ic_lock_silent_mode_off);
        });

        // Seekbar max = 100 (pourcentage de progression)
        h.seekbarVideo.setMax(100);

        // Bouton supprimer pour ses propres vidéos
        String monNom = context.getSharedPreferences("Compte", Context.MODE_PRIVATE)
                .getString("actuelleNom", "");
        if (noms.get(i).equals(monNom)) {
            h.btnEffacer.setVisibility(View.VISIBLE);
            h.btnEffacer.setOnClickListener(v -> effacePub(identifiants.get(i)));
        } else {
            h.btnEffacer.setVisibility(View.GONE);
        }

        bindBoutonLike(h.btnLike, h.countLikes, i, nbLikes);
        h.btnCom.setOnClickListener(v -> ouvrirCommentaires(i));

        // Bouton commande visible seulement pour la boutique en ligne
        h.btnCommande.setVisibility(noms.get(i).contains("Vente Ligne")
                ? View.VISIBLE : View.GONE);
    }

    // ════════════════════════════════════════════════
    //  LOGIQUE BOUTON LIKE
    // ════════════════════════════════════════════════
    private void bindBoutonLike(ImageView btnLike, TextView countLikes,
                                int i, int nbLikes) {
        // The first space-separated word of the current user's name is the identity looked up in,
        // and appended to, likers.
        String monPrenom = nomPrenom.split(" ")[0];

        // Si l'utilisateur a déjà liké ce reel (un prénom entier parmi ceux séparés par des espaces)
        if (Arrays.asList(likers.get(i).split(" ")).contains(monPrenom)) {
            // Already liked: the liked icon is shown, dimmed, and the button is made non-clickable
            // instead of losing its listener.
            btnLike.setImageResource(R.drawable.svgb);
            btnLike.setClickable(false);
            btnLike.setAlpha(0.6f);
        } else {
            btnLike.setImageResource(R.drawable.baseline_thumb_up_24);
            btnLike.setClickable(true);
            btnLike.setAlpha(1f);
            // On click, the screen and the adapter's likes and likers lists are updated
            // immediately, so a rebind shows the liked state without waiting for the server.
            btnLike.setOnClickListener(v -> {
                animerBouton(v);
                // nbLikes is captured at bind time: bound with 4, a click shows 5 and stores "5".
                int nouveauTotal = nbLikes + 1;
                countLikes.setText(String.valueOf(nouveauTotal));
                btnLike.setImageResource(R.drawable.svgb);
                btnLike.setClickable(false);
                btnLike.setAlpha(0.6f);
                likes.set(i, String.valueOf(nouveauTotal));
                // Ajout du prénom dans la liste des likers pour cet item
                likers.set(i, likers.get(i) + " " + monPrenom);
                // Envoi de la notification like au serveur
                liker_envoie(URL, "3461", monPrenom, noms.get(i), nomPrenom,
                        identifiants.get(i), "like");
            });
        }
    }

    // ════════════════════════════════════════════════
    //  DIALOGUE DE SUGGESTION D'AMI
    // ════════════════════════════════════════════════
    private void afficherDialogueAjout(int i) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so layout params are set by hand on the next line.
            View vue = inflater.inflate(R.layout.suggestionclic, null);
            vue.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView sAmi       = vue.findViewById(R.id.imageView11);
            TextView  sNom       = vue.findViewById(R.id.textView63);
            TextView  sBio       = vue.findViewById(R.id.textView40);
            ImageView envoie     = vue.findViewById(R.id.sug);
            EditText  sMessage   = vue.findViewById(R.id.editTextText);

            // Configure les infos de la personne cible
            sNom.setText(noms.get(i));
            // The avatar is loaded at its original size instead of being fitted to the view.
            Glide.with(context).load(images.get(i)).override(Target.SIZE_ORIGINAL).into(sAmi);
            sBio.setOnClickListener(v -> ouvrirBiographie(i));

            builder.setView(vue);
            AlertDialog alert = builder.create();
            // A transparent window background lets the layout's own background shape show.
            if (alert.getWindow() != null)
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();

            // Envoi direct du message via l'API serveur
            envoie.setOnClickListener(v -> {
                String message = sMessage.getText().toString().trim();
                // The dialog stays open when the message is blank or only whitespace.
                if (message.isEmpty()) return; // Ne rien envoyer si le champ est vide
                envoyerMessageDirect(i, message);
                alert.dismiss();
            });

        } catch (Exception e) {
            // Any exception while building or showing the dialog is reported as a toast.
            Toast.makeText(context, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // ════════════════════════════════════════════════
    //  OUVERTURE DE LA BIOGRAPHIE
    // ════════════════════════════════════════════════
    private void ouvrirBiographie(int position) {
        try {
            // The base URL comes from preferences rather than the URL field; "deconnecter" is used
            // when no URL is stored.
            String monURL = context.getSharedPreferences("Compte", Context.MODE_PRIVATE)
                    .getString("URL", "deconnecter") + "/chatApp/monprofil.php";

            // A new queue is made for each lookup and stopped in both the success and the error
            // callback.
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest requete = new StringRequest(Request.Method.POST, monURL,
                    reponse -> {
                        try {
                            JSONArray tab = new JSONArray(reponse);
                            // The reply is parsed as a JSON array and its last object is used; an
                            // empty array or a missing key throws JSONException, which is shown as
                            // a toast.
                            JSONObject obj = tab.getJSONObject(tab.length() - 1);
                            Biographie bio = new Biographie(
                                    obj.getString("nomPrenom"),
                                    obj.getString("image"),
                                    obj.getString("pays"),
                                    obj.getString("age"),
                                    obj.getString("badge"),
                                    obj.getString("recherche"),
                                    obj.getString("etude"),
                                    obj.getString("finance"),
                                    obj.getString("buver"),
                                    obj.getString("vie"),
                                    obj.getString("taille"),
                                    obj.getString("ecole"),
                                    obj.getString("bio"));
                            // The profile opens as a dialog through the adapter's FragmentManager.
                            bio.show(fragmentManager, "FullScreenDialog");
                        } catch (JSONException e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        queue.stop();
                    },
                    error -> { Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show(); queue.stop(); }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // The author's full name is the only form field sent.
                    param.put("nomPrenom", noms.get(position));
                    return param;
                }
            };
            queue.add(requete);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // ════════════════════════════════════════════════
    //  ENVOI DE MESSAGE DIRECT (depuis le dialogue)
    // ════════════════════════════════════════════════
    private void envoyerMessageDirect(int position, String message) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
            String actuelleNom  = prefs.getString("actuelleNom", "null");
            String monURL       = prefs.getString("URL", "deconnecter") + "/chatApp/messageDirect.php";
            // Only the first words of the sender's and the recipient's names are sent as nom and
            // son_nom, alongside both full names.
            final String nom    = actuelleNom.split(" ")[0];        // Mon prénom
            final String sonNom = noms.get(position).split(" ")[0]; // Prénom de la cible

            RequestQueue queue = Volley.newRequestQueue(context);
            // On success the raw server reply is shown; network errors and exceptions are dropped
            // without feedback.
            StringRequest requete = new StringRequest(Request.Method.POST, monURL,
                    reponse -> Toast.makeText(context, reponse, Toast.LENGTH_LONG).show(),
                    error -> {}) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> parametres = new HashMap<>();
                    parametres.put("code",      "15");
                    parametres.put("son_nom",   sonNom);
                    parametres.put("nom",       nom);
                    parametres.put("nomPrenom", noms.get(position));
                    parametres.put("nomPrenom1",actuelleNom);
                    parametres.put("message",   message);
                    return parametres;
                }
            };
            queue.add(requete);
        } catch (Exception _ignored) {}
    }

    // ════════════════════════════════════════════════
    //  GESTION DES JOUEURS EXOPLAYER
    // ════════════════════════════════════════════════

    /**
     * Pause le joueur précédent, lance le nouveau, et rafraîchit l'item courant
     * et le précédent pour que leurs ViewHolders puissent retrouver leur ExoPlayer en cache.
     */
    public void jouerPosition(int position) {
            // Pas de changement de vidéo → on ne fait rien
            if (position == currentPlayingPosition) return;

            // Pause l'ancien joueur
            if (currentPlayingPosition >= 0 && playerMap.containsKey(currentPlayingPosition)) {
                // Only the player is paused; its holder is not refreshed unless it sits at the new
                // position or the one before it.
                ExoPlayer oldPlayer = playerMap.get(currentPlayingPosition);
                if (oldPlayer != null) oldPlayer.pause();
            }

            // Set before the range check, so an out-of-range call such as jouerPosition(-1) still
            // pauses the old video and leaves no position that starts playing on bind.
            currentPlayingPosition = position;
            if (position < 0 || position >= getItemCount()) return;

            // Si l'item à jouer est une vidéo, prépare et lance son ExoPlayer
            if (getItemViewType(position) == TYPE_VIDEO) {
                // Image items get no player; only the refresh below applies to them.
                ExoPlayer newPlayer = getOrCreatePlayer(position);
                newPlayer.setMediaItem(MediaItem.fromUri(images1.get(position)));
                newPlayer.prepare();
                newPlayer.setPlayWhenReady(true);
                newPlayer.setVolume(isMuted ? 0f : 1f);
            }

            // Rafraîchit l'item courant et le précédent pour que leurs ViewHolders
            // se rebinder et retrouvent leur joueur depuis la playerMap
            if (attachedRecyclerView != null) {
                // Posting defers the change notifications, because RecyclerView rejects them while
                // it is computing a layout or scrolling.
                attachedRecyclerView.post(() -> {
                    notifyItemChanged(position);
                    // Refreshes the new position and the one before it: jouerPosition(5) rebinds 5
                    // and 4, while position 0 rebinds only itself.
                    if (position > 0) notifyItemChanged(position - 1);
                });
            }
        }
    /**
     * Stops and frees every cached player, detaches their listeners, empties both maps and resets
     * the current position to -1 so the next jouerPosition call always proceeds; later binds
     * lazily create new players.
     */
    public void releaseAll() {
        for (Map.Entry<Integer, ExoPlayer> entry : playerMap.entrySet()) {
            ExoPlayer player = entry.getValue();
            if (player != null) {
                Player.Listener listener = listenerMap.get(entry.getKey());
                if (listener != null) player.removeListener(listener);
                player.stop();
                player.release();
            }
        }
        playerMap.clear();
        listenerMap.clear();
        currentPlayingPosition = -1;
    }

    /**
     * Returns the cached player for a position, building one on first use; it is set to repeat its
     * single item.
     */
    private ExoPlayer getOrCreatePlayer(int position) {
        if (!playerMap.containsKey(position)) {
            ExoPlayer player = new ExoPlayer.Builder(context).build();
            // ExoPlayer gère nativement la boucle
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerMap.put(position, player);
        }
        return playerMap.get(position);
    }

    /**
     * Shows the spinner until the bound listener sees STATE_READY; the volume follows the shared
     * mute flag.
     */
    private void startPlayer(ExoPlayer player, String url, Viewholder_reels.VideoReelHolder h) {
        h.videoLoading.setVisibility(View.VISIBLE);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
        player.setVolume(isMuted ? 0f : 1f);
    }

    // ── Icône play/pause temporaire (visible puis fondu vers transparent) ──
    private void mostrerIconePlayPause(@NonNull Viewholder_reels.VideoReelHolder holder,
                                       boolean enLecture) {
        // The icon appears fully opaque, waits 800 ms, then fades out over 400 ms.
        holder.btnPlayPause.setImageResource(enLecture
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        holder.btnPlayPause.setAlpha(1f);
        holder.btnPlayPause.animate().alpha(0f)
                .setStartDelay(800).setDuration(400).start();
    }

    // ── Seekbar mise à jour toutes les 500ms pendant la lecture ──
    private void updateSeekbar(Viewholder_reels.VideoReelHolder h, ExoPlayer player) {
        // Polls the player on the seekbar's thread every 500 ms; the loop reschedules only while
        // playing with a known positive duration, so it ends on pause.
        h.seekbarVideo.post(new Runnable() {
            @Override
            public void run() {
                if (player.isPlaying() && player.getDuration() > 0) {
                    // Convertit la position en pourcentage (0–100)
                    int progress = (int)(player.getCurrentPosition() * 100 / player.getDuration());
                    h.seekbarVideo.setProgress(progress);
                    // Re-planifie la mise à jour dans 500ms
                    h.seekbarVideo.postDelayed(this, 500);
                }
            }
        });
    }

    // ════════════════════════════════════════════════
    //  BADGE UTILISATEUR
    // ════════════════════════════════════════════════
    private void appliquerBadge(TextView nomReel, int position) {
        // The first matching substring wins, in the order "or", "bleu", "admin"; no match gives 0
        // and no icon.
        String b = badges.get(position);
        int icone = b.contains("or") ? R.drawable.bor
                : b.contains("bleu") ? R.drawable.badgebleu
                : b.contains("admin") ? R.drawable.premium : 0;

        if (icone != 0) {
            nomReel.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, context.getResources().getDrawable(icone, null), null);
            // A 4 dp gap is converted to pixels for the current screen density.
            nomReel.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4,
                    context.getResources().getDisplayMetrics()));
        } else {
            // Clears any badge left by an earlier position on a reused holder.
            nomReel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    // ════════════════════════════════════════════════
    //  ANIMATIONS
    // ════════════════════════════════════════════════

    // Zoom léger sur le bouton like pour confirmer l'action visuellement
    private void animerBouton(View v) {
        // Scales from 1.0 to 1.3 around the view's center.
        ScaleAnimation anim = new ScaleAnimation(
                1.0f, 1.3f, 1.0f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(150);
        anim.setRepeatCount(1);   // Une répétition : zoom avant, puis zoom arrière
        anim.setRepeatMode(ScaleAnimation.REVERSE);
        v.startAnimation(anim);
    }

    // ════════════════════════════════════════════════
    //  UTILITAIRES
    // ════════════════════════════════════════════════

    // Convertit une heure en minutes depuis minuit en texte lisible ("Il ya 1h30min")
    private String formatTemps(String heure) {
        try {
            java.util.Calendar now = java.util.Calendar.getInstance();
            int actuel = now.get(java.util.Calendar.HOUR_OF_DAY) * 60
                    + now.get(java.util.Calendar.MINUTE);
            int post = Integer.parseInt(heure);
            // Minutes since the post, e.g. now 14:05 = 845 and post 800 give "Il y'a 45min", post
            // 700 gives "Il ya 2h25min"; a negative difference means the post belongs to a
            // previous day, and a non-numeric value is returned unchanged.
            int diff = actuel - post;
            if (diff < 0)  return "il y'a +1 jour";
            if (diff < 60) return "Il y'a " + diff + "min";
            return "Il ya " + (diff / 60) + "h" + (diff % 60) + "min";
        } catch (Exception _ignored) { return heure; }
    }

    // Extrait le premier motif « clic » suivi de 6 caractères du texte
    private String extraireLien(String texte) {
        // Matches "clic" followed by exactly six word characters and returns the first match, or
        // null if there is none.
        Matcher m = Pattern.compile("clic\\w{6}").matcher(texte);
        return m.find() ? m.group() : null;
    }

    private int parseOuZero(String valeur) {
        // A null or non-numeric value gives 0.
        try { return Integer.parseInt(valeur); } catch (Exception e) { return 0; }
    }

    // Ouvre l'activité des commentaires pour l'item à la position donnée
    private void ouvrirCommentaires(int position) {
        // Opens MainActivity15 with the reel's media, identifier and text, the server URL and both
        // names.
        Intent intent = new Intent(context, MainActivity15.class);
        intent.putExtra("image1",     images1.get(position));
        intent.putExtra("identifiant",identifiants.get(position));
        intent.putExtra("texte",      textes.get(position));
        intent.putExtra("URL",        URL);
        intent.putExtra("nomPrenom",  nomPrenom);
        intent.putExtra("nomPrenom1", noms.get(position));
        context.startActivity(intent);
    }

    // Supprime un reel ou une vidéo via l'API serveur
    private void effacePub(String identifiant) {
        // Sends the reel identifier to the server at the URL field; the server's reply or a fixed
        // error text is shown as a toast.
        StringRequest requete = new StringRequest(Request.Method.POST,
                URL + "/chatApp/suppressionPub.php",
                reponse -> Toast.makeText(context, reponse, Toast.LENGTH_LONG).show(),
                error -> Toast.makeText(context, "Erreur suppression", Toast.LENGTH_LONG).show()
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("id", identifiant);
                return param;
            }
        };
        Volley.newRequestQueue(context).add(requete);
    }

    // Envoie une notification (like, message…) au serveur chatApp/kaled.php
    public void liker_envoie(String URLRece, String code, String nom,
                             String nom1, String nomPrenom,
                             String identifiant, String type) {
        // The sender's badge and avatar come from preferences, with defaults when they are absent.
        SharedPreferences sp = context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
        String badge  = sp.getString("badge", "non");
        String image  = sp.getString("actuelleImage", "null");
        // Extrait le prénom si nom1 contient un nom complet avec espace
        try { nom1 = nom1.split(" ")[0]; } catch (Exception _ignored) {}

        RequestQueue queue = Volley.newRequestQueue(context);
        final String finalNom1 = nom1;
        StringRequest req = new StringRequest(Request.Method.POST,
                URLRece + "/chatApp/kaled.php",
                reponse -> queue.stop(),
                error -> {}
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("code",       code);
                param.put("nom",        nom);
                param.put("nom1",       finalNom1);
                param.put("nomPrenom",  nomPrenom);
                param.put("identifiant",identifiant);
                param.put("image",      image);
                param.put("type",       type);
                param.put("badge",      badge);
                return param;
            }
        };
        queue.add(req);
    }
}

package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dorvatix.facebook.model.Message;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shows a chat conversation with four row kinds picked from Message.getMine(): "0", "1", "01" and
 * any other value. It owns one background thread, one vocal player dialog and one MediaPlayer;
 * liberer() releases them.
 */
public class Adaptateur32 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemclick(int position);
    }

    /**
     * Sentinel reply values that mean "no quoted reply"; both text binders treat either as absent.
     */
    private static final String REPONSE_ABSENTE = "kaled";
    private static final String REPONSE_VIDE    = "null";

    private final Context appContext;

    private final List<Message> messageList;
    private final ItemClickListener itemClickListener;

    private final File dossierKchat;
    private final String urlServeur;          // URL du serveur mise en cache
    private final String cacheDateAujourdhui; // format JJ/MM/AAAA
    private final String cacheDateHier;       // format JJ/MM/AAAA
    private final Drawable drawableVideo;     // petite icône vidéo mise en cache

    /**
     * A single thread runs downloads, polling and MediaPlayer preparation in order, so a long
     * download delays any later playback queued behind it.
     */
    private final ExecutorService executor     = Executors.newSingleThreadExecutor();
    private final Handler mainHandler           = new Handler(Looper.getMainLooper());

    /**
     * SimpleDateFormat is not thread-safe; these are only used from binding on the main thread.
     */
    private final SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
    private final SimpleDateFormat sdfTime     = new SimpleDateFormat("HH:mm", Locale.FRANCE);
    private final SimpleDateFormat sdfDate     = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    private CountDownTimer countDownTimer;
    private MediaPlayer mediaPlayer;

    private BottomSheetDialog vocalDialog;
    private TextView dialogTexteTimer;
    private TextView dialogBouton;


    /**
     * The application context is kept rather than the caller's, so the adapter does not hold a
     * reference to an Activity.
     */
    public Adaptateur32(Context context, ItemClickListener itemClickListener,
                        List<Message> messageListRecu, String urlActuelle) {

        this.appContext = context.getApplicationContext();
        this.messageList = messageListRecu;
        this.itemClickListener = itemClickListener;

        dossierKchat = new File(appContext.getExternalFilesDir(null), "DorvaTix");

        SharedPreferences sp = appContext.getSharedPreferences("Compte", Context.MODE_PRIVATE);
        // The server URL saved under "URL" wins; urlActuelle is used only when nothing is stored.
        urlServeur = sp.getString("URL", urlActuelle);

        // Today and yesterday are computed once, so rows bound after midnight keep comparing
        // against the dates from construction time.
        cacheDateAujourdhui = sdfDate.format(new Date());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        cacheDateHier = sdfDate.format(c.getTime());

        drawableVideo = ContextCompat.getDrawable(appContext, R.drawable.video_svg);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types must match getItemViewType: 0, 1, 10, and anything else falls back to Vue22.
        switch (viewType) {
            case 0:  return new Vue1(inflater.inflate(R.layout.smsprime, parent, false));
            case 1:  return new sonMessage(inflater.inflate(R.layout.sms, parent, false));
            case 10: return new Vue11(inflater.inflate(R.layout.smsimage1, parent, false));
            default: return new Vue22(inflater.inflate(R.layout.smsimage2, parent, false));
        }
    }


    @Override
    public int getItemCount() { return messageList.size(); }


    @Override
    public int getItemViewType(int position) {
        // getMine() must not be null, or the switch throws NullPointerException.
        switch (messageList.get(position).getMine()) {
            case "0":  return 0;
            case "1":  return 1;
            case "01": return 10;
            default:   return 11;
        }
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        liberer();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = messageList.get(position);

        // Unlike getItemViewType, only "11" reaches bindVue22 here; any other unknown value gets a
        // Vue22 whose content is never bound.
        switch (message.getMine()) {
            case "0":  bindVue1((Vue1) holder, message);               break;
            case "1":  bindSonMessage((sonMessage) holder, message);   break;
            case "01": bindVue11((Vue11) holder, message);             break;
            case "11": bindVue22((Vue22) holder, message);             break;
        }

        // The position is read at click time because the bind-time position goes stale after
        // inserts or removals.
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                itemClickListener.onItemclick(pos);
            }
            return true;
        });
    }


    // ══════════════════════════════════════════════════════════════════
    //  bindVue1  — message TEXTE PROPRE + vocal propre ("0")
    // ══════════════════════════════════════════════════════════════════
    private void bindVue1(Vue1 holder, Message message) {
        // For a vocal, getMessage() holds the file name relative to the DorvaTix folder, and is
        // appended directly after "/chatApp" to build the URL.
        if (message.getType().equals(".mp3")) {

            // ── Vocal propre ───────────────────────────────────────────
            afficherIconeVocal(holder.message, R.drawable.vcl);
            holder.message.setText("🎵  Vocal");
            holder.layoutReponse.setVisibility(View.GONE);
            afficherHeure(holder.heure, message.getHeure());

            File fichier = new File(dossierKchat, message.getMessage());

            // ── Téléchargement silencieux dès l'affichage ──────────────
            if (!fichier.exists()) {
                // This runs on every bind, so scrolling can queue the same download more than once
                // while the file is still missing.
                telecharger(urlServeur + "/chatApp" + message.getMessage(),
                        message.getMessage());
            }

            // ── Ouverture dialog au clic ───────────────────────────────
            holder.message.setOnClickListener(v -> {
                assurerDossier();
                ouvrirPlayerVocal(v.getContext(), fichier,
                        urlServeur + "/chatApp" + message.getMessage(),
                        message.getMessage());
            });

        } else {
            // ── Message texte propre ("0") ─────────────────────────────
            holder.message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            // The click listener is cleared because a recycled view may still carry a vocal row's
            // listener.
            holder.message.setOnClickListener(null);

            // getReponse() must not be null here, because this call is not guarded.
            if (!message.getReponse().equals(REPONSE_ABSENTE) && !message.getReponse().equals(REPONSE_VIDE)) {
                holder.layoutReponse.setVisibility(View.VISIBLE);
                holder.reponse.setText(message.getReponse());
            } else {
                holder.layoutReponse.setVisibility(View.GONE);
            }

            holder.message.setText(message.getMessage());
            afficherHeure(holder.heure, message.getHeure());
        }
    }


    // ══════════════════════════════════════════════════════════════════
    //  bindSonMessage  — message TEXTE DISTANT + vocal distant ("1")
    // ══════════════════════════════════════════════════════════════════
    private void bindSonMessage(sonMessage holder, Message message) {
        if (message.getType().equals(".mp3")) {

            // ── Vocal distant ──────────────────────────────────────────
            afficherIconeVocal(holder.message, R.drawable.vcl);
            holder.message.setText("🎵  Vocal");
            holder.layoutReponse.setVisibility(View.GONE);
            afficherHeure(holder.heure, message.getHeure());

            File fichier = new File(dossierKchat, message.getMessage());

            // ── Téléchargement silencieux dès l'affichage ──────────────
            if (!fichier.exists()) {
                telecharger(urlServeur + "/chatApp" + message.getMessage(),
                        message.getMessage());
            }

            holder.message.setOnClickListener(v -> {
                assurerDossier();
                ouvrirPlayerVocal(v.getContext(), fichier,
                        urlServeur + "/chatApp" + message.getMessage(),
                        message.getMessage());
            });

        } else {
            // Drawable réinitialisé (la vue peut avoir été recyclée depuis un vocal)
            holder.message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            holder.message.setOnClickListener(null);

            // Any exception while filling the row is swallowed, which leaves the row partly bound
            // with whatever the recycled view showed.
            try {
                boolean showSendView = !message.getReponse().equals(REPONSE_ABSENTE)
                        && !message.getReponse().equals(REPONSE_VIDE);

                if (showSendView) {
                    holder.layoutReponse.setVisibility(View.VISIBLE);
                    holder.reponse.setText(message.getReponse());
                } else {
                    holder.layoutReponse.setVisibility(View.GONE);
                }

                holder.message.setText(message.getMessage());
                afficherHeure(holder.heure, message.getHeure());
            } catch (Exception e) {
            }
        }
    }


    // ══════════════════════════════════════════════════════════════════
    //  bindVue11  — image / vidéo / GIF PROPRE (viewType 10)
    // ══════════════════════════════════════════════════════════════════
    private void bindVue11(Vue11 holder, Message message) {
        Context ctx = holder.itemView.getContext();

        if (message.getType() != null && message.getType().contains("gif")) {

            holder.heure.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

            // For a GIF, getMessage() is a local path; only its last segment is used to build the
            // server URL.
            File fichier = new File(message.getMessage());

            // ── GIF local ──────────────────────────────────────────────
            if (fichier.exists()) {
                // A local GIF shows a fixed "00:00" instead of the time; bindVue22 leaves the time
                // view untouched in this case.
                holder.heure.setText("00:00");
                Glide.with(ctx).asGif().load(Uri.fromFile(fichier)).into(holder.image);

                // ── Téléchargement en arrière-plan sur l'executor ──────
            } else {
                String url = urlServeur + "/chatApp/images/" + fichier.getName();
                Glide.with(ctx).load(url).into(holder.image);
                // Glide shows the remote copy immediately, while the executor saves a local copy
                // so later binds take the local branch.
                executor.execute(() ->
                        new TelechargerGif(appContext, url, fichier.getName()).Telechargement());
            }

        } else if (message.getMessage() != null && message.getMessage().contains(".mp4")) {

            // ── Vidéo propre ───────────────────────────────────────────
            Glide.with(ctx).load(message.getMessage()).into(holder.image);
            // The non-relative setter is used here, while the other branches clear with the
            // relative setter; in RTL layouts the two may not clear each other.
            holder.heure.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableVideo, null);
            holder.heure.setCompoundDrawablePadding(dpToPx(4));
            afficherHeure(holder.heure, message.getHeure());

        } else {

            // ── Image propre ───────────────────────────────────────────
            Glide.with(ctx).load(message.getMessage()).into(holder.image);
            holder.heure.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            afficherHeure(holder.heure, message.getHeure());
        }


        // ── Clic → ouvrir dans MainActivityImages / VideoPlayerActivity ──
        holder.image.setOnClickListener(v -> ouvrirMedia(message));
    }


    // ══════════════════════════════════════════════════════════════════
    //  bindVue22  — image / vidéo / GIF DISTANT (viewType 11)
    // ══════════════════════════════════════════════════════════════════
    private void bindVue22(Vue22 holder, Message message) {
        Context ctx = holder.itemView.getContext();

        if (message.getType() != null && message.getType().contains("gif")) {

            holder.heure.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            File fichier = new File(message.getMessage());

            if (fichier.exists()) {
                Glide.with(ctx).asGif().load(Uri.fromFile(fichier)).into(holder.image);
            } else {
                String url = urlServeur + "/chatApp/images/" + fichier.getName();
                Glide.with(ctx).load(url).into(holder.image);
                executor.execute(() ->
                        new TelechargerGif(appContext, url, fichier.getName()).Telechargement());
            }

        } else if (message.getMessage() != null && message.getMessage().contains(".mp4")) {

            holder.heure.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableVideo, null);
            holder.heure.setCompoundDrawablePadding(dpToPx(4));
            Glide.with(ctx).load(message.getMessage()).into(holder.image);
            afficherHeure(holder.heure, message.getHeure());

        } else {

            holder.heure.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            Glide.with(ctx).load(message.getMessage()).into(holder.image);
            afficherHeure(holder.heure, message.getHeure());
        }

        // ── Clic → ouvrir dans MainActivityImages / VideoPlayerActivity ──
        holder.image.setOnClickListener(v -> ouvrirMedia(message));
    }

    // ══════════════════════════════════════════════════════════════════
    //  ouvrirPlayerVocal
    //    - Toujours un BottomSheetDialog (jamais d'Intent externe)
    //    - Si le fichier existe   → lecture immédiate depuis le stockage
    //    - Si le fichier absent   → téléchargement puis lecture auto
    // ══════════════════════════════════════════════════════════════════
    private void ouvrirPlayerVocal(Context ctx, File fichier,
                                   String urlComplete, String nomFichier) {
        // Any playback already running is stopped first, so only one MediaPlayer exists at a time.
        stopMediaPlayer();

        // The dialog is built once with the first caller's context and reused afterwards;
        // liberer() sets it to null so it can be rebuilt.
        if (vocalDialog == null) {
            vocalDialog = new BottomSheetDialog(ctx);
            View content = LayoutInflater.from(ctx).inflate(R.layout.dialog_vocal_player, null);

            dialogTexteTimer = content.findViewById(R.id.vocalTimer);
            dialogBouton     = content.findViewById(R.id.vocalBouton);

            vocalDialog.setContentView(content);
            // Closing the dialog by any means stops playback and releases the player.
            vocalDialog.setOnDismissListener(d -> stopMediaPlayer());
        }

        vocalDialog.show();

        if (fichier.exists()) {
            // Le fichier est déjà sur le stockage : lecture directe
            lancerLecture(fichier);

        } else {
            // Fichier absent : téléchargement silencieux puis lecture auto
            dialogTexteTimer.setText("⏳");
            dialogBouton.setText("Téléchargement…");
            dialogBouton.setOnClickListener(null);

            Future<?> telechargement = telecharger(urlComplete, nomFichier);

            // This poll is queued after the download on the same single thread, so it starts once
            // the download has ended; it only waits while that download is still running. The
            // file only appears under its name once it is complete.
            executor.execute(() -> {
                // On sonde toutes les 500 ms pendant 60 s maximum
                for (int i = 0; !fichier.exists() && telechargement != null && !telechargement.isDone() && i < 120; i++) {
                    try { Thread.sleep(500); } catch (InterruptedException e) { return; }
                }
                mainHandler.post(() -> {
                    // Checking isShowing() keeps a late result from updating a dialog the user has
                    // already closed, and the null check one that liberer() has dropped.
                    if (vocalDialog == null) return;
                    if (fichier.exists() && vocalDialog.isShowing()) {
                        lancerLecture(fichier);
                    } else if (vocalDialog.isShowing()) {
                        dialogTexteTimer.setText("❌");
                        dialogBouton.setText("Échec du téléchargement");
                        dialogBouton.setOnClickListener(v -> vocalDialog.dismiss());
                    }
                });
            });
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  lancerLecture — prépare le MediaPlayer et lance la lecture
    // ══════════════════════════════════════════════════════════════════
    private void lancerLecture(File fichier) {
        dialogTexteTimer.setText("⏳");
        dialogBouton.setText("Chargement…");
        dialogBouton.setOnClickListener(null);

        // L'I/O du MediaPlayer ne bloque jamais le thread principal
        executor.execute(() -> {
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(fichier.getAbsolutePath());
                mp.prepare();
                long dureeMs = mp.getDuration();

                mainHandler.post(() -> {
                    // If the user closed the dialog during preparation (or liberer() ran), this
                    // player was never stored, so it is released here or it would leak.
                    if (vocalDialog == null || !vocalDialog.isShowing()) {
                        // Dialog fermé entre-temps : on libère
                        mp.release();
                        return;
                    }
                    // A player from an earlier preparation, and its timer, give way to this one.
                    stopMediaPlayer();
                    mediaPlayer = mp;
                    mediaPlayer.start();

                    dialogBouton.setText("⏹ Stop");
                    dialogBouton.setOnClickListener(v -> {
                        stopMediaPlayer();
                        vocalDialog.dismiss();
                    });

                    // Ticks count down the remaining time. For example, 125000 ms remaining
                    // becomes 125 s, shown as "02:05".
                    countDownTimer = new CountDownTimer(dureeMs, 1000) {
                        @Override
                        public void onTick(long ms) {
                            long total = ms / 1000;
                            dialogTexteTimer.setText(String.format(Locale.FRANCE,
                                    "%02d:%02d", total / 60, total % 60));
                        }
                        @Override
                        public void onFinish() {
                            dialogTexteTimer.setText("00:00");
                            dialogBouton.setText("✅ Terminé");
                            // stopMediaPlayer also cancels this timer, which is already finishing,
                            // so the call is harmless.
                            stopMediaPlayer();
                        }
                    }.start();
                });

            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (vocalDialog == null || !vocalDialog.isShowing()) return;
                    dialogTexteTimer.setText("❌");
                    dialogBouton.setText("Erreur de lecture");
                    dialogBouton.setOnClickListener(v -> vocalDialog.dismiss());
                });
            }
        });
    }

    // ══════════════════════════════════════════════════════════════════
    //  stopMediaPlayer
    // ══════════════════════════════════════════════════════════════════
    private void stopMediaPlayer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mediaPlayer != null) {
            try {
                // On ne stoppe que si c'est nécessaire
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            } catch (Exception ignored) {}
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  liberer
    // ══════════════════════════════════════════════════════════════════
    public void liberer() {
        stopMediaPlayer();
        // After shutdownNow the executor rejects new tasks, so this adapter cannot be reused once
        // it is detached.
        executor.shutdownNow();
        if (vocalDialog != null && vocalDialog.isShowing()) {
            vocalDialog.dismiss();
        }
        vocalDialog      = null;
    }

    // ══════════════════════════════════════════════════════════════════
    //  Méthodes utilitaires
    // ══════════════════════════════════════════════════════════════════

    /**
     * Ouvre MainActivityImages (images/GIF) ou VideoPlayerActivity (vidéo)
     */
    private void ouvrirMedia(Message message) {
        Intent intent;
        if (message.getMessage() != null && message.getMessage().contains(".mp4")) {
            intent = new Intent(appContext, VideoPlayerActivity.class);
            intent.putExtra("urlv", message.getMessage());
        } else {
            intent = new Intent(appContext, MainActivityImages.class);
            intent.putExtra("URLimage", message.getMessage());
        }
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Affiche l'heure si le message est d'aujourd'hui, "H:" + heure si d'hier,
     * sinon cache la vue. Utilise cacheDateAujourdhui / cacheDateHier.
     */
    private void afficherHeure(TextView view, String heurecomplete) {
        // The match is a substring test on "dd/MM/yyyy". Messages older than yesterday, or with a
        // null time, hide the time view.
        if (heurecomplete != null && heurecomplete.contains(cacheDateAujourdhui)) {
            view.setText(justeHeure(heurecomplete));
            view.setVisibility(View.VISIBLE);
        } else if (heurecomplete != null && heurecomplete.contains(cacheDateHier)) {
            view.setText("H:" + justeHeure(heurecomplete));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Affiche une icône Drawable à gauche du TextView.
     * setCompoundDrawablesWithIntrinsicBounds remplace toutes
     * les couches (icône vidéo après recyclage) au lieu d'en accumuler.
     * Le drawable n'a pas besoin d'être setBounds() avec cette méthode.
     */
    private void afficherIconeVocal(TextView view, int resId) {
        view.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(appContext, resId),
                null, null, null);
        view.setCompoundDrawablePadding(dpToPx(7));
    }

    /**
     * Crée le dossier DorvaTix si nécessaire.
     */
    private void assurerDossier() {
        if (!dossierKchat.exists()) dossierKchat.mkdirs();
    }

    /**
     * Convertit des dp en pixels (arrondi au plus proche).
     */
    private int dpToPx(int dp) {
        float density = appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 7 dp at density
        // 2.75 gives 19.25, then 19.75, then 19 px.
        return (int) (dp * density + 0.5F);
    }

    /**
     * Télécharge un fichier vocal en arrière-plan via l'executor partagé.
     */
    private Future<?> telecharger(String url, String nom) {
        // The name comes from message data, so a name such as "../x" that resolves outside
        // DorvaTix is refused before any download starts (null: no download).
        if (!dansDossierKchat(new File(dossierKchat, nom))) return null;
        return executor.submit(() ->
                new TelechargerVocals(appContext, url, nom).doInBackground());
    }

    /**
     * Vérifie que le fichier se trouve bien dans le dossier DorvaTix.
     */
    private boolean dansDossierKchat(File fichier) {
        try {
            // The trailing separator stops a sibling folder such as "DorvaTixX" from passing the
            // prefix test.
            String base = dossierKchat.getCanonicalPath() + File.separator;
            return fichier.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Extrait l'heure (HH:mm) d'une date au format "dd/MM/yyyy HH:mm:ss".
     */
    private String justeHeure(String date) {
        try {
            return sdfTime.format(sdfDateTime.parse(date));
        } catch (ParseException e) {
            // An unparseable time gives an empty string, so the view stays visible but shows
            // nothing.
            return "";
        }
    }

}// fin class

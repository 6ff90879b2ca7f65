/*
 * Robolectric tests that drive the reels tab end to end against the test server held in serveur.
 * Each test first seeds accounts, reels, likes and comments, either through the server's own
 * helpers or through poster, which sends form posts to kaled.php as another member's app would. It
 * then launches the home activity logged in as moi, switches the bottom navigation to the reels
 * tab, and clicks through screens and dialogs. Results are checked both in the views and in the
 * server's recorded state. Replies come back asynchronously, so every check that depends on one
 * goes through attendre with a condition. rangee idles the main looper and forces a fixed layout
 * so that the wanted row is bound before it is read.
 */
package com.dorvatix.facebook;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.StringJoiner;

import backend.Account;
import backend.State;

/** L'onglet des réels : parcourir, publier, aimer, commenter, répondre, supprimer, contacter l'auteur. */
public class ReelsTest extends AppHarness {
    /**
     * Rebuilt before each test. Every activity launched here logs in as moi, while autre and tiers
     * only own reels or write comments, likes and replies.
     */
    private Account moi, autre, tiers;
    /**
     * Set by ouvrirReels or directly by a test. ongletReels, ouvrirPartage, suivante calls and the
     * tab checks all read it, so it must be set before any of them runs.
     */
    private MainActivity7 accueil;

    /**
     * The account names matter: aimerUnReel relies on "Rabe" being the start of "Rabenja", so
     * renaming moi would silently change what that test proves.
     */
    @Before
    public void comptes() {
        moi = compte("Rabe Jean");
        autre = compte("Rakoto Paul");
        tiers = compte("Rasoa Marie");
    }

    // ---- les tâches ----

    @Test
    public void parcourirLesReelsLireMettreEnPauseEtCouperLeSon() throws IOException {
        // moi's photo reel is added first, so it ends up in row 1. The list shows the most
        // recently added reel at row 0, as every two-reel test here assumes.
        serveur.ajouterReel(moi, "", "Ma photo", serveur.base() + "/chatApp/r1.jpg", "0");
        byte[] son;
        // The raw resource bytes are stored under the exact path the second reel's URL points to,
        // so the player has a file to fetch from the test server.
        try (InputStream in = app.getResources().openRawResource(R.raw.prm)) { son = in.readAllBytes(); }
        serveur.files.put("/chatApp/r2.mp4", son);
        serveur.ajouterReel(autre, "", "Ma vidéo", serveur.base() + "/chatApp/r2.mp4", "0");

        RecyclerView liste = ouvrirReels(2);
        assertEquals("Ma photo", texte(rangee(liste, 1), R.id.texte_reel));
        View video = rangee(liste, 0);
        assertEquals("Rakoto Paul", texte(video, R.id.nom_reel));
        Player lecteur = ((StyledPlayerView) video.findViewById(R.id.player_view)).getPlayer();
        // Each check advances the main looper clock by 50 ms. Without that the player would never
        // progress under Robolectric, and isPlaying would stay false.
        attendre(() -> { // le lecteur avance avec l'horloge
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return lecteur.isPlaying();
        });

        // A tap on the player view toggles playWhenReady: the first tap pauses and the second
        // resumes. The mute button then drives the volume to exactly 0.
        video.findViewById(R.id.player_view).performClick();
        assertFalse(lecteur.getPlayWhenReady());
        video.findViewById(R.id.player_view).performClick();
        assertTrue(lecteur.getPlayWhenReady());
        video.findViewById(R.id.btn_mute).performClick();
        assertEquals(0f, lecteur.getVolume(), 0f);
    }

    @Test
    public void publierUnReelTexte() {
        // An empty server is expected, so the list must settle at zero rows before the share sheet
        // is opened.
        ouvrirReels(0);
        Partage partage = ouvrirPartage();
        ((TextView) partage.requireView().findViewById(R.id.texte_partage)).setText("Bonjour à tous");
        partage.requireView().findViewById(R.id.publier_partage).performClick();

        // The toast text is the only signal that the post round trip finished, so the server's
        // reel list is read only after it appears.
        attendre(() -> ShadowToast.showedToast("success"));
        assertEquals(1, serveur.reels.size());
        assertEquals(moi, serveur.reels.get(0).owner);
        assertEquals("Bonjour à tous", serveur.reels.get(0).texte);
    }

    @Test
    public void aimerUnReel() throws IOException {
        // The liked reel is added first and therefore shows in row 1. The "Second" reel only keeps
        // the list at two rows.
        State.Reel aime = serveur.ajouterReel(autre, "", "Premier", "", "0");
        serveur.ajouterReel(autre, "", "Second", "", "0");
        // Code 3461 records a like by the named account on the given reel, which is what the
        // starting count of 2 checked below relies on.
        poster("code", "3461", "nomPrenom", tiers.nomPrenom, "identifiant", aime.identifiant);
        // Son prénom contient le mien (Rabe) : ce n'est pas mon j'aime.
        poster("code", "3461", "nomPrenom", compte("Rabenja Luc").nomPrenom, "identifiant", aime.identifiant);

        // At this point both likes belong to other accounts, so the like button must still be
        // clickable before the tap.
        View rangee = rangee(ouvrirReels(2), 1);
        assertEquals("2", texte(rangee, R.id.count_likes));
        rangee.findViewById(R.id.btn_like).performClick();

        // The count and the disabled button update on the tap itself, before any reply. The server
        // side is checked separately below, where the new like is appended third.
        assertEquals("3", texte(rangee, R.id.count_likes));
        assertFalse(rangee.findViewById(R.id.btn_like).isClickable());
        attendre(() -> aime.likes.size() == 3);
        assertEquals(moi, aime.likes.get(2).qui);
    }

    @Test
    public void commenterUnReelEtLireSesCommentaires() throws IOException {
        // The reel has two comments, com1 "Joli" and com2 "Superbe", so the comment counter on the
        // row shows 2.
        State.Reel reel = reelCommente();
        View rangee = rangee(ouvrirReels(1), 0);
        assertEquals("2", texte(rangee, R.id.count_coms));
        rangee.findViewById(R.id.btn_com).performClick();
        // The comment button only fires an intent. suivante picks it up and lancer starts the
        // comments activity from it.
        MainActivity15 commentaires = lancer(MainActivity15.class, suivante(accueil, MainActivity15.class));
        RecyclerView liste = commentaires.findViewById(R.id.publication);
        attendre(() -> liste.getAdapter().getItemCount() == 3); // l'en-tête et deux commentaires
        // Row 0 is a header, so com2 from tiers sits at row 2.
        assertEquals("Superbe", texte(rangee(liste, 2), R.id.textView23));

        // Sending a comment appends it on the server at index 2 and adds a fourth row to the list.
        saisir(commentaires, R.id.ed1, "Très beau");
        cliquer(commentaires, R.id.textView28);

        attendre(() -> liste.getAdapter().getItemCount() == 4);
        assertEquals(moi, reel.comments.get(2).auteur);
        assertEquals("Très beau", reel.comments.get(2).commentaire);
    }

    @Test
    public void repondreAUnCommentaireEtLireLesReponses() throws IOException {
        State.Reel reel = reelCommente();
        // Code 1010 adds a reply. Here "identifiant" carries the comment id com1, not a reel id.
        poster("code", "1010", "nomPrenom", tiers.nomPrenom, "identifiant", "com1", "commentaire", "Merci");
        poster("code", "1010", "nomPrenom", autre.nomPrenom, "identifiant", "com1", "commentaire", "De rien");
        MainActivity12 reponses = ouvrirReponses(3); // le commentaire et deux réponses
        RecyclerView liste = reponses.findViewById(R.id.publication);
        // The send button stays hidden while the input is empty and appears once text is typed.
        assertEquals(View.GONE, reponses.findViewById(R.id.btn1).getVisibility());
        saisir(reponses, R.id.ed1, "Bravo");
        assertEquals(View.VISIBLE, reponses.findViewById(R.id.btn1).getVisibility());
        cliquer(reponses, R.id.btn1);

        attendre(() -> liste.getAdapter().getItemCount() == 4);
        assertTrue(ShadowToast.showedToast("reponse envoyé"));
        // The reply is appended after the two seeded replies, so it is the third entry of com1's
        // replies.
        State.Comment reponse = reel.comments.get(0).reponses.get(2);
        assertEquals(moi, reponse.auteur);
        assertEquals("Bravo", reponse.commentaire);
    }

    @Test
    public void supprimerMonCommentaire() throws IOException {
        State.Reel reel = reelCommente();
        // Code 130 with identifiantc adds a comment under a chosen id. com3 by moi becomes the
        // third comment, which is row 3 once the header row is counted.
        poster("code", "130", "nomPrenom", moi.nomPrenom, "identifiant", reel.identifiant, "commentaire", "À moi", "identifiantc", "com3");
        MainActivity15 commentaires = ouvrirCommentaires();
        // A long press opens the action sheet, and textView36 is the delete action within it.
        feuille(rangee(commentaires.findViewById(R.id.publication), 3)).findViewById(R.id.textView36).performClick();

        attendre(() -> ShadowToast.showedToast("Commentaire Bien Supprimé."));
        // Only my comment is gone; the two seeded comments by autre and tiers remain.
        assertEquals(2, reel.comments.size());
        assertTrue(reel.comments.stream().noneMatch(c -> c.auteur == moi));
    }

    @Test
    public void supprimerMonReel() {
        // My reel is added first and lands in row 1, while autre's reel sits at row 0. The delete
        // button is visible only on the reel owned by the logged-in user.
        serveur.ajouterReel(moi, "", "Le mien", "", "0");
        State.Reel sien = serveur.ajouterReel(autre, "", "Le sien", "", "0");
        RecyclerView liste = ouvrirReels(2);
        assertEquals(View.GONE, rangee(liste, 0).findViewById(R.id.btn_effacer).getVisibility());
        View mien = rangee(liste, 1).findViewById(R.id.btn_effacer);
        assertEquals(View.VISIBLE, mien.getVisibility());
        mien.performClick();

        attendre(() -> ShadowToast.showedToast("Publication supprimée."));
        assertEquals(1, serveur.reels.size());
        assertEquals(sien, serveur.reels.get(0));
    }

    @Test
    public void ecrireALAuteurDUnReelEtVoirSonProfil() {
        // autre's reel is added last, so row 0 belongs to autre. The bio is set on the account
        // object afterwards and is only read when the profile is shown.
        serveur.ajouterReel(tiers, "", "Autre réel", "", "0");
        serveur.ajouterReel(autre, "", "Mon réel", "", "0");
        autre.bio = "J'aime la mer";
        View rangee = rangee(ouvrirReels(2), 0);
        // The profile tap opens a message dialog. Sending with an empty field must keep the dialog
        // open and send nothing.
        rangee.findViewById(R.id.profil_reel).performClick();
        Dialog dialogue = ShadowDialog.getLatestDialog();
        dialogue.findViewById(R.id.sug).performClick(); // vide : rien ne part
        assertTrue(dialogue.isShowing());
        ((TextView) dialogue.findViewById(R.id.editTextText)).setText("Salut Paul");
        dialogue.findViewById(R.id.sug).performClick();

        attendre(() -> ShadowToast.showedToast("Message envoyé."));
        assertEquals("Salut Paul", serveur.conv(moi, autre, false).msgs.get(0).messages);

        // The name tap opens a second dialog. Its textView40 action shows the author's profile as
        // a child fragment of the reels fragment, under the tag FullScreenDialog.
        rangee.findViewById(R.id.nom_reel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView40).performClick();
        Fragment reels = accueil.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        attendre(() -> reels.getChildFragmentManager().findFragmentByTag("FullScreenDialog") != null);
        View bio = reels.getChildFragmentManager().findFragmentByTag("FullScreenDialog").requireView();
        assertEquals("Rakoto Paul", texte(bio, R.id.tvUserName));
        assertEquals("J'aime la mer", texte(bio, R.id.tvBio));
    }

    // ---- les règles et les erreurs ----

    @Test
    public void sansReseauLesReelsEnCacheRestentEtLeMessageLeDit() {
        serveur.ajouterReel(autre, "", "Un", "", "0");
        serveur.ajouterReel(autre, "", "Deux", "", "0");
        // The first visit fills the list while the server is still up, so there is something to
        // keep when the connection is lost.
        ouvrirReels(2);
        BottomNavigationView onglets = accueil.findViewById(R.id.bottomnavigation);
        onglets.setSelectedItemId(R.id.home);
        // The switch to the home tab must settle before the server stops, so that returning to
        // reels triggers a fresh load that fails.
        shadowOf(getMainLooper()).idle();
        serveur.stop();
        onglets.setSelectedItemId(R.id.partage);

        attendre(() -> ShadowToast.showedToast("Vérifier votre connexion"));
        RecyclerView liste = accueil.findViewById(R.id.recycle_reels);
        // The failed reload leaves the two earlier reels in place, still with the newest first.
        assertEquals(2, liste.getAdapter().getItemCount());
        assertEquals("Deux", texte(rangee(liste, 0), R.id.texte_reel));
    }

    @Test
    public void unTexteTropCourtEstRefuseEtUneVideoPartVersLeStockage() throws IOException {
        ouvrirReels(0);
        Partage partage = ouvrirPartage();
        View publier = partage.requireView().findViewById(R.id.publier_partage);
        ((TextView) partage.requireView().findViewById(R.id.texte_partage)).setText("ok");
        publier.performClick();
        assertEquals("Texte inssuffisant..", ShadowToast.getTextOfLatestToast());

        // A three-byte file in the cache directory stands in for the picked clip; only its bytes
        // and its .mp4 name are checked later.
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        partage.requireView().findViewById(R.id.choisir_media).performClick();
        ShadowActivity.IntentForResult choix = shadowOf(accueil).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, choix.intent.getAction());
        // The picker's result is fed back to the activity with the file's URI, just as a content
        // picker would return it.
        shadowOf(accueil).receiveResult(choix.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        publier.performClick();

        attendre(() -> serveur.reels.size() == 1);
        String media = serveur.reels.get(0).image1;
        // The reel's media URL must point into the storage videos path with an .mp4 ending. The
        // bytes stored under that path, the URL minus the server base, must be exactly the picked
        // file.
        assertTrue(media, media.startsWith(serveur.base() + "/firebasestorage/videos/") && media.endsWith(".mp4"));
        assertArrayEquals(new byte[]{1, 2, 3}, serveur.files.get(media.substring(serveur.base().length())));
    }

    @Test
    public void unReelDejaAimeNeSAimePlusEtSonTexteClicOuvreLesCommentaires() throws IOException {
        State.Reel reel = serveur.ajouterReel(autre, "", "Voir le clic123456", "", "0");
        serveur.ajouterReel(autre, "", "Autre", "", "0");
        // moi has already liked this reel, so its like button must be disabled as soon as the row
        // is bound.
        poster("code", "3461", "nomPrenom", moi.nomPrenom, "identifiant", reel.identifiant);
        View rangee = rangee(ouvrirReels(2), 1);
        assertFalse(rangee.findViewById(R.id.btn_like).isClickable());

        // A tap on the reel text opens the comments with the reel id and the owner's name as
        // intent extras.
        rangee.findViewById(R.id.texte_reel).performClick();
        Intent commentaires = suivante(accueil, MainActivity15.class);
        assertEquals(reel.identifiant, commentaires.getStringExtra("identifiant"));
        assertEquals("Rakoto Paul", commentaires.getStringExtra("nomPrenom1"));
    }

    @Test
    public void seulLAuteurSupprimeUnCommentaireEtLeSignalementNEnvoieRien() throws IOException {
        State.Reel reel = reelCommente();
        MainActivity15 commentaires = ouvrirCommentaires();
        // The GIF button only shows a notice that the feature is restricted.
        cliquer(commentaires, R.id.Gif);
        assertEquals("Desolé...Cette Fonctionnalité Est pour le moment Restreinte", ShadowToast.getTextOfLatestToast());
        // Row 1 is com1, written by autre. Because moi is not the author, delete is refused with a
        // toast. The report and profile actions also only show toasts.
        Dialog feuille = feuille(rangee(commentaires.findViewById(R.id.publication), 1));
        feuille.findViewById(R.id.textView36).performClick();
        assertEquals("Seul le Commentateur peut Supprimer le commentaire.", ShadowToast.getTextOfLatestToast());
        feuille.findViewById(R.id.textViewStory).performClick();
        assertEquals("Le Signalement du profil En cours d'envoie...", ShadowToast.getTextOfLatestToast());
        feuille.findViewById(R.id.deconnexion).performClick();
        assertEquals("Action Possible que dans Son Profil.", ShadowToast.getTextOfLatestToast());
        // Pending main-thread work is drained before checking that both comments are still on the
        // server.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, reel.comments.size());
    }

    @Test
    public void supprimerMaReponseDepuisLesReponses() throws IOException {
        State.Reel reel = reelCommente();
        // My reply is the only one under com1, so the replies screen holds the comment and that
        // one reply.
        poster("code", "1010", "nomPrenom", moi.nomPrenom, "identifiant", "com1", "commentaire", "Ma réponse");
        RecyclerView liste = ouvrirReponses(2).findViewById(R.id.publication);
        // On the replies screen a plain tap on Signal opens the sheet; the comments screen needs a
        // long press instead.
        rangee(liste, 1).findViewById(R.id.Signal).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView36).performClick();

        attendre(() -> ShadowToast.showedToast("Commentaire Bien Supprimé."));
        // Only the reply is removed; the reel's two comments stay.
        assertTrue(reel.comments.get(0).reponses.isEmpty());
        assertEquals(2, reel.comments.size());
    }

    @Test
    public void revenirAuxReelsPendantLeurChargementLesChargeEtNeLaissePasDeFils() {
        serveur.ajouterReel(autre, "", "Un", "", "0");
        // The activity is launched without opening the reels tab, so the thread baseline below is
        // taken before any reels load starts.
        accueil = lancer(MainActivity7.class, connecter(moi));
        BottomNavigationView onglets = accueil.findViewById(R.id.bottomnavigation);
        long avant = filsVolley().size();
        // Both tab switches happen while the lock is held. Leaving the tab therefore happens while
        // the first reels request is still pending.
        synchronized (serveur) { // le serveur ne répond pas avant qu'on quitte l'onglet
            onglets.setSelectedItemId(R.id.partage);
            shadowOf(getMainLooper()).idle();
            onglets.setSelectedItemId(R.id.home);
            shadowOf(getMainLooper()).idle();
        }
        // After the lock is released, coming back to the tab must still end with the list loaded
        // and the progress bar gone.
        RecyclerView liste = ongletReels(1); // revient aux réels
        assertEquals("Un", texte(rangee(liste, 0), R.id.texte_reel));
        assertEquals(View.GONE, accueil.findViewById(R.id.progress_reels).getVisibility());

        // Leaving the tab again must let the request threads wind down to the count seen before
        // the test started.
        onglets.setSelectedItemId(R.id.home);
        attendre(() -> filsVolley().size() <= avant);
    }

    @Test
    public void seulLeReelVisibleGardeUnLecteur() {
        // Six video reels are added, so the scroll goes through several rows that each hold a
        // player.
        for (int k = 0; k < 6; k++) serveur.ajouterReel(autre, "", "Vidéo " + k, serveur.base() + "/chatApp/v" + k + ".mp4", "0");
        RecyclerView liste = ouvrirReels(6);
        // The baseline is the number of playback threads with only the first row on screen.
        long avant = lecteurs();
        for (int k = 1; k < 6; k++) {
            // The list scrolls one row at a time, and each step idles the clock for 50 × 20 ms,
            // that is one second, so the smooth scroll can finish.
            liste.smoothScrollToPosition(k);
            for (int n = 0; n < 50; n++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Once the scrolling is over, the playback thread count must fall back to the baseline or
        // below. The last row's player must still be set to play.
        attendre(() -> lecteurs() <= avant);
        View derniere = liste.findViewHolderForAdapterPosition(5).itemView;
        assertTrue(((StyledPlayerView) derniere.findViewById(R.id.player_view)).getPlayer().getPlayWhenReady());
    }

    @Test
    public void laListeDesJaimeSurvitALaRecreationEtSonErreurApresFermeture() throws IOException {
        State.Reel reel = serveur.ajouterReel(autre, "", "Un", "", "0");
        poster("code", "3461", "nomPrenom", tiers.nomPrenom, "identifiant", reel.identifiant);
        // buildActivity keeps a controller, which is what allows the activity to be recreated
        // later in the test.
        ActivityController<MainActivity7> ecran = Robolectric.buildActivity(MainActivity7.class, connecter(moi)).setup();
        new LikePubliste(reel.identifiant).show(ecran.get().getSupportFragmentManager(), "likes");
        shadowOf(getMainLooper()).idle();
        // After recreation the fragment manager restores the dialog under the same tag, and the
        // restored dialog must load the single like by tiers again.
        ecran.recreate();
        Fragment feuille = ecran.get().getSupportFragmentManager().findFragmentByTag("likes");
        RecyclerView liste = feuille.requireView().findViewById(R.id.recyclekaled);
        attendre(() -> liste.getAdapter() != null && liste.getAdapter().getItemCount() == 1);
        assertEquals("Rasoa Marie", texte(rangee(liste, 0), R.id.textView6));

        // The server is stopped, then a second like list is shown and dismissed at once. Its
        // failed load must still end in the error toast after it has closed.
        serveur.stop();
        LikePubliste fermee = new LikePubliste(reel.identifiant);
        fermee.showNow(ecran.get().getSupportFragmentManager(), "likes2");
        fermee.dismissNow(); // avant que l'erreur n'arrive
        attendre(() -> ShadowToast.showedToast("erreur serveur"));
    }

    // ---- aides ----

    private static long lecteurs() {
        // ExoPlayer names its playback thread "ExoPlayer:Playback", so this count tracks how many
        // players hold a live playback thread.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    /** Connecte moi, ouvre l'onglet des réels comme l'utilisateur et attend sa liste. */
    private RecyclerView ouvrirReels(int nombre) {
        accueil = lancer(MainActivity7.class, connecter(moi));
        return ongletReels(nombre);
    }

    /**
     * Selects the reels tab and waits until the list exists, has an adapter, and holds exactly
     * nombre rows. The one-element array carries the found view out of the lambda, because a
     * lambda can only capture effectively final locals.
     */
    private RecyclerView ongletReels(int nombre) {
        ((BottomNavigationView) accueil.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.partage);
        RecyclerView[] liste = new RecyclerView[1];
        attendre(() -> (liste[0] = accueil.findViewById(R.id.recycle_reels)) != null
                && liste[0].getAdapter() != null && liste[0].getAdapter().getItemCount() == nombre);
        return liste[0];
    }

    private Partage ouvrirPartage() {
        // The publish button opens the share sheet under the tag "kaled". Idling commits that
        // fragment transaction before the lookup.
        cliquer(accueil, R.id.bouton_publier);
        shadowOf(getMainLooper()).idle();
        Partage partage = (Partage) accueil.getSupportFragmentManager().findFragmentByTag("kaled");
        assertNotNull(partage);
        return partage;
    }

    /** Un réel d'autre avec deux commentaires : com1 d'autre (« Joli ») et com2 de tiers. */
    private State.Reel reelCommente() throws IOException {
        State.Reel reel = serveur.ajouterReel(autre, "", "Coucher de soleil", "", "0");
        poster("code", "130", "nomPrenom", autre.nomPrenom, "identifiant", reel.identifiant, "commentaire", "Joli", "identifiantc", "com1");
        poster("code", "130", "nomPrenom", tiers.nomPrenom, "identifiant", reel.identifiant, "commentaire", "Superbe", "identifiantc", "com2");
        return reel;
    }

    /** Ouvre les commentaires du seul réel par son bouton de commentaire. */
    private MainActivity15 ouvrirCommentaires() {
        // The expected row count is one header plus the comments. This helper assumes the server
        // holds exactly one reel, matching ouvrirReels(1).
        int n = serveur.reels.get(0).comments.size() + 1;
        rangee(ouvrirReels(1), 0).findViewById(R.id.btn_com).performClick();
        MainActivity15 commentaires = lancer(MainActivity15.class, suivante(accueil, MainActivity15.class));
        RecyclerView liste = commentaires.findViewById(R.id.publication);
        attendre(() -> liste.getAdapter().getItemCount() == n);
        return commentaires;
    }

    /** Ouvre les réponses de com1 depuis sa rangée dans les commentaires, comme l'utilisateur. */
    private MainActivity12 ouvrirReponses(int nombre) {
        MainActivity15 commentaires = ouvrirCommentaires();
        // Row 0 is the header, so row 1 is com1, the first comment posted by reelCommente. Its
        // counter shows the number of replies, which is nombre minus the comment's own row.
        View commentaire = rangee(commentaires.findViewById(R.id.publication), 1);
        assertEquals((nombre - 1) + " Reponses", texte(commentaire, R.id.repondre3));
        commentaire.findViewById(R.id.repondre).performClick();
        MainActivity12 reponses = lancer(MainActivity12.class, suivante(commentaires, MainActivity12.class));
        RecyclerView liste = reponses.findViewById(R.id.publication);
        attendre(() -> liste.getAdapter().getItemCount() == nombre);
        return reponses;
    }

    /** La feuille qu'ouvre un appui long sur une rangée de commentaire. */
    private static Dialog feuille(View commentaire) {
        // Uses a long click, not a tap, which is the gesture the comment rows respond to on the
        // comments screen.
        commentaire.findViewById(R.id.Signal).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Dispose la liste et rend la rangée à cette position. */
    private static View rangee(RecyclerView liste, int position) {
        // Idling first applies adapter updates posted to the main thread. The fixed 720x1280
        // measure and layout then bind the row. Without them findViewHolderForAdapterPosition
        // returns null and the call below throws.
        shadowOf(getMainLooper()).idle();
        liste.scrollToPosition(position);
        liste.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        liste.layout(0, 0, 720, 1280);
        return liste.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texte(View parent, int id) {
        // The view found under id must be a TextView, otherwise the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Remplit le serveur par son propre kaled.php, comme l'application d'un autre membre. */
    private void poster(String... clesValeurs) throws IOException {
        // Arguments come as key, value pairs, each URL-encoded in UTF-8 and joined with "&". An
        // odd-length array throws at i + 1.
        StringJoiner corps = new StringJoiner("&");
        for (int i = 0; i < clesValeurs.length; i += 2)
            corps.add(URLEncoder.encode(clesValeurs[i], UTF_8) + "=" + URLEncoder.encode(clesValeurs[i + 1], UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(serveur.base() + "/chatApp/kaled.php").openConnection();
        // Enabling output makes HttpURLConnection send the form as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(corps.toString().getBytes(UTF_8));
        // The reply must be exactly "success", so a seeding step that fails stops the test right
        // here instead of leaving it to fail later.
        assertEquals("success", new String(c.getInputStream().readAllBytes(), UTF_8));
    }
}

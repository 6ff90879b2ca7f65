/*
 * Robolectric tests of the stories features, run against the harness's local test server
 * `serveur`. Each test logs in as `moi` and drives real activities through clicks and picker
 * results. It then checks toasts, the server's story, view, file and request lists, and rows in
 * the local database. The helpers run in a set order: `bandeau`/`bandeauDe` show the stories tab
 * and lay out its strip, `ouvrirFeuille`/`depuisLaFeuille` open the publishing sheet from tile 0,
 * `ouvrirTuile` opens the viewer from another tile, and `pages`/`page` lay out the viewer's pager
 * before a page is read. `principal` keeps the last login intent so that `accorderBadge` and later
 * relaunches can reuse it.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Set;

import backend.Account;
import backend.State;

/** Les stories : le bandeau de FragmentA, la publication et la visionneuse MainActivity8. */
public class StoriesTest extends AppHarness {
    /**
     * The logged-in account, recreated before each test; `visionneuse`, `maLigne`, `ami` and
     * `ouvrirTuile` all read it.
     */
    private Account moi;
    /**
     * Login intent from the latest `connecter` call made here or through `bandeau`.
     * `accorderBadge` relaunches the main screen with it, so a test must set it before calling
     * that helper.
     */
    private Intent principal;

    /**
     * Runs before each test, so each one starts with a fresh "Rabe Jean" account.
     */
    @Before
    public void monCompte() {
        moi = compte("Rabe Jean");
    }

    /**
     * A padded two-letter text is refused with a toast and stores nothing. A real text is
     * published after one press of R.id.changecolorFond. The asserts then expect the typed words
     * in the story's `image` field and "kaled1" in its `texte` field.
     */
    @Test
    public void j19_publierUneStoryTexte() {
        MainActivity19 ecran = lancer(MainActivity19.class, depuisLaFeuille(bandeau(1), R.id.texteS, MainActivity19.class));
        saisir(ecran, R.id.editTextTextPersonName5, " ab ");
        cliquer(ecran, R.id.button15);
        assertEquals("Texte inssuffisant..", ShadowToast.getTextOfLatestToast());
        assertTrue(serveur.stories.isEmpty());

        saisir(ecran, R.id.editTextTextPersonName5, "Bonjour à tous");
        cliquer(ecran, R.id.changecolorFond);
        cliquer(ecran, R.id.button15);
        attendre(ecran::isFinishing);
        assertEquals("Story publiée avec succès.", ShadowToast.getTextOfLatestToast());
        State.Story s = serveur.stories.get(0);
        assertEquals(moi, s.owner);
        assertEquals("Bonjour à tous", s.image);
        assertEquals("kaled1", s.texte);
    }

    /**
     * The picked image, a caption typed into the text dialog and the sticker chosen from the
     * sticker dialog are sent together. The upload is looked up in the server's files by the story
     * URL with the server base cut off.
     */
    @Test
    public void j20_publierUneStoryImageAvecTexteEtSticker() {
        MainActivity23 ecran = lancer(MainActivity23.class, depuisLaFeuille(bandeau(1), R.id.imageS, MainActivity23.class));
        choisirImage(ecran);
        cliquer(ecran, R.id.textesurimage);
        Dialog texte = ShadowDialog.getLatestDialog();
        ((TextView) texte.findViewById(R.id.editTextTextPersonName4)).setText("Au bord de la mer");
        texte.findViewById(R.id.button7).performClick();
        cliquer(ecran, R.id.sticker);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView54).performClick();
        // The sticker dialog's R.id.textView54 puts a heart into the screen's R.id.textView45.
        assertEquals("❤", ((TextView) ecran.findViewById(R.id.textView45)).getText().toString());

        cliquer(ecran, R.id.button25);
        attendre(ecran::isFinishing);
        assertEquals("Image Bien partagé", ShadowToast.getTextOfLatestToast());
        State.Story s = serveur.stories.get(0);
        assertEquals("Au bord de la mer", s.texte);
        assertTrue(s.image.startsWith(serveur.base() + "/firebasestorage/image/"));
        assertNotNull(serveur.files.get(s.image.substring(serveur.base().length())));
    }

    /**
     * Without the "or" badge, the video choice shows a dialog whose refusal leads to
     * MainActivity10. After `accorderBadge`, the same choice opens the video screen, which refuses
     * to send until a video is picked.
     */
    @Test
    public void j21_laStoryVideoDemandeLeBadgeOrPuisSePublie() {
        MainActivity7 accueil = lancer(MainActivity7.class, principal = connecter(moi));
        RecyclerView strip = bandeauDe(accueil, 1);
        ouvrirFeuille(strip).findViewById(R.id.videoS).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        assertNotNull(suivante(accueil, MainActivity10.class));

        MainActivity16 ecran = lancer(MainActivity16.class, depuisLaFeuille(bandeauDe(accorderBadge("or"), 1), R.id.videoS, MainActivity16.class));
        cliquer(ecran, R.id.button25);
        assertEquals("Veuillez sélectionner une vidéo d'abord", ShadowToast.getTextOfLatestToast());
        choisirVideo(ecran);
        saisir(ecran, R.id.editTextTextPersonName5, "Ma vidéo");
        cliquer(ecran, R.id.button25);
        assertEquals("Votre Vidéo est en Cours de Traitement...", ShadowToast.getTextOfLatestToast());
        // The screen closes as soon as the send starts, so the story is awaited afterwards rather
        // than asserted at once.
        assertTrue(ecran.isFinishing());
        attendre(() -> !serveur.stories.isEmpty());
        State.Story s = serveur.stories.get(0);
        assertEquals("Ma vidéo", s.texte);
        // The stored file must have the 3 bytes supplied by `choisirVideo`.
        assertEquals(3, serveur.files.get(s.image.substring(serveur.base().length())).length);
    }

    /**
     * Paul's three stories (text, image, video) and Marie's text story give a strip of 3 tiles:
     * tile 0 for the own slot, Marie at 1 and Paul at 2, even though Marie's story was added last.
     * Opening Paul's tile shows 3 pages, one per story, and the video page holds a player.
     */
    @Test
    public void j22_voirLesStoriesTexteImageEtVideo() {
        Account paul = ami("Rakoto Paul");
        serveur.ajouterStory(paul, "", "Salut", "kaled3", heure());
        serveur.ajouterStory(paul, "", serveur.base() + "/chatApp/images/a.png", "Plage", heure());
        serveur.ajouterStory(paul, "", serveur.base() + "/chatApp/videos/b.mp4", "Match", heure());
        serveur.ajouterStory(ami("Rasoa Marie"), "", "Coucou", "black", heure());

        RecyclerView strip = bandeau(3);
        assertEquals("Rasoa Marie", texte(strip.findViewHolderForAdapterPosition(1).itemView, R.id.textView26));
        assertEquals("Coucou", texte(strip.findViewHolderForAdapterPosition(1).itemView, R.id.textView27));
        assertEquals("Rakoto Paul", texte(strip.findViewHolderForAdapterPosition(2).itemView, R.id.textView26));
        MainActivity8 visionneuse = ouvrirTuile(strip, 2, R.id.imageView12);
        pages(visionneuse, 3);
        assertEquals("Salut", texte(page(visionneuse, 0), R.id.textView5));
        assertEquals("Plage", texte(page(visionneuse, 1), R.id.ed1));
        assertEquals("Match", texte(page(visionneuse, 2), R.id.ed1));
        assertNotNull(((StyledPlayerView) page(visionneuse, 2).findViewById(R.id.player)).getPlayer());
        // The test waits for one view on the third story and for Paul in `moi.storiesVues`, then
        // checks that the first story's view was recorded for `moi`.
        attendre(() -> serveur.stories.get(2).vues.size() == 1 && moi.storiesVues.containsKey(paul));
        assertEquals(moi, serveur.stories.get(0).vues.get(0).qui);
    }

    /**
     * The heart on page 1 opens a reactions dialog. Its R.id.imageView2 shows the "heureux" toast
     * and stores the reaction "joie" on the second story's first view.
     */
    @Test
    public void j23_reagirALaStoryDUnAmi() {
        Account paul = ami("Rakoto Paul");
        serveur.ajouterStory(paul, "", "Salut", "kaled", heure());
        serveur.ajouterStory(paul, "", "Re", "kaled", heure());
        MainActivity8 visionneuse = ouvrirTuile(bandeau(2), 1, R.id.constraint);
        pages(visionneuse, 2);
        page(visionneuse, 1).findViewById(R.id.coeur).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView2).performClick();
        assertEquals("es-tu heureux(se)", ShadowToast.getTextOfLatestToast());
        attendre(() -> !serveur.stories.get(1).vues.isEmpty() && serveur.stories.get(1).vues.get(0).coeur.equals("joie"));
    }

    /**
     * Replying is gated on the "or" badge, as the video story is. Once the badge is granted, the
     * reply dialog's text arrives in the conversation with Paul as "Story:" followed by the text.
     */
    @Test
    public void j24_repondreALaStoryDemandeLeBadgeOr() {
        Account paul = ami("Rakoto Paul");
        serveur.ajouterStory(paul, "", "Salut", "kaled", heure());
        MainActivity8 visionneuse = ouvrirTuile(bandeau(2), 1, R.id.constraint);
        pages(visionneuse, 1);
        page(visionneuse, 0).findViewById(R.id.repondre).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        assertNotNull(suivante(visionneuse, MainActivity10.class));

        // The viewer stays open while `accorderBadge` relaunches the main screen. After that, the
        // same reply button opens the reply dialog instead of the refusal dialog.
        accorderBadge("or");
        page(visionneuse, 0).findViewById(R.id.repondre).performClick();
        Dialog reponse = ShadowDialog.getLatestDialog();
        ((TextView) reponse.findViewById(R.id.editTextText2)).setText("Trop bien");
        reponse.findViewById(R.id.refuse).performClick();
        attendre(() -> "Envoyé".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Story:Trop bien", serveur.conv(moi, paul, false).msgs.get(0).messages);
    }

    /**
     * Two friends react to `moi`'s own story through direct posts to kaled.php. On one's own
     * story, the heart opens a sheet listing viewers, which must hold 2 rows. The dialog may not
     * exist yet while the list loads, hence the null checks inside the wait.
     */
    @Test
    public void j25_voirQuiAVuOuReagiAMaStory() throws Exception {
        State.Story s = serveur.ajouterStory(moi, "", "Ma story", "kaled", heure());
        poster("code", "1006", "nomPrenom", ami("Rakoto Paul").nomPrenom, "identifiant", s.identifiant, "coeur", "kaled");
        poster("code", "1006", "nomPrenom", ami("Rasoa Marie").nomPrenom, "identifiant", s.identifiant, "coeur", "coeur");
        MainActivity8 visionneuse = ouvrirTuile(bandeau(2), 1, R.id.constraint);
        pages(visionneuse, 1);
        page(visionneuse, 0).findViewById(R.id.coeur).performClick();
        attendre(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ListView vues = d == null ? null : d.findViewById(R.id.liste_vues);
            return vues != null && vues.getAdapter() != null && vues.getAdapter().getCount() == 2;
        });
    }

    /**
     * Of two own stories, the second is shown on page 1. R.id.textView14 opens a dialog whose
     * delete entry removes only that story, and the viewer then closes with a "success" toast.
     */
    @Test
    public void j26_supprimerMaStory() {
        serveur.ajouterStory(moi, "", "Première", "kaled", heure());
        State.Story s = serveur.ajouterStory(moi, "", "Seconde", "kaled", heure());
        MainActivity8 visionneuse = ouvrirTuile(bandeau(2), 1, R.id.constraint);
        pages(visionneuse, 2);
        page(visionneuse, 1).findViewById(R.id.textView14).performClick();
        // Runs pending main-thread work so the options dialog exists before its delete entry is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.supprimer_story).performClick();
        attendre(visionneuse::isFinishing);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serveur.stories.size());
        assertTrue(!serveur.stories.contains(s));
    }

    /**
     * In the message tab, the contact list holds the one friend. Tapping their photo opens the
     * viewer on their video story, where the owner's name and the reaction dialog must both work.
     */
    @Test
    public void j27_voirLaStoryDUnContactDepuisLaListeDeDiscussion() {
        Account paul = ami("Rakoto Paul");
        serveur.ajouterStory(paul, "", serveur.base() + "/chatApp/videos/b.mp4", "Match", heure());
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(moi));
        ((BottomNavigationView) accueil.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.message);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView liste = accueil.findViewById(R.id.maliste);
        attendre(() -> liste.getAdapter() != null && liste.getAdapter().getItemCount() == 1);
        disposer(liste);
        liste.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView4).performClick();
        MainActivity8 visionneuse = lancer(MainActivity8.class, suivante(accueil, MainActivity8.class));
        pages(visionneuse, 1);
        // F3 : "size" lu comme texte ; sans lui la page vidéo restait sans nom ni réactions
        assertEquals("Rakoto Paul", texte(page(visionneuse, 0), R.id.textView91));
        page(visionneuse, 0).findViewById(R.id.coeur).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView15).performClick();
        assertEquals("es-tu stupefait !", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A story of a plain account, not a friend, does not reach the strip, which stays at 1 tile;
     * it is reached through the suggestion's profile dialog instead.
     */
    @Test
    public void j27_voirLesStoriesDepuisUnProfil() {
        serveur.ajouterStory(compte("Rakoto Paul"), "", "Salut", "kaled", heure());
        MainActivity8 visionneuse = storiesDuProfilSuggere();
        pages(visionneuse, 1);
        assertEquals("Salut", texte(page(visionneuse, 0), R.id.textView5));
    }

    /**
     * Clearing others' stories takes two presses on the profile screen. The first only warns and
     * leaves `storiesEffacees` at 0; the second clears. Relaunching with `principal` then shows 2
     * tiles instead of 3.
     */
    @Test
    public void j28_effacerLesStoriesDesAutres() {
        serveur.ajouterStory(ami("Rakoto Paul"), "", "Salut", "kaled", heure());
        serveur.ajouterStory(moi, "", "Moi", "kaled", heure());
        MainActivity7 accueil = lancer(MainActivity7.class, principal = connecter(moi));
        bandeauDe(accueil, 3);
        // R.id.imageView25 on the main screen opens MainActivity20, whose R.id.butt does the
        // clearing.
        accueil.findViewById(R.id.imageView25).performClick();
        MainActivity20 profil = lancer(MainActivity20.class, suivante(accueil, MainActivity20.class));
        cliquer(profil, R.id.butt);
        assertEquals("Appuyez encore une deuxieme fois pour Effacer story mis à part le votre", ShadowToast.getTextOfLatestToast());
        assertEquals(0, moi.storiesEffacees);
        cliquer(profil, R.id.butt);
        attendre(() -> "Stories effacées, sauf les vôtres.".equals(ShadowToast.getTextOfLatestToast()));
        bandeauDe(lancer(MainActivity7.class, principal), 2);
    }

    /**
     * With two plain accounts, the suggestion list under the strip holds 2 entries. The add button
     * of entry 1 sends a request from `moi` to Paul, which appears in the server's request list.
     */
    @Test
    public void j29_suggestionsSousLeBandeau() {
        Account paul = compte("Rakoto Paul");
        compte("Rasoa Marie");
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(moi));
        bandeauDe(accueil, 1);
        suggestions(accueil, 2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button22).performClick();
        attendre(() -> "Envoyé".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(paul, serveur.demandes.get(0).a);
        assertEquals(moi, serveur.demandes.get(0).de);
    }

    /**
     * A .jpg story must be bound as an image page, so the owner's name and the caption appear in
     * the image-page views.
     */
    @Test
    public void uneStoryJpgSAfficheCommeUneImage() {
        // F4 : le type de page dit image pour jpg, la liaison doit suivre
        serveur.ajouterStory(ami("Rakoto Paul"), "", serveur.base() + "/chatApp/images/a.jpg", "Plage", heure());
        MainActivity8 visionneuse = ouvrirTuile(bandeau(2), 1, R.id.imageView12);
        pages(visionneuse, 1);
        assertEquals("Rakoto Paul", texte(page(visionneuse, 0), R.id.textView91));
        assertEquals("Plage", texte(page(visionneuse, 0), R.id.ed1));
    }

    /**
     * Paul has no story, so the viewer opened from his profile closes by itself and still marks
     * Paul's stories as seen for `moi`.
     */
    @Test
    public void sansStoryLaVisionneuseSeFermeEtMarqueLesStoriesVues() {
        Account paul = compte("Rakoto Paul");
        MainActivity8 visionneuse = storiesDuProfilSuggere();
        attendre(visionneuse::isFinishing);
        attendre(() -> moi.storiesVues.containsKey(paul));
    }

    /**
     * Sending before picking shows a toast. After picking, the server is stopped so the send
     * fails, which must give an "Erreur : " toast and store no story.
     */
    @Test
    public void imageSansChoixOuSansReseauAfficheLErreur() {
        // F18 : sans image, un message au lieu d'un plantage ; l'échec d'envoi ne touche pas un dialogue absent
        MainActivity23 ecran = lancer(MainActivity23.class, depuisLaFeuille(bandeau(1), R.id.imageS, MainActivity23.class));
        cliquer(ecran, R.id.button25);
        assertEquals("Veuillez sélectionner une image d'abord", ShadowToast.getTextOfLatestToast());
        choisirImage(ecran);
        serveur.stop();
        cliquer(ecran, R.id.button25);
        attendre(() -> ShadowToast.getTextOfLatestToast().startsWith("Erreur : "));
        assertTrue(serveur.stories.isEmpty());
    }

    /**
     * Here the badge is set directly on the account. The failed video send's toast must contain
     * the server's port, so it names the address that failed.
     */
    @Test
    public void videoSansReseauAfficheLErreurSurLeFilPrincipal() {
        // F8 : le message d'échec venait du fil d'arrière-plan
        moi.badge = "or";
        MainActivity16 ecran = lancer(MainActivity16.class, depuisLaFeuille(bandeau(1), R.id.videoS, MainActivity16.class));
        choisirVideo(ecran);
        serveur.stop();
        cliquer(ecran, R.id.button25);
        attendre(() -> ShadowToast.getTextOfLatestToast().contains(String.valueOf(serveur.port())));
    }

    /**
     * Three viewer launches: Paul's list read from a path whose kaled.php answers "<html>", Paul's
     * list read from the local row "erreur" in table story1, and Marie's empty list. All three
     * close, but only Marie ends up in `moi.storiesVues`.
     */
    @Test
    public void uneListeIllisibleNEffacePasLaStory() {
        // réponse ou ligne locale illisible : la visionneuse se ferme sans rien effacer
        Account paul = ami("Rakoto Paul"), marie = ami("Rasoa Marie");
        serveur.ajouterStory(paul, "", "Salut", "kaled", heure());
        // Bytes stored under /panne make the viewer launched with base + "/panne" receive that
        // body as its list.
        serveur.files.put("/panne/chatApp/kaled.php", "<html>".getBytes());
        maLigne("erreur");
        MainActivity8 v = lancer(MainActivity8.class, visionneuse(paul, "profil", serveur.base() + "/panne"));
        attendre(v::isFinishing);
        MainActivity8 v2 = lancer(MainActivity8.class, visionneuse(paul, "story1", serveur.base()));
        attendre(v2::isFinishing);
        // une liste vraiment vide efface toujours
        attendre(lancer(MainActivity8.class, visionneuse(marie, "profil", serveur.base()))::isFinishing);
        attendre(() -> moi.storiesVues.containsKey(marie));
        assertFalse(moi.storiesVues.containsKey(paul));
    }

    /**
     * Page 1 is a video page, and binding page 2's video off screen must not stop page 1's player.
     * `join(500)` waits at most half a second, so the check fails if the playback thread ended
     * within that time or play-when-ready was turned off.
     */
    @Test
    public void laVideoALEcranContinueDeJouer() throws Exception {
        Account paul = ami("Rakoto Paul");
        serveur.ajouterStory(paul, "", "Salut", "kaled", heure());
        serveur.ajouterStory(paul, "", serveur.base() + "/chatApp/videos/b.mp4", "Match", heure());
        serveur.ajouterStory(paul, "", serveur.base() + "/chatApp/videos/c.mp4", "But", heure());
        MainActivity8 v = lancer(MainActivity8.class, visionneuse(paul, "profil", serveur.base()));
        RecyclerView rv = pages(v, 3);
        // la page texte quitte l'écran, puis la vidéo suivante est préparée hors écran
        ExoPlayer lecteur = (ExoPlayer) ((StyledPlayerView) page(v, 1).findViewById(R.id.player)).getPlayer();
        // Creating and binding a holder by hand mimics the pager preparing the next page without
        // making it current.
        RecyclerView.ViewHolder suivante = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(2));
        rv.getAdapter().bindViewHolder(suivante, 2);
        Thread lecture = lecteur.getPlaybackLooper().getThread();
        lecture.join(500);
        assertTrue(lecture.isAlive() && lecteur.getPlayWhenReady());
    }

    /**
     * The views sheet of `moi`'s story, opened from the heart and found by tag "kaled", must still
     * list its one view after `recreate()`, which replays a configuration change.
     */
    @Test
    public void lesVuesDeMaStorySurviventALaRotationEtALaFermeture() throws Exception {
        State.Story s = serveur.ajouterStory(moi, "", "Ma story", "kaled", heure());
        poster("code", "1006", "nomPrenom", compte("Rakoto Paul").nomPrenom, "identifiant", s.identifiant, "coeur", "joie");
        // The server's answer to this post becomes the local story1 row, so the viewer launched
        // with table "story1" reads its list from that row.
        maLigne(poster("code", "999", "nom", moi.nom));
        ActivityController<MainActivity8> c = Robolectric.buildActivity(MainActivity8.class, visionneuse(moi, "story1", serveur.base())).setup();
        pages(c.get(), 1);
        page(c.get(), 0).findViewById(R.id.coeur).performClick();
        vues(c.get());
        c.recreate();
        vues(c.get());
        // la réponse en échec arrive une fois la feuille fermée
        try (ServerSocket muet = new ServerSocket(0)) {
            MainActivity8 v = lancer(MainActivity8.class, visionneuse(moi, "story1", "http://127.0.0.1:" + muet.getLocalPort()));
            pages(v, 1);
            page(v, 0).findViewById(R.id.coeur).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((VueStoryDialogue) v.getSupportFragmentManager().findFragmentByTag("kaled")).dismissNow();
        }
        attendre(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("kaled.php" + moi.nom));
    }

    /**
     * Thread sets from `filsVolley` are compared before and after. Once each page's view is sent,
     * no thread beyond the starting set may remain. For the main screen's fragment, removal must
     * leave fewer threads than while it was present.
     */
    @Test
    public void lesFilesDuBandeauEtDeLaVisionneuseSArretent() {
        // visionneuse : une file par page vue, arrêtée après l'envoi
        Account paul = ami("Rakoto Paul");
        serveur.ajouterStory(paul, "", "Salut", "kaled", heure());
        serveur.ajouterStory(paul, "", "Re", "kaled", heure());
        Set<Thread> avant = filsVolley();
        MainActivity8 v = lancer(MainActivity8.class, visionneuse(paul, "profil", serveur.base()));
        pages(v, 2);
        page(v, 1);
        attendre(() -> serveur.stories.stream().allMatch(s -> s.vues.size() == 1) && avant.containsAll(filsVolley()));
        // FragmentA : sa vue refaite garde sa file, arrêtée avec lui
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(moi));
        bandeauDe(accueil, 2);
        FragmentManager fm = accueil.getSupportFragmentManager();
        Fragment a = fm.findFragmentById(R.id.fragment_container);
        Set<Thread> avecA = filsVolley();
        // Detach then attach rebuilds the fragment's view, and remove destroys it. Each
        // `commitNow` runs at once, so the next step sees its result.
        fm.beginTransaction().detach(a).commitNow();
        fm.beginTransaction().attach(a).commitNow();
        fm.beginTransaction().remove(a).commitNow();
        attendre(() -> avecA.containsAll(filsVolley()) && filsVolley().size() < avecA.size());
    }

    /**
     * Covers two failing publications: a VideoUploadTask built with its last two arguments empty
     * must still end in a toast. The text story screen, with the server stopped, must show
     * "Vérifier votre connexion" and stay open.
     */
    @Test
    public void publierSansReseauOuSansAdresseAfficheLErreur() throws Exception {
        // adresse vide : l'erreur s'affiche, sans requête
        AsyncTask<Void, Void, Void> envoi = new VideoUploadTask(app, "/chatApp/video.php", new File(app.getCacheDir(), "v.mp4"),
                moi.nomPrenom, moi.nom, "0", "story1", "", "").execute();
        // `get()` blocks until the task's background part returns, and the toast is then awaited
        // rather than read at once.
        envoi.get();
        attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        // story texte sans réseau : l'échec se dit, l'écran reste
        MainActivity19 ecran = lancer(MainActivity19.class, new Intent(app, MainActivity19.class)
                .putExtra("nomPrenom", moi.nomPrenom).putExtra("nomSeul", moi.nom).putExtra("URL", serveur.base()));
        serveur.stop();
        saisir(ecran, R.id.editTextTextPersonName5, "Bonjour à tous");
        cliquer(ecran, R.id.button15);
        attendre(() -> "Vérifier votre connexion".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ecran.isFinishing());
    }

    // ---- aides ----

    private Intent visionneuse(Account de, String table, String url) {
        // Builds the viewer intent for `de`'s stories as seen by `moi`. `table` is "profil" or a
        // local table such as "story1", and `url` is the server base. This lets a test point a
        // viewer at a broken path or at a socket that never answers.
        return new Intent(app, MainActivity8.class).putExtra("nomPrenom", de.nomPrenom).putExtra("MonNom", moi.nomPrenom)
                .putExtra("table", table).putExtra("URL", url).putExtra("size", "0");
    }

    /** La ligne locale de la tuile 1 (Storys4). */
    private void maLigne(String donnees) {
        // The database is named after `moi.nom`. It calls `creerTable` for story1, inserts
        // `donnees` as a row and closes the base.
        DatabaseHelper base = new DatabaseHelper(app, moi.nom);
        base.creerTable("story1");
        base.insererDonnees("story1", donnees);
        base.close();
    }

    /** Une ligne dans la liste des vues de la feuille ouverte. */
    private void vues(MainActivity8 visionneuse) {
        // The sheet is looked up by tag on every poll. After `recreate()` it belongs to the new
        // activity's fragment manager and may not have its view yet.
        attendre(() -> {
            Fragment f = visionneuse.getSupportFragmentManager().findFragmentByTag("kaled");
            ListView l = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.liste_vues);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 1;
        });
    }

    private Account ami(String nomPrenom) {
        // Besides creating the account, opens a conversation with `moi` on the server. With it,
        // the account's story shows in the strip, as in the three-tile test; without it, as in the
        // profile test, the strip stays at 1 tile.
        Account a = compte(nomPrenom);
        serveur.conv(moi, a, true);
        return a;
    }

    private static String heure() {
        // Current time as minutes since midnight, passed as the story's time. For example, 14:05
        // gives 14 * 60 + 5 = 845.
        Calendar c = Calendar.getInstance();
        return String.valueOf(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
    }

    /** Connexion, onglet des stories, bandeau de n tuiles mis en page. */
    private RecyclerView bandeau(int n) {
        // Also stores the login intent in `principal` for later relaunches.
        return bandeauDe(lancer(MainActivity7.class, principal = connecter(moi)), n);
    }

    private RecyclerView bandeauDe(MainActivity7 accueil, int n) {
        ((BottomNavigationView) accueil.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.pub);
        // Runs the pending tab switch on the main looper before the strip is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = accueil.findViewById(R.id.recyclestory);
        // Waits for exactly n items. n counts tile 0 for the own slot, so one friend with stories
        // gives 2.
        attendre(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == n);
        // Lays the strip out so its view holders exist; without layout,
        // `findViewHolderForAdapterPosition` gives null.
        disposer(strip);
        return strip;
    }

    /** La photo de la première suggestion ouvre le profil, dont la ligne « story » ouvre la visionneuse. */
    private MainActivity8 storiesDuProfilSuggere() {
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(moi));
        bandeauDe(accueil, 1);
        // The photo of suggestion 0 opens a dialog that fills in later. The wait holds until that
        // dialog has its R.id.story entry.
        suggestions(accueil, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView13).performClick();
        attendre(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.story) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.story).performClick();
        return lancer(MainActivity8.class, suivante(accueil, MainActivity8.class));
    }

    private RecyclerView suggestions(MainActivity7 accueil, int n) {
        // Waits for exactly n suggestions and lays the list out before its holders are read.
        RecyclerView sug = accueil.findViewById(R.id.recyclesuggestion);
        attendre(() -> sug.getAdapter() != null && sug.getAdapter().getItemCount() == n);
        disposer(sug);
        return sug;
    }

    private Dialog ouvrirFeuille(RecyclerView strip) {
        // Tile 0's R.id.storyMienne opens the sheet holding the text, image and video choices.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.storyMienne).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Intent depuisLaFeuille(RecyclerView strip, int choix, Class<?> ecran) {
        // The strip's context is cast to Activity, so the strip must belong to the main screen.
        // Returns the intent that screen started for the given class.
        ouvrirFeuille(strip).findViewById(choix).performClick();
        return suivante((Activity) strip.getContext(), ecran);
    }

    /** Ouvre la tuile p une fois sa table locale remplie par Storys4. */
    private MainActivity8 ouvrirTuile(RecyclerView strip, int p, int vue) {
        // The tile's table is named "story" + p, for example story2 for tile 2. It is read until
        // its last row starts with "[", and only then is the tile clicked.
        DatabaseHelper base = new DatabaseHelper(app, moi.nom);
        attendre(() -> base.recupererDerniereLigne("story" + p).startsWith("["));
        base.close();
        strip.findViewHolderForAdapterPosition(p).itemView.findViewById(vue).performClick();
        return lancer(MainActivity8.class, suivante((Activity) strip.getContext(), MainActivity8.class));
    }

    private RecyclerView pages(MainActivity8 visionneuse, int n) {
        // Waits for n pages, lays out the pager and returns its first child, the RecyclerView that
        // ViewPager2 keeps inside.
        ViewPager2 vp = visionneuse.findViewById(R.id.View_pager2);
        attendre(() -> vp.getAdapter() != null && vp.getAdapter().getItemCount() == n);
        disposer(vp);
        return (RecyclerView) vp.getChildAt(0);
    }

    private View page(MainActivity8 visionneuse, int p) {
        ViewPager2 vp = visionneuse.findViewById(R.id.View_pager2);
        // Moves to page p without animation and lays out again, so that page's holder exists
        // before its view is returned.
        vp.setCurrentItem(p, false);
        disposer(vp);
        return ((RecyclerView) vp.getChildAt(0)).findViewHolderForAdapterPosition(p).itemView;
    }

    private static String texte(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void disposer(View v) {
        // Forces a measure and layout at an exact 1080 by 1920, so that list children are created
        // and placed before tests read them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Le badge donné au compte par le test, que l'écran principal relit au serveur. */
    private MainActivity7 accorderBadge(String badge) {
        // Sets the badge on the server's account, then relaunches with `principal`, so a login
        // must have come first. It returns once the screen has stored the same badge in
        // preferences.
        moi.badge = badge;
        MainActivity7 accueil = lancer(MainActivity7.class, principal);
        attendre(() -> badge.equals(prefs().getString("badge", "")));
        return accueil;
    }

    private void choisirImage(Activity ecran) {
        // A 40 by 30 bitmap, encoded as PNG at quality 100, is the picked image's content.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        repondreAuSelecteur(ecran, png.toByteArray(), "content://media/image/7");
    }

    private void choisirVideo(Activity ecran) {
        // The picked video's content is the three bytes 1, 2, 3. The video publishing test checks
        // the uploaded file's length against them.
        repondreAuSelecteur(ecran, new byte[]{1, 2, 3}, "content://media/video/8");
    }

    private void repondreAuSelecteur(Activity ecran, byte[] contenu, String adresse) {
        Uri uri = Uri.parse(adresse);
        // Registers the content for the uri so the screen can open it through the content
        // resolver.
        ShadowContentResolver resolveur = shadowOf(app.getContentResolver());
        resolveur.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(contenu));
        // Takes the picker request the screen has already started for a result. If none was
        // started, reading `.intent` throws a NullPointerException.
        Intent demande = shadowOf(ecran).getNextStartedActivityForResult().intent;
        shadowOf(ecran).receiveResult(demande, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the result handling queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Un appel direct au serveur (kaled.php), comme le ferait l'appareil d'un autre membre. */
    private String poster(String... cv) throws Exception {
        // `cv` alternates keys and values, so its length must be even; only the values are
        // URL-encoded. For example, "code", "1006", "nomPrenom", "Rakoto Paul" gives
        // code=1006&nomPrenom=Rakoto+Paul.
        StringBuilder corps = new StringBuilder();
        for (int i = 0; i < cv.length; i += 2)
            corps.append(i == 0 ? "" : "&").append(cv[i]).append('=').append(URLEncoder.encode(cv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(serveur.base() + "/chatApp/kaled.php").openConnection();
        // With output enabled, HttpURLConnection sends the body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(corps.toString().getBytes(StandardCharsets.UTF_8));
        // Returns the whole answer read as UTF-8, which the rotation test stores as a local row.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

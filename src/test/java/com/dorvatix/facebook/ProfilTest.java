/*
 * Robolectric tests of the settings screen MainActivity20 and what it opens. They cover the
 * profile editors, photo and e-mail changes, visibility, store update, badge shop, admin panels,
 * the KeepAliveService notification service, message sounds, server notices and the badge
 * countdown. Each test reaches the settings through ouvrirParametres, just as the app does: sign
 * in, pick the pub tab, press publier. Results are checked on the server-side Account fields, the
 * preferences, toasts and started intents or services. Static state in KeepAliveService and
 * DataTransfert is reset after each test.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import backend.Account;

/** Mon profil, les paramètres (MainActivity20), les badges, l'administration et les notifications. */
public class ProfilTest extends AppHarness {

    /**
     * KeepAliveService.isRunning and the DataTransfert instance outlive a single test, so they are
     * reset here to keep them from leaking into the next one.
     */
    @After
    public void nettoyer() {
        KeepAliveService.isRunning = false;
        DataTransfert.getInstance().clearData();
    }

    // ---- J67 : voir mon profil et en modifier chaque détail ----

    @Test
    public void monProfilSAfficheEtChaqueDetailSeModifie() {
        Account moi = compte("Rabe Jean");
        moi.bio = "Bonjour à tous";
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));

        DialogFragment profil = profil(parametres);
        assertEquals("Rabe Jean", texte(profil.requireView(), R.id.tvUserName));
        assertEquals("Bonjour à tous", texte(profil.requireView(), R.id.tvBio));

        // Each modifier call takes a profile detail, its editor screen and an edit action, and
        // then checks the value saved on the account. For example, the slider set to 182 is stored
        // as "182 Cm".
        modifier(parametres, R.id.tvBio, MainActivity36.class, e -> saisir(e, R.id.editTextTextPersonName5, "Fan de musique"));
        assertEquals("Fan de musique", moi.bio);
        modifier(parametres, R.id.tvRecherche, MainActivity29.class, e -> cliquer(e, R.id.discuter));
        assertEquals("Discuter", moi.recherche);
        modifier(parametres, R.id.tvEtude, MainActivity30.class, e -> cliquer(e, R.id.universite));
        assertEquals("universite", moi.etude);
        modifier(parametres, R.id.tvFinance, MainActivity31.class, e -> cliquer(e, R.id.salaire));
        assertEquals("Salaire Moyen", moi.finance);
        modifier(parametres, R.id.tvBuver, MainActivity32.class, e -> cliquer(e, R.id.revenus));
        assertEquals("Je bois mais je ne fume pas", moi.buver);
        modifier(parametres, R.id.tvTaille, MainActivity34.class, e -> ((Slider) e.findViewById(R.id.sliderTaille)).setValue(182));
        assertEquals("182 Cm", moi.taille);
        modifier(parametres, R.id.tvEcole, MainActivity35.class, e -> saisir(e, R.id.nom, "Lycée Galliéni"));
        assertEquals("Lycée Galliéni", moi.ecole);
        modifier(parametres, R.id.tvVie, MainActivity33.class, e -> saisir(e, R.id.nom, "Informaticien"));
        assertEquals("Informaticien", moi.vie);
    }

    @Test
    public void monProfilOuvertResteApresUneRotation() {
        Account moi = compte("Rabe Jean");
        moi.bio = "Bonjour à tous";
        // buildActivity keeps the controller so the screen can be recreated with the profile
        // dialog open.
        ActivityController<MainActivity20> ecran = Robolectric.buildActivity(MainActivity20.class, ouvrirParametres(moi)).setup();
        profil(ecran.get());
        ecran.recreate();
        // After recreate, the profile is found again by its fragment tag and must show the same
        // name and bio.
        DialogFragment profil = (DialogFragment) ecran.get().getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
        assertEquals("Bonjour à tous", texte(profil.requireView(), R.id.tvBio));
        assertEquals("Rabe Jean", texte(profil.requireView(), R.id.tvUserName));
    }

    @Test
    public void unTexteTropCourtNEstPasEnvoye() {
        Account moi = compte("Rabe Jean");
        moi.bio = "Bonjour à tous";
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        texteVue(profil(parametres).requireView(), R.id.tvBio).performClick();
        MainActivity36 bio = lancer(MainActivity36.class, suivante(parametres, MainActivity36.class));
        // A one-character bio is rejected. No toast appears within a second and the account keeps
        // its old bio.
        saisir(bio, R.id.editTextTextPersonName5, "a");
        cliquer(bio, R.id.button2);
        patienter(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Bonjour à tous", moi.bio);
    }

    // ---- J68 : changer ma photo de profil (tout badge sauf « non ») ----

    @Test
    public void laPhotoDeProfilDemandeUnBadgePuisSeChange() throws Exception {
        Account moi = compte("Rabe Jean");
        Intent ecran = ouvrirParametres(moi);
        MainActivity20 parametres = lancer(MainActivity20.class, ecran);
        cliquer(parametres, R.id.imgChange);
        // With no badge, changing the photo opens a refusal dialog, and refuse leads to the badge
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        suivante(parametres, MainActivity10.class);

        // avecBadge relaunches the settings once the server reports a blue badge, after which the
        // photo change is allowed.
        parametres = avecBadge(moi, "bleu", ecran);
        cliquer(parametres, R.id.imgChange);
        MainActivity13 photo = lancer(MainActivity13.class, suivante(parametres, MainActivity13.class));
        // The photo screen asks for an image with ACTION_GET_CONTENT and waits for the result.
        ShadowActivity.IntentForResult galerie = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, galerie.intent.getAction());
        Uri choisie = Uri.parse("content://galerie/photo1.png");
        byte[] png = png();
        // Registers the content URI so that reading it returns the generated PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(choisie, () -> new ByteArrayInputStream(png));
        shadowOf(photo).receiveResult(galerie.intent, Activity.RESULT_OK, new Intent().setData(choisie));

        attendre(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image de Profil Bien Modifiée"));
        String image = prefs().getString("actuelleImage", "");
        // The new image URL is kept in the "actuelleImage" preference, is set on the account and
        // has a file on the server. That file is keyed by the URL minus the server base.
        assertTrue(image, image.startsWith(serveur.base() + "/firebasestorage/image/"));
        assertEquals(image, moi.image);
        assertNotNull(serveur.files.get(image.substring(serveur.base().length())));
        assertTrue(photo.isFinishing());
    }

    // ---- J69 : voir ma photo de profil en plein écran ----

    @Test
    public void maPhotoSOuvreEnPleinEcran() {
        Account moi = compte("Rabe Jean");
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        cliquer(parametres, R.id.imageView6);
        Intent pleinEcran = suivante(parametres, MainActivityImages.class);
        assertEquals(moi.image, pleinEcran.getStringExtra("URLimage"));
        assertNotNull(lancer(MainActivityImages.class, pleinEcran).findViewById(R.id.imageView));
    }

    // ---- J70 : changer mon e-mail ----

    @Test
    public void lEmailSeChangeSeulementEnGmail() {
        Account moi = compte("Rabe Jean");
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        cliquer(parametres, R.id.afficheEmail);
        MainActivity22 email = lancer(MainActivity22.class, suivante(parametres, MainActivity22.class));

        // An address outside Gmail is refused at once with a toast.
        saisir(email, R.id.eemail, "jean.rabe@yahoo.fr");
        cliquer(email, R.id.button2);
        assertEquals("Email Invalide.", ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are trimmed before saving, so the account stores the bare
        // address.
        saisir(email, R.id.eemail, " jean.rabe@gmail.com ");
        cliquer(email, R.id.button2);
        attendre(() -> texte(email.getWindow().getDecorView(), R.id.textView5).equals("Email Modifié avec Succes"));
        assertEquals("jean.rabe@gmail.com", moi.email);
    }

    // ---- J71 : l'interrupteur de visibilité ----

    @Test
    public void laVisibiliteSeLitPuisSeBascule() {
        Account moi = compte("Rabe Jean");
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        Switch visible = parametres.findViewById(R.id.switch1);
        // The switch's starting state is read asynchronously, so the test waits for it to become
        // checked.
        attendre(visible::isChecked);

        // Turning it off sets the account's visible field to "non", and turning it back on sets it
        // to "oui".
        visible.performClick();
        attendre(() -> "Désactivé".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("non", moi.visible);
        visible.performClick();
        attendre(() -> moi.visible.equals("oui"));
    }

    // ---- J72 : mettre à jour l'application ----

    @Test
    public void laMiseAJourOuvreLaFicheDuStore() {
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(compte("Rabe Jean")));
        cliquer(parametres, R.id.majour);
        Intent store = shadowOf(parametres).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the store page for the app's package id.
        assertEquals("market://details?id=com.dorvatix.facebook", store.getDataString());
    }

    // ---- J73 : obtenir un badge ----

    @Test
    public void unBadgeSeDemandeAuPrixDuPays() {
        Account moi = compte("Rabe Jean");
        moi.pays = "Madagascar";
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        cliquer(parametres, R.id.buttonBio);
        MainActivity10 boutique = lancer(MainActivity10.class, suivante(parametres, MainActivity10.class));

        cliquer(boutique, R.id.tabBleu);
        // Prices depend on the country. For Madagascar, blue costs "2 000 Ar" and gold "5 000 Ar".
        attendre(() -> texte(boutique.getWindow().getDecorView(), R.id.badgePrice).equals("2 000 Ar"));
        // Buying shows a toast and opens a WhatsApp link whose text, encoded with Uri.encode,
        // names the badge and its price.
        cliquer(boutique, R.id.btnAcheter);
        assertEquals("Notre assistance WhatsApp va vous guider pour le paiement et l'activation.", ShadowToast.getTextOfLatestToast());
        assertEquals("https://wa.me/10000000000?text=" + Uri.encode("Bonjour, je souhaite obtenir le Badge Bleu (2 000 Ar) !"),
                shadowOf(boutique).getNextStartedActivity().getDataString());

        cliquer(boutique, R.id.tabOr);
        assertEquals("5 000 Ar", texte(boutique.getWindow().getDecorView(), R.id.badgePrice));
        cliquer(boutique, R.id.btnAcheter);
        assertEquals("https://wa.me/10000000000?text=" + Uri.encode("Bonjour, je souhaite obtenir le Badge Or (5 000 Ar) !"),
                shadowOf(boutique).getNextStartedActivity().getDataString());
    }

    @Test
    public void lesPrixSuiventLePaysEtLeGratuitNeSAchetePas() {
        Account moi = compte("Rabe Jean");
        moi.pays = "France";
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        cliquer(parametres, R.id.buttonBio);
        Intent ouvrir = suivante(parametres, MainActivity10.class);
        MainActivity10 boutique = lancer(MainActivity10.class, ouvrir);
        // Before any tab is picked, the buy button is disabled.
        assertFalse(boutique.findViewById(R.id.btnAcheter).isEnabled());
        cliquer(boutique, R.id.tabOr);
        attendre(() -> texte(boutique.getWindow().getDecorView(), R.id.badgePrice).equals("5 Euro"));

        moi.pays = "Comores";
        // The country is changed on the server and the same intent is relaunched. For Comores the
        // blue badge is then priced "500 Fc".
        MainActivity10 comores = lancer(MainActivity10.class, ouvrir);
        cliquer(comores, R.id.tabBleu);
        // Nothing visible marks when the price is loaded, so the test waits a fixed second before
        // reading it.
        patienter(1000);
        assertEquals("500 Fc", texte(comores.getWindow().getDecorView(), R.id.badgePrice));
    }

    // ---- J74 : administration (nom, âge, pays) ; J75 : attribuer un badge ----

    @Test
    public void lAdminChangeSonAgeSonPaysPuisSonNom() {
        Account moi = compte("Rabe Jean");
        Intent ecran = ouvrirParametres(moi);
        MainActivity20 parametres = lancer(MainActivity20.class, ecran);
        cliquer(parametres, R.id.admin);
        // Without a badge, the admin button refuses access, just as the photo change does.
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        suivante(parametres, MainActivity10.class);

        parametres = avecBadge(moi, "admin", ecran);
        cliquer(parametres, R.id.admin);
        MainActivity39 admin = lancer(MainActivity39.class, suivante(parametres, MainActivity39.class));
        // Each change types the new value into editTextText2 and confirms with the refuse button.
        // The dialog closes once the save succeeds.
        Dialog age = changer(admin, R.id.age, "31");
        attendre(() -> "Âge modifié avec succès.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("31", moi.age);
        assertFalse(age.isShowing());
        changer(admin, R.id.pays, "Comores");
        attendre(() -> "Pays modifié avec succès.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Comores", moi.pays);

        // The name change comes last because it marks the session "deconnecter" and sends the user
        // back to the launcher.
        changer(admin, R.id.nom, "Rakoto Jean");
        attendre(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Votre nom a bien été modifié."));
        assertEquals("Rakoto Jean", moi.nomPrenom);
        assertEquals("deconnecter", prefs().getString("statut", ""));
        suivante(admin, MainActivity.class);
    }

    @Test
    public void leBadgeOrOuvreLePanneauSansLesLignesAdmin() {
        Account moi = compte("Rabe Jean");
        moi.badge = "or";
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        cliquer(parametres, R.id.admin);
        MainActivity37 or = lancer(MainActivity37.class, suivante(parametres, MainActivity37.class));
        // The gold-badge panel hides the name, age, country and badge-assignment rows that only
        // admins use.
        for (int ligne : new int[]{R.id.nom, R.id.age, R.id.pays, R.id.button12})
            assertEquals(View.GONE, or.findViewById(ligne).getVisibility());
        cliquer(or, R.id.story);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Rajoute : @tous"));
    }

    @Test
    public void lAdminOuvreLaPageDAttributionDeBadge() {
        Account moi = compte("Rabe Jean");
        moi.badge = "admin";
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(moi));
        cliquer(parametres, R.id.admin);
        MainActivity39 admin = lancer(MainActivity39.class, suivante(parametres, MainActivity39.class));
        cliquer(admin, R.id.button12);
        Intent page = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The badge-assignment page receives the account's name as a query parameter, with the
        // space encoded as %20.
        assertEquals("https://badges.example/attribuerBadge.php?nom=Rabe%20Jean", page.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ouvrez Cette page web"));
    }

    // ---- J76 : notifications (service de maintien, son des nouveaux messages) ----

    @Test
    public void leServiceDeReceptionSActiveEtSeDesactive() {
        MainActivity20 parametres = lancer(MainActivity20.class, ouvrirParametres(compte("Rabe Jean")));
        Switch reception = parametres.findViewById(R.id.switchNotifications);
        // Turning the switch on asks a question first. Answering no leaves it unchecked and starts
        // no service.
        reception.performClick();
        repondre(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(reception.isChecked());
        assertNull(appli().getNextStartedService());

        reception.performClick();
        assertEquals("Améliorer la réception des messages", texte(ShadowDialog.getLatestDialog().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        repondre(DialogInterface.BUTTON_POSITIVE);
        Intent demarre = appli().getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), demarre.getComponent().getClassName());
        // The started intent is fed to a real service controller. The service then posts a
        // foreground notification with a "Désactiver" action.
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class, demarre).create().startCommand(0, 1);
        Notification avis = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Messages actifs", avis.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Désactiver", avis.actions[0].title);
        assertTrue(KeepAliveService.isRunning);

        // Turning the switch off stops the service without asking anything.
        reception.performClick();
        assertEquals(KeepAliveService.class.getName(), appli().getNextStoppedService().getComponent().getClassName());
        // Sending the notification action's intent to the service makes it stop itself. destroy
        // then clears isRunning.
        service.withIntent(shadowOf(avis.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(KeepAliveService.isRunning);
    }

    @Test
    public void leServiceEnMarcheNeRouvrePasLaQuestion() {
        Intent ecran = ouvrirParametres(compte("Rabe Jean"));
        // The service is running before the screen opens. ShadowDialog.reset makes sure any dialog
        // found later came from this screen.
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        ShadowDialog.reset();
        MainActivity20 parametres = lancer(MainActivity20.class, ecran);
        assertTrue(((Switch) parametres.findViewById(R.id.switchNotifications)).isChecked());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(appli().getNextStoppedService());
        service.destroy();
    }

    @Test
    public void unNouveauMessageSonneUneSeuleFois() {
        Account moi = compte("Rabe Jean"), ami = compte("Soa Marie");
        serveur.envoyer(ami, moi, "Salut Jean", ".text", "kaled", "");
        List<ShadowMediaPlayer> sons = new ArrayList<>();
        // Every media source reports a 500 ms duration so players can start. The create listener
        // counts one shadow per sound played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((lecteur, ombre) -> sons.add(ombre));
        ActivityController<MainActivity7> accueil = Robolectric.buildActivity(MainActivity7.class, connecter(moi)).setup();
        // One unread message produces one sound, and its text is kept in the "nvlmessage"
        // preference.
        attendre(() -> sons.size() == 1 && sons.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("Salut Jean", prefs().getString("nvlmessage", ""));

        // Pausing and resuming with no new message must not play the sound again. A second message
        // produces a second sound.
        accueil.pause().resume();
        patienter(1000);
        assertEquals(1, sons.size());
        serveur.envoyer(ami, moi, "Tu es là ?", ".text", "kaled", "");
        accueil.pause().resume();
        attendre(() -> sons.size() == 2);
        assertEquals("Tu es là ?", prefs().getString("nvlmessage", ""));
    }

    // ---- J77 : lire un avis du serveur, le marquer lu, ouvrir son lien ; J78 : l'écran du badge ----

    @Test
    public void unAvisSeLitOuvreSonLienEtSeMarqueLu() {
        Account moi = compte("Rabe Jean");
        // The notice text is shown without its trailing URL, and the lien button opens that URL.
        moi.notif = "Nouvelle version disponible https://exemple.test/maj";
        MainActivity21 avis = avis(moi);
        assertEquals("Nouvelle version disponible", texte(avis.getWindow().getDecorView(), R.id.textView48));
        cliquer(avis, R.id.lien);
        Intent lien = shadowOf(avis).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lien.getAction());
        assertEquals("https://exemple.test/maj", lien.getDataString());

        // The bu button clears the notice on the server and finishes the screen.
        cliquer(avis, R.id.bu);
        attendre(() -> moi.notif.isEmpty() && avis.isFinishing());
    }

    @Test
    public void unLienEnHttpSimpleSAfficheEtSOuvre() {
        Account moi = compte("Rabe Jean");
        moi.notif = "Consultez l'aide http://exemple.test/aide";
        MainActivity21 avis = avis(moi);
        assertEquals("Consultez l'aide", texte(avis.getWindow().getDecorView(), R.id.textView48));
        cliquer(avis, R.id.lien);
        assertEquals("http://exemple.test/aide", shadowOf(avis).getNextStartedActivity().getDataString());
        // The non button also marks the notice as read.
        cliquer(avis, R.id.non);
        attendre(() -> moi.notif.isEmpty());
    }

    @Test
    public void unAvisDeCinqCaracteresEstIgnore() {
        Account moi = compte("Rabe Jean");
        // A five-character notice starts no notice screen. The loop checks every intent started
        // during the 1.5 s wait.
        moi.notif = "Salut";
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(moi));
        patienter(1500);
        for (Intent i; (i = shadowOf(accueil).getNextStartedActivity()) != null; )
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity21.class.getName()));
    }

    @Test
    public void lEcranDuBadgeResteBloqueQuinzeSecondes() {
        Account moi = compte("Rabe Jean");
        // This notice text routes to BadgeNotificationActivity instead of the general notice
        // screen.
        moi.notif = "Félicitations, vous avez reçu un badge 19112001";
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(moi));
        BadgeNotificationActivity badge = lancer(BadgeNotificationActivity.class, suivante(accueil, BadgeNotificationActivity.class));
        View fermer = badge.findViewById(R.id.btnClose);
        // After one second the countdown shows "15". The close button stays disabled and Back does
        // not finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("15", texte(badge.getWindow().getDecorView(), R.id.tvCountdown));
        assertFalse(fermer.isEnabled());
        badge.onBackPressed();
        assertFalse(badge.isFinishing());

        // After 16 more seconds the countdown is hidden, and close becomes enabled and finishes
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.GONE, badge.findViewById(R.id.tvCountdown).getVisibility());
        assertTrue(fermer.isEnabled());
        fermer.performClick();
        assertTrue(badge.isFinishing());
    }

    // ---- outils ----

    /** L'écran des paramètres, ouvert comme l'app l'ouvre : connexion, onglet « pub », puis « publier ». */
    private Intent ouvrirParametres(Account compte) {
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(compte));
        ((BottomNavigationView) accueil.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.pub);
        shadowOf(Looper.getMainLooper()).idle();
        cliquer(accueil, R.id.publier);
        return suivante(accueil, MainActivity20.class);
    }

    /** Le serveur donne le badge ; les paramètres rouverts le lisent comme l'app le lit. */
    private MainActivity20 avecBadge(Account compte, String badge, Intent ecran) {
        // The badge is set on the server first. The relaunched screen counts as having read it
        // once the "badge" preference matches.
        compte.badge = badge;
        MainActivity20 parametres = lancer(MainActivity20.class, ecran);
        attendre(() -> badge.equals(prefs().getString("badge", "")));
        return parametres;
    }

    private DialogFragment profil(MainActivity20 parametres) {
        // textViewz opens the profile as a "FullScreenDialog" fragment. The test waits until that
        // fragment has a view.
        cliquer(parametres, R.id.textViewz);
        DialogFragment[] profil = new DialogFragment[1];
        attendre(() -> (profil[0] = (DialogFragment) parametres.getSupportFragmentManager().findFragmentByTag("FullScreenDialog")) != null
                && profil[0].getView() != null);
        return profil[0];
    }

    /** Touche un détail de mon profil, le change dans son écran en mode « Modifier » et attend la réponse. */
    private void modifier(MainActivity20 parametres, int detail, Class<? extends Activity> classe, Consumer<Activity> saisie) {
        texteVue(profil(parametres).requireView(), detail).performClick();
        Activity ecran = lancer(classe, suivante(parametres, classe));
        // The editors show "Modifier" on button2 when opened from the profile. Toasts are reset so
        // the wait below only matches this save.
        assertEquals("Modifier", texte(ecran.getWindow().getDecorView(), R.id.button2));
        ShadowToast.reset();
        saisie.accept(ecran);
        cliquer(ecran, R.id.button2);
        attendre(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Modifications bien apport"));
    }

    private Dialog changer(MainActivity39 admin, int ligne, String valeur) {
        cliquer(admin, ligne);
        // The change dialog is the latest one shown, and its refuse button confirms the entry.
        Dialog dialogue = ShadowDialog.getLatestDialog();
        ((TextView) dialogue.findViewById(R.id.editTextText2)).setText(valeur);
        dialogue.findViewById(R.id.refuse).performClick();
        return dialogue;
    }

    private MainActivity21 avis(Account compte) {
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(compte));
        return lancer(MainActivity21.class, suivante(accueil, MainActivity21.class));
    }

    private static ShadowApplication appli() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Touche un bouton de la dernière boîte de dialogue ; son action passe par la file principale. */
    private static void repondre(int bouton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(bouton).performClick();
        // The button's action runs through the main looper, so the looper is idled after the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView texteVue(View racine, int id) {
        return racine.findViewById(id);
    }

    private static String texte(View racine, int id) {
        return texteVue(racine, id).getText().toString();
    }

    /** Laisse passer le temps quand rien de visible ne marque la fin de l'attente. */
    private void patienter(long ms) {
        // Waits on the wall clock through attendre, so asynchronous work keeps running. In
        // contrast, a looper idleFor only advances the looper's clock.
        long fin = System.currentTimeMillis() + ms;
        attendre(() -> System.currentTimeMillis() >= fin);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        // Encodes a 40 by 30 RGB image as PNG bytes with ImageIO, to serve as the picked gallery
        // photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", octets);
        return octets.toByteArray();
    }
}

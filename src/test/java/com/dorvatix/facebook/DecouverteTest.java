/*
 * Robolectric tests of the discovery tab, driven the way a user would drive it. Each test seeds
 * accounts on the fake server with personne and signs one in. It launches MainActivity7 and waits
 * for the loading image imageView20 to turn GONE. It then drives the card pager, the dialogs and
 * the screens they start. Results are checked against the server's requests, exclusions and
 * conversations, the local DatabaseHelper tables, toasts and started intents. Several helpers poll
 * with attendre and store what they find in a one-element array, because a lambda cannot assign to
 * a local variable.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Account;
import backend.State;

/** L'onglet Découverte (FragmentC) : cartes, j'aime, match, passer, message direct, recherche, filtres, aide. */
public class DecouverteTest extends AppHarness {

    /**
     * The viewer is 25 and lives in Madagascar. Of the four other accounts, only the two
     * Madagascar profiles aged 22 and 30 become cards, and the 30-year-old comes first. The French
     * account and the 70-year-old are left out.
     */
    @Test
    public void lesCartesMontrentLesProfilsDuMemePaysEtDeLAge() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        personne("Dupont Luc", "France", "24", "Paris");
        personne("Vieux Marc", "Madagascar", "70", "Antananarivo");

        MainActivity7 accueil = accueil(moi);

        // While cards remain, the end-of-deck view R.id.plus stays GONE.
        assertEquals(List.of("Rasoa", "Rakoto"), nomsDesCartes(accueil));
        assertEquals(View.GONE, vue(accueil, R.id.plus).getVisibility());
    }

    @Test
    public void laPhotoDUneCarteOuvreSaBiographieComplete() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        Account rasoa = personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        MainActivity7 accueil = accueil(moi);

        // imageView11 is the photo on the current card, which is the 30-year-old's card since it
        // comes first.
        carte(accueil).findViewById(R.id.imageView11).performClick();
        Dialog bio = dialogue(R.id.tvUserName);
        assertEquals("Rasoa Marie", texte(bio, R.id.tvUserName));
        assertEquals("Bonjour, je suis Rasoa Marie", texte(bio, R.id.tvBio));
        assertEquals("Madagascar", texte(bio, R.id.tvUserLocation));

        bio.findViewById(R.id.ivProfileImage).performClick();
        // The full-screen photo screen receives the account's image URL through the "URLimage"
        // extra.
        assertEquals(rasoa.image, suivante(accueil, MainActivityImages.class).getStringExtra("URLimage"));
        bio.findViewById(R.id.non).performClick();
        // The dismissal goes through the main looper, so the looper is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bio.isShowing());
    }

    /** Une rotation recrée la biographie avec le même profil, et le match sans planter. */
    @Test
    public void laBiographieEtLeMatchSurviventALaRotation() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        Account rasoa = personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        // A pending request from the candidate to the viewer makes liking that candidate a mutual
        // match.
        serveur.demandes.add(new State.Demande(rasoa, moi, "rien"));
        // buildActivity keeps the controller so the test can call recreate on it later.
        ActivityController<MainActivity7> ecran = Robolectric.buildActivity(MainActivity7.class, connecter(moi)).setup();
        // Waits until the incoming request is stored in the local "invitation" table, so the like
        // below finds it.
        attendre(() -> new DatabaseHelper(app, "Rabe").recupererDerniereLigne("invitation").contains("Rasoa Marie"));
        attendre(() -> vue(ecran.get(), R.id.imageView20).getVisibility() == View.GONE);

        carte(ecran.get()).findViewById(R.id.imageView11).performClick();
        dialogue(R.id.tvUserName);
        ecran.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the dialog from the restored "FullScreenDialog" fragment, so the assertions check
        // the instance rebuilt by recreate.
        Dialog bio = ((DialogFragment) ecran.get().getSupportFragmentManager().findFragmentByTag("FullScreenDialog")).getDialog();
        assertEquals("Rasoa Marie", texte(bio, R.id.tvUserName));
        assertEquals("Madagascar", texte(bio, R.id.tvUserLocation));
        bio.findViewById(R.id.non).performClick();

        // The recreated activity reloads its cards, so the test waits for the loading image again
        // before liking.
        attendre(() -> vue(ecran.get(), R.id.imageView20).getVisibility() == View.GONE);
        vue(ecran.get(), R.id.liker).performClick();
        // The view non98 is what marks the dialog as the match dialog.
        dialogue(R.id.non98);
        // MainActivity7 remet une FragmentC neuve à chaque création : le match se recrée sans planter, puis part avec elle.
        ecran.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second recreate, the only check is that the fragment container holds a
        // fragment again.
        assertNotNull(ecran.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void aimerUnProfilLuiEnvoieUneDemandeEtPasseALaCarteSuivante() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        Account rasoa = personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        Account rakoto = personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        MainActivity7 accueil = accueil(moi);

        // Each like adds a State.Demande on the server, with a as the liked account and de as the
        // sender.
        vue(accueil, R.id.liker).performClick();
        attendre(() -> serveur.demandes.size() == 1);
        assertEquals(rasoa, serveur.demandes.get(0).a);
        assertEquals(moi, serveur.demandes.get(0).de);
        // Lets the card's exit animation finish before the next card is read.
        patienter();
        assertEquals("Rakoto", nomCarte(accueil));

        // La dernière carte aimée : l'écran de fin, la pub ne charge rien.
        oublierEcrans(accueil);
        // Liking the last card shows the end view and hides the pager. Draining the earlier
        // intents first means the null check only sees intents started by this click.
        vue(accueil, R.id.liker).performClick();
        attendre(() -> serveur.demandes.size() == 2);
        assertEquals(rakoto, serveur.demandes.get(1).a);
        assertEquals(View.VISIBLE, vue(accueil, R.id.plus).getVisibility());
        assertEquals(View.INVISIBLE, cartes(accueil).getVisibility());
        assertNull(shadowOf(accueil).getNextStartedActivity());
    }

    @Test
    public void aimerQuelquUnQuiMAimeDejaOuvreLeMatch() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        Account rasoa = personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        // The existing request from the candidate turns this like into a match.
        serveur.demandes.add(new State.Demande(rasoa, moi, "rien"));
        MainActivity7 accueil = accueil(moi);
        attendre(() -> new DatabaseHelper(app, "Rabe").recupererDerniereLigne("invitation").contains("Rasoa Marie"));

        vue(accueil, R.id.liker).performClick();
        Dialog match = dialogue(R.id.non98);
        // The match text is compared in full, including its capitals and spacing.
        assertEquals("Avec Rasoa Marie C'est Reciproque : envoyer lui un Message pour engager la Discussion.", texte(match, R.id.non98));
        assertTrue(serveur.amis(moi, rasoa));
        // The server makes the two accounts friends and removes the pending request instead of
        // adding a second one.
        assertTrue(serveur.demandes.isEmpty());
        patienter();
        assertEquals("Rakoto", nomCarte(accueil));
        match.findViewById(R.id.non).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(match.isShowing());
    }

    @Test
    public void passerUnProfilLExclutDesCartesSuivantes() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        Account rasoa = personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        Account rakoto = personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        Intent principal = connecter(moi);
        // The intent is kept so the screen can be relaunched with the same session after the cards
        // are passed.
        MainActivity7 accueil = lancer(MainActivity7.class, principal);
        attendre(() -> vue(accueil, R.id.imageView20).getVisibility() == View.GONE);

        vue(accueil, R.id.supprimer).performClick();
        // Passing a card adds its account to the viewer's exclus list on the server.
        attendre(() -> moi.exclus.contains(rasoa));
        patienter();
        assertEquals("Rakoto", nomCarte(accueil));
        oublierEcrans(accueil);
        vue(accueil, R.id.supprimer).performClick();
        attendre(() -> moi.exclus.contains(rakoto));
        assertEquals(View.VISIBLE, vue(accueil, R.id.plus).getVisibility());
        assertNull(shadowOf(accueil).getNextStartedActivity());

        // The exclusions are stored on the server, so a relaunch shows zero cards and the end
        // view.
        MainActivity7 retour = lancer(MainActivity7.class, principal);
        attendre(() -> vue(retour, R.id.imageView20).getVisibility() == View.GONE);
        assertEquals(0, cartes(retour).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, vue(retour, R.id.plus).getVisibility());
    }

    @Test
    public void leMessageDirectEstRefuseSansBadge() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        MainActivity7 accueil = accueil(moi);

        // With no badge, the direct-message button opens a refusal dialog. Its refuse button
        // starts the badge screen MainActivity10.
        vue(accueil, R.id.contacter).performClick();
        dialogue(R.id.refuse).findViewById(R.id.refuse).performClick();
        assertNotNull(suivante(accueil, MainActivity10.class));
    }

    @Test
    public void unBadgeOrEnvoieUnMessageDirectDepuisLaCarte() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        Account rasoa = personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        // A gold badge lets the viewer message the current card directly.
        moi.badge = "or";
        MainActivity7 accueil = accueil(moi);

        vue(accueil, R.id.contacter).performClick();
        Dialog message = dialogue(R.id.editTextText);
        assertEquals("Rasoa Marie", texte(message, R.id.textView63));
        // Sending an empty message only shows a toast and leaves the dialog open.
        message.findViewById(R.id.sug).performClick();
        assertEquals("Veuillez entrer un message", ShadowToast.getTextOfLatestToast());

        ((TextView) message.findViewById(R.id.editTextText)).setText("Salut Rasoa");
        message.findViewById(R.id.sug).performClick();
        // Sending is asynchronous, so the test waits for the confirmation toast. After that the
        // dialog is closed and the first message on the server holds the typed text.
        attendre(() -> "Message envoyé.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(message.isShowing());
        assertEquals("Salut Rasoa", serveur.conv(moi, rasoa, false).msgs.get(0).messages);
    }

    @Test
    public void chercherUnUtilisateurOuvreSonProfil() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        personne("Rasoa Marie", "Madagascar", "30", "Toamasina");
        personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        personne("Dupont Luc", "France", "24", "Paris");
        MainActivity7 accueil = accueil(moi);

        vue(accueil, R.id.search).performClick();
        Dialog recherche = dialogue(R.id.edtRecherche);
        ((TextView) recherche.findViewById(R.id.edtRecherche)).setText("ra");
        ListView liste = recherche.findViewById(R.id.listUser);
        attendre(() -> liste.getAdapter().getCount() == 3);
        assertEquals("Rakoto Paul", ((User) liste.getAdapter().getItem(1)).nomPrenom);

        // Clicks position 1 with id 1 and no row view, which opens that user's biography.
        liste.performItemClick(null, 1, 1);
        Dialog bio = dialogue(R.id.tvUserName);
        assertEquals("Rakoto Paul", texte(bio, R.id.tvUserName));
        // The age is shown exactly as stored, as the string "22".
        assertEquals("22", texte(bio, R.id.tvUserAge));
    }

    @Test
    public void lesFiltresChoisisGouvernentLesCartes() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        personne("Dupont Luc", "France", "24", "Paris");
        personne("Durand Eve", "France", "22", "Antananarivo");
        personne("Martin Anne", "France", "40", "Antananarivo");
        Intent principal = connecter(moi);
        MainActivity7 accueil = lancer(MainActivity7.class, principal);

        vue(accueil, R.id.param).performClick();
        // The filter screen is started from the intent that the param button emitted.
        MainActivity11 filtres = lancer(MainActivity11.class, suivante(accueil, MainActivity11.class));
        choisir(filtres.findViewById(R.id.autoCompleteTextView3), "France");
        choisir(filtres.findViewById(R.id.sexe), "18 25");
        cliquer(filtres, R.id.butto);
        // Saving with butto finishes the filter screen.
        assertTrue(filtres.isFinishing());
        // A fresh main screen with the same session reloads its cards under the saved filters.
        assertEquals(List.of("Durand", "Dupont"), nomsDesCartes(lancer(MainActivity7.class, principal)));

        // Même ville : memville ne garde que ceux de ma ville.
        MainActivity11 ville = lancer(MainActivity11.class, new Intent(app, MainActivity11.class));
        // switch1 turns on the same-city filter and confirms it with the toast below.
        cliquer(ville, R.id.switch1);
        assertEquals("Activé.Vous Verrez Maintenant près de chez vous ,dans la meme Ville.", ShadowToast.getTextOfLatestToast());
        cliquer(ville, R.id.butto);
        assertEquals(List.of("Durand"), nomsDesCartes(lancer(MainActivity7.class, principal)));
    }

    @Test
    public void lAideOuvreLaPageDuServeur() {
        MainActivity7 accueil = accueil(personne("Rabe Jean", "Madagascar", "25", "Antananarivo"));

        vue(accueil, R.id.sug).performClick();
        MainActivity18 aide = lancer(MainActivity18.class, suivante(accueil, MainActivity18.class));
        // The help screen's WebView loads the page "/aidek.html" from the server base address.
        assertEquals(serveur.base() + "/aidek.html", shadowOf((WebView) aide.findViewById(R.id.webv)).getLastLoadedUrl());
    }

    @Test
    public void sansCartesLaPubFaitPatienterSansRienOuvrir() {
        // With no other accounts there are no cards, so the end view shows at once.
        MainActivity7 accueil = accueil(personne("Rabe Jean", "Madagascar", "25", "Antananarivo"));
        assertEquals(View.VISIBLE, vue(accueil, R.id.plus).getVisibility());

        // Clears intents started earlier, such as the notification-permission screen, so the null
        // check below only sees what button3 starts.
        oublierEcrans(accueil);
        // With no cards, button3 only shows a waiting toast and starts no screen.
        vue(accueil, R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Patientez...!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(accueil).getNextStartedActivity());
    }

    @Test
    public void leFiltreSurvitAUneNouvelleConnexionEtIgnoreLeTexteTape() {
        Account moi = personne("Rabe Jean", "Madagascar", "25", "Antananarivo");
        personne("Rakoto Paul", "Madagascar", "22", "Antananarivo");
        personne("Dupont Luc", "France", "24", "Paris");
        connecter(moi);
        // Sans ligne de sélection enregistrée, le choix s'enregistre quand même.
        new DatabaseHelper(app, "Rabe").getWritableDatabase().delete("selection", null, null);
        MainActivity11 filtres = lancer(MainActivity11.class, new Intent(app, MainActivity11.class));
        choisir(filtres.findViewById(R.id.autoCompleteTextView3), "France");
        cliquer(filtres, R.id.butto);
        assertTrue(filtres.isFinishing());

        // Un pays tapé sans le choisir dans la liste ne compte pas.
        MainActivity11 tape = lancer(MainActivity11.class, new Intent(app, MainActivity11.class));
        // Reopening the filter screen shows the previously saved country.
        assertEquals("France", texte(tape, R.id.autoCompleteTextView3));
        // A country typed without choosing it from the list must not replace France.
        saisir(tape, R.id.autoCompleteTextView3, "Canada");
        cliquer(tape, R.id.butto);

        // Marks the session as signed out before connecting again. The single French card aged 24
        // shows that the saved choice outlived the new sign-in and that the typed country was
        // ignored.
        prefs().edit().putString("statut", "deconnecter").commit();
        assertEquals(List.of("Dupont"), nomsDesCartes(lancer(MainActivity7.class, connecter(moi))));
    }

    private static String texte(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String texte(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the latest dialog is showing and contains the given view id. The id tells apart
     * the bio, match, message and search dialogs.
     */
    private Dialog dialogue(int id) {
        Dialog[] d = new Dialog[1];
        attendre(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && d[0].findViewById(id) != null);
        return d[0];
    }

    /** Oublie les écrans déjà demandés (la permission des notifications de la connexion...). */
    private static void oublierEcrans(MainActivity7 accueil) {
        while (shadowOf(accueil).getNextStartedActivity() != null) ;
    }

    /** Choisit une valeur dans la liste déroulante, comme le doigt de l'utilisateur. */
    private static void choisir(AutoCompleteTextView champ, String valeur) {
        // Finds the index of the value in the adapter by linear search, so the value must be one
        // of the items.
        int i = 0;
        while (!champ.getAdapter().getItem(i).equals(valeur)) i++;
        // Shows the list and idles the looper before selecting index i. performCompletion then
        // applies the choice as a tap would.
        champ.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        champ.setListSelection(i);
        champ.performCompletion();
    }

    /** Les prénoms des cartes, dans l'ordre où elles défilent. */
    private List<String> nomsDesCartes(MainActivity7 accueil) {
        // Waits for loading to end so the adapter count is final.
        attendre(() -> vue(accueil, R.id.imageView20).getVisibility() == View.GONE);
        List<String> noms = new ArrayList<>();
        ViewPager2 pager = cartes(accueil);
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            // Jumps without smooth scrolling. nomCarte still polls until the holder for that
            // position is bound.
            pager.setCurrentItem(i, false);
            noms.add(nomCarte(accueil));
        }
        return noms;
    }

    /**
     * Builds a visible account on the fake server. Its bio is made from the name, for example
     * "Bonjour, je suis " followed by the name, which the biography test checks.
     */
    private Account personne(String nomPrenom, String pays, String age, String ville) {
        Account a = compte(nomPrenom);
        a.pays = pays;
        a.age = age;
        a.ville = ville;
        a.bio = "Bonjour, je suis " + nomPrenom;
        a.etude = "Bac";
        return a;
    }

    /** Se connecte et attend que la découverte ait reçu ses cartes. */
    private MainActivity7 accueil(Account moi) {
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(moi));
        // imageView20 turning GONE is the signal used throughout that the cards have loaded.
        attendre(() -> vue(accueil, R.id.imageView20).getVisibility() == View.GONE);
        return accueil;
    }

    private static View vue(MainActivity7 accueil, int id) {
        // Views are looked up inside the fragment shown in fragment_container. requireView throws
        // if that fragment has no view yet.
        return accueil.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(id);
    }

    private static ViewPager2 cartes(MainActivity7 accueil) {
        return (ViewPager2) vue(accueil, R.id.View_pager2);
    }

    private View carte(MainActivity7 accueil) {
        ViewPager2 pager = cartes(accueil);
        View[] carte = new View[1];
        attendre(() -> {
            // Child 0 of a ViewPager2 is its internal RecyclerView. The holder for the current
            // position is null until it is bound, so the lookup is polled.
            RecyclerView.ViewHolder h = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
            carte[0] = h == null ? null : h.itemView;
            return carte[0] != null;
        });
        return carte[0];
    }

    private String nomCarte(MainActivity7 accueil) {
        // textView63 on a card holds only the first name, which is why the expected lists contain
        // first names.
        return ((TextView) carte(accueil).findViewById(R.id.textView63)).getText().toString();
    }

    /** Laisse finir l'envol de la carte (300 ms). */
    private static void patienter() {
        // Moves the looper clock forward 500 ms, past the 300 ms flight of the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

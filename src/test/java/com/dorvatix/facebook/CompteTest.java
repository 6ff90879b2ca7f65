/*
 * Exercises the account flows end to end under Robolectric: sign-up, login with name suggestions,
 * password recovery and change, logout, leaving with the back key, and blocked or
 * server-disconnected accounts. Each test seeds accounts on the harness's `serveur`, drives
 * screens with the harness helpers, and follows the app from screen to screen through `etape`,
 * which hands the intent one screen started to `lancer`. Results are checked on the server's
 * stored `Account`, the preferences, toasts, dialogs and views. Network work runs off the main
 * thread, so checks on its outcome go through `attendre` or `echouer`, which poll until a
 * condition holds.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import backend.Account;

/** Compte : inscription, connexion, mot de passe, déconnexion, sortie, blocage. */
public class CompteTest extends AppHarness {

    /**
     * Walks the whole sign-up wizard from the launcher, twelve screens from the login screen to
     * MainActivity3, then checks both the return to login and every field the server stored.
     */
    @Test
    public void lInscriptionCreeLeCompteEtPreRemplitLaConnexion() throws IOException {
        MainActivity4 login = etape(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity4.class);
        cliquer(login, R.id.textView2);
        Activity e = etape(login, MainActivity14.class);
        saisir(e, R.id.nom, "rasoa");
        saisir(e, R.id.prenom, "lina");
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity17.class);
        saisir(e, R.id.password, "secret12");
        saisir(e, R.id.repassword, "secret12");
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity28.class);
        cliquer(e, R.id.femme);
        saisir(e, R.id.age, "24");
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity29.class);
        cliquer(e, R.id.rencontre);
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity30.class);
        cliquer(e, R.id.lycee);
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity31.class);
        cliquer(e, R.id.stable);
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity32.class);
        cliquer(e, R.id.stable);
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity33.class);
        saisir(e, R.id.nom, "Commerce");
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity34.class);
        cliquer(e, R.id.button2); // la taille proposée (170) est acceptée sans toucher au curseur (F13)
        e = etape(e, MainActivity35.class);
        saisir(e, R.id.nom, "Lycee Nord");
        cliquer(e, R.id.button2);
        e = etape(e, MainActivity36.class);
        saisir(e, R.id.editTextTextPersonName5, "Bonjour a tous");
        cliquer(e, R.id.button2);
        MainActivity3 fin = etape(e, MainActivity3.class);
        photo(fin);
        choisir(fin.findViewById(R.id.autoCompleteTextView3), "Madagascar");
        choisir(fin.findViewById(R.id.autoCompleteTextView3v), "Toamasina");
        saisir(fin, R.id.email, "lina@example.com");
        cliquer(fin, R.id.inscription);
        // Sign-up finishes asynchronously, so the test polls until the success dialog with its
        // refuse button exists, rather than taking whatever dialog is current.
        attendre(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.refuse) != null);
        Dialog succes = ShadowDialog.getLatestDialog();
        cliquer(fin, R.id.inscription); // un second appui n'envoie ni photo ni inscription
        assertEquals("Vous posseder déja un compte Crée...", ShadowToast.getTextOfLatestToast());
        // The second press raised only a toast; the latest dialog is still the first success
        // dialog, so no second round trip opened a new one.
        assertSame(succes, ShadowDialog.getLatestDialog());
        succes.findViewById(R.id.refuse).performClick();
        Intent retour = suivante(fin, MainActivity4.class);
        // The login screen gets the server base URL back through the "URL" extra, the same value
        // the test server exposes.
        assertEquals(serveur.base(), retour.getStringExtra("URL"));
        MainActivity4 connexion = lancer(MainActivity4.class, retour);
        // The lowercase entries "rasoa" and "lina" come back capitalised and joined as "Rasoa
        // Lina", which is also the key of the stored account below.
        assertEquals("Rasoa Lina", texte(connexion, R.id.nom1));
        assertEquals("secret12", texte(connexion, R.id.password));

        Account a = serveur.accounts.get("Rasoa Lina");
        assertEquals("secret12", a.password);
        assertEquals("Madagascar Toamasina lina@example.com", a.pays + " " + a.ville + " " + a.email);
        assertEquals("Femme 24 Rencontre Lycee stable", a.sexe + " " + a.age + " " + a.recherche + " " + a.etude + " " + a.finance);
        // `taille` holds "170 Cm" because MainActivity34's slider was left at its proposed value.
        assertEquals("Je ne bois pas et ne fume pas|Commerce|170 Cm|Lycee Nord|Bonjour a tous",
                String.join("|", a.buver, a.vie, a.taille, a.ecole, a.bio));
        // The image URL must sit under the server's storage path, and stripping the base gives the
        // key that `serveur.files` holds the upload under.
        assertTrue(a.image.startsWith(serveur.base() + "/firebasestorage/image/"));
        assertTrue(serveur.files.containsKey(a.image.substring(serveur.base().length())));
    }

    /**
     * Feeds each validating step bad input and checks that it shows its message and starts no next
     * screen.
     */
    @Test
    public void lesEtapesDInscriptionRefusentLesSaisiesInvalides() {
        compte("Rabe Jean");
        MainActivity14 identite = lancer(MainActivity14.class, new Intent(app, MainActivity14.class).putExtra("URL", serveur.base()));
        saisir(identite, R.id.nom, "rabe");
        cliquer(identite, R.id.button2); // prénom vide : le bouton reste inactif
        // An empty error label shows that no validation ran while the first name was missing.
        assertEquals("", texte(identite, R.id.textView60));
        saisir(identite, R.id.nom, "Rabe");
        saisir(identite, R.id.prenom, "jean");
        cliquer(identite, R.id.button2);
        // "Rabe" is refused while "rabe" is accepted below, so the name check rejects at least
        // this capital letter.
        assertEquals("Le nom Contient des caractères non autorisés.", texte(identite, R.id.textView60));
        saisir(identite, R.id.nom, "rabe");
        saisir(identite, R.id.prenom, "jé an");
        cliquer(identite, R.id.button2);
        assertEquals("Le Prenom Contient des caractères non autorisés.", texte(identite, R.id.textView0));
        saisir(identite, R.id.prenom, "paul");
        cliquer(identite, R.id.button2);
        // The duplicate check fires for "rabe" with first name "paul", even though the existing
        // account is "Rabe Jean"; only the family names match. The answer comes from the server,
        // hence the polling.
        attendre(() -> texte(identite, R.id.textView60).equals("Le nom Existe Déjà.Veuiller choisir Un autre."));
        assertNull(shadowOf(identite).getNextStartedActivity());

        MainActivity17 mdp = lancer(MainActivity17.class, new Intent(app, MainActivity17.class)
                .putExtra("nom", "rasoa").putExtra("prenom", "lina").putExtra("URL", serveur.base()));
        // Six characters ("bc1234") is too short, while the eight-character "secret12" passes the
        // length check below.
        saisir(mdp, R.id.password, "bc1234");
        saisir(mdp, R.id.repassword, "bc1234");
        cliquer(mdp, R.id.button2);
        assertEquals("*Mot de passe trop court.", texte(mdp, R.id.textView60));
        // Only the first field changes, so the confirmation still holds "bc1234" and the mismatch
        // message appears in the second label.
        saisir(mdp, R.id.password, "secret12");
        cliquer(mdp, R.id.button2);
        assertEquals("rePassword différent du password.", texte(mdp, R.id.textView0));
        assertNull(shadowOf(mdp).getNextStartedActivity());

        MainActivity34 taille = lancer(MainActivity34.class, new Intent(app, MainActivity34.class));
        ((Slider) taille.findViewById(R.id.sliderTaille)).setValue(130);
        cliquer(taille, R.id.button2);
        assertNull(shadowOf(taille).getNextStartedActivity());
    }

    @Test
    public void lInscriptionExigePhotoPaysEtVilleDuPays() throws IOException {
        // The final screen reads earlier answers from the shared `DataTransfert` singleton, so the
        // test sets them directly instead of walking the wizard.
        DataTransfert d = DataTransfert.getInstance(); // ce que les étapes précédentes ont laissé
        d.setData("modifier", "non");
        d.setData("nom", "rasoa");
        d.setData("prenom", "lina");
        d.setData("password", "secret12");
        MainActivity3 fin = lancer(MainActivity3.class, new Intent(app, MainActivity3.class));
        // The checks run in a fixed order, photo, then country, then city, so each press exposes
        // the next missing item.
        cliquer(fin, R.id.inscription);
        assertEquals("L'Ajout d' Une image est Obligatoire. ", ShadowToast.getTextOfLatestToast());
        photo(fin);
        cliquer(fin, R.id.inscription);
        assertEquals("Sélectionner un Pays est Obligatoire", ShadowToast.getTextOfLatestToast());
        choisir(fin.findViewById(R.id.autoCompleteTextView3), "France");
        cliquer(fin, R.id.inscription);
        assertEquals("Veuiller Sélectionner Une Ville Valide..", ShadowToast.getTextOfLatestToast());
        // None of the refused presses may have created the account.
        assertTrue(serveur.accounts.isEmpty());

        // un pays sans liste de villes s'inscrit sans ville
        choisir(fin.findViewById(R.id.autoCompleteTextView3), "Canada");
        cliquer(fin, R.id.inscription);
        attendre(() -> serveur.accounts.containsKey("Rasoa Lina"));
        // A country without a city list is stored with the literal city "nul".
        assertEquals("Canada nul", serveur.accounts.get("Rasoa Lina").pays + " " + serveur.accounts.get("Rasoa Lina").ville);
    }

    @Test
    public void laPolitiqueDeConfidentialiteSOuvreDansLeNavigateur() {
        MainActivity3 fin = lancer(MainActivity3.class, new Intent(app, MainActivity3.class));
        cliquer(fin, R.id.textViewZ);
        assertEquals("https://chatapp-host.example/politique.html", navigateur(fin).getDataString());
    }

    @Test
    public void laConnexionSuggereLesNomsEtOuvreLAccueilAvecLeBadge() {
        compte("Rabe Jean").badge = "or"; // badge donné par le test
        compte("Rabeson Marie");
        compte("Koto Be");
        MainActivity4 login = etape(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity4.class);
        // Records how many Volley threads exist before typing, so later checks can require that
        // the search leaves none extra behind.
        long fils = filsVolley().size();
        AutoCompleteTextView nom = login.findViewById(R.id.nom1);
        nom.setText("rabe");
        // Advancing the main looper clock by 300 ms lets any lookup the field posted with a delay
        // up to that long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // "rabe" matches "Rabe Jean" and "Rabeson Marie" but not "Koto Be", giving exactly two
        // suggestions.
        attendre(() -> nom.getAdapter().getCount() == 2);
        attendre(() -> filsVolley().size() == fils); // la file de la recherche s'arrête avec sa réponse
        // The suggestion order is not fixed, so the index of "Rabe Jean" is looked up rather than
        // assumed.
        int i = nom.getAdapter().getItem(0).toString().equals("Rabe Jean") ? 0 : 1;
        // The click listener is called directly with no parent or view, so it must work from the
        // position alone.
        nom.getOnItemClickListener().onItemClick(null, null, i, i);
        assertEquals("Rabe Jean", nom.getText().toString());
        saisir(login, R.id.password, "secret12");
        cliquer(login, R.id.button2);

        Intent accueil = suivante(login, MainActivity7.class);
        assertEquals("Rabe Jean", accueil.getStringExtra("nomPrenom"));
        assertEquals(serveur.base(), accueil.getStringExtra("URL"));
        // The badge given to the account on the server is copied into the preferences on login,
        // next to the "connecter" status.
        assertEquals("or", prefs().getString("badge", null));
        assertEquals("connecter", prefs().getString("statut", null));
        // Login's requests must also leave the thread count where it was before typing.
        attendre(() -> filsVolley().size() == fils);
    }

    @Test
    public void lesRefusDuServeurSAffichent() {
        compte("Rabe Jean").email = "rabe@example.com";
        MainActivity4 login = etape(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity4.class);
        saisir(login, R.id.nom1, "Rabe Jean");
        saisir(login, R.id.password, "secret13");
        cliquer(login, R.id.button2);
        attendre(() -> texte(login, R.id.erreur).equals("Mot de passe incorrect."));
        // A wrong password stores no badge.
        assertNull(prefs().getString("badge", null));

        serveur.accounts.get("Rabe Jean").badge = null; // recupbadge.php répond en erreur
        saisir(login, R.id.password, "secret12");
        // `echouer` waits for a fresh toast with this exact text, so an older toast cannot satisfy
        // it.
        echouer(login, R.id.button2, "Erreur Serveur");
        // Drains every started activity; none of them may be the home screen, because the badge
        // lookup failed.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity7.class.getName()));
        assertNull(prefs().getString("badge", null));

        cliquer(login, R.id.textView5);
        MainActivity24 recup = etape(login, MainActivity24.class);
        saisir(recup, R.id.eemail, "autre@example.com");
        cliquer(recup, R.id.button2);
        attendre(() -> texte(recup, R.id.textView5).startsWith("Cette adresse Email n'est Associée à aucun Compte"));
        // An unknown email gets its message in red, while a known one below gets magenta.
        assertEquals(Color.RED, ((TextView) recup.findViewById(R.id.textView5)).getCurrentTextColor());
    }

    @Test
    public void unMotDePasseOublieEstPromisParEMail() {
        compte("Rabe Jean").email = "rabe@example.com";
        MainActivity4 login = etape(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity4.class);
        cliquer(login, R.id.textView5);
        MainActivity24 recup = etape(login, MainActivity24.class);
        saisir(recup, R.id.eemail, "rabe@example.com");
        cliquer(recup, R.id.button2);
        attendre(() -> texte(recup, R.id.textView5).startsWith("Nous Vous enverons Votre Mot de passe Par E-mail"));
        assertEquals(Color.MAGENTA, ((TextView) recup.findViewById(R.id.textView5)).getCurrentTextColor());
    }

    @Test
    public void changerLeMotDePasseOuvreLaPageWebDuCompte() {
        connecter(compte("Rabe Jean"));
        MainActivity20 profil = parametres();
        cliquer(profil, R.id.buttoG);
        Intent page = navigateur(profil);
        // The name is percent-encoded in the query, so its space becomes %20.
        assertEquals("https://chat-host.example/password.php?nom=Rabe%20Jean", page.getDataString());
        assertEquals("Ouvrez Cette page web dans votre navigateur pour la modification de votre mot de passe.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laDeconnexionDemandeDeuxAppuisPuisRevientALaConnexion() {
        connecter(compte("Rabe Jean"));
        MainActivity20 profil = parametres();
        cliquer(profil, R.id.kit);
        assertEquals("Appuyez encore pour vous Déconnecter.", ShadowToast.getTextOfLatestToast());
        assertEquals("connecter", prefs().getString("statut", null));
        cliquer(profil, R.id.kit);
        assertTrue(profil.isFinishing());
        assertEquals("deconnecter", prefs().getString("statut", null));
        MainActivity4 login = etape(lancer(MainActivity.class, suivante(profil, MainActivity.class)), MainActivity4.class);
        assertEquals("Rabe Jean", texte(login, R.id.nom1));
    }

    @Test
    public void leRetourDeuxFoisQuitteLApplication() {
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(compte("Rabe Jean")));
        accueil.onBackPressed();
        assertEquals("Appuyez deux fois pour quitter.", ShadowToast.getTextOfLatestToast());
        assertFalse(accueil.isFinishing());
        accueil.onBackPressed();
        assertTrue(accueil.isFinishing());
    }

    @Test
    public void unSecondRetourApresDeuxSecondesNeQuittePas() {
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(compte("Rabe Jean")));
        accueil.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        accueil.onBackPressed();
        assertFalse(accueil.isFinishing());
        assertEquals("Appuyez deux fois pour quitter.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unCompteBloqueEstArreteSurLEcranDeBlocage() {
        Account a = compte("Rabe Jean");
        // The intent is built while the account is still unblocked; blocking it afterwards means
        // the home screen must find the block itself when it loads.
        Intent principal = connecter(a);
        a.bloque = true;
        MainActivity7 accueil = lancer(MainActivity7.class, principal);
        suivante(accueil, MainActivity40.class);
        assertTrue(accueil.isFinishing());
        // The home screen records "oui" under "blockage", and on the next launch that flag makes
        // MainActivity7 finish and go straight to MainActivity40.
        assertEquals("oui", prefs().getString("blockage", null));

        // à la relance, l'écran principal s'arrête avant toute requête
        MainActivity7 relance = etape(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity7.class);
        assertTrue(relance.isFinishing());
        suivante(relance, MainActivity40.class);
    }

    @Test
    public void unCompteDeconnecteParLeServeurRevientALaConnexion() {
        Account a = compte("Rabe Jean");
        // With `deconnecte` set, the home screen sends the user back to the launcher and marks the
        // status "deconnecter", so the launcher then shows login.
        a.deconnecte = true;
        MainActivity7 accueil = lancer(MainActivity7.class, connecter(a));
        Intent lanceur = suivante(accueil, MainActivity.class);
        assertTrue(accueil.isFinishing());
        assertEquals("deconnecter", prefs().getString("statut", null));
        etape(lancer(MainActivity.class, lanceur), MainActivity4.class);
    }

    @Test
    public void troisEchecsReseauMenentALEcranSansConnexion() throws IOException {
        // Binding port 0 takes a free ephemeral port. Closing the socket at the end of the try
        // block leaves nothing listening there, so each request to that address fails to connect.
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            prefs().edit().putString("URL", "http://127.0.0.1:" + libre.getLocalPort()).commit();
        }
        MainActivity4 login = etape(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity4.class);
        saisir(login, R.id.nom1, "Rabe Jean");
        saisir(login, R.id.password, "secret12");
        // Login failures alternate between two messages, and the third sends the user to
        // MainActivity27.
        echouer(login, R.id.button2, "Erreur Serveur");
        echouer(login, R.id.button2, "assurez vous Que Vous Avez de la connexion Internet et Que Vos Données mobiles Sont Activées.");
        echouer(login, R.id.button2, "Erreur Serveur");
        suivante(login, MainActivity27.class);

        cliquer(login, R.id.textView2);
        MainActivity14 identite = etape(login, MainActivity14.class);
        saisir(identite, R.id.nom, "rasoa");
        saisir(identite, R.id.prenom, "lina");
        // On the identity step the third press is only checked for the switch to MainActivity27,
        // not for its message.
        echouer(identite, R.id.button2, "Verifier votre Connexion.");
        echouer(identite, R.id.button2, "assurez vous Que Vous Avez de la connexion Internet et Que Vos Données mobiles Sont Activées.");
        cliquer(identite, R.id.button2);
        suivante(identite, MainActivity27.class);

        cliquer(login, R.id.textView5);
        MainActivity24 recup = etape(login, MainActivity24.class);
        saisir(recup, R.id.eemail, "rabe@example.com");
        // Recovery's network failure toast is matched exactly as written, double space included.
        echouer(recup, R.id.button2, "erreur  erveur");
    }

    /**
     * Follows `ecran` to the screen of class `suivant` and returns it running; the intent handed
     * on is whatever `suivante` yields for that class.
     */
    private <T extends Activity> T etape(Activity ecran, Class<T> suivant) {
        return lancer(suivant, suivante(ecran, suivant));
    }

    /**
     * Opens the settings screen directly for "Rabe Jean", the account name the tests that use it
     * create.
     */
    private MainActivity20 parametres() {
        return lancer(MainActivity20.class, new Intent(app, MainActivity20.class)
                .putExtra("URL", serveur.base()).putExtra("nomPrenom", "Rabe Jean"));
    }

    private static String texte(Activity ecran, int id) {
        return ((TextView) ecran.findViewById(id)).getText().toString();
    }

    /**
     * Counting toasts before the click keeps a repeated message, such as the two "Erreur Serveur"
     * toasts, from matching the earlier one.
     */
    private void echouer(Activity ecran, int bouton, String message) {
        int avant = ShadowToast.shownToastCount();
        cliquer(ecran, bouton);
        attendre(() -> ShadowToast.shownToastCount() > avant && message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** La page que l'écran ouvre dans le navigateur, sans la suivre. */
    private Intent navigateur(Activity ecran) {
        Intent i;
        // Skips started activities that are not a view action, consuming them, and stops at the
        // first browser page.
        while ((i = shadowOf(ecran).getNextStartedActivity()) != null)
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        fail("aucune page ouverte");
        return null;
    }

    /** Choisit une photo dans le sélecteur d'images que l'écran ouvre. */
    private void photo(Activity ecran) throws IOException {
        // Writes a real 40 by 40 PNG to the cache directory so the screen can decode the returned
        // file URI.
        File f = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cliquer(ecran, R.id.imageView2);
        ShadowActivity.IntentForResult choix;
        // Other activities may be started for a result before the picker, so they are skipped
        // until the GET_CONTENT intent turns up.
        do {
            choix = shadowOf(ecran).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(choix.intent.getAction()));
        shadowOf(ecran).receiveResult(choix.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Touche une entrée de la liste déroulante du champ. */
    private static void choisir(AutoCompleteTextView champ, String valeur) {
        // A throwaway ListView wraps the field's adapter so the click listener gets a real
        // AdapterView and can read the item from it.
        ListView liste = new ListView(champ.getContext());
        liste.setAdapter(champ.getAdapter());
        for (int i = 0; i < liste.getCount(); i++)
            if (valeur.equals(liste.getItemAtPosition(i))) {
                // Passing false sets the text without filtering again, so the dropdown's adapter
                // keeps the positions just looked up.
                champ.setText(valeur, false);
                champ.getOnItemClickListener().onItemClick(liste, null, i, i);
                return;
            }
        // The missing value becomes the failure message.
        fail(valeur);
    }
}

/*
 * Tests the MainActivity7 conversation list and the MainActivity5 discussion against the fake
 * server through the Discussions fixtures declared here. Before each test, Discussions creates
 * three accounts and seeds two messages from paul to moi and one from moi to marie. Its helpers
 * connect or relaunch, switch to the message tab, open a discussion and lay lists out at a fixed
 * size. They also read messages back under the server's lock. ChatTest adds helpers that post as
 * the other account's app, swipe a bubble, send text and confirm destructive actions. Each test
 * then checks what an action leaves in the views, server state, preferences and local database.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.State;

/** Ce que les tests de la messagerie partagent : trois comptes, la liste, la discussion. */
abstract class Discussions extends AppHarness {
    /**
     * Created afresh in preparer; tests change a badge, date or bio on these before opening a
     * screen so that the screen reads the new values.
     */
    protected Account moi, paul, marie;
    /**
     * The open main screen and discussion; discussion stops the previous chat before replacing it,
     * and tests drive lifecycle steps through these controllers.
     */
    protected ActivityController<MainActivity7> principal;
    protected ActivityController<MainActivity5> chat;

    @Before
    public void preparer() throws Exception {
        moi = compte("Rabe Jean");
        paul = compte("Rakoto Paul");
        marie = compte("Rasoa Marie");
        // This seed gives paul two unread messages for moi and gives moi a last outgoing message
        // to marie, which is why most lists expect 2 rows and paul's discussion starts with 2
        // bubbles.
        serveur.envoyer(paul, moi, "Salut Jean", ".text", "kaled", "");
        serveur.envoyer(paul, moi, "Tu es là ?", ".text", "kaled", "");
        serveur.envoyer(moi, marie, "Bonjour Marie", ".text", "kaled", "");
    }

    /** L'onglet des messages de l'écran principal (connexion, ou relance de l'appli déjà connectée). */
    protected RecyclerView conversations(int lignes) {
        // When the preferences already read connecter, the launcher MainActivity is started and
        // the MainActivity7 intent it forwards is reused; otherwise connecter logs moi in. The
        // same helper can then reopen the list after a screen has been closed.
        Intent i = "connecter".equals(prefs().getString("statut", ""))
                ? suivante(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity7.class) : connecter(moi);
        principal = Robolectric.buildActivity(MainActivity7.class, i).setup();
        MainActivity7 accueil = principal.get();
        // Waiting until the badge is stored in preferences makes the tab switch happen only after
        // the account data has been saved.
        attendre(() -> moi.badge.equals(prefs().getString("badge", "")));
        ((BottomNavigationView) accueil.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.message);
        // The list view may not exist right after the tab switch, so both its presence and its row
        // count are polled.
        attendre(() -> accueil.findViewById(R.id.maliste) != null
                && ((RecyclerView) accueil.findViewById(R.id.maliste)).getAdapter().getItemCount() == lignes);
        return dispose(accueil.findViewById(R.id.maliste));
    }

    protected static View ligne(RecyclerView liste, Account contact) {
        // Only the children produced by this layout are searched; a contact without a matching
        // name text fails the test with an AssertionError.
        dispose(liste);
        for (int i = 0; i < liste.getChildCount(); i++)
            if (texte(liste.getChildAt(i), R.id.textViewName).equals(contact.nomPrenom)) return liste.getChildAt(i);
        throw new AssertionError("pas de ligne " + contact.nomPrenom);
    }

    /** Ouvre la discussion en touchant la ligne du contact ; l'écran principal passe derrière. */
    protected MainActivity5 discussion(Account contact) {
        // Stopping an earlier discussion keeps a single chat in front when a test opens a second
        // one, as after changing the badge.
        if (chat != null) chat.pause().stop();
        ligne(conversations(2), contact).findViewById(R.id.contact).performClick();
        // Robolectric does not launch started activities by itself, so the intent from the row
        // click is rebuilt with buildActivity while the main screen is paused and stopped behind
        // it.
        Intent i = suivante(principal.get(), MainActivity5.class);
        principal.pause().stop();
        chat = Robolectric.buildActivity(MainActivity5.class, i).setup();
        MainActivity5 ecran = chat.get();
        // The expected bubble count comes from the server before the wait, so it includes any
        // message a test added before opening.
        int n = msgs(moi, contact).size();
        attendre(() -> messages(ecran).getAdapter().getItemCount() == n);
        return ecran;
    }

    protected static RecyclerView messages(MainActivity5 ecran) {
        return ecran.findViewById(R.id.publication);
    }

    protected static RecyclerView.ViewHolder bulle(MainActivity5 ecran, int position) {
        // Positions follow display order, so with the seed data 0 and 1 are paul's two messages.
        return dispose(messages(ecran)).findViewHolderForAdapterPosition(position);
    }

    protected static <T extends View> T dispose(T vue) {
        // Forces a measure and layout at 1080x1920 so that a RecyclerView creates and positions
        // its children at once, which child and view-holder lookups depend on.
        vue.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        vue.layout(0, 0, 1080, 1920);
        return vue;
    }

    protected static Dialog dialogue() {
        // Idling the main looper first runs any pending show(), so the latest dialog is the one
        // the preceding click opened.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    protected static String texte(Activity ecran, int id) {
        return texte(ecran.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected List<State.Msg> msgs(Account a, Account b) {
        // The copy is taken while holding the server lock, giving a snapshot that server threads
        // cannot change under the caller; an absent conversation yields an empty list.
        synchronized (serveur) {
            State.Conv c = serveur.conv(a, b, false);
            return c == null ? List.of() : new ArrayList<>(c.msgs);
        }
    }

    protected State.Msg dernier(Account a, Account b) {
        List<State.Msg> l = msgs(a, b);
        // null when the conversation has no messages or does not exist.
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** La ligne la plus récente d'une table de la base locale du compte. */
    protected String cache(String table) {
        // Tables read here are compte and one table per contact name.
        return new DatabaseHelper(app, moi.nom).recupererDerniereLigne(table);
    }
}

/** La messagerie : la liste des conversations (FragmentB) et l'écran de discussion (MainActivity5). */
public class ChatTest extends Discussions {

    /** Ce que l'appli de l'autre compte envoie au serveur. */
    private void autreAppli(String php, String... cleValeur) throws IOException {
        // Joins alternating keys and values into a form body, URL-encoding each value; for example
        // ("ecrit", "1", "nom", x) gives ecrit=1&nom=x. An odd argument count throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder corps = new StringBuilder();
        for (int i = 0; i < cleValeur.length; i += 2)
            corps.append(i == 0 ? "" : "&").append(cleValeur[i]).append('=').append(URLEncoder.encode(cleValeur[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(serveur.base() + "/chatApp/" + php + ".php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(corps.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the whole response makes the request complete before the test continues; an HTTP
        // error status makes getInputStream throw IOException.
        c.getInputStream().readAllBytes();
        c.disconnect();
    }

    private static void enLigne(Account a) {
        // date is today's day of month and heure the minutes since midnight, so at 14:05 heure is
        // 14 * 60 + 5 = 845.
        Calendar c = Calendar.getInstance();
        a.date = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        a.heure = String.valueOf(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
    }

    /** Glisse la bulle vers la droite au-delà de 40 dp, puis lève le doigt. */
    private static void glisser(MainActivity5 ecran, int position) {
        RecyclerView liste = dispose(messages(ecran));
        View bulle = liste.findViewHolderForAdapterPosition(position).itemView;
        // y is the bubble's vertical centre and pas is 100 dp in pixels, well past 40 dp; at
        // density 1 the finger goes from x 10 to 60, then to 110.
        float y = bulle.getTop() + bulle.getHeight() / 2f, pas = 100 * ecran.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // The list is drawn onto an offscreen canvas after the move and after the release, as a
        // window would draw it, and the 200 ms idle lets work posted on release finish before the
        // reply bar is checked.
        Canvas toile = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        liste.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        liste.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + pas / 2, y, 0));
        liste.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + pas, y, 0));
        liste.draw(toile);
        liste.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10 + pas, y, 0));
        liste.draw(toile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void envoyer(MainActivity5 ecran, String texte) {
        // With text in ed1, clicking textView28 sends it; with the field empty, the same view acts
        // as the microphone.
        saisir(ecran, R.id.ed1, texte);
        cliquer(ecran, R.id.textView28);
    }

    private void actions(MainActivity5 ecran, int action) {
        // textView145 opens the actions dialog, and the given id picks one of its entries.
        cliquer(ecran, R.id.textView145);
        dialogue().findViewById(action).performClick();
    }

    /** Confirme l'effacement ou le blocage ; le lanceur passe devant la discussion une fois le serveur prévenu. */
    private void confirmer(MainActivity5 ecran, BooleanSupplier recu) throws InterruptedException {
        long lecture = System.currentTimeMillis() + 300; // le temps de lire la question
        attendre(() -> System.currentTimeMillis() > lecture);
        // The confirming button has the id refuse.
        dialogue().findViewById(R.id.refuse).performClick();
        // Polls the server condition every 20 ms for up to 15 seconds, failing with délai dépassé
        // if it never holds.
        for (long fin = System.currentTimeMillis() + 15000; !recu.getAsBoolean(); Thread.sleep(20))
            assertTrue("délai dépassé", System.currentTimeMillis() < fin);
        chat.pause().stop();
        // After the server change, the screen is expected to show this toast, start MainActivity,
        // reset last_timestamp to 0 and empty the local compte table to [].
        assertEquals("Utilisateurs Supprimé.", toast());
        assertNotNull(suivante(ecran, MainActivity.class));
        assertEquals(0, prefs().getLong("last_timestamp", -1));
        assertEquals("[]", cache("compte"));
    }

    @Test
    public void maListeMontreMesConversationsEtLesNonLus() {
        RecyclerView liste = conversations(2);
        View p = ligne(liste, paul), m = ligne(liste, marie);
        assertEquals("Tu es là ?", texte(p, R.id.textViewLastMessage));
        // Two unread messages from paul show the counter with 2 and hide the tick image.
        assertEquals(View.VISIBLE, p.findViewById(R.id.notificationZ).getVisibility());
        assertEquals("2", texte(p, R.id.notificationZ));
        assertEquals(View.GONE, p.findViewById(R.id.img).getVisibility());
        // mon propre dernier message : ses coches, pas de compteur
        assertEquals("Bonjour Marie", texte(m, R.id.textViewLastMessage));
        assertEquals(View.VISIBLE, m.findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.notificationZ).getVisibility());
        // The same rows are also cached in the local compte table.
        assertTrue(cache("compte").contains("Rakoto Paul") && cache("compte").contains("Rasoa Marie"));
    }

    @Test
    public void laListeSuitLaSaisieEtLesNouveauxMessagesDuContact() throws IOException {
        RecyclerView liste = conversations(2);
        // le Wi-Fi tombe, les données mobiles restent : la liste suit toujours
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Each registered callback receives onLost for a network with id 7, and the list must keep
        // updating afterwards.
        for (ConnectivityManager.NetworkCallback rappel : shadowOf(cm).getNetworkCallbacks()) rappel.onLost(ShadowNetwork.newInstance(7));
        // Posting ecrit=1 to ecriture as paul's app marks paul as typing towards moi, which makes
        // the row's dots visible.
        autreAppli("ecriture", "ecrit", "1", "nom", moi.nom, "sonNom", paul.nomPrenom);
        attendre(() -> ligne(liste, paul).findViewById(R.id.typingDotsLayout).getVisibility() == View.VISIBLE);
        // la ligne redessinée pendant la saisie n'anime ses points qu'une fois
        int position = liste.getChildAdapterPosition(ligne(liste, paul));
        // Each notifyItemChanged rebinds the row; after the second rebind, the animator stored in
        // dot1's tag must be a new one, and the first must no longer be running.
        liste.getAdapter().notifyItemChanged(position);
        Animator avant = (Animator) ligne(liste, paul).findViewById(R.id.dot1).getTag();
        liste.getAdapter().notifyItemChanged(position);
        assertFalse(avant == ligne(liste, paul).findViewById(R.id.dot1).getTag() || avant.isStarted());
        // la saisie seule suffit à redessiner une ligne
        Contact ecrit = new Contact("P", "m", "i", "1", "0", "0", "1", "1", "1", "non", "1", "non", "0");
        Contact saisit = new Contact("P", "m", "i", "1", "0", "0", "1", "1", "1", "non", "1", "non", "1");
        assertFalse(new ContactDiffCallback(List.of(ecrit), List.of(saisit)).areContentsTheSame(0, 0));
        // A new message from paul replaces the last message, raises the counter from 2 to 3 and
        // hides the typing dots.
        serveur.envoyer(paul, moi, "Tu dors ?", ".text", "kaled", "");
        attendre(() -> texte(ligne(liste, paul), R.id.textViewLastMessage).equals("Tu dors ?"));
        assertEquals("3", texte(ligne(liste, paul), R.id.notificationZ));
        assertEquals(View.GONE, ligne(liste, paul).findViewById(R.id.typingDotsLayout).getVisibility());
    }

    /** Le fond du point de présence d'une vue de la bande. */
    private static int point(View vue) {
        // Returns the resource id the presence dot's background was inflated from, which tells
        // baseline_circle_19 apart from baseline_circle_24.
        return shadowOf(vue.findViewById(R.id.textView62).getBackground()).getCreatedFromResId();
    }

    @Test
    public void laBandeDesAmisEnLigneOuvreLaDiscussion() {
        paul.date = marie.date = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)); // vus à minuit
        connecter(moi);
        MainActivity20 profil = lancer(MainActivity20.class, new Intent(app, MainActivity20.class)
                .putExtra("URL", serveur.base()).putExtra("nomPrenom", moi.nomPrenom));
        // switch2 on the profile screen must set cligne to oui before the band of online friends
        // is checked.
        cliquer(profil, R.id.switch2);
        assertEquals("oui", prefs().getString("cligne", ""));
        conversations(2);
        RecyclerView bande = principal.get().findViewById(R.id.cliste);
        attendre(() -> bande.getVisibility() == View.VISIBLE && bande.getAdapter() != null && bande.getAdapter().getItemCount() == 2);
        // Before enLigne, the first friend's dot uses baseline_circle_19; after enLigne it must
        // switch to baseline_circle_24.
        assertEquals(R.drawable.baseline_circle_19, point(dispose(bande).getChildAt(0)));
        // Paul revient : la bande le montre en ligne au retour sur l'écran
        enLigne(paul);
        // Pausing and resuming the main screen refreshes the band, so the new presence shows
        // without reopening it.
        principal.pause().resume();
        attendre(() -> point(dispose(bande).getChildAt(0)) == R.drawable.baseline_circle_24);
        dispose(bande).getChildAt(0).findViewById(R.id.imageView4).performClick();
        Intent i = suivante(principal.get(), MainActivity5.class);
        // The band passes the extras a row would: the contact as nomPrenom, the current user as
        // nomPrenom1 and the kaled.php endpoint as URL.
        assertEquals(paul.nomPrenom, i.getStringExtra("nomPrenom"));
        assertEquals(moi.nomPrenom, i.getStringExtra("nomPrenom1"));
        assertEquals(serveur.base() + "/chatApp/kaled.php", i.getStringExtra("URL"));
    }

    @Test
    public void laRechercheEtLaDiscussionArretentLeursFiles() {
        RecyclerView liste = conversations(2);
        // The size of filsVolley() before searching is the baseline that must come back once the
        // search dialog and the discussion have stopped.
        long avant = filsVolley().size();
        principal.get().findViewById(R.id.search).performClick();
        EditText champ = dialogue().findViewById(R.id.edtRecherche);
        // Three quick edits of the search field, after which the size must return to the baseline.
        for (String t : new String[]{"R", "Ra", "Rak"}) champ.setText(t);
        attendre(() -> filsVolley().size() == avant);
        ligne(liste, paul).findViewById(R.id.contact).performClick();
        chat = Robolectric.buildActivity(MainActivity5.class, suivante(principal.get(), MainActivity5.class)).setup();
        attendre(() -> messages(chat.get()).getAdapter().getItemCount() == 2);
        // Destroying the discussion must also bring the size back to the baseline.
        chat.pause().stop().destroy();
        attendre(() -> filsVolley().size() == avant);
    }

    @Test
    public void ouvrirUneConversationMontreSesMessagesEtLaPresence() {
        enLigne(paul);
        MainActivity5 ecran = discussion(paul);
        assertEquals("Salut Jean", ((sonMessage) bulle(ecran, 0)).message.getText().toString());
        assertEquals("Tu es là ?", ((sonMessage) bulle(ecran, 1)).message.getText().toString());
        // After enLigne the header reads En ligne, and opening the discussion is expected to mark
        // every message of the conversation as seen on the server.
        attendre(() -> texte(ecran, R.id.textView161).equals("En ligne"));
        attendre(() -> msgs(moi, paul).stream().allMatch(m -> m.vue));
    }

    @Test
    public void laDiscussionMontreLaSaisieEtLaLectureDuContact() throws IOException {
        serveur.envoyer(moi, paul, "Je suis là", ".text", "kaled", "");
        // moi's two messages follow paul's two, so bubble 3 is the one sent with reponse null,
        // which must show no quoted reply.
        serveur.envoyer(moi, paul, "Sans citation", ".text", "null", "");
        MainActivity5 ecran = discussion(paul);
        assertEquals(View.GONE, ((Vue1) bulle(ecran, 3)).layoutReponse.getVisibility());
        // Without enLigne, the header reads Depuis 24H and the read marker imageView45 starts
        // hidden.
        attendre(() -> texte(ecran, R.id.textView161).equals("Depuis 24H"));
        assertEquals(View.GONE, ecran.findViewById(R.id.imageView45).getVisibility());
        // Paul lit mon message : sa photo marque la lecture
        autreAppli("recupMessagePrime", "nom", paul.nom, "nomPrenoms", moi.nomPrenom, "timestamp", "0", "id", "0");
        attendre(() -> ecran.findViewById(R.id.imageView45).getVisibility() == View.VISIBLE);
        // While paul types, the dots show and the status text textView161 is hidden.
        autreAppli("ecriture", "ecrit", "1", "nom", moi.nom, "sonNom", paul.nomPrenom);
        attendre(() -> ecran.findViewById(R.id.typingDotsLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ecran.findViewById(R.id.textView161).getVisibility());
    }

    @Test
    public void laDiscussionOuverteAvantLaListeEnvoieSansErreur() {
        // la bande ou la recherche peuvent ouvrir la discussion quand la liste n'est pas encore arrivée
        connecter(moi);
        // Only the per-contact table is created here; the compte table stays empty because no list
        // is loaded.
        new DatabaseHelper(app, moi.nom).creerTable(paul.nom);
        // The extras mirror those a list row passes, with URLseul holding the bare server base.
        MainActivity5 ecran = lancer(MainActivity5.class, new Intent(app, MainActivity5.class).putExtra("nom", moi.nom)
                .putExtra("URL", serveur.base() + "/chatApp/kaled.php").putExtra("URLseul", serveur.base())
                .putExtra("nomPrenom", paul.nomPrenom).putExtra("nomPrenom1", moi.nomPrenom)
                .putExtra("image", paul.image).putExtra("badge", paul.badge));
        attendre(() -> messages(ecran).getAdapter().getItemCount() == 2);
        envoyer(ecran, "Me voilà");
        // The message counts as confirmed once the local cache holds it without orange, the marker
        // that other tests show a pending message keeps while the server is not answering.
        attendre(() -> messages(ecran).getAdapter().getItemCount() == 3 && cache(paul.nom).contains("Me voilà")
                && !cache(paul.nom).contains("orange"));
        assertEquals("Me voilà", dernier(moi, paul).messages);
        String liste = cache("compte");
        new RecupDonne(ecran).handleContactsResponse2("<html>Erreur</html>"); // ce que rend un envoi de GIF en panne
        // A reply that is not the expected data must leave the cached compte list unchanged.
        assertEquals(liste, cache("compte"));
    }

    @Test
    public void envoyerUnTexte() {
        MainActivity5 ecran = discussion(paul);
        RecyclerView.Adapter<?> bulles = messages(ecran).getAdapter();
        int[] annonces = {bulles.getItemCount()}; // les lignes dont la liste a été prévenue
        // The observer adds inserted counts and subtracts removed ones, so annonces tracks how
        // many rows the RecyclerView has been told about.
        bulles.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int debut, int n) { annonces[0] += n; }
            @Override public void onItemRangeRemoved(int debut, int n) { annonces[0] -= n; }
        });
        envoyer(ecran, "Oui, je suis là");
        assertEquals(annonces[0], bulles.getItemCount()); // jamais de ligne dont la liste ne sait rien
        // affiché dès que la liste en est prévenue, dans ma propre bulle
        attendre(() -> bulles.getItemCount() == 3 && annonces[0] == 3);
        assertEquals("Oui, je suis là", ((Vue1) bulle(ecran, 2)).message.getText().toString());
        attendre(() -> dernier(moi, paul).messages.equals("Oui, je suis là"));
        assertEquals(".text", dernier(moi, paul).type);
        assertEquals("kaled", dernier(moi, paul).reponse);
        // The cache for paul and the compte table must both show the text, without orange.
        attendre(() -> cache(paul.nom).contains("Oui, je suis là") && !cache(paul.nom).contains("orange")
                && cache("compte").contains("Oui, je suis là"));
    }

    @Test
    public void repondreAUnMessageEnLeGlissant() {
        MainActivity5 ecran = discussion(paul);
        // Swiping bubble 0 opens the reply bar quoting it; after sending, the bar closes and the
        // server stores the quote as reponse, while an ordinary message carries kaled.
        glisser(ecran, 0);
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.reponselayout).getVisibility());
        assertEquals("Réponse à : Salut Jean", texte(ecran, R.id.textView43));
        envoyer(ecran, "Salut Paul");
        assertEquals(View.GONE, ecran.findViewById(R.id.reponselayout).getVisibility());
        attendre(() -> dernier(moi, paul).messages.equals("Salut Paul"));
        assertEquals("Réponse à : Salut Jean", dernier(moi, paul).reponse);
        Vue1 reponse = (Vue1) bulle(ecran, 2);
        assertEquals(View.VISIBLE, reponse.layoutReponse.getVisibility());
        assertEquals("Réponse à : Salut Jean", reponse.reponse.getText().toString());
    }

    @Test
    public void laReponseAUnMediaEnvoieSonEtiquetteEtSeFerme() {
        serveur.envoyer(paul, moi, "/vocal/7.m4a", ".mp3", "kaled", "");
        MainActivity5 ecran = discussion(paul);
        // paul's voice note is bubble 2, and replying to it must store the label Vocal rather than
        // the file path.
        glisser(ecran, 2);
        envoyer(ecran, "Bien reçu");
        attendre(() -> dernier(moi, paul).messages.equals("Bien reçu"));
        assertEquals("Vocal", dernier(moi, paul).reponse);
        glisser(ecran, 0);
        // textView42 closes the reply bar, so the next message goes out with the default reponse
        // kaled.
        cliquer(ecran, R.id.textView42);
        assertEquals(View.GONE, ecran.findViewById(R.id.reponselayout).getVisibility());
        envoyer(ecran, "Sans citation");
        attendre(() -> dernier(moi, paul).messages.equals("Sans citation"));
        assertEquals("kaled", dernier(moi, paul).reponse);
    }

    @Test
    public void copierUnMessage() {
        MainActivity5 ecran = discussion(paul);
        bulle(ecran, 0).itemView.performLongClick();
        Dialog feuille = dialogue();
        // The long-press sheet shows the message's server time in textView37, and textView38
        // copies its text.
        assertEquals(msgs(moi, paul).get(0).heure, texte(feuille.getWindow().getDecorView(), R.id.textView37));
        feuille.findViewById(R.id.textView38).performClick();
        assertEquals("Salut Jean", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Texte copier dans le presse-papiers", toast());
    }

    @Test
    public void supprimerUnDeMesMessages() {
        // This extra message from moi becomes bubble 2; deleting it leaves the two seeded
        // messages.
        serveur.envoyer(moi, paul, "Message de trop", ".text", "kaled", "");
        MainActivity5 ecran = discussion(paul);
        bulle(ecran, 2).itemView.performLongClick();
        dialogue().findViewById(R.id.deconnexion).performClick();
        attendre(() -> "Message Supprimé Avec succès.".equals(toast()));
        assertEquals(2, msgs(moi, paul).size());
        assertTrue(msgs(moi, paul).stream().noneMatch(m -> m.messages.equals("Message de trop")));
    }

    @Test
    public void unMessageEnCoursDEnvoiNeSeSupprimeQuUneFoisEnregistre() {
        MainActivity5 ecran = discussion(paul);
        // msgs also synchronizes on serveur, and while the test holds that lock the send stays
        // pending; the delete attempted in that state must do nothing.
        synchronized (serveur) { // le serveur ne répond pas encore : le message reste « orange »
            envoyer(ecran, "Oups");
            attendre(() -> messages(ecran).getAdapter().getItemCount() == 3);
            bulle(ecran, 2).itemView.performLongClick();
            dialogue().findViewById(R.id.deconnexion).performClick();
        }
        // Once the lock is released, the message is stored and cached without orange, and no
        // success toast may have been shown for the early delete.
        attendre(() -> "Oups".equals(dernier(moi, paul).messages) && cache(paul.nom).contains("Oups")
                && !cache(paul.nom).contains("orange"));
        assertFalse(ShadowToast.showedToast("Message Supprimé Avec succès."));
        // A second delete, now that the message is saved, succeeds and leaves Tu es là ? as the
        // last message.
        bulle(ecran, 2).itemView.performLongClick();
        dialogue().findViewById(R.id.deconnexion).performClick();
        attendre(() -> "Message Supprimé Avec succès.".equals(toast()));
        assertEquals("Tu es là ?", dernier(moi, paul).messages);
    }

    @Test
    public void voirLeProfilDuContactDepuisLaDiscussion() {
        paul.bio = "J'aime la musique";
        MainActivity5 ecran = discussion(paul);
        // textView91 opens the contact's profile as a fragment tagged FullScreenDialog, whose view
        // shows the bio set on the server account.
        cliquer(ecran, R.id.textView91);
        attendre(() -> ecran.getSupportFragmentManager().findFragmentByTag("FullScreenDialog") != null);
        View bio = ecran.getSupportFragmentManager().findFragmentByTag("FullScreenDialog").requireView();
        assertEquals(paul.nomPrenom, texte(bio, R.id.tvUserName));
        assertEquals("J'aime la musique", texte(bio, R.id.tvBio));
    }

    @Test
    public void lAppelDemandeUnBadgeOrOuAdmin() {
        MainActivity5 ecran = discussion(paul);
        // Without a badge, the call button leads through refuse to MainActivity10; with badge or,
        // it shows Appel En Cours... and then a reminder about the contact's badge.
        cliquer(ecran, R.id.textView14);
        dialogue().findViewById(R.id.refuse).performClick();
        assertNotNull(suivante(ecran, MainActivity10.class));
        moi.badge = "or";
        MainActivity5 ecranOr = discussion(paul);
        cliquer(ecranOr, R.id.textView14);
        // showedToast checks every toast shown, while toast() returns only the latest, so together
        // they check both toasts and their order.
        assertTrue(ShadowToast.showedToast("Appel En Cours..."));
        assertEquals("Vérifier qu'elle possede un badge Or OU ADMIN...", toast());
    }

    @Test
    public void bloquerUnContact() throws InterruptedException {
        serveur.attente = 60000; // la discussion attend les nouvelles, comme avec le vrai serveur
        MainActivity5 ecran = discussion(paul);
        actions(ecran, R.id.blq);
        State.Conv c = serveur.conv(moi, paul, false);
        // bloque is indexed by moi's side of the conversation, and confirmation waits for that
        // flag to be set.
        confirmer(ecran, () -> c.bloque[c.side(moi)]);
        // Once blocked, the server refuses paul's new message and returns null, and the list then
        // holds only marie.
        assertNull(serveur.envoyer(paul, moi, "Tu m'ignores ?", ".text", "kaled", ""));
        ligne(conversations(1), marie);
    }

    @Test
    public void effacerUneConversationLaisseLeContactEcrire() throws Exception {
        serveur.attente = 60000;
        MainActivity5 ecran = discussion(paul);
        actions(ecran, R.id.efc);
        State.Conv c = serveur.conv(moi, paul, false);
        // After clearing, efface holds a positive value for moi's side, and bloque stays false.
        confirmer(ecran, () -> c.efface[c.side(moi)] > 0);
        assertFalse(c.bloque[c.side(moi)]);
        RecyclerView liste = conversations(1);
        // paul's app posts a new message, so the list is back to 2 rows, and reopening the
        // discussion shows only that message.
        autreAppli("messages", "messages", "Encore moi", "nomPrenom1", paul.nomPrenom, "nomPrenom", moi.nomPrenom);
        attendre(() -> liste.getAdapter().getItemCount() == 2);
        assertEquals("Encore moi", texte(ligne(liste, paul), R.id.textViewLastMessage));
        ligne(liste, paul).findViewById(R.id.contact).performClick();
        MainActivity5 rouverte = Robolectric.buildActivity(MainActivity5.class, suivante(principal.get(), MainActivity5.class)).setup().get();
        attendre(() -> messages(rouverte).getAdapter().getItemCount() == 1);
        assertEquals("Encore moi", ((sonMessage) bulle(rouverte, 0)).message.getText().toString());
    }

    @Test
    public void lActionSurUnContactEstReserveeAuxAdmins() {
        MainActivity5 ecran = discussion(paul);
        // Without the admin badge, sourdine only shows accès admin; with it, it opens
        // MainActivity41 for the contact.
        actions(ecran, R.id.sourdine);
        assertEquals("accès admin", toast());
        moi.badge = "admin";
        MainActivity5 ecranAdmin = discussion(paul);
        actions(ecranAdmin, R.id.sourdine);
        Intent i = suivante(ecranAdmin, MainActivity41.class);
        assertEquals(paul.nomPrenom, i.getStringExtra("nom"));
        MainActivity41 admin = lancer(MainActivity41.class, i);
        cliquer(admin, R.id.button12);
        Intent page = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The button opens a view intent whose query carries the contact's name URL-encoded, with
        // the space as %20.
        assertEquals("https://badges.example/attribuerBadge.php?nom=Rakoto%20Paul", page.getDataString());
    }

    @Test
    public void rechargerUneConversationQuitteLaDiscussion() {
        MainActivity5 ecran = discussion(paul);
        // The rf entry closes the discussion.
        actions(ecran, R.id.rf);
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void resynchroniserLHistoriqueDesConversations() {
        conversations(2);
        // Loading the list stores a positive last_timestamp; resynchronising from the start must
        // reset it to 0 and clear compte, after which the list reloads its two rows.
        assertTrue(prefs().getLong("last_timestamp", 0) > 0);
        principal.pause().stop();
        MainActivity20 profil = lancer(MainActivity20.class, new Intent(app, MainActivity20.class)
                .putExtra("URL", serveur.base()).putExtra("nomPrenom", moi.nomPrenom));
        cliquer(profil, R.id.buttm);
        MainActivity26 resync = lancer(MainActivity26.class, suivante(profil, MainActivity26.class));
        cliquer(resync, R.id.btnContinuer);
        // Continuing before picking an option only shows this toast and leaves the screen open.
        assertEquals("Séléctionner Une Option.", toast());
        cliquer(resync, R.id.radioDebut);
        cliquer(resync, R.id.btnContinuer);
        assertEquals("Modifications Apportés", toast());
        assertTrue(resync.isFinishing());
        assertEquals(0, prefs().getLong("last_timestamp", -1));
        assertEquals("[]", cache("compte"));
        conversations(2);
    }
}

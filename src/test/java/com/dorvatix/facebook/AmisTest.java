/*
 * Tests the friend-request sheet, friend search and VIP suggestion grid from start to end. Each
 * test creates accounts on the ChatAppServer, puts requests straight into its state, logs in
 * through the login screen and clicks real views. It then checks both what the screens show and
 * what the server holds. The helpers open a screen, run the main looper until the server's replies
 * are on screen, and lay out RecyclerViews so a row exists before it is clicked.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Account;
import backend.State;

/** Demandes d'amis et recherche d'amis (onglet messages), suggestions VIP (MainActivity25). */
public class AmisTest extends AppHarness {
    /**
     * Set by messagerie. suivante reads it to find the screens that the main activity started.
     */
    private MainActivity7 accueil;

    @Test
    public void lesDemandesRecuesSAffichentAvecLeBadgeDeLOnglet() {
        Account moi = compte("Rabe Jean");
        demande(compte("Rakoto Paul"), moi);
        demande(compte("Randria Marie"), moi);
        FragmentB onglet = messagerie(moi);

        TextView badge = onglet.requireView().findViewById(R.id.notificationZ);
        attendre(() -> badge.getVisibility() == View.VISIBLE);
        // With two requests pending, the tab badge is expected to read "1" while the sheet lists
        // both. The two values are checked separately.
        assertEquals("1", badge.getText().toString());
        assertEquals(2, feuilleDemandes(onglet).getAdapter().getItemCount());
    }

    @Test
    public void sansDemandeLeBadgeResteCacheEtLaFeuilleSeFerme() {
        FragmentB onglet = messagerie(compte("Rabe Jean"));
        onglet.requireView().findViewById(R.id.param).performClick();
        Dialog feuille = ShadowDialog.getLatestDialog();

        attendre(() -> "Vous n'avez pas reçu de demande..".equals(ShadowToast.getTextOfLatestToast()));
        // With no request, the sheet that opened is closed again, and only the toast remains.
        assertFalse(feuille.isShowing());
        assertEquals(View.GONE, onglet.requireView().findViewById(R.id.notificationZ).getVisibility());
    }

    @Test
    public void accepterSansBadgeMeneALaBoutiqueDesBadges() {
        Account moi = compte("Rabe Jean"), paul = compte("Rakoto Paul");
        demande(paul, moi);
        demande(compte("Randria Marie"), moi);
        RecyclerView liste = feuilleDemandes(messagerie(moi));

        repondre(liste, 0, R.id.accepter);
        // With no badge, accepting opens a further dialog instead of adding the friend. Its refuse
        // button is clicked, which leads to the badge shop, and the server and the list stay
        // unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        suivante(accueil, MainActivity10.class);
        assertFalse(serveur.amis(moi, paul));
        assertEquals(2, liste.getAdapter().getItemCount());
    }

    @Test
    public void accepterAvecLeBadgeBleuRendLesDeuxAmis() {
        Account moi = compte("Rabe Jean"), paul = compte("Rakoto Paul"), marie = compte("Randria Marie");
        moi.badge = "bleu";
        demande(paul, moi);
        demande(marie, moi);
        RecyclerView liste = feuilleDemandes(messagerie(moi));

        repondre(liste, 0, R.id.accepter); // la plus récente d'abord : Marie
        attendre(() -> liste.getAdapter().getItemCount() == 1);
        assertEquals("Ajouté avec succès.", ShadowToast.getTextOfLatestToast());
        assertTrue(serveur.amis(marie, moi));
        assertFalse(serveur.amis(paul, moi));
        // The one request left is the older one, which was not answered.
        assertEquals(1, serveur.demandes.size());
    }

    @Test
    public void refuserUneDemandeLEfface() {
        Account moi = compte("Rabe Jean"), paul = compte("Rakoto Paul"), marie = compte("Randria Marie");
        demande(paul, moi);
        demande(marie, moi);
        RecyclerView liste = feuilleDemandes(messagerie(moi));

        // Newest first: the requests added first and second show in the order second, first, so
        // position 1 is the first one added. After the refusal, only the second requester's
        // request is left.
        repondre(liste, 1, R.id.refuse);
        attendre(() -> liste.getAdapter().getItemCount() == 1);
        assertEquals("éffacé avec Succès.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serveur.demandes.size());
        assertEquals(marie, serveur.demandes.get(0).de);
        assertFalse(serveur.amis(paul, moi));
    }

    @Test
    public void laPhotoDUnDemandeurOuvreSonProfil() {
        Account moi = compte("Rabe Jean"), paul = compte("Rakoto Paul");
        paul.pays = "Madagascar";
        demande(paul, moi);
        demande(compte("Randria Marie"), moi);
        FragmentB onglet = messagerie(moi);
        RecyclerView liste = feuilleDemandes(onglet);

        // Position 1 is the older request, whose account has its country set. Its photo opens the
        // profile.
        ligne(liste, 1, R.id.imageView23).performClick();
        DialogFragment[] profil = new DialogFragment[1];
        // Waits for the fragment and also for its view, because a DialogFragment's view exists
        // only once its transaction has run.
        attendre(() -> (profil[0] = (DialogFragment) onglet.getChildFragmentManager()
                .findFragmentByTag("FullScreenDialog")) != null && profil[0].getView() != null);
        assertEquals("Rakoto Paul", texte(profil[0].getView(), R.id.tvUserName));
        assertEquals("Madagascar", texte(profil[0].getView(), R.id.tvUserLocation));
    }

    /** F25 : la réponse d'un refus arrive pendant que la demande suivante est ouverte. */
    @Test
    public void uneReponseQuiArrivePendantUnChoixNeDecaleNiLaDemandeNiLaLigne() {
        Account moi = compte("Rabe Jean"), x = compte("Rakoto Paul"), y = compte("Randria Marie"), z = compte("Soa Lova");
        moi.badge = "bleu";
        demande(z, moi);
        demande(y, moi);
        demande(x, moi); // affichées : x, y, z
        RecyclerView liste = feuilleDemandes(messagerie(moi));

        // The first row is refused, and before that reply lands the choice dialog of the row below
        // is opened.
        repondre(liste, 0, R.id.refuse);
        ligne(liste, 1, R.id.button22).performClick();
        Dialog choixY = ShadowDialog.getLatestDialog();
        // The refusal removes the first row, so the row whose dialog is still open moves to
        // position 0 and the third request takes position 1.
        attendre(() -> liste.getAdapter().getItemCount() == 2);
        // The list is laid out again so the view holders match the shifted rows.
        disposer(liste);
        // Accepting from the dialog opened on the old position has to act on the request it showed
        // and not on the one now at that position, as the two asserts check.
        choixY.findViewById(R.id.accepter).performClick();
        attendre(() -> liste.getAdapter().getItemCount() == 1);
        assertTrue(serveur.amis(moi, y));
        assertFalse(serveur.amis(moi, z));

        disposer(liste);
        // Only the third request is left at position 0, and refusing it empties the server's
        // requests.
        repondre(liste, 0, R.id.refuse);
        attendre(() -> liste.getAdapter().getItemCount() == 0);
        assertTrue(serveur.demandes.isEmpty());
    }

    /** F6 : un seul appui sur la loupe ouvre la recherche. */
    @Test
    public void rechercherParmiMesAmisPuisOuvrirLaDiscussion() {
        Account moi = compte("Rabe Jean"), marie = compte("Randria Marie");
        // Conversations are created with two accounts. The fourth account has none, so although it
        // matches "ra", only two results are expected.
        serveur.conv(moi, compte("Rakoto Paul"), true);
        serveur.conv(marie, moi, true);
        compte("Rasoa Be");
        FragmentB onglet = messagerie(moi);

        onglet.requireView().findViewById(R.id.search).performClick();
        Dialog recherche = ShadowDialog.getLatestDialog();
        assertTrue(recherche.isShowing());
        ((EditText) recherche.findViewById(R.id.edtRecherche)).setText("ra");
        ListView amis = recherche.findViewById(R.id.listUser);
        attendre(() -> amis.getAdapter().getCount() == 2);
        // The order of the results is not fixed, so the index is found by name.
        int i = ((User) amis.getAdapter().getItem(0)).nomPrenom.equals("Randria Marie") ? 0 : 1;

        amis.performItemClick(null, i, i);
        Intent chat = suivante(accueil, MainActivity5.class);
        assertEquals("Randria Marie", chat.getStringExtra("nomPrenom"));
        assertEquals("Rabe Jean", chat.getStringExtra("nomPrenom1"));
        // "nom" carries only the first word of the full name.
        assertEquals("Rabe", chat.getStringExtra("nom"));
        assertEquals(serveur.base() + "/chatApp/kaled.php", chat.getStringExtra("URL"));
        // Opening the chat creates, in the database named after the user's first name, a table
        // named after the contact's first name.
        try (Cursor table = new DatabaseHelper(app, "Rabe").getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"Randria"})) {
            assertTrue(table.moveToFirst());
        }
    }

    @Test
    public void lesSuggestionsVipPermettentDeuxMessagesParJour() {
        Account moi = compte("Rabe Jean"), paul = compte("Rakoto Paul"), marie = compte("Randria Marie");
        // The fourth account already has a request from the user, so it stays out of the grid and
        // two suggestions remain.
        demande(moi, compte("Soa Lova")); // déjà demandée : absente de la grille
        MainActivity25 ecran = suggestions(moi);
        RecyclerView grille = ecran.findViewById(R.id.listeSuggestions);
        assertEquals(2, grille.getAdapter().getItemCount());
        // Opening the screen stores today's date, formatted dd/MM/yyyy, in the account's
        // monnetisation field.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()), moi.monnetisation);

        ecrire(grille, 0, "Bonjour");
        ecrire(grille, 1, "Salut");
        assertEquals("Bonjour", serveur.conv(moi, marie, false).msgs.get(0).messages);
        assertEquals("Salut", serveur.conv(moi, paul, false).msgs.get(0).messages);

        // After two messages, a third tap shows the limit dialog instead of the message dialog.
        ligne(grille, 0, R.id.imageView4).performClick();
        AlertDialog limite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Il vous Faut un badge Superieur ( or ou Admin) pour l'ajout illimité.",
                texte(limite.getWindow().getDecorView(), android.R.id.message));
        limite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        suivante(ecran, MainActivity10.class);
    }

    /** F12 : la limite se compte par compte, et le badge admin la lève comme l'or. */
    @Test
    public void laLimiteEstPropreAChaqueCompteEtLeBadgeAdminLaLeve() {
        Account admin = compte("Rabe Jean"), autre = compte("Vola Nirina");
        admin.badge = "admin";
        compte("Rakoto Paul");
        compte("Randria Marie");
        RecyclerView grille = suggestions(admin).findViewById(R.id.listeSuggestions);
        // Each of the three opens shows the message dialog, which holds the send button, rather
        // than the limit dialog.
        for (int i = 0; i < 3; i++) assertNotNull(ouvrir(grille, 0).findViewById(R.id.sug));

        // Setting statut to deconnecter lets connecter go through the login screen again for the
        // second account.
        prefs().edit().putString("statut", "deconnecter").commit();
        grille = suggestions(autre).findViewById(R.id.listeSuggestions);
        assertNotNull(ouvrir(grille, 0).findViewById(R.id.sug));
    }

    // ---- aides ----

    private void demande(Account de, Account a) {
        // Written straight into the server state, so the app sees the request only through its own
        // calls.
        serveur.demandes.add(new State.Demande(de, a, "Salut"));
    }

    /** Connexion, puis l'onglet messages de l'écran principal. */
    private FragmentB messagerie(Account moi) {
        accueil = lancer(MainActivity7.class, connecter(moi));
        ((BottomNavigationView) accueil.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.message);
        // Runs the fragment transaction started by the bottom navigation, so findFragmentById
        // finds the messages tab.
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentB) accueil.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** La feuille des demandes reçues, une fois la réponse du serveur affichée après le cache. */
    private RecyclerView feuilleDemandes(FragmentB onglet) {
        onglet.requireView().findViewById(R.id.param).performClick();
        RecyclerView liste = ShadowDialog.getLatestDialog().findViewById(R.id.affiche2);
        RecyclerView.Adapter<?> cache = liste.getAdapter();
        // The sheet first shows an adapter built from the cache, then sets a new one when the
        // server answers. Waiting for a different instance means the server's list is on screen.
        attendre(() -> liste.getAdapter() != cache);
        disposer(liste);
        return liste;
    }

    private void repondre(RecyclerView liste, int position, int bouton) {
        // Each row's button22 opens a choice dialog holding both accepter and refuse.
        ligne(liste, position, R.id.button22).performClick();
        ShadowDialog.getLatestDialog().findViewById(bouton).performClick();
    }

    /** Connexion (l'écran principal note les demandes envoyées), puis l'écran des suggestions VIP. */
    private MainActivity25 suggestions(Account moi) {
        lancer(MainActivity7.class, connecter(moi));
        DatabaseHelper base = new DatabaseHelper(app, moi.nom);
        // Waits until the main screen has stored the sent requests as a JSON array, which is what
        // lets the grid leave out accounts already asked.
        attendre(() -> base.recupererDerniereLigne("demandeenvoie").startsWith("["));
        MainActivity25 ecran = lancer(MainActivity25.class, new Intent(app, MainActivity25.class).putExtra("nom", moi.nomPrenom));
        RecyclerView grille = ecran.findViewById(R.id.listeSuggestions);
        // The grid gets its adapter only after the server's reply.
        attendre(() -> grille.getAdapter() != null);
        disposer(grille);
        return ecran;
    }

    private Dialog ouvrir(RecyclerView grille, int position) {
        ligne(grille, position, R.id.imageView4).performClick();
        Dialog dialogue = ShadowDialog.getLatestDialog();
        assertTrue(dialogue.isShowing());
        // Dismissed so that the next open is a new dialog. Its views can still be searched after
        // it is returned.
        dialogue.dismiss();
        return dialogue;
    }

    private void ecrire(RecyclerView grille, int position, String message) {
        ligne(grille, position, R.id.imageView4).performClick();
        Dialog dialogue = ShadowDialog.getLatestDialog();
        ((EditText) dialogue.findViewById(R.id.editTextText)).setText(message);
        dialogue.findViewById(R.id.sug).performClick();
        // The dialog closes only once the send is done, after which the "Envoyé" toast is
        // expected.
        attendre(() -> !dialogue.isShowing());
        assertEquals("Envoyé", ShadowToast.getTextOfLatestToast());
    }

    private static void disposer(RecyclerView liste) {
        // Measuring and laying out at an exact 1000 by 1000 px creates view holders for the
        // visible rows. Without this, findViewHolderForAdapterPosition has nothing to return.
        liste.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        liste.layout(0, 0, 1000, 1000);
    }

    private static View ligne(RecyclerView liste, int position, int id) {
        // The position has to be among the laid-out rows, otherwise the holder is null.
        return liste.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String texte(View racine, int id) {
        return ((TextView) racine.findViewById(id)).getText().toString();
    }
}

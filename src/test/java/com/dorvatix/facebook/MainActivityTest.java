/*
 * Tests of the launcher's routing. After a cleared install it routes to the sign-in screen and
 * stores the server URL. For a signed-in account it opens the main screen on the discovery tab.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** The launcher: where a fresh install and a signed-in account start. */
public class MainActivityTest extends AppHarness {

    @Test
    public void uneInstallationNeuveOuvreLaConnexionAvecLAdresseDuServeur() {
        // Clearing the preferences makes the launcher behave as on a new install.
        prefs().edit().clear().commit();
        Intent login = suivante(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity4.class);

        // Both the sign-in intent's URL extra and the stored "URL" preference come from the string
        // resource serveur.
        assertEquals(app.getString(R.string.serveur), login.getStringExtra("URL"));
        assertEquals(app.getString(R.string.serveur), prefs().getString("URL", null));
    }

    @Test
    public void unCompteConnecteOuvreLEcranPrincipalSurLaDecouverte() {
        Intent principal = connecter(compte("Rabe Jean"));
        assertEquals(serveur.base(), principal.getStringExtra("URL"));
        assertEquals("Rabe Jean", principal.getStringExtra("nomPrenom"));

        // Relaunching the launcher after sign-in goes to MainActivity7. That screen shows
        // FragmentC, with home selected in the bottom navigation.
        Intent relance = suivante(lancer(MainActivity.class, new Intent(app, MainActivity.class)), MainActivity7.class);
        MainActivity7 accueil = lancer(MainActivity7.class, relance);
        Fragment affiche = accueil.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(affiche instanceof FragmentC);
        assertEquals(R.id.home, ((BottomNavigationView) accueil.findViewById(R.id.bottomnavigation)).getSelectedItemId());
    }
}

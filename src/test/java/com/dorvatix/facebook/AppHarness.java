package com.dorvatix.facebook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.ChatAppServer;

/**
 * Host of the job tests: the backend replacement on a free port, whose base is stored where the
 * launcher keeps the app's server setting, and FirebaseApp started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ChatAppServer serveur;
    protected Context app;

    @Before
    public void demarrer() throws Exception {
        serveur = ChatAppServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        prefs().edit().putString("URL", serveur.base()).commit();
        // Each test is a new process: the preferences singleton must not keep the previous application.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The device is online, which FragmentB checks before asking the server.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    @After
    public void arreter() {
        serveur.stop();
        FirebaseApp.clearInstancesForTest();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("Compte", Context.MODE_PRIVATE);
    }

    /** Lets the main looper run (Volley's replies, posted work) until the condition holds. */
    protected void attendre(BooleanSupplier condition) {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("délai dépassé");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Volley's threads still alive: each running request queue holds some. */
    protected static Set<Thread> filsVolley() {
        Set<Thread> fils = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof NetworkDispatcher || t instanceof CacheDispatcher) fils.add(t);
        return fils;
    }

    protected <T extends Activity> T lancer(Class<T> classe, Intent intent) {
        T activite = Robolectric.buildActivity(classe, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activite;
    }

    /** The next screen of that class the activity started (permission requests and the like are passed over). */
    protected Intent suivante(Activity activite, Class<?> ecran) {
        Intent[] suivante = new Intent[1];
        attendre(() -> {
            Intent i;
            while ((i = shadowOf(activite).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(ecran.getName())) {
                    suivante[0] = i;
                    return true;
                }
            }
            return false;
        });
        return suivante[0];
    }

    protected static void saisir(Activity activite, int id, String texte) {
        ((TextView) activite.findViewById(id)).setText(texte);
    }

    protected static void cliquer(Activity activite, int id) {
        View vue = activite.findViewById(id);
        assertNotNull(vue);
        vue.performClick();
    }

    /** An account of the server, created as sign-up creates it. */
    protected Account compte(String nomPrenom) {
        return serveur.addAccount(nomPrenom, "secret12", null);
    }

    /** Logs in through the login screen that the launcher opens; gives the main screen's intent. */
    protected Intent connecter(Account compte) {
        Activity lanceur = lancer(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity4 login = lancer(MainActivity4.class, suivante(lanceur, MainActivity4.class));
        saisir(login, R.id.nom1, compte.nomPrenom);
        saisir(login, R.id.password, compte.password);
        cliquer(login, R.id.button2);
        return suivante(login, MainActivity7.class);
    }
}

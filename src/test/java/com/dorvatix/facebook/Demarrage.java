package com.dorvatix.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start example (not part of the test run): the backend replacement, then the app from
 * its launcher under Robolectric, the app's host here; prints the screen reached and its texts.
 */
public class Demarrage extends AppHarness {

    @Test
    public void ecranAtteint() throws Exception {
        Activity lanceur = lancer(MainActivity.class, new Intent(app, MainActivity.class));
        Intent intent = shadowOf(lanceur).getNextStartedActivity();
        Activity ecran = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("Serveur : " + serveur.base() + "\nÉcran : " + ecran.getClass().getSimpleName());
        textes(ecran.getWindow().getDecorView());
    }

    private static void textes(View vue) {
        if (vue.getVisibility() != View.VISIBLE) return;
        if (vue instanceof TextView) {
            TextView texte = (TextView) vue;
            CharSequence s = texte.getText().length() > 0 ? texte.getText() : texte.getHint();
            if (s != null && s.length() > 0) System.out.println("  " + s);
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) textes(((ViewGroup) vue).getChildAt(i));
        }
    }
}

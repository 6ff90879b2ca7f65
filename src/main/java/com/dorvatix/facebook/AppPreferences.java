/*
 * Lazily built singleton that reads the same "Compte" preference file the adapter reads directly.
 * It returns the server URL, current name, avatar and badge with the same defaults the adapter
 * uses.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String PREF_NAME = "Compte";

    private static final String KEY_BADGE = "badge";

    private static final String KEY_URL = "URL";
    private static final String KEY_NOM = "actuelleNom";
    private static final String KEY_IMAGE = "actuelleImage";

    private final SharedPreferences prefs;

    private static AppPreferences instance;

    private AppPreferences(Context context) {
        // The application context is used so the singleton does not keep an activity alive.
        prefs = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy creation; the context passed on later calls is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }


    public String getUrl() {
        return prefs.getString(KEY_URL, "deconnecter");

    }


    public String getNomPrenom() {
        return prefs.getString(KEY_NOM, "null");
    }

    public String getImage() {
        // Every whitespace character is removed from the stored avatar value.
        return prefs.getString(KEY_IMAGE, "null").replaceAll("\\s", "");
    }

    public String getBadge() {
        return prefs.getString(KEY_BADGE, "non");
    }



}

package com.dorvatix.facebook;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of a voice message into DorvaTix/<nom> in app storage; run it off the main
 * thread. The file only appears under its name once it is complete.
 */
public class TelechargerVocals {
    private final Context context;
    private final String url, nom;

    public TelechargerVocals(Context context, String url, String nom) {
        this.context = context;
        this.url = url;
        this.nom = nom;
    }

    public void doInBackground() {
        telecharger(url, new File(new File(context.getExternalFilesDir(null), "DorvaTix"), nom));
    }

    /**
     * Writes to a ".part" file beside the target, then renames it. Errors leave no file.
     */
    static void telecharger(String url, File fichier) {
        File temp = new File(fichier.getPath() + ".part");
        HttpURLConnection connexion = null;
        try {
            fichier.getParentFile().mkdirs();
            connexion = (HttpURLConnection) new URL(url).openConnection();
            if (connexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connexion.getResponseCode() + " pour " + url);
            }
            try (InputStream in = connexion.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] tampon = new byte[8192];
                for (int n; (n = in.read(tampon)) != -1; ) out.write(tampon, 0, n);
            }
            if (!temp.renameTo(fichier)) throw new IOException("Renommage impossible : " + fichier);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
        } finally {
            if (connexion != null) connexion.disconnect();
        }
    }
}

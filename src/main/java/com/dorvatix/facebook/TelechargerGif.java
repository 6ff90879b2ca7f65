package com.dorvatix.facebook;

import android.content.Context;

import java.io.File;

/**
 * Blocking download of a received GIF into DorvaTix/Mesgifs/<fileName>, where the GIF list and
 * the chat look for it; run it off the main thread.
 */
public class TelechargerGif {
    private final Context context;
    private final String url, fileName;

    public TelechargerGif(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    public void Telechargement() {
        File dossier = new File(new File(context.getExternalFilesDir(null), "DorvaTix"), "Mesgifs");
        TelechargerVocals.telecharger(url, new File(dossier, fileName));
    }
}

// Stand-in for Firebase Storage, which can't be had here: the bytes are sent on a background thread
// with PUT to the backend replacement in stubs/server; progress, success and failure reach the
// listeners on the main thread, and a listener added after the end still runs, as with a Task.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Firebase's UploadTask, which is a Task that can be paused, resumed or cancelled, this
 * class is no Task and offers only the three listener adders.
 */
public class UploadTask {

    /**
     * Carries only the two byte counts; Firebase's snapshot also gives metadata and the storage
     * reference.
     */
    public static class TaskSnapshot {
        private final long transferes, total;

        TaskSnapshot(long transferes, long total) {
            this.transferes = transferes;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferes;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    interface Source {
        InputStream ouvrir() throws IOException;
    }

    private final TaskCompletionSource<TaskSnapshot> resultat = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progres = new CopyOnWriteArrayList<>();
    private final Handler principal = new Handler(Looper.getMainLooper());

    UploadTask(String url, Source source) {
        new Thread(() -> {
            try {
                // The whole source is buffered in memory and sent as one PUT, not as Firebase's
                // resumable chunked upload.
                ByteArrayOutputStream tampon = new ByteArrayOutputStream();
                byte[] b = new byte[65536];
                try (InputStream in = source.ouvrir()) {
                    if (in == null) throw new IOException("Fichier introuvable");
                    for (int n; (n = in.read(b)) != -1; ) tampon.write(b, 0, n);
                }
                byte[] donnees = tampon.toByteArray();
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try {
                    c.setRequestMethod("PUT");
                    c.setDoOutput(true);
                    c.setFixedLengthStreamingMode(donnees.length);
                    try (OutputStream out = c.getOutputStream()) {
                        for (int fait = 0; fait < donnees.length; ) {
                            int n = Math.min(b.length, donnees.length - fait);
                            out.write(donnees, fait, n);
                            fait += n;
                            TaskSnapshot s = new TaskSnapshot(fait, donnees.length);
                            principal.post(() -> { for (OnProgressListener<? super TaskSnapshot> l : progres) l.onProgress(s); });
                        }
                    }
                    int code = c.getResponseCode();
                    if (code / 100 != 2) throw new IOException("Envoi refusé : HTTP " + code);
                } finally {
                    c.disconnect();
                }
                TaskSnapshot fin = new TaskSnapshot(donnees.length, donnees.length);
                principal.post(() -> resultat.setResult(fin));
            } catch (Exception e) {
                principal.post(() -> resultat.setException(e));
            }
        }).start();
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        resultat.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        resultat.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progres.add(listener);
        return this;
    }
}

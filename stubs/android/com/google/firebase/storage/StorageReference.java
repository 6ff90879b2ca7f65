// Stand-in for Firebase Storage, which can't be had here: uploads go to the backend replacement in
// stubs/server, which serves each object back by GET at its download URL.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String chemin;

    StorageReference(FirebaseStorage storage, String chemin) {
        this.storage = storage;
        this.chemin = chemin;
    }

    public StorageReference child(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, chemin.isEmpty() ? p : chemin + "/" + p);
    }

    public UploadTask putStream(InputStream stream) {
        return new UploadTask(url(), () -> stream);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(url(), () -> storage.getContext().getContentResolver().openInputStream(uri));
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.parse(url()));
    }

    private String url() {
        return storage.base() + "/firebasestorage/" + chemin;
    }
}

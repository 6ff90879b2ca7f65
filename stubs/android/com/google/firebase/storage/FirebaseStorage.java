// Stand-in for Firebase Storage, which can't be had here: uploads go to the backend replacement in
// stubs/server (PUT <base>/firebasestorage/<path>), <base> being the app's server setting.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseStorage getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        // A new application (each test has its own) gets its own instance, and so its own server setting.
        if (instance == null || instance.context != app) instance = new FirebaseStorage(app);
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context getContext() {
        return context;
    }

    /** The server base the launcher stored under "Compte"/"URL", read at each use. */
    String base() {
        return context.getSharedPreferences("Compte", Context.MODE_PRIVATE).getString("URL", "");
    }
}

/*
 * Lets the user pick one video from the device, rejects it when its reported size is over 20 MB,
 * uploads it to Firebase Storage behind a horizontal progress dialog, then posts the download URL
 * as a chat message with Volley. Control runs from onCreate through the permission check, or
 * through the permission request and its callback, to openVideoPicker. The picker result arrives
 * in handleSelectedVideo, which calls uploadVideoToFirebase. The upload's success chain fetches
 * the download URL and hands it to envoie_message. The name strings, the post URL and the image
 * URL come from the launching Intent's extras and wait in fields for that last call.
 */
package com.dorvatix.facebook;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoUploadActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes. It is computed in int, which fits below
     * Integer.MAX_VALUE, and then widened to long.
     */
    private static final long MAX_VIDEO_SIZE = 20 * 1024 * 1024; // 20 MB

    /**
     * Set from the picker result and cleared when the video is too large; uploadVideoToFirebase
     * refuses to run while it is null.
     */
    private Uri selectedVideoUri;
    /**
     * Byte count from getVideoSize. It stays 0 when the provider returns no row, and 0 passes the
     * size limit.
     */
    private long videoSize = 0;
    private FirebaseStorage storage;
    private StorageReference storageRef;
    private ProgressDialog progressDialog;
    /**
     * Registered in onCreate, because registerForActivityResult must be called before the activity
     * reaches STARTED.
     */
    private ActivityResultLauncher<Intent> videoPickerLauncher;
    /**
     * Filled from Intent extras: urlEnvoi is the POST target of envoie_message, UrlImage becomes its
     * "image" parameter, and the three name strings are forwarded as message fields.
     */
    private String urlEnvoi, nomPrenom, nomPrenom1,nom, UrlImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);getSupportActionBar().hide();
        Intent intent = getIntent();
        // A missing extra leaves its field null. A null nomPrenom later makes envoie_message throw
        // inside its catch-all block, so no message is posted.
        nomPrenom  = intent.getStringExtra("nomPrenom");
        nomPrenom1 = intent.getStringExtra("nomPrenom1");
        urlEnvoi   = intent.getStringExtra("url");
        nom        = intent.getStringExtra("nom");
       UrlImage    = intent.getStringExtra("UrlImage");



        // Initialiser Firebase Storage
        storage = FirebaseStorage.getInstance();
        // Root reference; the upload path is resolved relative to it.
        storageRef = storage.getReference();

        // Initialiser ActivityResultLauncher
        videoPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only an OK result that carries an Intent goes on, so a cancelled pick
                    // uploads nothing and the activity stays open.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        handleSelectedVideo(result.getData().getData());
                    }
                });

        // Vérifier permissions
        if (checkPermissions()) {
            // Permission already held, so the picker opens at once; otherwise
            // onRequestPermissionsResult opens it after a grant.
            openVideoPicker();
        } else {
            requestPermissions();
        }
    }

    private boolean checkPermissions() {
        // From API 33 (TIRAMISU) video read access is READ_MEDIA_VIDEO, and earlier it is
        // READ_EXTERNAL_STORAGE. This choice must match requestPermissions so the same permission
        // is checked and asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                    PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request issued by requestPermissions is handled. An empty grantResults, as when
        // the request is interrupted, counts as a refusal.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openVideoPicker();
            } else {
                Toast.makeText(this, "Permission refusée. Impossible de sélectionner une vidéo.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            videoPickerLauncher.launch(intent);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            videoPickerLauncher.launch(intent);
        }
    }

    private void handleSelectedVideo(Uri videoUri) {
        selectedVideoUri = videoUri;
        videoSize = getVideoSize(videoUri);

        // The comparison is strict. Example: 25,165,824 bytes shows as "24.00 MB" and is rejected,
        // while exactly 20,971,520 bytes is accepted.
        if (videoSize > MAX_VIDEO_SIZE) {
            Toast.makeText(this,
                    "Vidéo trop grande (" + String.format("%.2f", videoSize / (1024.0 * 1024.0)) +
                            " MB). Maximum 20 MB autorisé.",
                    Toast.LENGTH_LONG).show();
            // Cleared so that no upload starts for the rejected video.
            selectedVideoUri = null;
            return;
        }

        // The result Intent may hold no data Uri; in that case nothing is uploaded.
        if (selectedVideoUri != null) {
            uploadVideoToFirebase();
        }
    }

    /**
     * Reads the OpenableColumns.SIZE value from the first row of a provider query. It returns 0
     * when there is no row or when anything throws.
     */
    private long getVideoSize(Uri videoUri) {
        long size = 0;
        try (Cursor cursor = getContentResolver().query(videoUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE);
                size = cursor.getLong(sizeIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns the provider's DISPLAY_NAME from the first row, or "video.mp4" when there is no row
     * or the query throws.
     */
    private String getFileName(Uri uri) {
        String result = "video.mp4";
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                result = cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void uploadVideoToFirebase() {
        if (selectedVideoUri == null) {
            Toast.makeText(this, "Aucune vidéo sélectionnée", Toast.LENGTH_SHORT).show();
            return;
        }

        // The object name is a fixed folder plus the current epoch milliseconds plus ".mp4",
        // whatever format was picked. Names differ only between uploads started in different
        // milliseconds.
        String fileName = "videos/demo123/" + System.currentTimeMillis() + ".mp4";
        StorageReference videoRef = storageRef.child(fileName);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Upload en cours...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Not cancelable, so the user cannot close it mid-upload; only the success and failure
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        UploadTask uploadTask = videoRef.putFile(selectedVideoUri);

        uploadTask.addOnProgressListener(snapshot -> {
            // Multiplying by 100.0 first forces floating-point division, which plain integer
            // division would lose. Example: 5,242,880 of 20,971,520 bytes gives 25.
            int progress = (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
            progressDialog.setProgress(progress);
            progressDialog.setMessage("Progression : " + progress + "%");
        }).addOnSuccessListener(taskSnapshot -> {
            // The download URL is requested only after the upload succeeds, as a second async
            // call. Its failure handler and the upload's failure handler both dismiss the dialog.
            videoRef.getDownloadUrl().addOnSuccessListener(downloadUri -> {
                progressDialog.dismiss();
                String videoUrl = downloadUri.toString();
                Toast.makeText(this, "Vidéo uploadée avec succès !", Toast.LENGTH_LONG).show();

                // Retour à l'activité précédente
                onBackPressed();

                // Copier l'URL dans le presse-papier
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // These steps still run in the same callback after onBackPressed. The URL goes to
                // the clipboard, then envoie_message posts it with type ".png" and reponse
                // "video".
                ClipData clip = ClipData.newPlainText("Video URL", videoUrl);
                clipboard.setPrimaryClip(clip);

                // Envoyer l'URL de la vidéo comme message
                envoie_message(nom, nomPrenom, nomPrenom1, videoUrl, urlEnvoi, ".png", "video");
            }).addOnFailureListener(e -> {
                progressDialog.dismiss();
                Toast.makeText(this, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
            });
        }).addOnFailureListener(e -> {
            progressDialog.dismiss();
            Toast.makeText(this, "Erreur d'upload : " + e.getMessage(), Toast.LENGTH_LONG).show();
        });
    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * Posts one form to url. sonNom is the first space-separated word of nomPrenom, so "Jean
     * Dupont" gives "Jean", and heure is the local time as dd/MM/yyyy HH:mm:ss. Each call builds a
     * new queue. Any exception before the request is queued is swallowed.
     */
    private void envoie_message(String nom, String nomPrenom, String nomPrenom1, String message, String url, String type,  String reponse) {
        try {
            String sonNom = nomPrenom.split(" ")[0];
            RequestQueue queue = Volley.newRequestQueue(VideoUploadActivity.this);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            String heure = sdf.format(cal.getTime());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Stops this call's queue once its request ends, whichever way.
                    queue.stop();
                }
            }, error -> {
                queue.stop();
                Toast.makeText(getApplicationContext(), "Erreur : " + error.getMessage(), Toast.LENGTH_LONG).show();
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("messages", message);
                    params.put("nom", nom);
                    params.put("sonNom", sonNom);
                    params.put("nomPrenom", nomPrenom);
                    params.put("nomPrenom1", nomPrenom1);
                    params.put("type", type);
                    params.put("reponse", reponse);
                    params.put("heure", heure);
                    params.put("image", UrlImage);
                    return params;
                }
            };
            queue.add(stringRequest);

        } catch (Exception e) {

        }
    }
}

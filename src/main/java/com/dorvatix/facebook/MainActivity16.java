/*
 * Lets the user pick a video, previews it, and starts uploading it as a story with an optional
 * caption. onCreate opens the system picker at once. onActivityResult turns the chosen content URI
 * into a readable file path, taken from the MediaStore DATA column or from a copy in the app
 * cache, and sets videoSelected only when that path is non-empty. The send button checks the
 * selection and the file, builds a random story id and a minutes-since-midnight time, hands
 * everything to VideoUploadTask and closes the activity. A cancelled or failed pick also closes
 * it.
 */
package com.dorvatix.facebook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

public class MainActivity16 extends AppCompatActivity {
    private String nomPrenom,URL,nomSeul;
    private Uri videoUri;
    /**
     * videoSelected and Lien_vers_la_video are set together in onActivityResult, and sending needs
     * both.
     */
    private boolean videoSelected = false;
    private FloatingActionButton envoyer;
    private EditText editText;
    private String Lien_vers_la_video;
    private VideoView videoView;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PICK_VIDEO_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main16);
        if(getSupportActionBar()!=null){getSupportActionBar().hide();}
        Intent i=getIntent();
        nomPrenom=i.getStringExtra("nomPrenom");
        URL=i.getStringExtra("URL");
        nomSeul=i.getStringExtra("nomSeul");
        envoyer=findViewById(R.id.button25);
        videoView=findViewById(R.id.videoView2);
        editText=findViewById(R.id.editTextTextPersonName5);
        // The picker opens before the listener is set; its result arrives later through
        // onActivityResult.
        openVideoSelector();
        envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Vérification critique : une vidéo doit être sélectionnée
                    if (!videoSelected) {
                        Toast.makeText(MainActivity16.this, "Veuillez sélectionner une vidéo d'abord", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Vérification que le chemin de la vidéo existe
                    if (Lien_vers_la_video == null || Lien_vers_la_video.isEmpty()) {
                        Toast.makeText(MainActivity16.this, "Erreur: Aucune vidéo sélectionnée", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(MainActivity16.this, "Votre Vidéo est en Cours de Traitement...", Toast.LENGTH_LONG).show();

                    String text = editText.getText().toString().trim();
                    // The suffix ranges from 100000 to 999999, so the id is always "story" plus
                    // six digits.
                    String identifiant = "story" + String.valueOf(new Random().nextInt(900000) + 100000);
                    Calendar calendar = Calendar.getInstance();
                    int heures = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    // Minutes since midnight: 14:35 gives 14*60+35 = 875.
                    String heure = String.valueOf(heures * 60 + minutes);
                    String image = getSharedPreferences("Compte", MODE_PRIVATE).getString("actuelleImage", "null").replaceAll("\\s", "");

                    // The path is either the DATA column value or a cache copy, and the exists
                    // check still catches a file removed since it was picked.
                    File videoFile = new File(Lien_vers_la_video);

                    // Vérification que le fichier existe
                    if (!videoFile.exists()) {
                        Toast.makeText(MainActivity16.this, "Erreur: Fichier vidéo introuvable", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The endpoint is the URL extra plus /chatApp/video.php, sent along with the
                    // file, names, time, story id, caption and image.
                    VideoUploadTask uploadTask = new VideoUploadTask(
                            MainActivity16.this,
                            URL + "/chatApp/video.php",
                            videoFile,
                            nomPrenom,
                            nomSeul,
                            heure,
                            identifiant,
                            text, image
                    );
                    uploadTask.execute();

                } catch (Exception e) {
                }
                // Runs only when the try block finishes or throws. The early returns above skip
                // it, so the screen stays open for another attempt.
                finish();
            }
        });

    }
    private void openVideoSelector() {
        // GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a stream,
        // which copyVideoToCache depends on.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooser = Intent.createChooser(intent, "Sélectionner une vidéo");

        try {
            // ActivityNotFoundException is caught so a device with no picker shows a toast instead
            // of crashing.
            startActivityForResult(chooser, PICK_VIDEO_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Aucune application pour sélectionner des vidéos", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome (cancel, another request code or null data) closes the activity
        // through the else branches.
        if (requestCode == PICK_VIDEO_REQUEST
                && resultCode == RESULT_OK
                && data != null) {

            videoUri = data.getData();

            if (videoUri != null) {
                try {
                    // Obtenir le chemin de la vidéo
                    Lien_vers_la_video = getVideoPath(videoUri);

                    // Vérifier que le chemin existe et qu'il n'est pas vide
                    if (Lien_vers_la_video != null && !Lien_vers_la_video.isEmpty()) {
                        videoSelected = true;

                        // Afficher la vidéo dans le VideoView
                        videoView.setVideoURI(videoUri);
                        videoView.start();

                        Toast.makeText(this, "Vidéo sélectionnée avec succès", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Erreur lors de la sélection de la vidéo", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(this, "Aucune vidéo sélectionnée", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "Sélection annulée", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns the DATA column path when that file exists on disk, otherwise the path of a cache
     * copy, or null when copying also fails.
     */
    private String getVideoPath(Uri uri) {
        String path = null;

        // Essayer d'abord la colonne DATA, sinon copier la vidéo dans le cache de l'application
        try {
            String[] filePathColumn = { MediaStore.Video.Media.DATA };
            // The query can return a null cursor or lack the column, so both cases leave path null
            // and fall through to the copy.
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    if (columnIndex != -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }

            // Si le chemin est null, vide ou n'existe pas, copier dans le cache
            if (path == null || path.isEmpty() || !new File(path).exists()) {
                path = copyVideoToCache(uri);
            }

        } catch (Exception e) {
            // Any failure during the query still falls back to the copy.
            e.printStackTrace();
            // En cas d'erreur, essayer de copier dans le cache
            path = copyVideoToCache(uri);
        }

        return path;
    }

    // Copier la vidéo dans le cache de l'application
    private String copyVideoToCache(Uri uri) {
        // try-with-resources closes the input stream on every return, including the early null
        // return.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }

            // Créer un fichier dans le cache
            String fileName = getFileName(uri);
            if (fileName != null) {
                // getName drops any directory parts, so "a/b/clip.mp4" becomes "clip.mp4".
                fileName = new File(fileName).getName();
            }
            // Names that are missing, empty, "." or ".." are replaced by a timestamped .mp4 name.
            if (fileName == null || fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                fileName = "video_" + System.currentTimeMillis() + ".mp4";
            }

            File cacheDir = getCacheDir();
            File outputFile = new File(cacheDir, fileName);
            // The separator is appended so that a sibling directory whose name starts the same,
            // such as cache2, does not pass the prefix check; any name that resolves outside the
            // cache gets the timestamped name.
            if (!outputFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                outputFile = new File(cacheDir, "video_" + System.currentTimeMillis() + ".mp4");
            }

            // Copier les données ; les deux flux se ferment aussi sur une erreur
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of stream, and only bytesRead bytes are written because
                // the last read may fill the buffer partly; a 10000-byte video is copied as 4096,
                // 4096 and 1808 bytes.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            return outputFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            // A null result makes onActivityResult report an error and close the activity.
            return null;
        }
    }

    // Obtenir le nom du fichier depuis l'URI
    private String getFileName(Uri uri) {
        String result = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    result = cursor.getString(nameIndex);
                }
            }
            cursor.close();
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Libérer les ressources du VideoView
        if (videoView != null) {
            // Playback is stopped so the preview stops when the screen goes away.
            videoView.stopPlayback();
        }
    }
}

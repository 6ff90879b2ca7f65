package com.dorvatix.facebook;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a recorded voice message and its fields to audio.php as one multipart POST with OkHttp,
 * on AsyncTask's background thread. sonNom is the contact's first name and heure the send time.
 * An error is shown on the main thread once it is over.
 */
public class VocalUploadTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String URL, nomPrenom1, nom, nomPrenom, sonNom, heure;
    private final File file;

    public VocalUploadTask(Context context, String url, File file, String nomPrenom1, String nom, String nomPrenom, String sonNom, String heure) {
        this.context = context;
        this.URL = url;
        this.file = file;
        this.nomPrenom1 = nomPrenom1;
        this.nom = nom;
        this.nomPrenom = nomPrenom;
        this.sonNom = sonNom;
        this.heure = heure;
    }

    @Override
    protected String doInBackground(Void... voids) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/mp4"), file))
                .addFormDataPart("nomPrenom1", nomPrenom1)
                .addFormDataPart("nom", nom)
                .addFormDataPart("nomPrenom", nomPrenom)
                .addFormDataPart("sonNom", sonNom)
                .addFormDataPart("heure", heure)
                .build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(URL).post(body).build()).execute()) {
            return response.isSuccessful() ? null : "Vocal non envoyé (" + response.code() + ")";
        } catch (IOException | IllegalArgumentException e) {
            return "Vocal non envoyé : " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String erreur) {
        if (erreur != null) {
            Toast.makeText(context, erreur, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Sends a video file and its text fields to a server as one multipart form POST with OkHttp, on
 * AsyncTask's background thread. The constructor fixes every input. doInBackground builds the
 * body, builds the request and executes it synchronously, and the response is discarded.
 * onPostExecute does nothing.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class VideoUploadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Sent as form parts under their own names, except nomSeul, which goes out as "nom".
     */
    private String URL,nomPrenom,nomSeul,heure,identifiant,texte,profil;
    private Context context;
    private Request request;
    private File videoFile;

    public VideoUploadTask(Context context, String apiUrl,File videoFile,String nomPrenom,String nomSeul,String heure,String identifiant,String texte,String profil) {
        this.context = context;
        this.URL = apiUrl;
        this.videoFile=videoFile;
        this.nomPrenom=nomPrenom;
        this.nomSeul=nomSeul;
        this.heure=heure;
        this.identifiant=identifiant;
        this.texte=texte;
        this.profil=profil;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        OkHttpClient client = new OkHttpClient();
        // The file part is named "file", keeps the file's own name, and is declared video/mp4
        // whatever it holds; the file is read when the call executes.
        RequestBody fileRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", videoFile.getName(),
                        RequestBody.create(MediaType.parse("video/mp4"), videoFile))
                .addFormDataPart("nomPrenom", nomPrenom)
                .addFormDataPart("nom", nomSeul)
                .addFormDataPart("heure", heure)
                .addFormDataPart("identifiant", identifiant)
                .addFormDataPart("texte", texte)
                .addFormDataPart("profil", profil)
                .build();
        try {
            request = new Request.Builder()
                    .url(URL)
                    .post(fileRequestBody)
                    .build();
        }catch (Exception e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show());
            return null;
        }
        try {
            // execute() blocks this background thread until the server answers or an IOException
            // ends the call.
            client.newCall(request).execute();
        }catch (IOException e){
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}

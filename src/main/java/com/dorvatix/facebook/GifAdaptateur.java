/*
 * Shows each saved GIF path as an animated thumbnail. A tap sends that GIF to the chat in two
 * steps. First an OkHttp PUT uploads the file to the server's images folder under its file name.
 * Only when that answers with a success status does a Volley POST to messages.php record a message
 * whose text is the local path. The server base is read from the "Compte" preferences on each tap,
 * and the message response is passed to RecupDonne.handleContactsResponse2.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's saved GIFs in the chat sheet. A tap uploads the file to <base>/chatApp/images/ and
 * then sends it as a message whose text is the local path; the receiver downloads it by file name.
 */
public class GifAdaptateur extends RecyclerView.Adapter<Viewholder_Gif> {

    // "png" : MainActivity5 en fait une bulle média (mine 01/11) ; "gif" : Adaptateur32 l'anime
    private static final String TYPE_GIF = ".png.gif";
    private final Context context;
    /**
     * Copied into the message parameters; nomPrenom is also split for sonNom.
     */
    private final String nom, nomPrenom, nomPrenom1;
    private final List<String> gifs;
    /**
     * Used only for the message post; the upload goes through OkHttp.
     */
    private final RequestQueue queue;

    public GifAdaptateur(Context context, String nom, String nomPrenom, String nomPrenom1, String URL, List<String> gifs, int moi) {
        this.context = context;
        this.nom = nom;
        this.nomPrenom = nomPrenom;
        this.nomPrenom1 = nomPrenom1;
        this.gifs = gifs;
        queue = Volley.newRequestQueue(context);
    }

    @NonNull
    @Override
    public Viewholder_Gif onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Viewholder_Gif(LayoutInflater.from(context).inflate(R.layout.ligne_gif, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder_Gif holder, int position) {
        // Each item is a file path on the device.
        String chemin = gifs.get(position);
        // asGif makes the thumbnail animate instead of showing one frame.
        Glide.with(context).asGif().load(new File(chemin)).into(holder.gif);
        holder.gif.setOnClickListener(v -> envoyer(chemin));
    }

    private void envoyer(String chemin) {
        String base = context.getSharedPreferences("Compte", Context.MODE_PRIVATE).getString("URL", "deconnecter");
        File fichier = new File(chemin);
        // The server name is only the file's name, e.g. "/x/y/chat.gif" goes to
        // <base>/chatApp/images/chat.gif. Two files with the same name in different folders land
        // on the same server file.
        okhttp3.Request televersement = new okhttp3.Request.Builder()
                .url(base + "/chatApp/images/" + fichier.getName())
                .put(RequestBody.create(fichier, MediaType.parse("image/gif")))
                .build();
        // A new client is built on each tap, and enqueue delivers the callbacks on an OkHttp
        // background thread.
        new OkHttpClient().newCall(televersement).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // isSuccessful reads only the status code (200 to 299), which is still there after
                // the body is closed.
                response.close();
                // The message goes out only after the upload succeeds, so the receiver can find
                // the file by its name.
                if (response.isSuccessful()) message(base + "/chatApp/messages.php", chemin);
            }
        });
    }

    private void message(String url, String chemin) {
        // Day, month, four-digit year, then 24-hour time with seconds, in the device locale.
        String heure = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
        queue.add(new StringRequest(Request.Method.POST, url,
                response -> new RecupDonne(context).handleContactsResponse2(response), null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The local path is the message text, and the receiver uses its file name to
                // download it.
                params.put("messages", chemin);
                params.put("nom", nom);
                // Only the first word of nomPrenom, e.g. "Ana Diaz" gives "Ana".
                params.put("sonNom", nomPrenom.split(" ")[0]);
                params.put("nomPrenom", nomPrenom);
                params.put("nomPrenom1", nomPrenom1);
                params.put("type", TYPE_GIF);
                // A single space, not an empty string.
                params.put("reponse", " ");
                params.put("heure", heure);
                return params;
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }
}

/*
 * RecyclerView adapter that loads one image per URL from the given list with Glide and makes each
 * image clickable. When moi is 1, a tap opens a bottom sheet offering to delete the image or view
 * it; any other value opens MainActivityImages directly with the URL under the "URLimage" extra.
 * Deleting posts the URL and the first word of the stored current name to a server endpoint built
 * from the "Compte" shared preferences, then reports the outcome with a toast.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adaptadeur_image extends RecyclerView.Adapter<Viewholder_image> {
    private Context context;
    private List<String> urls ;
    /**
     * Only the value 1 enables the delete-or-view bottom sheet; every other value goes straight to
     * the image screen.
     */
    private int moi;

    public Adaptadeur_image(Context context, List<String> urls,int moi) {
        this.context = context;
        this.urls = urls;
        this.moi=moi;
    }


    @NonNull
    @Override
    public Viewholder_image onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.affiche_image,parent,false);
        return new Viewholder_image(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder_image holder, int position) {
        Glide.with(context).load(urls.get(position)).into(holder.imageview);
        // The listener is set again on each bind, so a recycled holder always uses the URL of the
        // position it was last bound to.
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
if(moi==1) {
    // Owner view: offer delete or open in a bottom sheet
    BottomSheetDialog dialog = new BottomSheetDialog(context);
        View vue = LayoutInflater.from(context).inflate(R.layout.effaceimages, null);

    TextView supprimer = vue.findViewById(R.id.textView56);
    TextView voir = vue.findViewById(R.id.textViewo);

        supprimer.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        // The delete request is only queued here and the sheet closes at once, without waiting for
        // the server's answer.
        suppressionPub(urls.get(position));
        dialog.dismiss();
        }
        });

        voir.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {

        Intent intent=new Intent(context,MainActivityImages.class);
        intent.putExtra("URLimage",urls.get(position));
        context.startActivity(intent);
        }
        });

        dialog.setContentView(vue);
        dialog.show();
        }
        else{
            Intent intent=new Intent(context,MainActivityImages.class);
            intent.putExtra("URLimage",urls.get(position));
            context.startActivity(intent);
        }

            }
        });

    }

    private void suppressionPub(String url) {
        // A new queue is made for each deletion and is stopped in both callbacks once its single
        // request completes.
        RequestQueue queue=Volley.newRequestQueue(context);
        SharedPreferences sprf=context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
        // The endpoint is the stored base URL followed by the fixed PHP path; with no stored URL,
        // the default string becomes the prefix.
        String URL=sprf.getString("URL","deconnecter")+"/chatApp/suppressionImage.php";
        // Only the text before the first space is kept, e.g. "first second" gives "first"; with no
        // stored name, "null" is sent.
        String nom_seul=sprf.getString("actuelleNom","null").split(" ")[0];
        StringRequest requete=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Toast.makeText(context, "Publication Bien Supprimé.", Toast.LENGTH_LONG).show();
            queue.stop();
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(context, "erreur blockage", Toast.LENGTH_LONG).show();
            queue.stop();
        }
    }){
        @Nullable
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String,String> map=new HashMap<>();
            map.put("url",url);
            map.put("nom",nom_seul);
            return map;
        }
    };
        queue.add(requete);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }
}

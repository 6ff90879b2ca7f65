/*
 * Caches a reply row's views so an adapter can fill them without repeated lookups. The name,
 * comment and reply texts come from textView18, textView23 and repondre, and the picture
 * from imageView6. likes is not looked up by the constructor.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewholderReponse extends RecyclerView.ViewHolder {
    public TextView nomPrenom, commentaire, repondre,likes;
    public ImageView profil;

    public LinearLayout signal;
    public ViewholderReponse(View itemView) {
        super(itemView);
        nomPrenom = itemView.findViewById(R.id.textView18);
        commentaire = itemView.findViewById(R.id.textView23);
        profil = itemView.findViewById(R.id.imageView6);
        repondre = itemView.findViewById(R.id.repondre);

        // The LinearLayout is found under the id Signal.
        signal = itemView.findViewById(R.id.Signal);

    }



}

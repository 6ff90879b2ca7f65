/*
 * Caches the views of one image story entry: the image and its caption, the author's name, time
 * and picture, a reply text, a settings text, a heart button and a separate like text. An adapter
 * fills them when it binds the entry, with no further lookups.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewholderStoryUnitaire extends RecyclerView.ViewHolder {
    public TextView nomPrenom,heure,texteimage;
    public ImageView imageView,profil;
    public Button coeur;
    public TextView repondreVue;
public TextView parametre,liker;
    public ViewholderStoryUnitaire(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.image);
        texteimage = itemView.findViewById(R.id.ed1);
        nomPrenom = itemView.findViewById(R.id.textView91);
        heure=itemView.findViewById(R.id.textView161);
        profil = itemView.findViewById(R.id.imageView4);
        repondreVue = itemView.findViewById(R.id.repondre);
        // Two separate views: coeur is the Button under button5, while liker below is the TextView
        // whose id is coeur.
        coeur=itemView.findViewById(R.id.button5);
parametre=itemView.findViewById(R.id.textView14);
liker=itemView.findViewById(R.id.coeur);
    }
}

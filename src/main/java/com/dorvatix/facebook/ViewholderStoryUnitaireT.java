/*
 * Caches the views of one text story entry: the story text, the ConstraintLayout couleurFond
 * behind it, the author's name, time and picture, and the reply, like and settings texts. An
 * adapter sets content and background on them at bind time.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class ViewholderStoryUnitaireT extends RecyclerView.ViewHolder {
    public TextView parametre,nomPrenom,heure,texte,coeur;
    public ImageView profil;
    public ConstraintLayout constraintLayout;
    public TextView repondre;

    public ViewholderStoryUnitaireT(View itemView) {
        super(itemView);

        texte = itemView.findViewById(R.id.textView5);
        constraintLayout=itemView.findViewById(R.id.couleurFond);
        // Unlike the image and video story holders, coeur here is a TextView found under the id
        // coeur, and there is no separate button.
        coeur=itemView.findViewById(R.id.coeur);
        nomPrenom = itemView.findViewById(R.id.textView91);
        heure=itemView.findViewById(R.id.textView161);
        profil = itemView.findViewById(R.id.imageView4);
        repondre = itemView.findViewById(R.id.repondre);
parametre=itemView.findViewById(R.id.textView14);
    }
}

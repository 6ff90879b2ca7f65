/*
 * Finds all seven child views by id in the constructor and exposes them as public fields. The
 * adapter binding a comment sets text, images, listeners and visibility directly on these fields.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a comment row: author name, comment text, avatar, reply action, reply count, reply layout
 * and report layout.
 */
public class VueComentaire2 extends RecyclerView.ViewHolder{
    public TextView nomPrenom;
    public TextView commentaire;
    public ImageView profil;
    public TextView repondre;
    public TextView nbreponse;
    /**
     * Both of these fields are typed LinearLayout, so the ids repose2 and Signal must name
     * LinearLayouts or subclasses, or the assignment throws ClassCastException when the holder is
     * built.
     */
    public LinearLayout blocReponses;
    public LinearLayout signal;
    public VueComentaire2(@NonNull View itemView) {
        super(itemView);

        nomPrenom = itemView.findViewById(R.id.textView18);
        commentaire = itemView.findViewById(R.id.textView23);
        profil = itemView.findViewById(R.id.imageView6);
        repondre = itemView.findViewById(R.id.repondre);
        nbreponse = itemView.findViewById(R.id.repondre3);
        blocReponses = itemView.findViewById(R.id.repose2);
        signal = itemView.findViewById(R.id.Signal);
    }
}

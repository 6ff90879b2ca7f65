/*
 * Caches a row's caption text and image view, and binds both in one call, afficher, which the
 * adapter invokes with the row's data.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class VueComentaire extends RecyclerView.ViewHolder{

    public TextView textImage;

    public ImageView imageView;
    public VueComentaire(@NonNull View itemView) {
        super(itemView);
        textImage = itemView.findViewById(R.id.textView163);
        imageView = itemView.findViewById(R.id.imageView13);

    }

    /**
     * Sets the caption, then has Glide load the image address into imageView. A later bind of the
     * same recycled row replaces both the text and the load.
     */
    public void afficher(String texte, String image, Context context) {
        textImage.setText(texte);
        Glide.with(context).load(image).into(imageView);
    }
}

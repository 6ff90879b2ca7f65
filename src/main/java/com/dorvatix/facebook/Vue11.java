/*
 * Holds a RecyclerView row showing an image and a time text, both looked up by id once when the
 * holder is built.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Vue11 extends RecyclerView.ViewHolder{
    public ImageView image;
    public TextView heure;
    public Vue11(@NonNull View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.imageView3);
        heure = itemView.findViewById(R.id.textView200);

    }
}

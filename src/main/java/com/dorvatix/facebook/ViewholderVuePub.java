/*
 * Caches one list row's three views, a name text, an image and a reaction text, each found once by
 * id in the constructor and reused every time the row is rebound.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewholderVuePub extends RecyclerView.ViewHolder {
    public TextView nomPrenom;
    public ImageView imageView;
    public TextView reaction;

    public ViewholderVuePub(@NonNull View itemView) {
        super(itemView);

        nomPrenom = itemView.findViewById(R.id.textView6);
        imageView = itemView.findViewById(R.id.imageView4);
        reaction = itemView.findViewById(R.id.textView14);
    }
}

/*
 * Holds one slide's views: the main image, two title texts, a FrameLayout used as a heart overlay,
 * and five profile texts (aide, pays, age, etude, bio). It also wires the image tap to a listener
 * given by the creator. All lookups happen once in the constructor, so an adapter only sets
 * content when it binds the slide.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewholderSlide extends RecyclerView.ViewHolder {
    public TextView nom, recherche;
    public ImageView imageView;
    public TextView aide, pays, age, etude, bio;
    public FrameLayout heartContainer;

    public ViewholderSlide(View itemView, OnItemClickListener listener) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView11);
        nom = itemView.findViewById(R.id.textView63);
        recherche = itemView.findViewById(R.id.textView);
        heartContainer = itemView.findViewById(R.id.heartOverlay);

        aide = itemView.findViewById(R.id.textView40);
        pays = itemView.findViewById(R.id.textViewz);
        age = itemView.findViewById(R.id.textView16);
        etude = itemView.findViewById(R.id.textViews);
        bio = itemView.findViewById(R.id.textView13);
        // Every image tap calls onImageClicker with no arguments, so the listener gets no row
        // position from this call. A null listener makes the tap do nothing.
        imageView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onImageClicker();
            }
        });
    }
}

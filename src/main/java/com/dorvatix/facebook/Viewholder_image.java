/*
 * Holds one RecyclerView row and caches its ImageView, looked up by id imageView11 once in the
 * constructor so rebinding skips the search.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Viewholder_image extends RecyclerView.ViewHolder {
    public ImageView imageview;


    public Viewholder_image(@NonNull View itemView) {
        super(itemView);
        imageview = itemView.findViewById(R.id.imageView11);


    }
}

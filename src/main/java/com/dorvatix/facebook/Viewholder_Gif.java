/*
 * Holds one RecyclerView row whose only cached view is the ImageView with id imageView7, found
 * once when the holder is built.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Viewholder_Gif extends RecyclerView.ViewHolder {
    public ImageView gif;
    public Viewholder_Gif(@NonNull View itemView) {
        super(itemView);
        gif = itemView.findViewById(R.id.imageView7);


    }
}

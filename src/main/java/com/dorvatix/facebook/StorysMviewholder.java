/*
 * Binds the row's ImageView with id storyMienne once, so an adapter can set the tile's picture
 * without searching the row again on each bind.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the user's own "add a story" tile.
 */
public class StorysMviewholder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public StorysMviewholder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.storyMienne);
    }
}

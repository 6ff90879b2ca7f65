/*
 * Keeps a story row's image and text views for a RecyclerView adapter. The constructor looks up
 * only image and textView, leaving notificationBadge untouched.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderStory extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView textView, notificationBadge;
    public ViewHolderStory(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.imageView12);
        textView = itemView.findViewById(R.id.textView26);

    }
}

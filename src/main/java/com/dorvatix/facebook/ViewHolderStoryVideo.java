/*
 * Keeps the text view of a video story row for an adapter to bind. The constructor looks up only
 * textView, not videoView.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderStoryVideo extends RecyclerView.ViewHolder {
    public TextView textView;
    public VideoView videoView;
    public ViewHolderStoryVideo(View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.textView26);

    }
}

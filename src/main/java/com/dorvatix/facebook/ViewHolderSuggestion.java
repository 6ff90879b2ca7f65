/*
 * Keeps a suggestion row's distance text under textView91 and its picture under imageView4, so an
 * adapter can fill them on reuse.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderSuggestion extends RecyclerView.ViewHolder {
    public ImageView img;
    public TextView distance;
    public ViewHolderSuggestion(View itemView) {
        super(itemView);

        distance= itemView.findViewById(R.id.textView91);
        img=itemView.findViewById(R.id.imageView4);


    }
}

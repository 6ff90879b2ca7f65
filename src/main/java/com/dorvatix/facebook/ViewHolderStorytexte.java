/*
 * Caches a text story row's views for an adapter: a caption view under textView26, the story text
 * under textView27, and the ConstraintLayout with id constraint that wraps them. notificationBadge
 * is not looked up here.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderStorytexte extends RecyclerView.ViewHolder {
    public TextView textView, texte, notificationBadge;
    public ConstraintLayout constraintLayout;
    public ViewHolderStorytexte(View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.textView26);
        constraintLayout =  itemView.findViewById(R.id.constraint);
        texte = itemView.findViewById(R.id.textView27);

    }
}

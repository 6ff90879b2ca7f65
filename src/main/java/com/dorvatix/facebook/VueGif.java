/*
 * Wraps a row view as a RecyclerView holder without caching any child view, so anything bound must
 * go through itemView.
 */
package com.dorvatix.facebook;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VueGif extends RecyclerView.ViewHolder{
    public VueGif(@NonNull View itemView) {
        super(itemView);

    }
}

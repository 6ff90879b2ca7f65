package com.dorvatix.facebook;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a row with one text view, stored under the field name textView23.
 */
public class Vue2 extends RecyclerView.ViewHolder {
    TextView textView23;
    public Vue2(@NonNull View itemView) {
        super(itemView);

        textView23 = itemView.findViewById(R.id.textView34);


    }
}

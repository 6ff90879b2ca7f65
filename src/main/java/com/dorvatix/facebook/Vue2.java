package com.dorvatix.facebook;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a row with one text view, the message text.
 */
public class Vue2 extends RecyclerView.ViewHolder {
    TextView message;
    public Vue2(@NonNull View itemView) {
        super(itemView);

        message = itemView.findViewById(R.id.textView34);


    }
}

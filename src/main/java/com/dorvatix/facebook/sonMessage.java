/*
 * Caches the four views of one RecyclerView row, found once by id when the holder is built so
 * binding code can reuse them.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class sonMessage extends RecyclerView.ViewHolder {

    TextView message,reponse,heure;
    LinearLayout layoutReponse;

    public sonMessage(@NonNull View itemView) {
        // findViewById returns null for an id missing from the row layout, so that layout must
        // contain all four ids.
        super(itemView);
        message = itemView.findViewById(R.id.textView34);
        layoutReponse = itemView.findViewById(R.id.reponse);
        reponse = itemView.findViewById(R.id.textView23);
        heure = itemView.findViewById(R.id.textView20);

    }
}

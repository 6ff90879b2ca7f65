/*
 * Caches a chat row's message text, time text, reply text and the LinearLayout wrapping the reply,
 * all found by id once. The fields are package-private, so only classes in this package can bind
 * them.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Vue1 extends RecyclerView.ViewHolder{
    TextView message, reponse;
    TextView heure;
    LinearLayout layoutReponse;
    public Vue1(@NonNull View itemView) {
        super(itemView);

        message = itemView.findViewById(R.id.textView35);
        heure = itemView.findViewById(R.id.textView20);
        layoutReponse = itemView.findViewById(R.id.reponsemienne);
        reponse = itemView.findViewById(R.id.textView23);
    }

}

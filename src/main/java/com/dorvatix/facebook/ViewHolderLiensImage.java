/*
 * Looks up the row's image view, the LinearLayout with id lyt and the text view with id textView17
 * once, so an adapter can bind them whenever the row is reused.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderLiensImage extends RecyclerView.ViewHolder {
    public LinearLayout linearLayoutPDF;
    public ImageView img;
    public TextView textePDF;
    public ViewHolderLiensImage(View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.image);
        linearLayoutPDF = itemView.findViewById(R.id.lyt);
        textePDF=itemView.findViewById(R.id.textView17);



    }
}

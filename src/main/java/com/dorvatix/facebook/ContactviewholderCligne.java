/*
 * Row holder that looks up only an avatar ImageView and a status TextView, using the same ids as
 * the image and statut fields of Contactviewholder1.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

//holder feed with status
public class ContactviewholderCligne extends RecyclerView.ViewHolder {

   public ImageView image;
   public TextView statut;

    public ContactviewholderCligne(@NonNull View itemView) {
        super(itemView);

        image = itemView.findViewById(R.id.imageView4);
        statut = itemView.findViewById(R.id.textView62);

    }
}

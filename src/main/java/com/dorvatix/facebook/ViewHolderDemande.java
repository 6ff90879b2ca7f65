/*
 * Keeps the profile image and button of one list row so an adapter can bind them on reuse; the
 * button is held as a TextView.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderDemande extends RecyclerView.ViewHolder {
    public ImageView profil;
    public TextView ajouter;
    public ViewHolderDemande(View itemView) {
        super(itemView);
        profil = itemView.findViewById(R.id.imageView13);
      ajouter=itemView.findViewById(R.id.button22);
    }

}

/*
 * Caches the views of one video story entry: ExoPlayer's StyledPlayerView, a caption, the author's
 * name, time and picture, and the reply, like, settings and heart controls. An adapter binds
 * content and playback to them.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;

public class ViewholderStoryVideoUnitaire extends RecyclerView.ViewHolder {
    public TextView nomPrenom,heure,textView;
    public ImageView profil;
    public Button coeur;
    public TextView repondre;
    public StyledPlayerView playerview;
public TextView parametre,liker;
    public ViewholderStoryVideoUnitaire(View itemView) {
        super(itemView);
repondre=itemView.findViewById(R.id.repondre);
liker=itemView.findViewById(R.id.coeur);
         // The player view is only found here; no player is created or attached by this class.
         playerview = itemView.findViewById(R.id.player);
         textView=itemView.findViewById(R.id.ed1);
        nomPrenom = itemView.findViewById(R.id.textView91);
        heure=itemView.findViewById(R.id.textView161);
        profil = itemView.findViewById(R.id.imageView4);
        // coeur is the Button under button6, while liker is the TextView whose id is coeur.
        coeur=itemView.findViewById(R.id.button6);
parametre=itemView.findViewById(R.id.textView14);
    }
}

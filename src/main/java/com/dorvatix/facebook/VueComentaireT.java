/*
 * Shows a text-only row on a colored background. afficher sets the text and chooses the background
 * from keywords found in a color string.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class VueComentaireT extends RecyclerView.ViewHolder{

    public TextView textImage;
    public ConstraintLayout fond;
    public VueComentaireT(@NonNull View itemView) {
        super(itemView);
        textImage = itemView.findViewById(R.id.textView7);
        fond = itemView.findViewById(R.id.colorFond);

    }

    /**
     * Every check runs in order and the last match wins. "kaled1" also contains "kaled", so kaled
     * is applied and then overwritten by kaled1. "black purple" ends purple_200. A string with no
     * keyword leaves whatever color the recycled row already had, and a null string throws
     * NullPointerException.
     */
    public void afficher(String texte, String couleurs, Context context) {
        textImage.setText(texte);

        if(couleurs.contains("kaled")){
            fond.setBackgroundColor(context.getResources().getColor(R.color.kaled));
        }
        if(couleurs.contains("kaled1")) {
            fond.setBackgroundColor(context.getResources().getColor(R.color.kaled1));
        }
        if(couleurs.contains("kaled3")){
            fond.setBackgroundColor(context.getResources().getColor(R.color.kaled3));
        }if(couleurs.contains("black")){
            fond.setBackgroundColor(context.getResources().getColor(R.color.black));
        }if(couleurs.contains("purple")){
            fond.setBackgroundColor(context.getResources().getColor(R.color.purple_200));
        }
    }

}

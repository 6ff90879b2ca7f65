/*
 * Backs a BaseAdapter list of people who reacted to a story. Each row shows a name with an
 * optional badge, a reaction icon, an avatar loaded by Glide from a URL, and a date, all read from
 * parallel lists at the same position. The row count comes from nom, so coeur, image, dates and
 * badges must each be at least that long.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class Adaptateur3001 extends BaseAdapter {
   Context context;
    private List<String> nom=new ArrayList<>();
    private List<String> image=new ArrayList<>();
    private List<String> coeur=new ArrayList<>();
    private List<String> dates=new ArrayList<>();
    LayoutInflater inflater;
    private List<String> badges;
    /**
     * Keeps the caller's list references without copying and creates the inflater once, for reuse
     * in every getView call.
     */
    public Adaptateur3001(Context context,List<String> nom,List<String> image,List<String> coeur,List<String> dates,List<String> badges){
         this.context=context;
         this.nom=nom;
         this.image=image;
         this.coeur=coeur;
         this.dates=dates;
         this.badges=badges;
         this.inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return nom.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as objects through getItem; the item id is simply the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and never reuses convertView, so no drawable from an
        // earlier row can carry over.
        View view=inflater.inflate(R.layout.personne_vue_story,null);

        TextView nomPrenom=view.findViewById(R.id.textView6);
            TextView reaction=view.findViewById(R.id.textView14);
            TextView date=view.findViewById(R.id.textView17);
            ImageView profil=view.findViewById(R.id.imageView4);

            // These are separate ifs, not else-if, so when a value contains several keywords the
            // last match wins: "coeur joie" shows the joie icon. A value matching none leaves the
            // text without an icon. This padding is 2 raw pixels, not a converted dp value.
            if (coeur.get(position).contains("coeur")){
                Drawable drawable=context.getResources().getDrawable(R.drawable.svg,null);
                reaction.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                reaction.setCompoundDrawablePadding(2);

            }
            if (coeur.get(position).contains("joie")){
                Drawable drawable=context.getResources().getDrawable(R.drawable.ksourire,null);
                reaction.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                reaction.setCompoundDrawablePadding(2);
            }
            if (coeur.get(position).contains("triste")){
                Drawable drawable=context.getResources().getDrawable(R.drawable.tristesvg,null);
                reaction.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                reaction.setCompoundDrawablePadding(2);
            }
            if (coeur.get(position).contains("bisous")){
                Drawable drawable=context.getResources().getDrawable(R.drawable.svgbisous,null);
                reaction.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                reaction.setCompoundDrawablePadding(2);
            }
            if (coeur.get(position).contains("ebahi")){
                Drawable drawable=context.getResources().getDrawable(R.drawable.svgstupefait,null);
                reaction.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                reaction.setCompoundDrawablePadding(2);
            }


            nomPrenom.setText(nom.get(position));

           // Badge precedence is "or", then "bleu", then "admin". Any other value clears the
           // name's end drawable. The 4dp padding is converted through display metrics and
           // truncated to whole pixels.
           if (badges.get(position).contains("or")){
               Drawable drawable=context.getResources().getDrawable(R.drawable.bor);
               nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
               nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()));
           }
          else if (badges.get(position).contains("bleu")){
                Drawable drawable=context.getResources().getDrawable(R.drawable.badgebleu);
                nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
               nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()));
            }else if(badges.get(position).contains("admin")){
                Drawable drawable=context.getResources().getDrawable(R.drawable.premium);
                nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
               nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics()));
           }else{
               nomPrenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
           }
            Glide.with(context).load(image.get(position)).into(profil);
            date.setText(dates.get(position));

        return view;
    }
}

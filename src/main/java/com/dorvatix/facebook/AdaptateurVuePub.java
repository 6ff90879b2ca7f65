/*
 * Fills the rows of a reactions list. Each row shows a name, an avatar, an optional badge icon
 * after the name and a reaction icon. The four lists noms, images, types and badges are read at
 * the same row index, and noms alone sets the count. Every path through the bind either sets or
 * clears each icon, because reused holders would otherwise keep the previous row's drawables.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AdaptateurVuePub extends RecyclerView.Adapter<ViewholderVuePub> {
    private Context context;
    private List<String> noms = new ArrayList<>();
    private List<String> images= new ArrayList<>();
    private List<String> types = new ArrayList<>();
    /**
     * Badge text per row, tested by substring, so any value containing "or" counts as the gold
     * badge.
     */
    private  List<String> badges;


    public AdaptateurVuePub(Context context, List<String> noms, List<String> images,List<String> types,List<String> badges ) {

        this.context = context;
        this.noms = noms;
        this.images = images ;
        this.types = types ;
        this.badges = badges ;
    }
    @Override
    public  ViewholderVuePub onCreateViewHolder(ViewGroup parent , int viewType) {
        return new

                ViewholderVuePub(LayoutInflater.from(context).inflate(R.layout.likeslistepub,parent,false));
    }


    @Override
    public void onBindViewHolder(ViewholderVuePub holder, int position) {

        holder.nomPrenom.setText(noms.get(position));
        // Tests run in order and stop at the first match: "or" wins over "bleu" and "admin", and a
        // badge holding none of them gets no icon.
        if(badges.get(position).contains("or")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.bor);
            holder.nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null,  drawable, null);
            // Converts 4dp into pixels for the current screen: at density 2.0 this gives 8 pixels,
            // and the cast drops any fraction.
            holder.nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

            }
        else if(badges.get(position).contains("bleu")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.badgebleu);
            holder.nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null,  drawable, null);
            holder.nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));


        }else if(badges.get(position).contains("admin")){


            Drawable  drawable = context.getResources().getDrawable(R.drawable.premium);
            holder.nomPrenom.setCompoundDrawablesWithIntrinsicBounds(null, null,  drawable, null);
            holder.nomPrenom.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));

        }else{
            // Clears all four slots so a reused row loses a badge icon that was set for an earlier
            // name.
            holder.nomPrenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);

        }







        Glide.with(context).load(images.get(position)).into(holder.imageView);
        // These tests are not chained with else, so when a type matches several words the last
        // matching test sets the icon; "admin" is checked last. A type matching none shows no icon.
        holder.reaction.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        if(types.get(position).contains("coeur")) {

            Drawable drawable = context.getResources().getDrawable(R.drawable.svg, null);
            holder.reaction.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);

        }
        if(types.get(position).contains("joie")) {

            Drawable drawable = context.getResources().getDrawable(R.drawable.ksourire,null);
            holder.reaction.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);

        }
        if(types.get(position).contains("triste")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.tristesvg,null);
            holder.reaction.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);

        }
        if(types.get(position).contains("bisous")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.svgbisous, null);
            holder.reaction.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);

        }
        if(types.get(position).contains("ebahi")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.svgstupefait, null);
            holder.reaction.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);

        }
        if(types.get(position).contains("admin")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_baseline_person_24, null);
            holder.reaction.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);

        }













    }



    @Override
    public int getItemCount() {
        // There are no bounds checks or try blocks in this adapter. images, types and badges must
        // each have at least as many entries as noms, or get throws for the extra rows.
        return noms.size();
    }


}

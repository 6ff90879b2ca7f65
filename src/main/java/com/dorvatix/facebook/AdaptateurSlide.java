/*
 * Binds profile cards in a RecyclerView from many parallel lists read at the same position, and
 * passes clicks to the listener given to ViewholderSlide. Binding fills the name's first word, the
 * age, the country, the study field, the bio and the search text, loads the picture with Glide,
 * and starts a floating-hearts animation. A bio shorter than five characters is replaced by a
 * generated greeting. The hearts animation adds twenty temporary image views to the card's heart
 * container, and each one removes itself when its fade ends.
 */
package com.dorvatix.facebook;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AdaptateurSlide extends RecyclerView.Adapter<ViewholderSlide> {

    private Context context;
    private List<String> noms = new ArrayList<>();
    private List<String> images = new ArrayList<>(),pays = new ArrayList<>(),ages = new ArrayList<>();
    private OnItemClickListener listner;
    private      AlertDialog dialog;
    private      AlertDialog.Builder builder;
    private List<String> badges=new ArrayList<>();
    private List<String> recherches=new ArrayList<>();
    private List<String> etudes=new ArrayList<>();
private     List<String> finances=new ArrayList<>();
    private List<String> buvers=new ArrayList<>();
    private List<String> vies=new ArrayList<>();
    private List<String> taille=new ArrayList<>();
    private List<String> ecole=new ArrayList<>();
    /**
     * Unlike the other lists, `bios` has no default and is only set by the constructor.
     */
    private List<String> bios;
    public AdaptateurSlide(Context context, List<String> noms, List<String> images, List<String> pays, List<String> ages, OnItemClickListener listner,List<String> badges,List<String> recherches, List<String> etudes,List<String> finances,List<String> buvers,List<String> vies,List<String> taille,List<String> ecole,List<String> bios) {
        this.context = context;
        this.noms = noms;
        this.images = images;
        this.pays = pays;
        this.ages = ages;
        this.listner = listner;
        this.badges = badges;
        this.recherches = recherches;
        this.etudes = etudes;
        this.finances = finances;
        this.buvers = buvers;
        this.vies = vies;
        this.taille = taille;
        this.ecole = ecole;
        this.bios = bios;
    }

    @NonNull
    @Override
    public ViewholderSlide onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewholderSlide(LayoutInflater.from(context).inflate(R.layout.slide,parent,false),listner);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewholderSlide holder, int position) {
    // Cleared first, so a profile whose lists fall short never shows the previous row's texts.
    holder.nom.setText("");
    holder.age.setText("");
    holder.pays.setText("");
    holder.etude.setText("");
    holder.bio.setText("");
    holder.recherche.setText("");
try{
    // Only the first space-separated word of the name is shown. For example, "A B" shows "A".
    String nom_seul = noms.get(position).split(" ")[0];
    holder.nom.setText(nom_seul);
    // An age of "25" is shown as "  25 ans".
    holder.age.setText("  "+ages.get(position)+" ans");
    holder.pays.setText(pays.get(position));
    // Bios under five characters (for example "" or "abc") get "autre" as the study text and a
    // greeting built from the search entry.
    if (bios.get(position).length()<5){
        holder.etude.setText("autre");
        holder.bio.setText("Bonjour,"+"Je suis sur l'application Mahaba pour "+recherches.get(position));
    }else {
        holder.etude.setText(etudes.get(position));
        holder.bio.setText(bios.get(position));
    }
}catch (Exception e){}
// A separate block, so an exception in the texts above still lets the search text, image and
// hearts be set.
try {


    holder.recherche.setText(recherches.get(position));

    Glide.with(context).load(images.get(position)).into(holder.imageView);



    // Posted so the container has been laid out first, since startHeartAnimation uses its width
    // and height to place the hearts.
    holder.heartContainer.post(() -> startHeartAnimation(holder.heartContainer));


    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(200);
    scaleAnimation.setRepeatCount(Animation.INFINITE);
    scaleAnimation.setRepeatMode(Animation.REVERSE);

}catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        return noms.size();
    }


    /**
     * Each call adds twenty 100×100 px hearts to the container, so every bind of a card launches a
     * new batch.
     */
    private void startHeartAnimation(FrameLayout heartContainer) {

        for (int i = 0; i < 20; i++) {
            ImageView heartImage = new ImageView(context);
            heartImage.setImageResource(R.drawable.ic_baseline_favorite_24);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
            heartImage.setLayoutParams(params);

            // Positionner chaque cœur à une position aléatoire dans le conteneur
            float startX = (float) Math.random() * heartContainer.getWidth();
            // Each heart starts at the container's bottom edge, offset horizontally by a random
            // amount up to the container's width.
            float startY = heartContainer.getHeight();
            heartImage.setTranslationX(startX);
            heartImage.setTranslationY(startY);

            heartContainer.addView(heartImage);

            // Créer une animation de translation pour chaque cœur
            ObjectAnimator translationY = ObjectAnimator.ofFloat(heartImage, "translationY", heartImage.getTranslationY(), -200);
            translationY.setInterpolator(new AccelerateInterpolator());
            translationY.setDuration((int) (Math.random() * 2000) + 3000); // Durée aléatoire entre 3 et 5 secondes

            // Faire tourner chaque cœur pendant l'animation
            translationY.addUpdateListener(animation -> {
                float currentRotation = heartImage.getRotation();
                float newRotation = currentRotation + 10; // Incrémente la rotation à chaque mise à jour de l'animation
                heartImage.setRotation(newRotation);
            });

            translationY.start();

            // The fade uses the same random duration as the rise, and removing the view at the end
            // keeps the finished hearts from piling up in the container.
            heartImage.animate().alpha(0f).setDuration(translationY.getDuration()).withEndAction(() -> {
                heartContainer.removeView(heartImage);
            }).start();
        }
    }
}

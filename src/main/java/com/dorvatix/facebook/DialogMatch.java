/*
 * Full-screen dialog announcing a mutual match. It shows the other person's name in a message,
 * loads their picture with Glide, pulses the title and floats batches of spinning hearts up the
 * screen, and a button dismisses it. The name and image URL are kept in the fragment arguments, so
 * onCreate restores them when the system recreates the dialog through the no-argument constructor.
 */
package com.dorvatix.facebook;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

public class DialogMatch  extends DialogFragment {
    private TextView non;
    private String nom;
    private String SonURLimage;

    // Utilisé par le système quand il recrée le dialogue : le nom et l'image viennent des arguments
    public DialogMatch() {}

    // Constructeur qui reçoit le nom et l'URL de l'image, gardés aussi dans les arguments
    public DialogMatch(String nom, String SonURLimage) {
        this.nom = nom;
        this.SonURLimage = SonURLimage;
        Bundle args = new Bundle();
        args.putString("nom", nom);
        args.putString("SonURLimage", SonURLimage);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, before onCreateView uses them, so both construction paths end with
            // the same values; without arguments the fields keep what the constructor set.
            nom = getArguments().getString("nom");
            SonURLimage = getArguments().getString("SonURLimage");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_match, container, false);

        ImageView imageView = view.findViewById(R.id.imageView11);
        TextView message = view.findViewById(R.id.non98);
        TextView titre = view.findViewById(R.id.non8);
        FrameLayout heartContainer = view.findViewById(R.id.heartContainer);  // Définir le container ici
        non = view.findViewById(R.id.non);

        // Animation de pulsation pour le titre
        ScaleAnimation anim = new ScaleAnimation(
                1f, 0.8f, 1f, 0.8f,  // Facteurs de zoom
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  // Point d'ancrage
        // The title shrinks to 80% about its centre in 200 ms and grows back, repeating with no
        // end.
        anim.setDuration(200);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        titre.startAnimation(anim);

        // Gérer le clic sur le bouton "non"
        non.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();  // Fermer le dialog
            }
        });

        // Afficher le message avec le nom
        message.setText("Avec " + nom + " C'est Reciproque : envoyer lui un Message pour engager la Discussion.");

        // Charger l'image avec Glide
        Glide.with(getActivity()).load(SonURLimage).into(imageView);

        // Lancer l'animation de plusieurs cœurs
        heartContainer.post(() -> {
            // Posting delays reading the container size until after the view is attached, since
            // during onCreateView its width and height are still zero; the three posts add 3 × 20
            // = 60 hearts.
            startHeartAnimation(heartContainer);
        });
        heartContainer.post(() -> {
            startHeartAnimation(heartContainer);
        });
        heartContainer.post(() -> {
            startHeartAnimation(heartContainer);
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window over the whole screen and makes its background
            // transparent so only the layout's own content shows.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // Animation des cœurs
    private void startHeartAnimation(FrameLayout heartContainer) {
        // Adds 20 hearts of 100 × 100 px, each at a random x across the container width and
        // starting at its bottom edge, then moves each one up to 200 px above the container's top.
        for (int j = 0; j < 20; j++) {
            ImageView heart = new ImageView(getActivity());
            heart.setImageResource(R.drawable.ic_baseline_favorite_24);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
            heart.setLayoutParams(params);
            heart.setTranslationX((float) Math.random() * heartContainer.getWidth());
            heart.setTranslationY(heartContainer.getHeight());
            heartContainer.addView(heart);

            // Animer le cœur
            ObjectAnimator animator = ObjectAnimator.ofFloat(heart, "translationY", heart.getTranslationY(), -200);
            animator.setInterpolator(new AccelerateInterpolator());
            // The duration is 3000 ms plus a random part under 2000, e.g. a random 0.4 gives 3800
            // ms, so the hearts rise at different speeds.
            animator.setDuration((int) (Math.random() * 2000) + 3000);
            animator.addUpdateListener(animationUpdate -> {
                // Turns the heart 10 degrees on every animation frame, so the spin speed follows
                // the frame rate rather than elapsed time.
                heart.setRotation(heart.getRotation() + 10);
            });
            // The fade below runs alongside the rise for the same duration, and its end action
            // removes the heart so the container does not keep finished views.
            animator.start();

            // Disparaître après l'animation
            heart.animate().alpha(0f).setDuration(animator.getDuration()).withEndAction(() -> heartContainer.removeView(heart)).start();
        }
    }
}

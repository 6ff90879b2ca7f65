/*
 * Shows a profile as a full-screen dialog fragment with a transparent background. The thirteen
 * profile strings come in through the constructor and are copied into the arguments bundle.
 * onCreate reads them back, so a recreated fragment has them too. onCreateView fills the layout,
 * loads the photo with Glide, picks a badge icon and sets a badge level. It then wires three
 * clicks: close, open the photo in MainActivityImages, and open MainActivity8 with the name, image
 * and badge level. Any exception while building the view is shown as a toast, and the partly
 * filled view is still returned.
 */
package com.dorvatix.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

public class Biographie extends DialogFragment {

    String nom;
    String image;
    String pay;
    String age;
    String badge;
    String recherche;
    String etude;
    String finance;
    String buver;
    String vie;
    String taill;
    String ecol;
    String bio;

    /**
     * Badge level sent as the size extra: 0 when no badge matches, 1 for bleu, 2 for or, 3 for
     * admin. It is set in onCreateView before any click can read it.
     */
    int size = 0;

    /** Used by the system when it recreates the dialog; the fields then come from the arguments. */
    public Biographie() {}

    /**
     * The profile fields are also kept in the fragment arguments, so a fragment recreated by the
     * system shows the same profile.
     */
    public Biographie(String nom, String image, String pay, String age, String badge, String recherche, String etude, String finance, String buver, String vie, String taill, String ecol, String bio) {
        this.nom = nom;
        this.image = image;
        this.pay = pay;
        this.age = age;
        this.badge = badge;
        this.recherche = recherche;
        this.etude = etude;
        this.finance = finance;
        this.buver = buver;
        this.vie = vie;
        this.taill = taill;
        this.ecol = ecol;
        this.bio = bio;
        Bundle args = new Bundle();
        // The array order is the contract with onCreate, which reads each field back by the same
        // index. Adding a field means changing both places.
        args.putStringArray("profil", new String[]{nom, image, pay, age, badge, recherche, etude, finance, buver, vie, taill, ecol, bio});
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null arguments or a missing array leave the fields as the constructor set them; after
        // the no-argument constructor they stay null.
        String[] profil = getArguments() == null ? null : getArguments().getStringArray("profil");
        if (profil != null) {
            nom = profil[0]; image = profil[1]; pay = profil[2]; age = profil[3]; badge = profil[4]; recherche = profil[5]; etude = profil[6];
            finance = profil[7]; buver = profil[8]; vie = profil[9]; taill = profil[10]; ecol = profil[11]; bio = profil[12];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biographie, container, false);


        // Everything below sits in one try. A failure stops the rest of the setup and shows the
        // exception message in a toast. Examples are a view id missing from the layout, or a null
        // badge at the contains checks. The view is still returned.
        try {
            // Récupérer les vues
            TextView tvUserName = view.findViewById(R.id.tvUserName);
            TextView tvBio = view.findViewById(R.id.tvBio);
            TextView tvUserLocation = view.findViewById(R.id.tvUserLocation);
            TextView tvTaille = view.findViewById(R.id.tvTaille);
            TextView tvRecherche = view.findViewById(R.id.tvRecherche);
            TextView tvEtude = view.findViewById(R.id.tvEtude);
            TextView tvFinance = view.findViewById(R.id.tvFinance);
            TextView tvVie = view.findViewById(R.id.tvVie);
            TextView tvEcole = view.findViewById(R.id.tvEcole);
            TextView tvBuver = view.findViewById(R.id.tvBuver);
            TextView tvUserAge = view.findViewById(R.id.tvUserAge);
            ImageView ivProfileImage = view.findViewById(R.id.ivProfileImage);

            TextView nonextview = view.findViewById(R.id.non);

            LinearLayout layoutStory = view.findViewById(R.id.story);

            // Définir les valeurs
            tvUserName.setText(nom);
            tvBio.setText(bio);
            tvUserLocation.setText(pay);
            tvTaille.setText(taill);
            tvRecherche.setText(recherche);
            tvEtude.setText(etude);
            tvFinance.setText(finance);
            tvVie.setText(vie);
            tvEcole.setText(ecol);
            tvBuver.setText(buver);
            tvUserAge.setText(age);

            nonextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fermer le DialogFragment lorsqu'on clique sur le TextView "non"
                    dismiss();
                }
            });

            // Glide is bound to this fragment, so the request follows the fragment's lifecycle.
            Glide.with(this).load(image).into(ivProfileImage);



            ivProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MainActivityImages.class);
                    intent.putExtra("URLimage", image);
                    getActivity().startActivity(intent);
                }
            });

            // Badge vérifié
            if (badge.contains("or")) {
                size=2;
                Drawable badgeDrawable = getResources().getDrawable(R.drawable.bor);
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, badgeDrawable, null);
                // The 4 dp gap is converted to pixels for the current screen density, e.g. 8 px at
                // a density factor of 2.
                tvUserName.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            } else if (badge.contains("bleu")) {
                size=1;
                Drawable badgeDrawable = getResources().getDrawable(R.drawable.badgebleu);
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, badgeDrawable, null);
                tvUserName.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            } else if (badge.contains("admin")) {
                size=3;
                Drawable badgeDrawable = getResources().getDrawable(R.drawable.premium);
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, badgeDrawable, null);
                tvUserName.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            } else {
                // With no recognised badge, any drawable on the name is cleared and size stays 0.
                tvUserName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }



            layoutStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Preferences are read at click time, so values changed after the dialog
                    // opened are picked up. The defaults deconnecter and null are sent when the
                    // keys are absent.
                    SharedPreferences preferences = getActivity().getSharedPreferences("Compte", Activity.MODE_PRIVATE);
                    String URL = preferences.getString("URL", "deconnecter");
                    String MonNom = preferences.getString("actuelleNom", "null");

                    Intent intent = new Intent(getActivity(), MainActivity8.class);
                    intent.putExtra("nomPrenom", nom);
                    intent.putExtra("URL", URL);
                    intent.putExtra("MonNom", MonNom);
                    intent.putExtra("image", image);
                    intent.putExtra("table","storykanto");
                    // size travels as a string, e.g. "2" for the or badge.
                    intent.putExtra("size", String.valueOf(size));

                    getActivity().startActivity(intent);

                }
            });



        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ajuster la taille du DialogFragment
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Fond transparent
        }
    }
}

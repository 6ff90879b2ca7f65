/*
 * Shows a profile as a full-screen transparent dialog fragment in which tapping a field opens its
 * own screen. The profile strings travel through the constructor and the arguments bundle and are
 * restored by index in onCreate. onCreateView fills the profilmodif layout, loads the photo with
 * Glide and picks the badge icon. Each field tap first sets the shared modifier flag to oui
 * through DataTransfert, then starts a screen: tvBio opens MainActivity36, tvRecherche 29, tvEtude
 * 30, tvFinance 31, tvBuver 32, tvVie 33, tvTaille 34 and tvEcole 35. Every field but tvVie also
 * closes the dialog.
 */
package com.dorvatix.facebook;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

/**
 * Unlike Biographie there is no size field and no story link; this dialog only shows the profile
 * and routes taps to other screens.
 */
public class Biographie2 extends DialogFragment {

    /**
     * Each field is filled by the constructor or from the arguments in onCreate, and any may be
     * null. setText accepts null, but the badge contains checks throw on it.
     */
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

    public Biographie2() {
    }

    /**
     * The fields are also saved as arguments, so a recreated fragment shows the same profile.
     */
    public Biographie2(String nom, String image, String pay, String age, String badge, String recherche, String etude, String finance, String buver, String vie, String taill, String ecol, String bio) {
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
        // The index order here must match the reads in onCreate, where p[0] is nom and p[12] is
        // bio.
        args.putStringArray("profil", new String[]{nom, image, pay, age, badge, recherche, etude, finance, buver, vie, taill, ecol, bio});
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep what the constructor set, which is null after the
        // no-argument constructor.
        String[] p = getArguments() != null ? getArguments().getStringArray("profil") : null;
        if (p != null) {
            nom = p[0]; image = p[1]; pay = p[2]; age = p[3]; badge = p[4]; recherche = p[5]; etude = p[6];
            finance = p[7]; buver = p[8]; vie = p[9]; taill = p[10]; ecol = p[11]; bio = p[12];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below. A missing id gives null, and the first
        // call on it throws into the catch.
        View view = inflater.inflate(R.layout.profilmodif, container, false);


        // One try covers all setup. The first exception skips everything after it and shows its
        // message in a toast. For example, a null badge throws after every listener is set but
        // before any badge icon is chosen. A missing view throws before any listener is set.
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

            // Tapping the bio text itself starts editing; each field below is wired the same way.
            tvBio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Written before dismiss and startActivity, so the flag is already stored when
                    // MainActivity36 is launched.
                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Fermer le DialogFragment et ouvrir l'écran de modification
                    dismiss();
                    Intent intent = new Intent(getActivity(),MainActivity36.class);
                    startActivity(intent);
                }
            });

            // This listener and those below follow the tvBio pattern and differ only in the
            // activity they start.
            tvRecherche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Fermer le DialogFragment et ouvrir l'écran de modification
                    dismiss();
                    Intent intent = new Intent(getActivity(),MainActivity29.class);
                    startActivity(intent);
                }
            });

            tvEtude.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Fermer le DialogFragment et ouvrir l'écran de modification
                    dismiss();
                    Intent intent = new Intent(getActivity(),MainActivity30.class);
                    startActivity(intent);
                }
            });

            tvFinance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Fermer le DialogFragment et ouvrir l'écran de modification
                    dismiss();
                    Intent intent = new Intent(getActivity(),MainActivity31.class);
                    startActivity(intent);
                }
            });

            tvBuver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Fermer le DialogFragment et ouvrir l'écran de modification
                    dismiss();
                    Intent intent = new Intent(getActivity(),MainActivity32.class);
                    startActivity(intent);
                }
            });

            tvVie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Ouvrir l'écran de modification sans fermer le DialogFragment
                    Intent intent = new Intent(getActivity(),MainActivity33.class);
                    startActivity(intent);
                }
            });

            tvTaille.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Fermer le DialogFragment et ouvrir l'écran de modification
                    dismiss();
                    Intent intent = new Intent(getActivity(),MainActivity34.class);
                    startActivity(intent);
                }
            });

            tvEcole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataTransfert.getInstance().setData("modifier", "oui");

                    // Fermer le DialogFragment et ouvrir l'écran de modification
                    dismiss();
                    Intent intent = new Intent(getActivity(),MainActivity35.class);
                    startActivity(intent);
                }
            });

            nonextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fermer le DialogFragment lorsqu'on clique sur le TextView "non"
                    dismiss();
                }
            });



            // The image address is passed unchanged under URLimage, the same extra Biographie
            // uses.
            ivProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MainActivityImages.class);
                    intent.putExtra("URLimage", image);
                    getActivity().startActivity(intent);
                }
            });

            // Glide is bound to this fragment, so the request follows the fragment's lifecycle.
            Glide.with(this).load(image).into(ivProfileImage);


            // Badge vérifié
            if (badge.contains("or")) {
                Drawable badgeDrawable = getResources().getDrawable(R.drawable.bor);
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, badgeDrawable, null);
                // 4 dp is converted to pixels at the current density, e.g. 12 px at a factor of 3.
                tvUserName.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            } else if (badge.contains("bleu")) {
                Drawable badgeDrawable = getResources().getDrawable(R.drawable.badgebleu);
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, badgeDrawable, null);
                tvUserName.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            } else if (badge.contains("admin")) {
                Drawable badgeDrawable = getActivity().getResources().getDrawable(R.drawable.premium);
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, badgeDrawable, null);
                tvUserName.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics()));
            } else {
                // With no recognised badge, any drawable on the name is cleared.
                tvUserName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }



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

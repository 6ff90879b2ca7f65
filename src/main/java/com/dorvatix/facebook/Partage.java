/*
 * Publishes a reel from a bottom sheet. The user types text and may pick a photo or a video. The
 * publish button validates, disables itself, and then either posts straight to partage.php or goes
 * through televerser. televerser uploads the media to Firebase Storage and posts its download URL
 * as image1. Every failure goes through echec, which shows the message and re-enables the button.
 * A server answer shows its text and dismisses the sheet. URL and nomPrenom come from the fragment
 * arguments, read in onCreateView before any request can be made.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Bottom sheet that publishes a reel: a text and, if chosen, a photo or a video from the device.
 * The media goes to Firebase Storage first, then its URL is posted to partage.php as image1.
 */
public class Partage extends BottomSheetDialogFragment {
    /**
     * Null means a text-only post. Each new pick replaces the last one.
     */
    private Uri media;
    /**
     * Hidden until the picker callback returns a media.
     */
    private ImageView apercu;
    private String URL, nomPrenom;
    /**
     * The application context is used by toasts and the request queue, since callbacks can arrive
     * after the sheet is detached.
     */
    private Context appContext;

    // Registered with the fragment, before it starts; photos and videos only.
    private final ActivityResultLauncher<String> choixMedia = registerForActivityResult(
            new ActivityResultContracts.GetContent() {
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, @NonNull String input) {
                    return super.createIntent(context, input).putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                }
            },
            uri -> {
                // A null URI means the user backed out, and any earlier choice is kept.
                if (uri != null) {
                    media = uri;
                    apercu.setVisibility(View.VISIBLE);
                    Glide.with(this).load(uri).into(apercu);
                }
            });

    /**
     * Used when the framework recreates the fragment; the arguments are restored with it.
     */
    public Partage() {
    }

    /**
     * Values go into the arguments so they survive recreation.
     */
    public Partage(String URL, String nomPrenom) {
        Bundle args = new Bundle();
        args.putString("URL", URL);
        args.putString("nomPrenom", nomPrenom);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.partage, container, false);
        URL = requireArguments().getString("URL");
        nomPrenom = requireArguments().getString("nomPrenom");
        appContext = requireContext().getApplicationContext();
        EditText texte = view.findViewById(R.id.texte_partage);
        Button choisir = view.findViewById(R.id.choisir_media);
        Button publier = view.findViewById(R.id.publier_partage);
        apercu = view.findViewById(R.id.apercu_media);

        choisir.setOnClickListener(v -> choixMedia.launch("*/*"));
        publier.setOnClickListener(v -> {
            String textes = texte.getText().toString().trim();
            // As for a text story, a post without media needs more than two characters.
            if (media == null && textes.length() <= 2) {
                Toast.makeText(getContext(), "Texte inssuffisant..", Toast.LENGTH_LONG).show();
                return;
            }
            // Stays disabled until a server answer dismisses the sheet or echec re-enables it.
            publier.setEnabled(false);
            Toast.makeText(getContext(), "Publication en cours...", Toast.LENGTH_LONG).show();
            if (media == null) {
                envoyer(textes, "", publier);
            } else {
                televerser(textes, publier);
            }
        });
        return view;
    }

    private void televerser(String textes, Button publier) {
        // String.valueOf turns an unknown type into the text "null", so startsWith below cannot
        // throw.
        String type = String.valueOf(appContext.getContentResolver().getType(media));
        // When the resolver gives no video type, the URI suffix decides. For example
        // ".../clip.mp4" with an unknown type counts as a video.
        boolean video = type.startsWith("video") || media.toString().matches(".*\\.(mp4|webm|3gp)$");
        // The name is the current time in milliseconds; videos keep the ".mp4" that marks a reel
        // as a video.
        StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child((video ? "videos/" : "image/") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // Three steps run in a chain: upload, fetch the download URL, then post. A failure at
        // either Firebase step goes to echec, so the post is never sent without a media URL.
        ref.putFile(media)
                .addOnSuccessListener(taskSnapshot -> ref.getDownloadUrl()
                        .addOnSuccessListener(uri -> envoyer(textes, uri.toString(), publier))
                        .addOnFailureListener(e -> echec(e.getMessage(), publier)))
                .addOnFailureListener(e -> echec(e.getMessage(), publier));
    }

    private void envoyer(String textes, String image1, Button publier) {
        // Same shapes as the stories: "pub" and six random digits, and minutes since midnight.
        String identifiant = "pub" + (100000 + new Random().nextInt(900000));
        Calendar cal = Calendar.getInstance();
        // For example, 14:05 gives 14 * 60 + 5 = 845.
        String heure = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));

        StringRequest request = new StringRequest(Request.Method.POST, URL + "/chatApp/partage.php",
                response -> {
                    // The server text is shown as is, and no status is parsed from it.
                    Toast.makeText(appContext, response, Toast.LENGTH_LONG).show();
                    if (isAdded()) {
                        // dismiss is only valid while the fragment is still attached.
                        dismiss();
                    }
                },
                error -> echec("Vérifier votre connexion", publier)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("nomPrenom", nomPrenom);
                params.put("texte", textes);
                // Empty for a text-only post.
                params.put("image1", image1);
                params.put("identifiant", identifiant);
                params.put("heure", heure);
                return params;
            }
        };
        VolleySingleton.getInstance(appContext).addToRequestQueue(request);
    }

    /**
     * Shared by every failure path, so the user can try again with the same text and media.
     */
    private void echec(String message, Button publier) {
        Toast.makeText(appContext, "Erreur : " + message, Toast.LENGTH_LONG).show();
        publier.setEnabled(true);
    }
}

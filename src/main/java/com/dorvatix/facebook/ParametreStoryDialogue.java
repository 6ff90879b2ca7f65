/*
 * A bottom sheet holding a delete button for the viewer's own story. The name and story identifier
 * travel in the fragment arguments, so the framework can rebuild the sheet through the empty
 * constructor. A tap posts both values to supprimeStory.php on the shared VolleySingleton queue.
 * On any answer it shows the server's text, closes the sheet and finishes the hosting activity. On
 * a network error it re-enables the button.
 */
package com.dorvatix.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Bottom sheet of the story viewer for one's own story: deletes that story, then closes the
 * viewer.
 */
public class ParametreStoryDialogue extends BottomSheetDialogFragment {

    /**
     * Used when the framework recreates the fragment; the arguments are restored with it.
     */
    public ParametreStoryDialogue() {
    }

    /**
     * Values go into the arguments rather than fields, so they survive recreation.
     */
    public ParametreStoryDialogue(String monNomSeul, String identifiantStory) {
        Bundle args = new Bundle();
        args.putString("nom", monNomSeul);
        args.putString("identifiant", identifiantStory);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parametre_story, container, false);
        Button supprimer = view.findViewById(R.id.supprimer_story);
        supprimer.setOnClickListener(v -> supprimer(supprimer));
        return view;
    }

    private void supprimer(Button bouton) {
        Activity activity = requireActivity();
        // The application context is used by the toasts and the queue, since callbacks may run
        // after the sheet is detached.
        Context appContext = activity.getApplicationContext();
        String nom = requireArguments().getString("nom");
        String identifiant = requireArguments().getString("identifiant");
        String URL = activity.getSharedPreferences("Compte", Context.MODE_PRIVATE).getString("URL", "deconnecter");
        // Disabled while the request runs, so repeated taps send no second delete.
        bouton.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, URL + "/chatApp/supprimeStory.php",
                response -> {
                    Toast.makeText(appContext, response, Toast.LENGTH_LONG).show();
                    // dismiss is only valid while the fragment is still attached.
                    if (isAdded()) {
                        dismiss();
                    }
                    // The activity captured at tap time is finished even if the sheet is already
                    // gone, closing the viewer.
                    activity.finish();
                },
                error -> {
                    Toast.makeText(appContext, "Vérifier votre connexion", Toast.LENGTH_LONG).show();
                    // Re-enabled so the user can retry.
                    bouton.setEnabled(true);
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("nom", nom);
                params.put("identifiant", identifiant);
                return params;
            }
        };
        VolleySingleton.getInstance(appContext).addToRequestQueue(request);
    }
}

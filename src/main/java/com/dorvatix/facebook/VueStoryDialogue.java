/*
 * Shows, in a bottom sheet, the people who viewed a story. It POSTs code "1007", the user's name
 * and an identifiant to the server's chatApp/kaled.php. It reads the reply as a JSON array of
 * objects carrying nomPrenom, image, coeur, date and badge, and fills five parallel lists.
 * Adaptateur3001 then shows those lists in a ListView. The constructor stores its three values in
 * the arguments, and onCreate reads them back before onCreateView starts the request.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VueStoryDialogue extends BottomSheetDialogFragment {
    /**
     * Set by the constructor and restored in onCreate. getParams reads them when Volley builds the
     * request body.
     */
    private String MonNomSeul, URL, identifiant;
    private ListView listView;
    /**
     * Used when the system recreates the sheet. The fields are then filled from the saved
     * arguments in onCreate.
     */
    public VueStoryDialogue() {
    }
    public VueStoryDialogue(String URL, String MonNomSeul, String identifiant){
        this.URL = URL;
        this.MonNomSeul = MonNomSeul;
        this.identifiant = identifiant;
        // Kept in the arguments too, so a sheet recreated by the system shows the same story.
        Bundle args = new Bundle();
        args.putString("URL", URL);
        args.putString("nom", MonNomSeul);
        args.putString("identifiant", identifiant);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            URL = getArguments().getString("URL");
            MonNomSeul = getArguments().getString("nom");
            identifiant = getArguments().getString("identifiant");
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the layout_ attributes on the root view of
        // listev_person_vues_story are not applied.
        View view = inflater.inflate(R.layout.listev_person_vues_story, null);

        listView = view.findViewById(R.id.liste_vues);

        AfficheVues();

        return view;
    }

    private void AfficheVues(){
        // The application context stays valid after the sheet is closed.
        Context appContext = requireContext().getApplicationContext();
        // Each call builds its own queue, and both callbacks stop it after the single reply, so a
        // queue never serves a second request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String urls =  URL+"/chatApp/kaled.php";
        StringRequest request = new StringRequest(Request.Method.POST, urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                List<String> noms = new ArrayList<String>();
                List<String> images = new ArrayList<String>();
                List<String> coeur = new ArrayList<String>();
                List<String> date = new ArrayList<String>();
                List<String> badge = new ArrayList<String>();

                // All five getString calls run before any add, so the lists stay the same length.
                // If the third object lacks "badge", only the first two rows are shown, and a
                // reply that is not an array gives an empty list.
                try {
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String sonNomPrenom = jsonObject.getString("nomPrenom");
                        String sonImage = jsonObject.getString("image");
                        String sonCoeur = jsonObject.getString("coeur");
                        String saDate = jsonObject.getString("date");
                        String sonBadge = jsonObject.getString("badge");

                        images.add(sonImage);
                        noms.add(sonNomPrenom);
                        coeur.add(sonCoeur);
                        date.add(saDate);
                        badge.add(sonBadge);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply can arrive after the sheet has been detached. getContext is then null
                // and the list is left alone.
                if(getContext()==null){
                    return;
                }
                listView.setAdapter(new Adaptateur3001(getActivity(), noms, images, coeur, date, badge));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the toast shows the request URL followed by the user's name, even once
                // the sheet is closed.
                requestQueue.stop();
                Toast.makeText(appContext, urls+MonNomSeul, Toast.LENGTH_LONG).show();
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields of the POST body. code is always "1007", while nom and
                // identifiant are the values restored in onCreate.
                Map<String, String> kaled = new HashMap<>();
                kaled.put("code", "1007");
                kaled.put("nom", MonNomSeul);
                kaled.put("identifiant", identifiant);
                return kaled;
            }
        };

        requestQueue.add(request);
    }
}

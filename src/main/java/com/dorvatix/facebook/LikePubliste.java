/*
 * Shows a bottom sheet that lists the entries the server returns for the identifier passed to the
 * constructor. onCreateView inflates the list layout and posts a fixed code plus that identifier
 * to a path built from the stored base address. It returns the view at once; the RecyclerView is
 * filled later, when the response arrives. Each JSON object yields four strings that are appended
 * to four parallel lists and handed, index-aligned, to AdaptateurVuePub.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class LikePubliste extends BottomSheetDialogFragment {

    private String identifiant ;
    public LikePubliste() {}
    public LikePubliste(String id){
        // Kept so that getParams can send it as the 'identifiant' form field, and in the arguments
        // so that a recreated sheet still has it.
        identifiant = id;
        Bundle args = new Bundle();
        args.putString("identifiant", id);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) identifiant = getArguments().getString("identifiant");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflez la vue depuis le fichier layout XML
        View view = inflater.inflate(R.layout.listev_person_like_pub, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclekaled);
        // A local copy that the anonymous request subclass captures in getParams.
        String id2 =identifiant;
        // Initialisez les données
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // The application context stays valid after the sheet is dismissed.
        Context appli = requireContext().getApplicationContext();
        SharedPreferences preferences = getContext().getSharedPreferences("Compte", Context.MODE_PRIVATE);
        // The base address is read from the 'Compte' preferences. The fallback 'deconnecter'
        // becomes the prefix when no address is stored.
        String url = preferences.getString("URL", "deconnecter") +"/chatApp/kaled.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        List<String> noms = new ArrayList<String>();
                        List<String> types = new ArrayList<String>();
                        List<String> images = new ArrayList<String>();
                        List<String> badges = new ArrayList<String>();
                        // All four getString calls run before any add, so a JSONException on a bad
                        // object leaves the lists aligned. It also stops the loop, and entries
                        // already read are still shown. A response that is not a JSON array yields
                        // empty lists.
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Key mapping: 'nomPrenom' goes to noms, 'image' to images, 'type'
                                // to types and 'badge' to badges. The adapter receives them in the
                                // order noms, images, types, badges.
                                String nomPrenom = jsonObject.getString("nomPrenom");
                                String image = jsonObject.getString("image");
                                String type = jsonObject.getString("type");
                                String badge = jsonObject.getString("badge");

                                images.add(image);
                                noms.add(nomPrenom);
                                types.add(type);
                                badges.add(badge);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Créez un adaptateur personnalisé pour RecyclerView
                        AdaptateurVuePub adapter = new AdaptateurVuePub(getContext(), noms, images, types,badges);

                        // Configurez le RecyclerView avec le LayoutManager et l'adaptateur
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        // The layout manager and adapter are set only here, so before a successful
                        // response the list has no adapter.
                        recyclerView.setAdapter(adapter);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only show this toast, and the list stays without an
                // adapter.
                Toast.makeText(appli, "erreur serveur", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Both values are sent as form fields of the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", "10119");
                params.put("identifiant", id2);
                return params;
            }
        };
        // The request runs asynchronously, so the view is returned before any data arrives.
        requestQueue.add(stringRequest);


        return view;
    }
}

/*
 * Shows a vertical feed of reels, one item per screen, and plays whichever item the list settles
 * on. On view creation it first builds the adapter from the feed cached in DatabaseHelper, then
 * posts a request whose reply replaces the adapter and overwrites the cache. Playback goes through
 * the adapter's jouerPosition: position 0 after each load, the snapped item when scrolling stops,
 * the first fully visible item on resume, and -1 on pause. The request queue and adapter are
 * released in onDestroyView.
 */
package com.dorvatix.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentD extends Fragment {
    private RecyclerView recyclerView;
    private ImageView boutonPublier;
    /**
     * nom holds the "nomSeul" argument and names the DatabaseHelper opened for each view.
     */
    private String URL, nomPrenom, nom;


    private ProgressBar progressReels;
    private DatabaseHelper dbHelper;


    private RequestQueue requestQueue;

    /**
     * This guards against overlapping fetches. It is reset on success, on error, and when the view
     * is destroyed, since its pending request is then cancelled and calls back no more.
     */
    private boolean isLoading = false;


    private Adaptateur_reels adaptateur;
    /**
     * layoutManager and snapHelper are kept in fields because the scroll listener and onResume
     * read them to find the current item.
     */
    private LinearLayoutManager layoutManager;


    private SnapHelper snapHelper;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            URL = getArguments().getString("URL");
            nomPrenom = getArguments().getString("nomPrenom");
            nom = getArguments().getString("nomSeul");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pubs_reels, container, false);

        recyclerView = view.findViewById(R.id.recycle_reels);
        boutonPublier = view.findViewById(R.id.bouton_publier);
        progressReels = view.findViewById(R.id.progress_reels);

        // A new queue and helper are made for each created view, and the queue is stopped again in
        // onDestroyView. The application context is used so the queue does not hold the activity.
        requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
        dbHelper = new DatabaseHelper(requireContext(), nom);



        configurerRecyclerView();


        // Opens the Partage dialog on the activity's fragment manager, handing it the server
        // address and the full name.
        boutonPublier.setOnClickListener(v -> {
            if (!isAdded()) return;
            Partage reels = new Partage(URL, nomPrenom);
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            reels.show(fm, "kaled");
        });
        boutonPublier.setOnLongClickListener(v -> {

            // Hides the button; nothing in this class shows it again, so it stays hidden until the
            // view is recreated.
            boutonPublier.setVisibility(View.INVISIBLE);

            return true;
        });


        // The cached feed is shown before the request is sent, so the screen is filled while the
        // reply is awaited.
        affichePrime();
        recupereSuivant();

        return view;
    }

    private void configurerRecyclerView() {
        layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);



        // PagerSnapHelper makes each fling stop on exactly one item, so the snapped view is the
        // one to play.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Acts only once scrolling has fully stopped, so playback is not restarted for
                // every frame of a drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    // Either can be null: no child is laid out yet, or no adapter has been created
                    // yet.
                    if (snapView != null && adaptateur != null) {
                        int position = layoutManager.getPosition(snapView);

                        adaptateur.jouerPosition(position);



                    }
                }
            }
        });
    }





    private void affichePrime() {
        try {
            String donneesSauvegardees = dbHelper.recupererDerniereLigne("publication");

            // Nothing is shown when no feed is cached or the cached text is six characters or
            // shorter, e.g. an empty array "[]".
            if (donneesSauvegardees == null || donneesSauvegardees.length() <= 6) {

                return;
            }

            JSONArray reponse = new JSONArray(donneesSauvegardees);
            DonneesReels donnees = parserJsonArray(reponse);
            creerAdaptateur(donnees);

            adaptateur.jouerPosition(0);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();

        }
    }




    private void recupereSuivant() {
        // A second call while a request is pending returns without sending another.
        if (isLoading) return;

        isLoading = true;
        progressReels.setVisibility(View.VISIBLE);

        String url = URL +"/chatApp/kaled.php";


        // Always asks for page 0, together with the user's full name.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (!isAdded()) return;

                    progressReels.setVisibility(View.GONE);

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        DonneesReels donnees = parserJsonArray(jsonArray);

                        if (adaptateur == null) {
                            creerAdaptateur(donnees);
                        } else {
                            // The old adapter is told to release its resources before it is
                            // dropped in favour of one built from the new data.
                            adaptateur.releaseAll();
                            creerAdaptateur(donnees);
                        }

                        // The reply is cached only after it has parsed, so a malformed reply never
                        // overwrites the previous cache.
                        dbHelper.modifierDerniereLigne("publication", response);

                        adaptateur.jouerPosition(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    // Reset whether parsing succeeded or failed, so the next call can fetch again.
                    isLoading = false;
                },
                error -> {
                    if (!isAdded()) return;

                    progressReels.setVisibility(View.GONE);
                    Toast.makeText(requireContext(), "V\u00e9rifier votre connexion", Toast.LENGTH_LONG).show();

                    isLoading = false;
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("code", "3");
                params.put("page", "0");
                params.put("nomPrenom", nomPrenom);
                return params;
            }
        };

        requestQueue.add(request);
    }

    private DonneesReels parserJsonArray(JSONArray jsonArray) throws JSONException {
        DonneesReels donnees = new DonneesReels();

        // Items keep the reply's order and the ten lists stay index-aligned. A missing key on any
        // item throws and discards the whole batch, since nothing is returned.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);

            donnees.noms.add(item.getString("nomPrenom"));
            donnees.textes.add(item.getString("texte"));
            donnees.images.add(item.getString("image"));
            donnees.images1.add(item.getString("image1"));
            donnees.identifiants.add(item.getString("identifiant"));
            donnees.likers.add(item.getString("liker"));
            donnees.likes.add(item.getString("likes"));
            donnees.heures.add(item.getString("heure"));
            donnees.coms.add(item.getString("com"));
            donnees.badges.add(item.getString("badge"));
        }

        return donnees;
    }

    private void creerAdaptateur(DonneesReels donnees) {



        adaptateur = new Adaptateur_reels(requireContext(), donnees.noms, donnees.textes,
                donnees.images, donnees.images1, donnees.identifiants, donnees.likers,
                donnees.likes, donnees.heures, URL, nomPrenom, donnees.coms,
                donnees.badges, getChildFragmentManager());

        // Must come before setAdapter, because RecyclerView refuses to change stable-id mode once
        // the adapter has observers, and attaching it registers one.
        adaptateur.setHasStableIds(true);
        recyclerView.setAdapter(adaptateur);


    }

    @Override
    public void onPause() {
        super.onPause();
        if (adaptateur != null) {
            // -1 matches no adapter position; it is the value passed while the fragment is not in
            // the foreground.
            adaptateur.jouerPosition(-1);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adaptateur != null && layoutManager != null) {
            // Returns -1 when no item is fully visible, e.g. mid-scroll, and then nothing is
            // played.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible >= 0) {
                adaptateur.jouerPosition(firstVisible);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (requestQueue != null) {
            // Pending requests are dropped so no callback reaches this destroyed view, then the
            // queue's threads end; onCreateView makes a fresh queue.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
        isLoading = false;

        if (adaptateur != null) {
            // The adapter's resources are released before it is dropped, and detaching it from the
            // RecyclerView lets the old view let go of it.
            adaptateur.releaseAll();
            adaptateur = null;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Ten parallel lists holding one value per reel at the same index, in the order
     * creerAdaptateur passes them to the adapter.
     */
    private static class DonneesReels {
        List<String> noms = new ArrayList<>();
        List<String> textes = new ArrayList<>();
        List<String> images = new ArrayList<>();
        List<String> images1 = new ArrayList<>();
        List<String> identifiants = new ArrayList<>();
        List<String> likers = new ArrayList<>();
        List<String> likes = new ArrayList<>();
        List<String> heures = new ArrayList<>();
        List<String> coms = new ArrayList<>();
        List<String> badges = new ArrayList<>();
    }
}

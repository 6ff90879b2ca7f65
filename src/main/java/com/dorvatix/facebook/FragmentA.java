/*
 * Shows a horizontal strip of stories and a horizontal strip of suggested users under a header
 * with the user's photo, name and badge. Stories come from two sources. The first is a cached row
 * that DatabaseHelper reads on a single background thread, with the result posted back to the main
 * thread. The second is a POST made on every resume, whose reply replaces the strip and overwrites
 * that cached row. Suggestions are fetched once per created view from the address stored in
 * AppPreferences. The request queue, database helper, executor and handler are shared by these
 * paths and are torn down in onDestroy.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nex3z.notificationbadge.NotificationBadge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentA extends Fragment {
    private ImageView profil, parametre, aide;
    private NotificationBadge badge;
    private TextView nameText;
    /**
     * URL and nomPrenom come from the fragment arguments; nomSeul is derived from nomPrenom in
     * onCreate and gates both the story cache and the story fetch.
     */
    private String URL, nomPrenom, nomSeul, nom;
    private StoryAdapter storyAdapter;

    private DatabaseHelper dbHelper;
    private RequestQueue requestQueue;
    private ExecutorService executorService;
    private Handler mainHandler;
    private RecyclerView recyclerView, recyclerViewsug;
    private BottomSheetDialog dialog;
    /**
     * Scroll position of the story strip, saved in onPause and applied once by displayStories
     * after the next refresh of an existing adapter.
     */
    private Parcelable recyclerViewState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single thread means cache reads and cache writes run one after another in the order
        // they are queued, never at the same time.
        executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        if (getArguments() != null) {
            URL = getArguments().getString("URL");
            nomPrenom = getArguments().getString("nomPrenom");
            nom = getArguments().getString("nomSeul");
            // nomSeul is the text before the first space, e.g. "Ana Diaz" gives "Ana". A name with
            // no space leaves nomSeul null, so no database helper is created and both the story
            // cache and the story fetch are skipped.
            if (nomPrenom != null && nomPrenom.contains(" ")) {
                nomSeul = nomPrenom.split(" ")[0];
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publications, container, false);

        // requireContext would throw on a detached fragment, so the bare layout is returned
        // without any setup.
        if (!isAdded()) return view;

        try {
            // The queue and the database helper live as long as the fragment, so a view created
            // again reuses them; onDestroy stops and closes them.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(requireContext());
            }

            // The helper is opened per user name, so it can only be created once nomSeul is known.
            if (nomSeul != null && dbHelper == null) {
                dbHelper = new DatabaseHelper(requireContext(), nomSeul);
            }


            // Views must be looked up first, because setupProfile and setupClickListeners use
            // these fields directly.
            initializeViews(view);
            setupProfile();
            setupClickListeners();



            // Cached stories are shown first so the strip is filled before any network reply; the
            // fresh stories are requested from onResume, not here.
            loadCachedData();
            loadNetworkData();
        } catch (Exception e) {
            return view;
        }

        return view;
    }

    private void initializeViews(View view) {
        nameText = view.findViewById(R.id.textView4);
        parametre = view.findViewById(R.id.publier);
        aide = view.findViewById(R.id.imageView8);
        profil = view.findViewById(R.id.imageView25);
        recyclerView = view.findViewById(R.id.recyclestory);
        recyclerViewsug = view.findViewById(R.id.recyclesuggestion);
        badge = view.findViewById(R.id.notificationZ);

    }

    private void setupProfile() {
        if (!isAdded()) return;
        // The photo and badge come from AppPreferences rather than the arguments; only the
        // displayed name comes from nomPrenom.
        Glide.with(this).load(AppPreferences.getInstance(getContext()).getImage()).into(profil);
        nameText.setText(nomPrenom);
        applyBadgeToName(AppPreferences.getInstance(getContext()).getBadge());
    }

    private void applyBadgeToName(String badgeType) {

        if (!isAdded()) return;
        int padding = 0;
        Drawable drawable = null;

        // The checks run in order on substrings, so a value containing "or" gets the first
        // drawable even if it also contains "bleu" or "admin". A value matching none clears the
        // end drawable.
        if (badgeType.contains("or")) {
            drawable = requireContext().getResources().getDrawable(R.drawable.bor);
        } else if (badgeType.contains("bleu")) {
            drawable = requireContext().getResources().getDrawable(R.drawable.badgebleu);
        } else if (badgeType.contains("admin")) {
            drawable = requireContext().getResources().getDrawable(R.drawable.premium);
        }

        if (drawable != null) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // The 4dp gap is converted to pixels for the screen density, e.g. 8 px at a density of
            // 2.0.
            padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, requireContext().getResources().getDisplayMetrics());
            nameText.setCompoundDrawablePadding(padding);
        } else {
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }



    private void setupClickListeners() {
        // The profile picture and this button lead to the same screen.
        profil.setOnClickListener(view -> navigateToProfile());
        parametre.setOnClickListener(view -> navigateToProfile());
        aide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ouvrir = new Intent(getActivity(), MainActivity10.class);
                startActivity(ouvrir);


            }
        });
    }

    private void navigateToProfile() {
        if (!isAdded()) return;
        Intent intent = new Intent(getActivity(), MainActivity20.class);
        // The target activity receives the same server address and full name this fragment was
        // given.
        intent.putExtra("URL", URL);
        intent.putExtra("nomPrenom", nomPrenom);
        startActivity(intent);
    }

    private void loadCachedData() {
        // The database read and JSON parsing run on the background thread; only displayStories,
        // which touches views, is posted to the main thread.
        executorService.execute(() -> {
            // This also returns when nomSeul was null, since no helper was created in that case.
            if (!isAdded() || dbHelper == null) return;

            String cachedStories = dbHelper.recupererDerniereLigne("storys");
            List<StoryData> storyList = parseStoryData(cachedStories);

            mainHandler.post(() -> {
                // Checked again because the fragment may have been detached while the read was
                // running.
                if (isAdded()) {
                    displayStories(storyList);

                }
            });
        });
    }

    private void loadNetworkData() {
        // Only suggestions load here; the stories request is made in onResume so it repeats each
        // time the fragment comes back.
        loadSuggestions();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Saved here so the strip does not jump back to its start when onResume refreshes it.
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the server reply replaces the cached
        // stories shown from onCreateView.
        loadStories();
    }

    private void loadStories() {
        if (!isAdded() || nomSeul == null || URL == null) return;

        // Uses the server address from the arguments, while suggestions use the one stored in
        // AppPreferences.
        String url = URL + "/chatApp/kaled.php";


        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            if (!isAdded()) return;

            List<StoryData> storyList = parseStoryData(response);
            // The strip is updated before the reply is stored. The raw reply text, not the parsed
            // list, is what loadCachedData later reads back and parses again.
            displayStories(storyList);

            executorService.execute(() -> {
                if (dbHelper != null) {
                    dbHelper.modifierDerniereLigne("storys", response);
                }
            });
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", "71");
                params.put("nom", nomSeul);
                return params;
            }
        };

        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    private List<StoryData> parseStoryData(String jsonResponse) {
        List<StoryData> storyList = new ArrayList<>();
        // The list always begins with this fixed entry, so the strip's first position is never a
        // server story and an empty or unreadable reply still yields one item.
        storyList.add(new StoryData("ddd", "23", "nullo", "yello"));

        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);

            // Two passes run over the array, each from its end to its start: the first keeps
            // stories whose owner contains nomSeul, the second keeps the rest. For owners [Bob,
            // Ana Diaz, Cid] and nomSeul "Ana", the result is the fixed entry, Ana Diaz, Cid, Bob.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject item = jsonArray.getJSONObject(i);
                String storyOwner = item.getString("nomPrenom");
                // contains is a substring test, so "Ana" also matches "Anabel Ruiz". A null
                // nomSeul sends every story to the second pass.
                if (nomSeul != null && storyOwner.contains(nomSeul)) {
                    storyList.add(extractStoryData(item));
                }
            }

            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject item = jsonArray.getJSONObject(i);
                String storyOwner = item.getString("nomPrenom");
                if (nomSeul == null || !storyOwner.contains(nomSeul)) {
                    storyList.add(extractStoryData(item));
                }
            }
        } catch (JSONException e) {
        }

        return storyList;
    }

    /**
     * All four keys are required; getString throws JSONException when one is absent, which ends
     * parseStoryData's loop.
     */
    private StoryData extractStoryData(JSONObject item) throws JSONException {
        String nom = item.getString("nomPrenom");
        String nombre = item.getString("nombre");
        String image = item.getString("image");
        String texte = item.getString("texte");
        return new StoryData(nom, nombre, image, texte);
    }

    private void displayStories(List<StoryData> storyList) {
        if (!isAdded()) return;

        // Four parallel lists in the same order as storyList, so index i in each of them describes
        // the same story.
        List<String> nomList = new ArrayList<>();
        List<String> nombreList = new ArrayList<>();
        List<String> imageList = new ArrayList<>();
        List<String> texteList = new ArrayList<>();

        for (StoryData data : storyList) {
            nomList.add(data.nom);
            nombreList.add(data.nombre);
            imageList.add(data.image);
            texteList.add(data.texte);
        }



       try {
           // The first call builds the adapter and a horizontal layout. Later calls swap the
           // adapter's lists in place and redraw, keeping the same adapter.
           if (storyAdapter == null) {
               storyAdapter = new StoryAdapter(requireContext(), nomPrenom, nomSeul, URL, nomList, imageList, nombreList,texteList);
               LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
               recyclerView.setLayoutManager(layoutManager);
               recyclerView.setAdapter(storyAdapter);
           } else {
               storyAdapter.names = nomList;
               storyAdapter.images = imageList;
               // The nombre values become the adapter's badgeLevels and the texte values its
               // backgrounds.
               storyAdapter.badgeLevels = nombreList;
               storyAdapter.backgrounds = texteList;
               storyAdapter.notifyDataSetChanged();

               // The saved position is applied only after the new data is set, then cleared so
               // later refreshes do not jump back to it.
               if (recyclerViewState != null) {
                   recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                   recyclerViewState = null;
               }
           }
       }catch (Exception e){


      }
    }

    private void loadSuggestions() {
        if (!isAdded() || nomPrenom == null) return;

        // The address comes from AppPreferences; an empty value means no request is sent.
        String url = AppPreferences.getInstance(getContext()).getUrl();
        if (url.isEmpty()) return;

        url += "/chatApp/suggestionsVips2.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            if (!isAdded()) return;
            // Replies of five characters or fewer are ignored, so an empty array such as "[]"
            // leaves the current suggestions unchanged.
            if (response.length() > 5) {
                List<sugClasse> suggestionList = parseSuggestions(response);
                displaySuggestions(suggestionList);
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike nomSeul, this keeps the whole name when it has no space, e.g. "Ana" stays
                // "Ana".
                params.put("nom", nomPrenom.split(" ")[0]);
                return params;
            }
        };

        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    private List<sugClasse> parseSuggestions(String jsonResponse) {
        List<sugClasse> suggestionList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            // Reads from the end, so the reply's last entry comes first. All five keys are
            // required, and a failure keeps the items read so far.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject item = jsonArray.getJSONObject(i);
                String nom = item.getString("nomPrenom");
                String image = item.getString("image");
                String visible = item.getString("visible");
                String pays = item.getString("pays");
                String preference = item.getString("recherche");
                sugClasse suggestion = new sugClasse(nom, image, visible, pays, preference);
                suggestionList.add(suggestion);
            }
        } catch (JSONException e) {
        }
        return suggestionList;
    }

    private void displaySuggestions(List<sugClasse> suggestionList) {
        if (!isAdded()) return;
        // A new layout manager and adapter are set on each call, replacing any previous
        // suggestions outright.
        recyclerViewsug.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewsug.setAdapter(new AdaptateurDemande(requireContext(), suggestionList, getActivity(), getChildFragmentManager()));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next created view builds a new adapter for its new RecyclerView instead
        // of updating one tied to the old view.
        storyAdapter = null;
        recyclerViewState = null;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestQueue != null) {
            // Every pending request is cancelled so no response callback runs after the fragment
            // is gone, and the queue's threads are stopped.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
            requestQueue = null;
        }

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        if (executorService != null) {
            // shutdownNow interrupts a running cache task and drops queued ones, such as a pending
            // cache write.
            executorService.shutdownNow();
        }

        if (mainHandler != null) {
            // Removes any displayStories that loadCachedData posted but that has not run yet.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * One story as four strings, kept together until displayStories splits them into the adapter's
     * parallel lists.
     */
    private static class StoryData {
        String nom, nombre, image;

        String texte;

        StoryData(String nom, String nombre, String image, String texte) {
            this.nom = nom;
            this.nombre = nombre;
            this.image = image;
            this.texte = texte;
        }
    }
}

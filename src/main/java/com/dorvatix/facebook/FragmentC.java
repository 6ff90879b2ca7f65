/*
 * Shows a stack of profile cards that the user cannot swipe, and the buttons drive it: like,
 * dislike, message, suggestion and search. When the view is created, the fragment builds a Volley
 * queue, wires the views and listeners, then posts search criteria to a server endpoint. Those
 * criteria come from the last "selection" row of DatabaseHelper and from the "Compte"
 * SharedPreferences. The JSON array that comes back fills thirteen parallel lists that
 * AdaptateurSlide is built from, and every action indexes those lists by the pager's current item.
 * Every request is tagged with TAG so that cleanup, run from onDestroyView, can cancel it, release
 * the sound player and drop the pager references.
 */
package com.dorvatix.facebook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the adapter's image-click callback, onImageClicker, because setupViewPager passes
 * this fragment to AdaptateurSlide as its listener.
 */
public class FragmentC extends Fragment implements OnItemClickListener {
    private static final String TAG = "FragmentC";
    
    // Constants
    private static final float SCALE_FACTOR = 0.05f;
    /**
     * Pixels of downward offset per page of distance behind the current card, shared by
     * updateCardsStack and CardStackTransformer together with SCALE_FACTOR.
     */
    private static final float TRANSLATION_Y = 10f;
    /**
     * Degrees of tilt at the end of a swipe-out; animateCard gives it the same sign as the
     * horizontal direction.
     */
    private static final float ROTATION_MAX = 30f;
    /**
     * Milliseconds for the whole swipe-out AnimatorSet; translation, rotation and fade all share
     * it.
     */
    private static final long ANIMATION_DURATION = 300;
    
    // Core Components
    private RequestQueue requestQueue;
    /**
     * Holds only the direct-message dialog, so that its send response and cleanup can dismiss it;
     * the badge and search dialogs live in local variables instead.
     */
    private AlertDialog dialog;
    /**
     * At most one player exists at a time, because play releases the previous one before creating
     * the next.
     */
    private MediaPlayer mediaPlayer;
    
    // UI Components
    private ViewPager2 viewPager2;
    /**
     * Any of these may be null if the inflated layout lacks the id, which is why each use is
     * null-checked.
     */
    private ImageView parametre, disliker, liker, repondre, suggestion, search, imageGif;
    private ConstraintLayout constraintLayout;
    private CardView cardView;
    private Button btn;
    private ScaleAnimation scaleAnimation;
    /**
     * Kept in a field only so that cleanup can unregister the same instance from the pager.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    // Data Lists
    private final List<String> images = new ArrayList<>();
    /**
     * Parallel lists: index i in every list describes the same profile. parseJsonResponse appends
     * to all thirteen in one loop step and clearAllLists empties all of them, so the indexes stay
     * aligned for the pager position.
     */
    private final List<String> nomPrenoms = new ArrayList<>();
    private final List<String> pays = new ArrayList<>();
    private final List<String> ages = new ArrayList<>();
    private final List<String> badges = new ArrayList<>();
    private final List<String> recherches = new ArrayList<>();
    private final List<String> etudes = new ArrayList<>();
    private final List<String> finances = new ArrayList<>();
    private final List<String> buvers = new ArrayList<>();
    private final List<String> vies = new ArrayList<>();
    private final List<String> taille = new ArrayList<>();
    private final List<String> ecole = new ArrayList<>();
    private final List<String> bios = new ArrayList<>();

    // Adapters
    private AdaptateurSlide adaptateurSlide;

    // String data
    private String nomSeul;
    /**
     * Set by handleLikerClick just before handleMatch may run; handleMatch's request parameters
     * read nomSeul, so it must have been set on the same click.
     */
    private String responsedb;

    /**
     * SharedPreferences file read for the keys "URL", "actuelleNom", "actuelleImage", "badge" and
     * "mihary".
     */
    private static final String PREFS_NAME = "Compte";

    /**
     * The order of the setup calls matters. The views must exist before the pager and listeners
     * use them, and the adapter is built in setupViewPager before afficheSuggestionPays. That is
     * needed because the data response later attaches the adapter in updateUI. Any exception shows
     * a toast, and the partly set up view is still returned.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                         @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_drive, container, false);

    // safety: fragment might be detached when view is being created
    if (getActivity() == null) return view;

    // A fresh queue is built per view on the application context, so pending requests do not keep
    // the activity itself; cleanup stops it and drops it.
    requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());

    try {
        initializeViews(view);
        setupViewPager();
        setupClickListeners();
        setupAnimations();
        afficheSuggestionPays();
    } catch (Exception e) {
        Log.e(TAG, "onCreateView error", e);
        if (getContext() != null) Toast.makeText(getContext(), "Erreur d'initialisation", Toast.LENGTH_SHORT).show();
    }

    return view;
}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass has torn down the view, releasing what this fragment set up in
        // onCreateView.
        cleanup();
    }

    /* -------------------- UI Initialization -------------------- */
    private void initializeViews(View view) {
    viewPager2 = view.findViewById(R.id.View_pager2);
    parametre = view.findViewById(R.id.param);
    suggestion = view.findViewById(R.id.sug);
    imageGif = view.findViewById(R.id.imageView20);
    liker = view.findViewById(R.id.liker);
    disliker = view.findViewById(R.id.supprimer);
    repondre = view.findViewById(R.id.contacter);
    constraintLayout = view.findViewById(R.id.contacterLayout);
    cardView = view.findViewById(R.id.plus);
    btn = view.findViewById(R.id.button3);
    search = view.findViewById(R.id.search);

    // The loading GIF stays visible until updateUI or showEndScreen hides it.
    if (imageGif != null) {
        Glide.with(this)
                .asGif()
                .load(R.drawable.loading)
                .into(imageGif);
    }
}

    private void setupViewPager() {
    if (viewPager2 == null) return;

    // Keeps three pages on each side attached, so the cards behind the current one exist and
    // updateCardsStack can scale and fade them into a visible stack.
    viewPager2.setOffscreenPageLimit(3);
    viewPager2.setPageTransformer(new CardStackTransformer());
    // Swiping is off; the pager moves only through setCurrentItem in animateCard's end listener
    // and in handleMatch's response.
    viewPager2.setUserInputEnabled(false);

    // Reapplies the stack scaling on every scroll frame so the cards behind follow the page
    // movement.
    pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            updateCardsStack();
        }
    };
    viewPager2.registerOnPageChangeCallback(pageChangeCallback);

    // Created here over the still-empty lists, but only set on the pager in updateUI once the
    // server data has been parsed.
    adaptateurSlide = new AdaptateurSlide(requireActivity(), nomPrenoms, images, pays, ages,
            FragmentC.this, badges, recherches, etudes, finances, buvers, vies, taille, ecole, bios);
}

    private void setupClickListeners() {
        if (search != null) {
            search.setOnClickListener(view -> ouvrirDialogRecherche());
        }

        if (parametre != null) {
            parametre.setOnClickListener(view -> {
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), MainActivity11.class));
                }
            });
        }

        if (btn != null) {
            btn.setOnClickListener(view -> {
                if (getContext() != null && getActivity() != null) {
                    Toast.makeText(getContext(), "Patientez...!", Toast.LENGTH_LONG).show();
                    InterstitialAdManager.showInterstitial(getActivity(), "ca-app-pub-0000000000000000/0000000000");
                }
            });
        }

        if (repondre != null) {
            repondre.setOnClickListener(view -> handleRepondreClick());
        }

        if (suggestion != null) {
            suggestion.setOnClickListener(view -> handleSuggestionClick());
        }

        if (disliker != null) {
            disliker.setOnClickListener(view -> handleDislikerClick());
        }

        if (liker != null) {
            liker.setOnClickListener(view -> handleLikerClick());
        }
    }

    private void setupAnimations() {
        // Shrinks from full size to 80% around the view's centre in 200 ms, then reverses forever,
        // giving the like button a continuous pulse until cleanup cancels it.
        scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        
        if (liker != null) {
            liker.startAnimation(scaleAnimation);
        }
    }

    /* -------------------- Click Handlers -------------------- */
    private void handleRepondreClick() {
    // Messaging needs a badge. The stored value is tested by substring, so any value containing
    // "or" or "admin" passes, while the default "non" contains neither and leads to the badge
    // dialog.
    if (getActivity() == null || getContext() == null) return;

    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String basickei = sharedPreferences.getString("badge", "non");

    if (!basickei.contains("or") && !basickei.contains("admin")) {
        showBadgeRequiredDialog();
    } else {
        showMessageDialog();
    }
}

    private void showMessageDialog() {
    // With no profiles loaded there is no card to message, so nothing is shown.
    if (getContext() == null || viewPager2 == null || nomPrenoms.isEmpty()) return;

    try {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.suggestionclic, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        ImageView photo = dialogView.findViewById(R.id.imageView11);
        TextView nameText = dialogView.findViewById(R.id.textView63);
        TextView viewPhoto = dialogView.findViewById(R.id.textView40);
        ImageView send = dialogView.findViewById(R.id.sug);
        EditText message = dialogView.findViewById(R.id.editTextText);

        // The index is captured once; the photo, the full-image click and the send action all use
        // this card even if the pager moves while the dialog is open.
        int currentItem = viewPager2.getCurrentItem();
        if (currentItem >= nomPrenoms.size()) return;

        nameText.setText(nomPrenoms.get(currentItem));
        // Target.SIZE_ORIGINAL makes Glide load the photo at its full resolution instead of the
        // ImageView's size.
        Glide.with(this).load(images.get(currentItem)).override(Target.SIZE_ORIGINAL).into(photo);


        viewPhoto.setOnClickListener(view -> {
            if (getActivity() != null && currentItem < images.size()) {
                Intent intent = new Intent(getActivity(), MainActivityImages.class);
                intent.putExtra("URLimage", images.get(currentItem));
                startActivity(intent);
            }
        });

        send.setOnClickListener(view -> {
            String messageText = message.getText().toString().trim();
            if (messageText.isEmpty()) {
                Toast.makeText(getContext(), "Veuillez entrer un message", Toast.LENGTH_SHORT).show();
                return;
            }
            sendDirectMessage(messageText, currentItem);
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setView(dialogView);
        // Stored in the field rather than a local so that sendDirectMessage's success callback can
        // close it.
        dialog = alertDialog.create();
        
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    } catch (Exception e) {
        Log.w(TAG, "showMessageDialog error", e);
    }
}

    private void sendDirectMessage(String messageText, int currentItem) {
    if (getActivity() == null || currentItem >= nomPrenoms.size()) return;

    try {
        // The recipient's first name is the text before the first space of the full name, for
        // example "Marc Dupont" gives "Marc"; the sender's name in the line below is cut the same
        // way.
        String sonNom = nomPrenoms.get(currentItem).split(" ")[0];
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The defaults are the literal text "null" for a missing name and no base address for a
        // missing URL, so the path is then posted on its own.
        String nomPrenomMoi = sharedPreferences.getString("actuelleNom", "null");
        String url_add = sharedPreferences.getString("URL", "") + "/chatApp/messageDirect.php";
        String nom = nomPrenomMoi.split(" ")[0];

        // On success the server's reply text is shown as a toast and the message dialog is closed;
        // on failure only a log line is written and the dialog stays open for another try.
        StringRequest request = new StringRequest(Request.Method.POST, url_add,
            response -> {
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            },
            error -> Log.w(TAG, "sendDirectMessage error: " + error.getMessage())
        ) {
            // Volley calls getParams when it builds the request body, so nomPrenoms is read again
            // at send time using the index captured when the button was pressed.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>(6);
                param.put("code", "15");
                param.put("son_nom", sonNom);
                param.put("nom", nom);
                param.put("nomPrenom", nomPrenoms.get(currentItem));
                param.put("nomPrenom1", nomPrenomMoi);
                param.put("message", messageText);
                return param;
            }
        };

        request.setTag(TAG);
        requestQueue.add(request);
    } catch (Exception e) {
        Log.w(TAG, "sendDirectMessage error", e);
    }
}

    /**
     * The dialog is local, not the field, so cleanup does not dismiss it; its button opens
     * MainActivity10 without closing the dialog.
     */
    private void showBadgeRequiredDialog() {
    if (getContext() == null) return;

    try {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.badgereki, null);
        Button btn = dialogView.findViewById(R.id.refuse);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);

        btn.setOnClickListener(view -> {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), MainActivity10.class));
            }
        });

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    } catch (Exception e) {
        Log.w(TAG, "showBadgeRequiredDialog error", e);
    }
}

    private void handleSuggestionClick() {
        if (getActivity() == null || getContext() == null) return;

        // Passes the server base URL and the signed-in user's full name on to MainActivity18,
        // using the same defaults as the other requests.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Intent intent = new Intent(getContext(), MainActivity18.class);
        intent.putExtra("URL", sharedPreferences.getString("URL", ""));
        intent.putExtra("nomPrenom", sharedPreferences.getString("actuelleNom", "null"));
        startActivity(intent);
    }

    /**
     * Order of steps: the exclusion request is queued, the sound starts, then the card either
     * flies right or, on the last card, the end screen and an interstitial appear. With 5 cards,
     * index 3 animates on to index 4, while index 4 shows the end screen.
     */
    private void handleDislikerClick() {
        if (getActivity() == null || viewPager2 == null || nomPrenoms.isEmpty()) return;

        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String nom = sharedPreferences.getString("actuelleNom", "null").split(" ")[0];
            
            int currentItem = viewPager2.getCurrentItem();
            if (currentItem >= nomPrenoms.size()) return;
            
            String sonNom = nomPrenoms.get(currentItem).split(" ")[0];
            
            supprimeUser(nom, sonNom);
            play(getActivity(), R.raw.exclu);
            
            if (currentItem < adaptateurSlide.getItemCount() - 1) {
                animateCard(false);
            } else {
                showEndScreen();
                InterstitialAdManager.showInterstitial(getActivity(), "ca-app-pub-0000000000000000/0000000000");
            }
        } catch (Exception e) {
            Log.w(TAG, "handleDislikerClick error", e);
        }
    }

    /**
     * A like becomes a match when the user's last stored "invitation" row contains this card's
     * full name, meaning the other person invited first; otherwise a plain like is sent. The test
     * is a substring match on the whole row.
     */
    private void handleLikerClick() {
        if (getActivity() == null || viewPager2 == null || nomPrenoms.isEmpty()) return;

        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Written to the field, not a local, because handleMatch's getParams reads nomSeul
            // when Volley sends the request.
            nomSeul = sharedPreferences.getString("actuelleNom", "null").split(" ")[0];
            
            DatabaseHelper dbHelper = new DatabaseHelper(getActivity(), nomSeul);
            responsedb = dbHelper.recupererDerniereLigne("invitation");
            
            int currentItem = viewPager2.getCurrentItem();
            if (currentItem >= nomPrenoms.size()) return;
            
            String sonNom = nomPrenoms.get(currentItem).split(" ")[0];

            if (!responsedb.contains(nomPrenoms.get(currentItem))) {
                sendLikeRequest(currentItem);
            } else {
                handleMatch(currentItem, sonNom);
            }
        } catch (Exception e) {
            Log.w(TAG, "handleLikerClick error", e);
        }
    }

    /**
     * The card animates away, or the end screen is shown, before the like request is even queued,
     * and the server response is ignored, so the UI never waits on the network here.
     */
    private void sendLikeRequest(int currentItem) {
        if (getActivity() == null || currentItem >= nomPrenoms.size()) return;

        try {
            String sonNom = nomPrenoms.get(currentItem).split(" ")[0];
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            String image = sharedPreferences.getString("actuelleImage", "null");
            String nomPrenomMoi = sharedPreferences.getString("actuelleNom", "null");
            String url_add = sharedPreferences.getString("URL", "") + "/chatApp/kaledlike.php";

            play(getActivity(), R.raw.envoye);

            // This reads the pager's current item again instead of the parameter; both are the
            // same index at this point because nothing has moved the pager since handleLikerClick.
            if (viewPager2.getCurrentItem() < adaptateurSlide.getItemCount() - 1) {
                animateCard(true);
            } else {
                showEndScreen();
                InterstitialAdManager.showInterstitial(getActivity(), "ca-app-pub-0000000000000000/1111111111");
            }

            StringRequest request = new StringRequest(Request.Method.POST, url_add,
                response -> { /* Do nothing on success */ },
                error -> Log.w(TAG, "sendLikeRequest error")
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>(5);
                    param.put("code", "6");
                    param.put("nom", sonNom);
                    param.put("demande", "rien");
                    param.put("nomPrenom", nomPrenomMoi);
                    param.put("image", image);
                    return param;
                }
            };

            request.setTag(TAG);
            requestQueue.add(request);
        } catch (Exception e) {
            Log.w(TAG, "sendLikeRequest error", e);
        }
    }

    /**
     * Unlike a like or dislike, this advances only after the server answers. It plays the match
     * sound, opens DialogMatch for the card and scrolls smoothly to the next one. On the last card
     * it opens the dialog but neither advances nor shows the end screen.
     */
    private void handleMatch(int currentItem, String sonNom) {
        if (getActivity() == null || currentItem >= nomPrenoms.size()) return;

        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            String nomPrenomMoi = sharedPreferences.getString("actuelleNom", "null");
            String url_add = sharedPreferences.getString("URL", "") + "/chatApp/kaled.php";

            StringRequest request = new StringRequest(Request.Method.POST, url_add,
                response -> {
                    play(getActivity(), R.raw.match);
                    // Uses the index captured at click time, so the dialog shows the matched
                    // profile even if the pager position has changed meanwhile.
                    DialogMatch dialogMatch = new DialogMatch(nomPrenoms.get(currentItem), images.get(currentItem));
                    dialogMatch.show(getChildFragmentManager(), "FullScreenDialog");
                    
                    int currentPos = viewPager2.getCurrentItem();
                    if (currentPos < adaptateurSlide.getItemCount() - 1) {
                        viewPager2.setCurrentItem(currentPos + 1, true);
                    }
                },
                error -> Log.w(TAG, "handleMatch error")
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>(5);
                    param.put("code", "15");
                    param.put("son_nom", sonNom);
                    param.put("nom", nomSeul);
                    param.put("nomPrenom", nomPrenoms.get(currentItem));
                    param.put("nomPrenom1", nomPrenomMoi);
                    return param;
                }
            };

            request.setTag(TAG);
            requestQueue.add(request);
        } catch (Exception e) {
            Log.w(TAG, "handleMatch error", e);
        }
    }

    /**
     * Queues a request for exclu.php naming the current user and the dismissed profile; the
     * response is ignored and failures are only logged.
     */
    private void supprimeUser(String nom, String sonNom) {
        if (getActivity() == null) return;

        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String url_add = sharedPreferences.getString("URL", "") + "/chatApp/exclu.php";

            StringRequest request = new StringRequest(Request.Method.POST, url_add,
                response -> { /* Do nothing on success */ },
                error -> Log.w(TAG, "supprimeUser error")
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>(3);
                    param.put("code", "7");
                    param.put("nom", nom);
                    param.put("sonNom", sonNom);
                    return param;
                }
            };

            request.setTag(TAG);
            requestQueue.add(request);
        } catch (Exception e) {
            Log.w(TAG, "supprimeUser error", e);
        }
    }

    /* -------------------- Data Loading -------------------- */
    private void afficheSuggestionPays() {
    if (getActivity() == null) return;

    try {
        // The lists are emptied first so that a reload replaces the cards instead of appending
        // duplicates after the old ones.
        clearAllLists();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String nomPrenomMoi = sharedPreferences.getString("actuelleNom", "null");
        String url_add = sharedPreferences.getString("URL", "");
        String memeVille = sharedPreferences.getString("mihary", "non");
        String nom = nomPrenomMoi.split(" ")[0];

        // Get search criteria from database
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity(), nom);
        // The criteria are stored as one space-separated string of country, minimum age and
        // maximum age, for example "France 18 30"; only the first three tokens are used.
        String selection = dbHelper.recupererDerniereLigne("selection");
        String[] cherche = selection.split(" ");
        
        // Validate search criteria
        if (cherche.length < 3) {
            // With fewer than three tokens no request is sent, so the loading GIF stays visible
            // and the pager keeps no adapter.
            return; // Invalid search data
        }
        
        String paysm = cherche[0];
        String minage = cherche[1];
        String maxage = cherche[2];

        // A stored "mihary" value of exactly "oui" selects the same-city script; any other value,
        // including the default "non", selects the same-country one. The raw flag is also sent as
        // "ville".
        String searchUrl = url_add + ("oui".equals(memeVille) ? "/chatApp/memville.php" : "/chatApp/mempays.php");

        StringRequest request = new StringRequest(Request.Method.POST, searchUrl,
            response -> {
                // Parse response and populate data
                parseJsonResponse(response);
                // parseJsonResponse logs its own JSON errors, so updateUI runs even after a bad
                // response; it then hides the loading GIF and shows the empty-state card if
                // nothing was parsed.
                updateUI();
            },
            error -> Log.w(TAG, "afficheSuggestionPays error")
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>(5);
                param.put("nom", nom);
                param.put("minAge", minage);
                param.put("maxAge", maxage);
                param.put("pays", paysm);
                param.put("ville", memeVille);
                return param;
            }
        };

        request.setTag(TAG);
        requestQueue.add(request);
    } catch (Exception e) {
        Log.w(TAG, "afficheSuggestionPays error", e);
    }
}

    /* -------------------- Search Dialog -------------------- */
    private void ouvrirDialogRecherche() {
        // Each text change queues a search request whose results refill the list. Picking a result
        // fetches that user's full profile, opens it in Biographie and closes the search dialog
        // straight away without waiting for the reply.
        if (getContext() == null || getActivity() == null) return;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_recherche, null);
        EditText edtRecherche = view.findViewById(R.id.edtRecherche);
        ListView listView = view.findViewById(R.id.listUser);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        dialog.show();

        // This single list is shared by the adapter, the text watcher's reload and the item-click
        // lookup, so chargerUsers refills it in place before notifying the adapter.
        ArrayList<User> users = new ArrayList<>();
        UserAdapter adapter = new UserAdapter(getActivity(), users, getParentFragmentManager());
        listView.setAdapter(adapter);

        edtRecherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chargerUsers(s.toString(), users, adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            User user = users.get(position);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String baseUrl = sharedPreferences.getString("URL", "");

            // The response holds the fragment only weakly and checks that it and its activity
            // still exist before showing the dialog, so a slow reply cannot keep a destroyed
            // fragment alive.
            java.lang.ref.WeakReference<FragmentC> weakRef = new java.lang.ref.WeakReference<>(this);
            
            StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/chatApp/monprofil.php",
                response -> {
                    FragmentC fragment = weakRef.get();
                    if (fragment != null && fragment.getActivity() != null) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the last element of the returned array is shown; an empty array
                            // makes getJSONObject throw a JSONException, which is logged and
                            // nothing opens.
                            JSONObject obj = jsonArray.getJSONObject(jsonArray.length() - 1);

                            Biographie biographie = new Biographie(
                                    obj.getString("nomPrenom"),
                                    obj.getString("image"),
                                    obj.getString("pays"),
                                    obj.getString("age"),
                                    obj.getString("badge"),
                                    obj.getString("recherche"),
                                    obj.getString("etude"),
                                    obj.getString("finance"),
                                    obj.getString("buver"),
                                    obj.getString("vie"),
                                    obj.getString("taille"),
                                    obj.getString("ecole"),
                                    obj.getString("bio")
                            );
                            biographie.show(fragment.getActivity().getSupportFragmentManager(), "FullScreenDialog");
                        } catch (JSONException e) {
                            Log.w(TAG, "ouvrirDialogRecherche JSON error", e);
                        }
                    }
                },
                error -> Log.w(TAG, "ouvrirDialogRecherche network error")
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>(1);
                    param.put("nomPrenom", user.nomPrenom);
                    return param;
                }
            };

            request.setTag(TAG);
            requestQueue.add(request);
            dialog.dismiss();
        });
    }

    /**
     * The result list is replaced only after the server reports success and the data array is
     * read, so a failed or rejected search leaves the previous results on screen.
     */
    private void chargerUsers(String texte, ArrayList<User> users, UserAdapter adapter) {
        if (getActivity() == null) return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String baseUrl = sharedPreferences.getString("URL", "");

        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/chatApp/recherche_utilisateur.php",
            response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("success")) return;

                    JSONArray array = json.getJSONArray("data");
                    users.clear();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        users.add(new User(
                                obj.getString("nomPrenom"),
                                obj.getString("image")
                        ));
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.w(TAG, "chargerUsers JSON error", e);
                }
            },
            error -> Log.w(TAG, "chargerUsers network error")
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>(1);
                param.put("search", texte);
                return param;
            }
        };

        request.setTag(TAG);
        requestQueue.add(request);
    }

    /* -------------------- Helper Methods -------------------- */
    private void parseJsonResponse(String response) {
    try {
        JSONArray jsonArray = new JSONArray(response);

        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            JSONObject obj = jsonArray.getJSONObject(i);

            images.add(obj.getString("image"));
            nomPrenoms.add(obj.getString("nomPrenom"));
            pays.add(obj.getString("pays"));
            ages.add(obj.getString("age"));
            badges.add(obj.getString("badge"));
            recherches.add(obj.getString("recherche"));
            etudes.add(obj.getString("etude"));
            finances.add(obj.getString("finance"));
            buvers.add(obj.getString("buver"));
            vies.add(obj.getString("vie"));
            taille.add(obj.getString("taille"));
            ecole.add(obj.getString("ecole"));
            bios.add(obj.getString("bio"));
        }
    } catch (JSONException e) {
        Log.w(TAG, "parseJsonResponse error", e);
    }
}

    /**
     * All thirteen lists are cleared together so no list keeps entries that would shift the shared
     * index.
     */
    private void clearAllLists() {
    images.clear();
    nomPrenoms.clear();
    pays.clear();
    ages.clear();
    badges.clear();
    recherches.clear();
    etudes.clear();
    finances.clear();
    buvers.clear();
    vies.clear();
    taille.clear();
    ecole.clear();
    bios.clear();
}

    /**
     * This is where the adapter is first attached, after the data has arrived. The cardView
     * doubles as the empty state: it is visible when the search returned no profiles and hidden
     * otherwise.
     */
    private void updateUI() {
    if (getActivity() == null) return;

    try {
        if (viewPager2 != null && adaptateurSlide != null) {
            viewPager2.setAdapter(adaptateurSlide);
        }

        if (imageGif != null) imageGif.setVisibility(View.GONE);

        if (cardView != null) {
            cardView.setVisibility(nomPrenoms.isEmpty() ? View.VISIBLE : View.GONE);
        }
    } catch (Exception e) {
        Log.w(TAG, "updateUI error", e);
    }
}

    /**
     * The pager becomes INVISIBLE rather than GONE, so it keeps its place in the layout while the
     * end card covers the screen.
     */
    private void showEndScreen() {
        if (viewPager2 != null) viewPager2.setVisibility(View.INVISIBLE);
        if (imageGif != null) imageGif.setVisibility(View.GONE);
        if (cardView != null) cardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageClicker() {
    // Called from the adapter when a card's image is tapped; it opens the full profile of the
    // pager's current item rather than of a position passed in.
    if (viewPager2 == null || nomPrenoms.isEmpty() || getActivity() == null) return;

    try {
        int currentItem = viewPager2.getCurrentItem();
        if (currentItem >= nomPrenoms.size()) return;

        Biographie biographie = new Biographie(
                nomPrenoms.get(currentItem),
                images.get(currentItem),
                pays.get(currentItem),
                ages.get(currentItem),
                badges.get(currentItem),
                recherches.get(currentItem),
                etudes.get(currentItem),
                finances.get(currentItem),
                buvers.get(currentItem),
                vies.get(currentItem),
                taille.get(currentItem),
                ecole.get(currentItem),
                bios.get(currentItem)
        );
        biographie.show(getActivity().getSupportFragmentManager(), "FullScreenDialog");
    } catch (Exception e) {
        Log.w(TAG, "onImageClicker error", e);
    }
}

    /* -------------------- Media Player -------------------- */
    private void play(Context ctx, int soundId) {
    // The previous sound is stopped and released before a new player is created, and the new one
    // releases itself when it finishes, so players never pile up across rapid clicks.
    if (ctx == null) return;

    // Always release existing player first
    releaseMediaPlayer();

    try {
        mediaPlayer = MediaPlayer.create(ctx, soundId);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(mp -> releaseMediaPlayer());
            mediaPlayer.start();
        }
    } catch (Exception e) {
        Log.w(TAG, "play error", e);
        releaseMediaPlayer();
    }
}

    /**
     * The field is nulled in finally, so even if stop or release throws, the next call creates a
     * new player instead of reusing a broken one.
     */
    private void releaseMediaPlayer() {
    if (mediaPlayer == null) return;

    try {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    } catch (Exception e) {
        Log.w(TAG, "releaseMediaPlayer error", e);
    } finally {
        mediaPlayer = null;
    }
}

    /* -------------------- Animation Methods -------------------- */
    private void updateCardsStack() {
    // ViewPager2's first child is its internal RecyclerView, whose attached children are the
    // current and offscreen cards.
    if (viewPager2 == null || viewPager2.getChildCount() == 0) return;

    try {
        RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
        if (recyclerView == null) return;

        int currentPosition = viewPager2.getCurrentItem();

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) continue;

            int viewPosition = recyclerView.getChildAdapterPosition(child);
            if (viewPosition == RecyclerView.NO_POSITION || viewPosition < currentPosition) continue;

            // Cards behind the current one are scaled, shifted down and faded by their distance.
            // With current item 2, the card at position 4 has offset 2, so its scale is 0.9, its
            // downward shift is 20 px and its alpha is 0.6; cards before the current one are
            // skipped.
            float positionOffset = viewPosition - currentPosition;
            float scale = 1f - (SCALE_FACTOR * positionOffset);

            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationY(TRANSLATION_Y * positionOffset);

            float alpha = 1f - (0.2f * positionOffset);
            child.setAlpha(alpha);
        }
    } catch (Exception e) {
        Log.w(TAG, "updateCardsStack error", e);
    }
}

    /**
     * Slides the current card 1.5 screen widths sideways while rotating and fading it: a like goes
     * left and a dislike goes right. On a 1080 px wide screen a like ends at -1620 px and -30
     * degrees.
     */
    private void animateCard(boolean isLike) {
    View currentCard = getCurrentCard();
    if (currentCard == null || getResources() == null) return;

    try {
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float direction = isLike ? -1f : 1f;

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator translationX = ObjectAnimator.ofFloat(currentCard, "translationX",
                currentCard.getTranslationX(), direction * screenWidth * 1.5f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(currentCard, "rotation",
                currentCard.getRotation(), direction * ROTATION_MAX);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(currentCard, "alpha", 1f, 0f);

        animatorSet.playTogether(translationX, rotation, alpha);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (viewPager2 == null) return;

                // The card view is reset before the pager moves, because RecyclerView reuses it
                // for another position and would otherwise show it shifted, tilted and
                // transparent.
                currentCard.setTranslationX(0f);
                currentCard.setRotation(0f);
                currentCard.setAlpha(1f);

                int nextItem = viewPager2.getCurrentItem() + 1;
                // The jump is made without scroll animation because the swipe-out has already
                // served as the transition; the stack is then restyled for the new current card.
                viewPager2.setCurrentItem(nextItem, false);
                updateCardsStack();
            }
        });

        animatorSet.start();
    } catch (Exception e) {
        Log.w(TAG, "animateCard error", e);
    }
}

    /**
     * Returns null when the current position has no laid-out view holder, in which case
     * animateCard does nothing and the pager does not advance.
     */
    private View getCurrentCard() {
    if (viewPager2 == null || viewPager2.getChildCount() == 0) return null;

    try {
        RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
        if (recyclerView == null) return null;

        RecyclerView.ViewHolder holder =
                recyclerView.findViewHolderForAdapterPosition(viewPager2.getCurrentItem());

        return holder != null ? holder.itemView : null;
    } catch (Exception e) {
        return null;
    }
}

    /* -------------------- Cleanup -------------------- */
    private void cleanup() {
    // Always release media player
    releaseMediaPlayer();

    // Dismiss the dialog if it is showing
    if (dialog != null && dialog.isShowing()) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {}
        dialog = null;
    }

    // Cancel network requests tied to the fragment tag
    if (requestQueue != null) {
        // Cancelling by TAG stops pending responses from reaching their callbacks after the view
        // is gone, and stop halts this view's own queue before it is dropped.
        requestQueue.cancelAll(TAG);
        requestQueue.stop();
        requestQueue = null;
    }

    // Unregister listeners
    if (viewPager2 != null && pageChangeCallback != null) {
        try {
            viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
        } catch (Exception ignored) {}
    }

    // Stop animations
    if (scaleAnimation != null) {
        // The liker's pulse repeats forever, so it must be cancelled here and also cleared from
        // the view just below.
        scaleAnimation.cancel();
        scaleAnimation = null;
    }

    // Clear view animations
    clearViewAnimation(disliker);
    clearViewAnimation(liker);

    // Clear lists
    clearAllLists();

    // Null references that hold framework objects
    viewPager2 = null;
    // Once these are null, the like and dislike handlers and the card helpers return early at
    // their null checks.
    adaptateurSlide = null;
    pageChangeCallback = null;
}

    /**
     * Removes any view animation from the given view, skipping a null view and ignoring
     * exceptions.
     */
    private void clearViewAnimation(View view) {
    if (view == null) return;
    try {
        view.clearAnimation();
    } catch (Exception ignored) {
    }
}

    /* -------------------- Card Stack Transformer -------------------- */
    private static class CardStackTransformer implements ViewPager2.PageTransformer {
        /**
         * Position is the page's distance from the current one. Pages at zero or to the left only
         * get their horizontal offset and tilt reset, while pages behind are shrunk, lowered and
         * faded. At position 1.5 the scale is 0.925, the downward shift is 15 px and the alpha is
         * 0.7.
         */
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (page == null) return;

            try {
                if (position <= 0) {
                    page.setTranslationX(0f);
                    page.setRotation(0f);
                } else {
                    float scale = 1f - (SCALE_FACTOR * position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    page.setTranslationY(TRANSLATION_Y * position);

                    float alpha = 1f - (0.2f * position);
                    page.setAlpha(alpha);
                }
            } catch (Exception ignored) {
            }
        }
    }
}

/*
 * Hosts four fragments behind a bottom navigation bar and sends a set of Volley POST requests to a
 * server base URL taken from the launching intent and saved in the "Compte" preferences. onCreate
 * reads the intent, saves the URL, and checks a stored blocking flag before building any UI. It
 * then creates the fragments, wires the navigation and starts the background requests. After that
 * setup it fetches an FCM token and posts it. All requests share one queue under the TAG tag, so
 * onPause and onDestroy cancel them together. Replies update preferences or a per-user
 * DatabaseHelper, or trigger navigation and a notification sound through the main-looper handler.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main container activity with bottom navigation.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Log tag that also tags every request on the shared queue, so cancelAll(TAG) in onPause and
     * onDestroy reaches all of them.
     */
    private static final String TAG        = "MainActivity7";
    /**
     * Preferences file read and written throughout: the URL, blockage, actuelleNom, badge,
     * nvlmessage and statut values all live here.
     */
    private static final String PREFS_NAME = "Compte";

    /**
     * Server base URL from the launching intent; it may be null, and every network method here
     * returns early in that case before building a request path.
     */
    private String url;
    private String nomPrenom;
    private String nomSeul;

    /**
     * One queue per activity instance, built in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Main-looper handler used for UI work posted from response callbacks and for the back-press
     * timeout; onPause clears everything queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Fragment fragmentA, fragmentB, fragmentC, fragmentD;
    private BottomNavigationView bottomNavigationView;
    BadgeDrawable badgeDrawable;
    private MediaPlayer mediaPlayer;
    private int backPressCount = 0;
    /**
     * Posted 2000 ms after a single back press, so a second press only counts inside that window.
     */
    private final Runnable resetBackPress = () -> backPressCount = 0;

    // ── Lifecycle ─────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main7);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Built on the application context, so the queue itself holds no reference to this
        // activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // Any setup exception is only logged; the activity then stays open with whatever was built
        // before the failure, and the FCM registration below still runs.
        try {
            extractIntentData();
            saveUrlToPreferences();

            // Reads the flag left by an earlier verifblockage reply; when it is set, onCreate
            // returns from inside the try, so no fragments, navigation, requests or FCM
            // registration happen.
            if (isAccountBlocked()) {
                navigateToBlockedScreen();
                return;
            }

            // Fragments must exist before the navigation listener is installed, because that
            // listener and the home selection read the fragment fields.
            setupFragments();
            setupBottomNavigation();
            executeBackgroundTasks();

        } catch (Exception e) {
            Log.e(TAG, "onCreate error", e);
        }

        // FCM token registration
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    if (token != null && !token.isEmpty()) sendTokenToServer(token);
                })
                .addOnFailureListener(e -> Log.w(TAG, "FCM token fetch failed", e));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the message
        // check repeats each time the screen becomes visible.
        nouveau_messages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled requests deliver no reply, so nothing that arrives after the pause touches
        // this activity.
        if (requestQueue != null) requestQueue.cancelAll(TAG);
        // Clears every pending callback, including resetBackPress and queued UI posts, so a queued
        // blocked-screen redirect is lost if it had not run yet. The back count is reset here in
        // place of the dropped resetBackPress.
        mainHandler.removeCallbacksAndMessages(null);
        backPressCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            // The queue is created per instance, so it is stopped here rather than reused.
            requestQueue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows the toast and arms resetBackPress, and a second press within 2000
        // ms exits. Example: presses at 0 s and 1.5 s close the task. Presses at 0 s and 2.5 s
        // only show the toast twice, because the count was reset to 0 in between.
        backPressCount++;
        // Drops any pending reset so it cannot zero the count between the two presses of a pair.
        mainHandler.removeCallbacks(resetBackPress);
        if (backPressCount >= 2) {
            backPressCount = 0;
            // finishAffinity closes this activity and those below it in the same task, not only
            // this screen.
            finishAffinity();
        } else {
            Toast.makeText(this, "Appuyez deux fois pour quitter.",
                    Toast.LENGTH_SHORT).show();
            mainHandler.postDelayed(resetBackPress, 2000L);
        }
    }

    // ── Setup ─────────────────────────────────────────────────────

    private void extractIntentData() {
        Intent intent = getIntent();
        nomPrenom = intent.getStringExtra("nomPrenom");
        url       = intent.getStringExtra("URL");
        // First word of the full name: "Alpha Beta" gives "Alpha", a name without a space is kept
        // whole, and null stays null, which later makes several requests skip.
        nomSeul   = nomPrenom != null && nomPrenom.contains(" ")
                ? nomPrenom.split(" ")[0] : nomPrenom;
    }

    private void saveUrlToPreferences() {
        // A missing extra leaves any URL saved earlier in place.
        if (url == null) return;
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit().putString("URL", url).apply();
    }

    private boolean isAccountBlocked() {
        // An absent flag defaults to "aucun"; any stored value containing "oui" counts as blocked.
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("blockage", "aucun").contains("oui");
    }

    private void navigateToBlockedScreen() {
        startActivity(new Intent(this, MainActivity40.class));
        // Finishing removes this screen, so back does not return to it from the blocked screen.
        finish();
    }

    private void setupFragments() {
        // The three fragments that take arguments share this one Bundle; fragmentC gets none.
        Bundle args = new Bundle();
        args.putString("URL",       url);
        args.putString("nomPrenom", nomPrenom);
        args.putString("nomSeul",   nomSeul);

        (fragmentA = new FragmentA()).setArguments(args);
        (fragmentB = new FragmentB()).setArguments(args);
        fragmentC = new FragmentC();
        (fragmentD = new FragmentD()).setArguments(args);

        // fragmentC is shown first; commitAllowingStateLoss lets the commit go ahead even if state
        // was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragmentC)
                .commitAllowingStateLoss();
    }

    private void setupBottomNavigation() {
        bottomNavigationView =
                findViewById(R.id.bottomnavigation);

        // Unknown item ids leave the current fragment in place, yet the listener still returns
        // true, so the item is shown as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment selected = null;
            final int itemId = item.getItemId();
            if      (itemId == R.id.pub)     selected = fragmentA;
            else if (itemId == R.id.message) selected = fragmentB;
            else if (itemId == R.id.home)    selected = fragmentC;
            else if (itemId == R.id.partage) selected = fragmentD;

            if (selected != null)
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, selected)
                        .commitAllowingStateLoss();
            return true;
        });

        // Aligns the highlighted item with fragmentC, which was placed in the container above.
        bottomNavigationView.setSelectedItemId(R.id.home);
    }

    private void executeBackgroundTasks() {
        // These requests are independent; their replies may arrive in any order, and each handles
        // its own.
        enligne();
        verifBadge();
        notifDorvaTix();
        nouveauDemande();
        verifblockage();
    }

    // ── Network tasks ─────────────────────────────────────────────

    private void enligne() {
        // Both the first name and the base URL go into the request, so if either is null nothing
        // is sent.
        if (nomSeul == null || url == null) return;

        // Values are taken once here: at 14:35 on the 9th this sends heure 14 * 60 + 35 = 875 and
        // date 9; only the day of the month is sent, never the month or year.
        Calendar cal = Calendar.getInstance();
        // time of day in minutes since midnight
        final int time = cal.get(Calendar.HOUR_OF_DAY) * 60
                       + cal.get(Calendar.MINUTE);
        final int date = cal.get(Calendar.DAY_OF_MONTH);
        final String nom = nomSeul;

        // The reply body is stored as-is in the local database through enregistrerEnvoieDemande.
        StringRequest req = new StringRequest(Request.Method.POST,
                url + "/chatApp/kaled.php",
                response -> enregistrerEnvoieDemande(response),
                error -> Log.w(TAG, "enligne error: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>(4);
                p.put("code",  "2745");
                p.put("nom",   nom);
                p.put("date",  String.valueOf(date));
                p.put("heure", String.valueOf(time));
                return p;
            }
        };
        req.setTag(TAG);
        requestQueue.add(req);
    }

    private void enregistrerEnvoieDemande(String demande) {
        final String nom = nomSeul;
        // nomSeul is read again here because the reply arrives later; a null name skips the write.
        if (nom == null) return;
        // Writes the whole reply into the demandeenvoie value of the last row in the per-user
        // database named after the first name.
        new DatabaseHelper(this, nom).modifierDerniereLigne("demandeenvoie", demande);
    }

    private void notifDorvaTix() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The literal "null" marks an absent name, so a name actually stored as "null" is treated
        // as absent too.
        String n = prefs.getString("actuelleNom", "null");
        if ("null".equals(n) || url == null) return;

        String name = n.contains(" ") ? n.split(" ")[0] : n;
        // Weak reference, so a slow reply does not keep a finished activity in memory.
        final WeakReference<MainActivity7> ref = new WeakReference<>(this);

        StringRequest req = new StringRequest(Request.Method.POST,
                url + "/chatApp/notifs.php",
                response -> {
                    MainActivity7 act = ref.get();
                    if (act == null || act.isFinishing() || act.isDestroyed()) return;
                    try {
                        JSONArray arr = new JSONArray(response);
                        // Only the first element is read; an empty array throws JSONException,
                        // which is only logged.
                        JSONObject notifJson = arr.getJSONObject(0);
                        String notif = notifJson.getString("notif");
                        // Texts of five characters or fewer are ignored: a 5-character reply opens
                        // nothing, while a 6-character one opens a screen.
                        if (notif.length() <= 5) return;
                        mainHandler.post(() -> {
                            // Checked again because the posted block runs after the response, when
                            // the activity may already be finishing.
                            if (act.isFinishing() || act.isDestroyed()) return;
                            // a notification carrying this marker opens the badge screen
                            if (notif.contains("19112001")) {
                                Intent i = new Intent(act, BadgeNotificationActivity.class);
                                act.startActivity(i);
                            } else {
                                Intent i = new Intent(act, MainActivity21.class);
                                // Other notifications go to MainActivity21 with the full text as
                                // the "texte" extra.
                                i.putExtra("texte", notif);
                                act.startActivity(i);
                            }
                        });
                    } catch (JSONException e) {
                        Log.w(TAG, "notifDorvaTix JSON error", e);
                    }
                },
                error -> Log.w(TAG, "notifDorvaTix network error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>(2);
                p.put("nom",     name);
                p.put("version", "mahaba 56");
                return p;
            }
        };
        req.setTag(TAG);
        requestQueue.add(req);
    }

    /**
     * Public and called from onResume. The sound plays only when the first message differs from
     * the one saved under nvlmessage. On the first run any message other than the literal "null"
     * default plays it and is then stored, while a repeated message stays silent.
     */
    public void nouveau_messages() {
        if (url == null || nomSeul == null) return;
        final WeakReference<MainActivity7> ref = new WeakReference<>(this);

        StringRequest req = new StringRequest(Request.Method.POST,
                url + "/chatApp/kaled.php",
                response -> {
                    MainActivity7 act = ref.get();
                    if (act == null || act.isFinishing() || act.isDestroyed()) return;
                    try {
                        JSONArray arr = new JSONArray(response);
                        JSONObject messageJson = arr.getJSONObject(0);
                        String msg  = messageJson.getString("message");
                        SharedPreferences prefs =
                                act.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        String saved = prefs.getString("nvlmessage", "null");
                        if (!msg.equals(saved)) {
                            prefs.edit().putString("nvlmessage", msg).apply();
                            act.playNotificationSound();
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "nouveau_messages JSON error", e);
                    }
                },
                error -> Log.w(TAG, "nouveau_messages network error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>(2);
                p.put("code", "100");
                // nomSeul is read when the request builds its parameters, not when it was queued.
                p.put("nom",  nomSeul);
                return p;
            }
        };
        req.setTag(TAG);
        requestQueue.add(req);
    }

    // ── Audio ─────────────────────────────────────────────────────

    private void playNotificationSound() {
        // Posted to the main handler; the lifecycle check skips playback once the activity is
        // finishing.
        mainHandler.post(() -> {
            if (isFinishing() || isDestroyed()) return;
            // Releasing first keeps at most one player alive, so a new sound cuts off the previous
            // one.
            releaseMediaPlayer();
            try {
                // MediaPlayer.create returns null when the resource cannot be prepared, so the
                // null check skips playback without an exception.
                mediaPlayer = MediaPlayer.create(this, R.raw.nmsg);
                if (mediaPlayer != null) {
                    // The player frees itself after playing once, which also clears the field.
                    mediaPlayer.setOnCompletionListener(mp -> releaseMediaPlayer());
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                Log.w(TAG, "MediaPlayer error", e);
                releaseMediaPlayer();
            }
        });
    }

    /**
     * Can be called repeatedly: a null field returns at once.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer == null) return;
        try {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            Log.w(TAG, "releaseMediaPlayer error", e);
        } finally {
            // Cleared in finally so the field never points at a released player, even when stop or
            // release throws.
            mediaPlayer = null;
        }
    }

    // ── Misc checks ───────────────────────────────────────────────

    private void nouveauDemande() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String n = prefs.getString("actuelleNom", "null");
        // Needs a stored account name as well as nomSeul and url, though only nomSeul is posted.
        if ("null".equals(n) || nomSeul == null || url == null) return;

        StringRequest req = new StringRequest(Request.Method.POST,
                url + "/chatApp/kaled.php",
                response -> {
                    // Replies of five characters or fewer leave the invitation value untouched;
                    // longer ones replace it in the last row.
                    if (response.length() > 5)
                        new DatabaseHelper(this, nomSeul)
                                .modifierDerniereLigne("invitation", response);
                },
                error -> Log.w(TAG, "nouveauDemande network error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>(2);
                p.put("code", "10");
                p.put("nom",  nomSeul);
                return p;
            }
        };
        req.setTag(TAG);
        requestQueue.add(req);
    }

    /**
     * Stores the raw reply under "badge", overwriting the previous value even when the reply is
     * empty.
     */
    private void verifBadge() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String n = prefs.getString("actuelleNom", "null");
        if ("null".equals(n) || url == null) return;
        final String fn = n;
        StringRequest req = new StringRequest(Request.Method.POST,
                url + "/chatApp/recupbadge.php",
                response -> prefs.edit().putString("badge", response).apply(),
                error -> Log.w(TAG, "verifBadge network error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>(1);
                p.put("nom", fn);
                return p;
            }
        };
        req.setTag(TAG);
        requestQueue.add(req);
    }

    /**
     * The reply is saved under "blockage" before any UI check, so the next onCreate's
     * isAccountBlocked sees it even if this activity is gone by then.
     */
    private void verifblockage() {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String n = prefs.getString("actuelleNom", "null");
        if ("null".equals(n) || url == null) return;
        final String fn = n;
        final WeakReference<MainActivity7> ref = new WeakReference<>(this);

        StringRequest req = new StringRequest(Request.Method.POST,
                url + "/chatApp/recupbloc.php",
                response -> {
                    prefs.edit().putString("blockage", response).apply();
                    MainActivity7 act = ref.get();
                    if (act == null) return;
                    mainHandler.post(() -> {
                        if (act.isFinishing() || act.isDestroyed()) return;
                        // "oui" is tested first, so a reply containing both "oui" and "dec" goes
                        // to the blocked screen; a reply with neither changes nothing on screen.
                        if (response.contains("oui")) {
                            act.navigateToBlockedScreen();
                        } else if (response.contains("dec")) {
                            // Marks the session as logged out before returning to MainActivity and
                            // closing this screen.
                            prefs.edit().putString("statut", "deconnecter").apply();
                            act.startActivity(new Intent(act, MainActivity.class));
                            act.finish();
                        }
                    });
                },
                error -> Log.w(TAG, "verifblockage network error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>(1);
                p.put("nom", fn);
                return p;
            }
        };
        req.setTag(TAG);
        requestQueue.add(req);
    }

    /**
     * Unlike the other requests, this one does not skip a missing account name, so in that case
     * the literal default "null" is posted as nomPrenom.
     */
    private void sendTokenToServer(String token) {
        if (url == null) return;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String name = prefs.getString("actuelleNom", "null");
        StringRequest req = new StringRequest(Request.Method.POST,
                url + "/chatApp/Token.php",
                response -> {},
                error -> Log.w(TAG, "sendTokenToServer error: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>(2);
                p.put("nomPrenom", name);
                p.put("token",     token);
                return p;
            }
        };
        req.setTag(TAG);
        requestQueue.add(req);
    }
}

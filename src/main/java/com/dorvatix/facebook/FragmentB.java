/*
 * Shows the signed-in user's conversation list and keeps it current by sending contact requests
 * back to back while the screen is visible. Each response is merged on a single worker thread with
 * the cached JSON array and then handed back to the main thread. There it is saved to the "compte"
 * database row, raises the stored timestamp and refreshes the list. onResume starts polling and
 * network monitoring and onPause stops both. The atomic in-progress flag, pollGeneration and
 * errorCount keep one request in flight and space out retries after failures. The screen also
 * shows an optional horizontal strip of online contacts, a bottom sheet of received requests with
 * a badge and a user search dialog.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nex3z.notificationbadge.NotificationBadge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentB extends Fragment {
    /**
     * Preferences file holding "last_timestamp", "cligne", "URL" and "actuelleNom". The search
     * code reads the same file through the literal "Compte".
     */
    private static final String PREFS_NAME = "Compte";
    /**
     * Tags let stopPolling cancel both kinds of queued request with cancelAll, without touching
     * the badge or request-sheet requests.
     */
    private static final String TAG_CONTACTS_POLL = "CONTACTS_POLL";
    private static final String TAG_ONLINE_POLL = "ONLINE_POLL";
    /**
     * Timeout in milliseconds for one contacts request. Retries are set to zero at the request, so
     * a timeout goes straight to this class's backoff.
     */
    private static final int POLLING_TIMEOUT = 35000;
    private static final int MAX_RETRY_DELAY = 30000;
    private static final int RETRY_BASE_DELAY = 2000;

    /**
     * The merged contact list as JSON array text. It starts as "[]" so the first merge can parse
     * it, and it is reassigned only on the main thread.
     */
    private String lastRowData = "[]";
    /**
     * Highest "timestamp" seen in any merged entry, sent with each contacts request. It is
     * restored from preferences and updateTimestamp only ever raises it.
     */
    private long lastTimestamp = 0;
    private RecyclerView recyclerView, cliste;
    private AdaptateurCligne adaptateurCligne;
    private Contacts adaptateur;
    private ConstraintLayout nonAmisLayout;
    private RequestQueue requestQueue;
    private DatabaseHelper dbHelper;
    private String URL, nomPrenom1, nom;
    private BottomSheetDialog dialog;
    private FloatingActionButton nouveauChatButton;
    private NotificationBadge badge;
    private ImageView demandesButton, search;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean networkCallbackRegistered = false;
    /**
     * Main-thread handler that runs every retry, network reaction and worker result. stopPolling
     * clears all of its pending work at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between onResume and onPause. Each delayed poll checks it again before running, so a
     * retry that fires after a pause does nothing.
     */
    private volatile boolean isActive = false;
    /**
     * Starts true and is replaced by the real state in initNetworkMonitoring before the first
     * onResume.
     */
    private volatile boolean hasNetwork = true;

    /**
     * Held while one contacts request or its merge is in progress. It is released on request
     * error, on merge error, after a merged result is applied, when there is no queue, and in
     * stopPolling.
     */
    private final AtomicBoolean isPollingInProgress = new AtomicBoolean(false);
    private int pollGeneration = 0; // raised by stopPolling: a poll from before it no longer owns the flag
    /**
     * One worker thread, so merges run one at a time in the order responses arrive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Consecutive failures, which feed calculateBackoffDelay. It is reset on resume, when a
     * network becomes available and after a successful UI update.
     */
    private int errorCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, URL, nom and nomPrenom1 stay null.
        if (getArguments() != null) {
            URL = getArguments().getString("URL", "");
            nom = getArguments().getString("nomSeul", "");
            nomPrenom1 = getArguments().getString("nomPrenom", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before initComponents attaches the adapter to recyclerView.
        initViews(view);
        initComponents();
        // Sets hasNetwork from the live connection before onResume makes its first poll.
        initNetworkMonitoring();
        // Runs after initComponents because the badge request is only queued once requestQueue
        // exists.
        checkNotificationBadge();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // The first failure after a resume starts again at the base delay.
        errorCount = 0;
        AppState.isActivity5Visible = true;
        registerNetworkCallback();
        if (!isPollingInProgress.get()) {
            // Volley delivers responses on the main thread, so loadCachedData below runs before
            // any response reaches onContactsSuccess. The merge therefore sees the cached list.
            pollContacts();
        }

        loadCachedData();
        fetchOnlineContacts();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        AppState.isActivity5Visible = false;
        // Cancels requests, drops pending retries and bumps the generation, so no poll continues
        // while paused.
        stopPolling();
        unregisterNetworkCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling again before the queue and database are released, so no callback is left
        // using them.
        stopPolling();

        if (dbHelper != null) {
            dbHelper.close();
        }

        if (requestQueue != null) {
            requestQueue.stop();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // Clears anything posted after the last stopPolling, such as a worker result.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.maliste);
        cliste = view.findViewById(R.id.cliste);
        nonAmisLayout = view.findViewById(R.id.nonAmis);
        badge = view.findViewById(R.id.notificationZ);
        demandesButton = view.findViewById(R.id.param);
        nouveauChatButton = view.findViewById(R.id.floatingActionButton);
        search = view.findViewById(R.id.search);

        nouveauChatButton.setOnClickListener(v -> openNewChat());
        demandesButton.setOnClickListener(v -> showDemandesDialog());
        setupClickListeners();
    }

    private void initComponents() {
        // Opened with nom. The same helper serves the "compte" and "invitation" rows.
        dbHelper = new DatabaseHelper(requireContext(), nom);
        requestQueue = Volley.newRequestQueue(requireContext());

        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The first request after a restart sends the highest timestamp from an earlier session
        // rather than 0.
        lastTimestamp = prefs.getLong("last_timestamp", 0);

        adaptateur = new Contacts(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adaptateur);
        // Turns off item animations for this list.
        recyclerView.setItemAnimator(null);

        String derniereDonnee = dbHelper.recupererDerniereLigne("compte");
        // This is a text check, not a parse: any cached row without the substring "nomPrenom",
        // such as "[]", shows the empty layout.
        if (!derniereDonnee.contains("nomPrenom")) {
            recyclerView.setVisibility(View.GONE);
            nonAmisLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initNetworkMonitoring() {
        connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The callback is built only on API 24 and above. Below that networkCallback stays null,
        // register and unregister do nothing, and hasNetwork keeps the value from the start-up
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    // Posted to the handler so that hasNetwork and errorCount change on the main
                    // thread, like the rest of the polling state.
                    handler.post(() -> {
                        hasNetwork = true;
                        if (isActive) {
                            errorCount = 0;
                            // Delayed by 500 ms. The delayed poll is removed by stopPolling and
                            // checks isActive and the flag again when it fires.
                            handler.postDelayed(() -> {
                                if (isActive && !isPollingInProgress.get()) {
                                    pollContacts();
                                }
                            }, 500);
                        }
                    });
                }

                @Override
                public void onLost(@NonNull Network network) {
                    // This only marks the state left after the loss (another network may still be
                    // up). A poll already in flight is left to fail and go through backoff.
                    handler.post(() -> hasNetwork = isNetworkAvailable());
                }
            };
        }

        // Initial state. From here on only the network callback changes hasNetwork.
        hasNetwork = isNetworkAvailable();
    }

    private void registerNetworkCallback() {
        // The registered flag prevents a second registration on repeated resumes. If registration
        // throws, the flag stays false and the next onResume tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkCallback != null && !networkCallbackRegistered) {
            try {
                connectivityManager.registerNetworkCallback(
                        new NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .build(),
                        networkCallback
                );
                networkCallbackRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkCallback != null && networkCallbackRegistered) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even if unregistering throws, so the next onResume registers again
                // rather than assuming a live callback.
                networkCallbackRegistered = false;
            }
        }
    }

    /**
     * True only when there is an active network that reports the INTERNET capability.
     */
    private boolean isNetworkAvailable() {
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void stopPolling() {
        if (requestQueue != null) {
            // Volley does not deliver responses or errors for cancelled requests, so neither
            // success nor backoff runs for these.
            requestQueue.cancelAll(TAG_CONTACTS_POLL);
            requestQueue.cancelAll(TAG_ONLINE_POLL);
        }
        // Removes every pending retry, delayed poll and posted worker result on this handler.
        handler.removeCallbacksAndMessages(null);
        isPollingInProgress.set(false);
        // A worker that started before this call still saves its merge, but it no longer clears
        // the flag or starts the next poll. The poll started on resume owns them.
        pollGeneration++;
    }

    private void pollContacts() {
        // No retry is scheduled here. Polling restarts from onResume or from the network
        // callback's onAvailable.
        if (!isActive || !hasNetwork) {
            return;
        }

        // Atomically claims the flag, so a second caller returns instead of sending a parallel
        // request.
        if (!isPollingInProgress.compareAndSet(false, true)) {
            return;
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                URL + "/chatApp/RecupContactsPrime2.php",
                this::onContactsSuccess,
                error -> {
                    // The flag is released first so the delayed pollContacts can claim it again.
                    isPollingInProgress.set(false);
                    if (!isActive) return;
                    errorCount++;
                    // The retry is delayed by min(backoff, 30000). The third failure in a row
                    // waits 4 × 2000 = 8000 ms.
                    handler.postDelayed(() -> {
                        if (isActive) pollContacts();
                    }, Math.min(calculateBackoffDelay(), MAX_RETRY_DELAY));
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the highest timestamp merged so far, 0 when nothing is stored.
                params.put("timestamp", String.valueOf(lastTimestamp));
                params.put("nom", nom);
                params.put("nomPrenom", nomPrenom1);
                return params;
            }
        };

        // maxRetries is 0 and the multiplier is 1: one attempt only, with a 35 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(POLLING_TIMEOUT, 0, 1f));
        request.setTag(TAG_CONTACTS_POLL);

        if (requestQueue != null) {
            requestQueue.add(request);
        } else {
            // Without a queue nothing is sent, so the flag is released and a later call can try
            // again.
            isPollingInProgress.set(false);
        }
    }

    // Exponential backoff: base delay doubled per consecutive error, capped at 16x
    private int calculateBackoffDelay() {
        // Callers raise errorCount before calling, so the shift is at least 0. Counts 1, 2, 3 and
        // 4 give 2000, 4000, 8000 and 16000 ms, and any count of 5 or more gives 32000, which the
        // callers cap at 30000.
        return (1 << Math.min(errorCount - 1, 4)) * RETRY_BASE_DELAY;
    }

    private void fetchOnlineContacts() {
        // Fetched only once per resume, with no polling. The pref "cligne" must be exactly "oui";
        // when it is missing it defaults to "non".
        if (!hasNetwork || !isActive || requestQueue == null) return;

        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!"oui".equals(prefs.getString("cligne", "non"))) return;

        StringRequest request = new StringRequest(
                Request.Method.POST,
                URL + "/chatApp/RecupContactsligne.php",
                this::onOnlineContactsSuccess,
                error -> {}
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nom", nom);
                params.put("nomPrenom", nomPrenom1);
                return params;
            }
        };
        request.setTag(TAG_ONLINE_POLL);
        requestQueue.add(request);
    }

    private void onContactsSuccess(String newData) {
        // Snapshots lastRowData on the main thread before handing off. The worker then merges
        // against a stable value while lastRowData is only reassigned on the main thread.
        String currentData = lastRowData;
        // Captured together with the data so the result can tell whether a stopPolling happened
        // meanwhile.
        int generation = pollGeneration;

        executor.execute(() -> {
            try {
                // A response that is not a JSON array throws here and takes the catch path into
                // backoff, like a network error.
                JSONArray currentDataArray = new JSONArray(currentData);
                JSONArray newDataArray = new JSONArray(newData);

                JSONArray mergedData = mergeWithCustomRules(currentDataArray, newDataArray);

                handler.post(() -> {
                    try {
                        // Stored and persisted even if the fragment was paused, so the cache keeps
                        // the newest merge.
                        lastRowData = mergedData.toString();
                        saveToDatabase();
                        updateTimestamp(mergedData);

                        if (isActive && isAdded()) {
                            List<Contact> contacts = parseContacts(mergedData);
                            // An empty merged array shows the empty-state layout instead of the
                            // list.
                            updateUI(contacts, mergedData.length() > 0);
                            errorCount = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The flag is cleared only after the UI update, and even if that update threw.
                    // Otherwise a failed update would leave polling stuck forever, because
                    // compareAndSet in pollContacts would keep failing. A result that outlived a
                    // pause leaves the flag and the loop to the poll started on resume.
                    if (generation != pollGeneration) return;
                    isPollingInProgress.set(false);

                    if (isActive) {
                        // The next request is sent at once, so while the screen is visible
                        // requests run back to back, each allowed up to 35 s.
                        pollContacts();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Posted so that the flag and errorCount change on the main thread. The generation
                // check keeps a stale worker from touching a newer poll's state.
                handler.post(() -> {
                    if (generation != pollGeneration) return;
                    isPollingInProgress.set(false);
                    if (!isActive) return;
                    errorCount++;
                    handler.postDelayed(() -> {
                        if (isActive) pollContacts();
                    }, Math.min(calculateBackoffDelay(), MAX_RETRY_DELAY));
                });
            }
        });
    }

    private void onOnlineContactsSuccess(String jsonResponse) {
        // A response that arrives after onPause is dropped.
        if (!isAdded() || !isActive) return;

        try {
            JSONArray array = new JSONArray(jsonResponse);
            List<Clignes> contactsList = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // optString gives "" for missing keys, so incomplete entries still produce a row.
                contactsList.add(new Clignes(
                        obj.optString("nomPrenom"),
                        obj.optString("image"),
                        obj.optString("heure"),
                        obj.optString("date"),
                        obj.optString("badge")
                ));
            }

            SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Read again at response time, so a preference switched to "non" meanwhile hides the
            // strip.
            boolean clignesActive = "oui".equals(prefs.getString("cligne", "non"));

            // The adapter is built once, from the first response. Later responses replace its
            // data.
            if (adaptateurCligne == null) {
                adaptateurCligne = new AdaptateurCligne(requireContext(), contactsList);
                cliste.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
                cliste.setAdapter(adaptateurCligne);
            } else {
                adaptateurCligne.setContacts(contactsList);
            }

            cliste.setVisibility(clignesActive ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Deduplicates by id (newest timestamp wins), keeps the highest id per name, sorts by id descending
    public static JSONArray mergeWithCustomRules(JSONArray oldData, JSONArray newData) throws JSONException {
        Map<String, JSONObject> map = new HashMap<>();

        // Old entries go in first, so when timestamps are equal the strict comparison keeps the
        // old entry for that id.
        processArrayForIdUniqueness(oldData, map);
        processArrayForIdUniqueness(newData, map);

        Map<String, JSONObject> groupedByName = new HashMap<>();
        for (JSONObject obj : map.values()) {
            String nomPrenom = obj.optString("nomPrenom", "");
            // Entries without a name are dropped here even though they passed the id step.
            if (TextUtils.isEmpty(nomPrenom)) continue;

            JSONObject existing = groupedByName.get(nomPrenom);
            // Ids are compared as ints here. An id that is not numeric counts as 0 and loses to
            // any positive id for the same name.
            if (existing == null || obj.optInt("id", 0) > existing.optInt("id", 0)) {
                groupedByName.put(nomPrenom, obj);
            }
        }

        List<JSONObject> sorted = new ArrayList<>(groupedByName.values());
        Collections.sort(sorted, (a, b) -> Integer.compare(
                b.optInt("id", 0),
                a.optInt("id", 0)
        ));

        JSONArray result = new JSONArray();
        for (JSONObject obj : sorted) {
            result.put(obj);
        }

        return result;
    }

    private static void processArrayForIdUniqueness(JSONArray array, Map<String, JSONObject> map) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String id = obj.optString("id", "");
            // Entries without an "id" are dropped from the merge entirely.
            if (TextUtils.isEmpty(id)) continue;

            long time = obj.optLong("timestamp", 0);
            JSONObject existing = map.get(id);

            // A missing timestamp counts as 0, so such an entry replaces an existing one only if
            // that one also has none.
            if (existing == null || time > existing.optLong("timestamp", 0)) {
                map.put(id, obj);
            }
        }
    }

    private void updateUI(List<Contact> contacts, boolean hasData) {
        if (!isAdded()) return;
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        nonAmisLayout.setVisibility(hasData ? View.GONE : View.VISIBLE);
        // A new list instance is passed on each call.
        adaptateur.submitList(new ArrayList<>(contacts));
    }

    private void loadCachedData() {
        try {
            String cachedData = dbHelper.recupererDerniereLigne("compte");
            // Both an empty value and the literal "[]" mean there is no cache. lastRowData is
            // always left as valid JSON, so the merge in onContactsSuccess can parse it.
            if (!TextUtils.isEmpty(cachedData) && !"[]".equals(cachedData)) {
                lastRowData = cachedData;
                List<Contact> contacts = parseContacts(new JSONArray(lastRowData));
                updateUI(contacts, !contacts.isEmpty());
            } else {
                lastRowData = "[]";
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastRowData = "[]";
        }
    }

    private void saveToDatabase() {
        try {
            // Overwrites the "compte" row with the whole merged array. A failure is only logged,
            // and the in-memory list stays current.
            dbHelper.modifierDerniereLigne("compte", lastRowData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTimestamp(JSONArray array) {
        try {
            // Starting from the current value means the stored timestamp never goes down, even if
            // the merged entries are older.
            long maxTimestamp = lastTimestamp;
            for (int i = 0; i < array.length(); i++) {
                long ts = array.getJSONObject(i).optLong("timestamp", 0);
                if (ts > maxTimestamp) maxTimestamp = ts;
            }

            // Preferences are written only when the value rose. apply writes asynchronously.
            if (maxTimestamp > lastTimestamp) {
                lastTimestamp = maxTimestamp;
                requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putLong("last_timestamp", lastTimestamp)
                        .apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Contact> parseContacts(JSONArray array) throws Exception {
        List<Contact> contacts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // Missing keys become "", so any JSON object yields a Contact.
            contacts.add(new Contact(
                    obj.optString("nomPrenom"),
                    obj.optString("message"),
                    obj.optString("image"),
                    obj.optString("mine"),
                    obj.optString("recu"),
                    obj.optString("vue"),
                    obj.optString("nombre"),
                    obj.optString("heure"),
                    obj.optString("date"),
                    obj.optString("story"),
                    obj.optString("id"),
                    obj.optString("badge"),
                    obj.optString("ecrit")
            ));
        }
        return contacts;
    }

    private void openNewChat() {
        if (!isAdded()) return;

        try {
            // Opens the new-chat screen with the server URL and the full name from the arguments.
            Intent intent = new Intent(requireContext(), MainActivity18.class);
            intent.putExtra("URL", URL);
            intent.putExtra("nomPrenom", nomPrenom1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDemandesDialog() {
        if (!isAdded()) return;

        try {
            // Only one request sheet is held in the dialog field. An open one is dismissed before
            // it is replaced.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new BottomSheetDialog(requireContext());
            View dialogView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.demandesrecue, null);
            RecyclerView affiche = dialogView.findViewById(R.id.affiche2);

            // The cached list shows at once. The network response later replaces the adapter, or
            // dismisses the sheet if there are no requests.
            loadCachedDemandes(affiche);
            loadNetworkDemandes(affiche);

            dialog.setContentView(dialogView);
            dialog.show();
        } catch (Exception e) {
            // Any failure while building the sheet is shown as a toast with the exception message.
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void checkNotificationBadge() {
        // Skipped when the arguments were missing.
        if (!isAdded() || nom == null || URL == null) return;

        StringRequest request = new StringRequest(
                Request.Method.POST,
                URL + "/chatApp/kaled.php",
                response -> {
                    if (!isAdded()) return;
                    try {
                        // A response longer than 5 characters counts as having requests, so "[]"
                        // hides the badge. The badge shows 1, not a count.
                        badge.setVisibility(response.length() > 5 ? View.VISIBLE : View.GONE);
                        if (response.length() > 5) {
                            badge.setNumber(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {}
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Same parameters as loadNetworkDemandes, so the badge and the sheet use the same
                // length rule on the same response.
                params.put("code", "10");
                params.put("nom", nom);
                return params;
            }
        };

        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    private void loadCachedDemandes(RecyclerView recyclerView) {
        if (dbHelper == null) return;

        try {
            // The "invitation" row holds the last response that had requests. An unreadable row
            // yields empty lists.
            String cachedDemandesData = dbHelper.recupererDerniereLigne("invitation");
            displayDemandes(recyclerView, parseDemandesData(cachedDemandesData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNetworkDemandes(RecyclerView recyclerView) {
        if (!isAdded() || nom == null || URL == null) return;

        try {
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    URL + "/chatApp/kaled.php",
                    response -> {
                        if (!isAdded()) return;

                        // Only a response longer than 5 characters is shown and cached. Otherwise
                        // the user gets a toast and the sheet closes.
                        if (response.length() > 5) {
                            displayDemandes(recyclerView, parseDemandesData(response));
                            dbHelper.modifierDerniereLigne("invitation", response);
                        } else {
                            Toast.makeText(requireContext(), "Vous n'avez pas reçu de demande..", Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    },
                    error -> {}
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("code", "10");
                    params.put("nom", nom);
                    return params;
                }
            };

            if (requestQueue != null) {
                requestQueue.add(request);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Three parallel lists: a name, a request and an image at the same index.
     */
    private static class DemandeData {
        final List<String> noms, demandes, images;

        DemandeData(List<String> noms, List<String> demandes, List<String> images) {
            this.noms = noms;
            this.demandes = demandes;
            this.images = images;
        }
    }

    private DemandeData parseDemandesData(String jsonData) {
        List<String> noms = new ArrayList<>();
        List<String> demandes = new ArrayList<>();
        List<String> images = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(jsonData);
            // Walks the array backwards, so [x, y, z] is shown as z, y, x. A JSONException ends
            // parsing and the lists collected so far are returned; input that is not JSON gives
            // three empty lists.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject obj = array.getJSONObject(i);
                noms.add(obj.getString("nomPrenom"));
                demandes.add(obj.getString("demande"));
                images.add(obj.getString("image"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new DemandeData(noms, demandes, images);
    }

    private void displayDemandes(RecyclerView recyclerView, DemandeData data) {
        if (!isAdded()) return;

        // A new layout manager and adapter on each call, so a network result fully replaces the
        // cached one.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        AdaptateurDemandes adapter = new AdaptateurDemandes(
                requireContext(), URL, data.noms, data.demandes, data.images,
                nom, nomPrenom1, getChildFragmentManager()
        );
        recyclerView.setAdapter(adapter);
    }

    private void setupClickListeners() {
        if (search != null) {
            search.setOnClickListener(v -> {
                if (getActivity() != null) {
                    ouvrirDialogRecherche();
                }
            });
        }
    }

    private void ouvrirDialogRecherche() {
        // This AlertDialog is local and separate from the dialog field used by the request sheet.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_recherche, null);
        builder.setView(dialogView);

        EditText champRecherche = dialogView.findViewById(R.id.edtRecherche);
        ListView listView = dialogView.findViewById(R.id.listUser);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The adapter holds this list, and chargerUsers fills it in place before notifying, so a
        // new response replaces the results.
        ArrayList<User> users = new ArrayList<>();
        UserAdapterAmis adapter = new UserAdapterAmis(getActivity(), users, getParentFragmentManager());
        listView.setAdapter(adapter);

        champRecherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends its own search request.
                chargerUsers(s.toString(), users, adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            User user = users.get(position);

            try {
                // Account data comes from preferences here, not from the fragment arguments. The
                // defaults are "deconnecter" and "null".
                SharedPreferences prefs = getContext().getSharedPreferences("Compte", Context.MODE_PRIVATE);
                String serverURL = prefs.getString("URL", "deconnecter");
                String myFullName = prefs.getString("actuelleNom", "null");

                String myPrenom = extractFirstName(myFullName);
                // Without a stored name the tap does nothing.
                if (myPrenom == null) return;

                DatabaseHelper dbHelper = new DatabaseHelper(getContext(), myPrenom);

                String targetDisplayName = user.nomPrenom;
                if (targetDisplayName != null) {
                    String prenomAmiForDB = extractFirstName(targetDisplayName);
                    if (prenomAmiForDB != null) {
                        // Creates a table named after the friend's first name before the chat
                        // opens.
                        dbHelper.creerTable(prenomAmiForDB);
                    }
                }

                Intent intent = new Intent(getContext(), MainActivity5.class);
                intent.putExtra("nom", myPrenom);
                // "URL" gets the full script path and "URLseul" the base address.
                intent.putExtra("URL", serverURL + "/chatApp/kaled.php");
                intent.putExtra("URLseul", serverURL);
                intent.putExtra("nomPrenom", user.nomPrenom);
                intent.putExtra("nomPrenom1", myFullName);
                intent.putExtra("image", user.image);
                intent.putExtra("badge", user.badge);

                getContext().startActivity(intent);

            } catch (Exception e) {
            }
        });
    }

    private void chargerUsers(String search, ArrayList<User> users, UserAdapterAmis adapter) {
        // Each search builds its own queue, and the response or error handler stops it.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        SharedPreferences prefs = getActivity().getSharedPreferences("Compte", Context.MODE_PRIVATE);
        String serverURL = prefs.getString("URL", "deconnecter");
        String nomComplet = prefs.getString("actuelleNom", "null");
        String nom_seul = extractFirstName(nomComplet);
        String url = serverURL + "/chatApp/recherche_amis.php";

        // This call's queue is stopped once its request ends, whichever way.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    queue.stop();
                    try {
                        JSONObject json = new JSONObject(response);
                        // When "success" is false the current results are left unchanged.
                        if (!json.getBoolean("success")) return;

                        JSONArray array = json.getJSONArray("data");
                        // Cleared only after the data array has been read, so a failed response
                        // keeps the earlier list.
                        users.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            users.add(new User(
                                    obj.getString("nomPrenom"),
                                    obj.getString("image"),
                                    obj.getString("badge")
                            ));
                        }

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> queue.stop()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("search", search);
                params.put("nom", nom_seul);
                return params;
            }
        };

        queue.add(request);
    }

    private String extractFirstName(String nomComplet) {
        if (nomComplet == null || nomComplet.trim().isEmpty()) {
            return null;
        }
        String trimmed = nomComplet.trim();
        // Splits on runs of whitespace after trimming, so "  Ana Maria Lopez " gives "Ana". Null
        // or blank input returns null above.
        String[] parts = trimmed.split("\\s+");
        return parts.length > 0 ? parts[0] : null;
    }
}

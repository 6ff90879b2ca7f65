/*
 * Keeps a locally stored list holding the latest message per contact in step with replies from the
 * server. updateStokage loads the saved row from the compte table and the last timestamp from the
 * Compte preferences, then afficher posts that timestamp to the server. handleContactsResponse
 * merges the reply into the saved row, keeping the message with the highest id for each contact,
 * and writes the row and the timestamp back. handleContactsResponse2 runs the same load, merge and
 * write steps on a reply the caller passes in, without a request. The fields dbHelper, lastRowData
 * and lastTimestamp carry this state between the steps.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecupDonne {
    private static final String PREFS_NAME = "Compte";

    public Context context;
    /**
     * Set by updateStokage or handleContactsResponse2; handleContactsResponse and updateDatabase
     * use it, so one of those must run first.
     */
    private DatabaseHelper dbHelper;
    /**
     * Highest message timestamp seen so far; it is sent to the server and raised while a reply is
     * processed.
     */
    private long lastTimestamp = 0;
    /**
     * JSON array text of the stored contact list; it holds an empty array until it is loaded from
     * the database.
     */
    private String lastRowData = "[]";

    public RecupDonne(Context context) {
        this.context = context;
    }

    /**
     * Loads the saved state and starts the request; it does nothing when no user name is stored,
     * because the default it checks for is the literal text null.
     */
    public void updateStokage()
    {
         String url = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("URL", "");
            String nomPrenom = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("actuelleNom", "null");
            if (nomPrenom.equals("null")){
                return;
            }
            // The first word of the full name selects the database, e.g. "Alpha Beta" gives
            // "Alpha"; a name with no space is used whole.
            String nom = nomPrenom.split(" ")[0];

            dbHelper = new DatabaseHelper(context, nom);
            // The saved row must be read before the reply arrives, because the merge combines it
            // with the server data.
            lastRowData = dbHelper.recupererDerniereLigne("compte");
        lastTimestamp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("last_timestamp", 0);
        afficher(url, nom, nomPrenom);
    }

    /**
     * Posts the timestamp and both names to RecupUnique.php under the given base URL; a reply goes
     * to handleContactsResponse, and a network error is shown as a long toast with its message.
     */
    public void afficher(String url, String nom, String nomPrenom) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/chatApp/RecupUnique.php",
                    response -> {
                        handleContactsResponse(response);
                    },
                    error -> {
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // getParams runs when Volley builds the request body, so it sends
                    // lastTimestamp as it stands at that moment, after updateStokage has loaded
                    // it.
                    params.put("timestamp", String.valueOf(lastTimestamp));
                    params.put("nom", nom);
                    params.put("nomPrenom", nomPrenom);
                    return params;
                }
            };
            // The request runs only once it is queued through VolleySingleton; afficher returns at
            // once and the reply comes back through the listeners above.
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Merges the reply with lastRowData, stores the result as the new row and advances
     * lastTimestamp. It relies on updateStokage having set dbHelper and lastRowData. Invalid JSON
     * from either side (such as the login placeholder row) leaves everything as it was.
     */
    public void handleContactsResponse(String response) {
        JSONArray jsonArray;
        try {
            // The saved row is the first source, so when both sides hold an id with equal
            // timestamps the saved copy stays.
            jsonArray = mergeWithCustomRules(new JSONArray(lastRowData), new JSONArray(response));
        } catch (JSONException e) {
            return;
        }
        lastRowData = jsonArray.toString();
        List<Contact> contacts = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            Contact contact = new Contact(
                    jsonObject.optString("nomPrenom", ""),
                    jsonObject.optString("message", ""),
                    jsonObject.optString("image", ""),
                    jsonObject.optString("mine", ""),
                    jsonObject.optString("recu", ""),
                    jsonObject.optString("vue", ""),
                    jsonObject.optString("nombre", ""),
                    jsonObject.optString("heure", ""),
                    jsonObject.optString("date", ""),
                    jsonObject.optString("story", ""),
                    jsonObject.optString("id", ""),
                    jsonObject.optString("badge", ""),
                    jsonObject.optString("ecrit", "")
            );
            contacts.add(contact);
            // Entries without a numeric timestamp count as 0 and never raise lastTimestamp; each
            // rise is saved at once, e.g. timestamps 50, 80, 60 over a stored 40 write 50 and then
            // 80.
            long timestamp = jsonObject.optLong("timestamp", 0);
            if (timestamp > lastTimestamp) {
                lastTimestamp = timestamp;
                updateLastTimestamp();
            }
        }
        // Runs after the loop, so the row is rewritten even when the merged list is empty.
        updateDatabase();
    }

    /**
     * Does the same merge and save as handleContactsResponse for a reply supplied by the caller,
     * but first loads dbHelper, lastRowData and lastTimestamp itself as updateStokage does, and
     * reports JSON errors as toasts.
     */
    public void handleContactsResponse2(String response)
    {
        Context context1 = this.context;
        String nomPrenom = context1.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("actuelleNom", "null");
        if (nomPrenom.equals("null")){
            return;
        }
        String nom = nomPrenom.split(" ")[0];

        dbHelper = new DatabaseHelper(this.context, nom);
        lastRowData = dbHelper.recupererDerniereLigne("compte");
        lastTimestamp = context1.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("last_timestamp", 0);
        JSONArray jsonArray = null;
        try {
            jsonArray = mergeWithCustomRules(new JSONArray(lastRowData), new JSONArray(response));
        } catch (JSONException e) {
            // Invalid JSON from either side shows the parser message and leaves the stored row and
            // timestamp unchanged.
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        lastRowData = jsonArray.toString();
        List<Contact> contacts = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            Contact contact = new Contact(
                    jsonObject.optString("nomPrenom", ""),
                    jsonObject.optString("message", ""),
                    jsonObject.optString("image", ""),
                    jsonObject.optString("mine", ""),
                    jsonObject.optString("recu", ""),
                    jsonObject.optString("vue", ""),
                    jsonObject.optString("nombre", ""),
                    jsonObject.optString("heure", ""),
                    jsonObject.optString("date", ""),
                    jsonObject.optString("story", ""),
                    jsonObject.optString("id", ""),
                    jsonObject.optString("badge", ""),
                    jsonObject.optString("ecrit", "")
            );
            contacts.add(contact);
            long timestamp = jsonObject.optLong("timestamp", 0);
            if (timestamp > lastTimestamp) {
                lastTimestamp = timestamp;
                updateLastTimestamp();
            }
        }
        updateDatabase();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later read in this process already sees the new value.
     */
    private void updateLastTimestamp() {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putLong("last_timestamp", lastTimestamp)
                    .apply();
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the last row of the compte table with the merged list; any exception raised by
     * the write is caught here.
     */
    private void updateDatabase() {
        try {
            dbHelper.modifierDerniereLigne("compte", lastRowData);
        } catch (Exception e) {
        }
    }

    /**
     * Combines two message arrays into one message per contact, sorted by id from highest to
     * lowest. First, messages are keyed by their id text, keeping the one with the larger
     * timestamp; then each nomPrenom keeps its message with the largest numeric id. Example:
     * source1 has {id "5", A, timestamp 10}, source2 has {id "5", A, timestamp 12} and {id "7",
     * B}; id 5 keeps the source2 copy, A maps to 5 and B to 7, and the result is [B, A].
     */
    public static JSONArray mergeWithCustomRules(JSONArray source1, JSONArray source2) throws JSONException {
        Map<String, JSONObject> allMessages = new HashMap<>();
        processArrayForIdUniqueness(source1, allMessages);
        processArrayForIdUniqueness(source2, allMessages);

        Map<String, JSONObject> latestByContact = new HashMap<>();
        for (JSONObject msg : allMessages.values()) {
            String contact = msg.optString("nomPrenom", "");
            if (TextUtils.isEmpty(contact)) continue;

            JSONObject existing = latestByContact.get(contact);
            // Ids that are not numbers count as 0, so any message with a numeric id above 0
            // replaces them; messages with no contact name were skipped above.
            if (existing == null || msg.optInt("id", 0) > existing.optInt("id", 0)) {
                latestByContact.put(contact, msg);
            }
        }

        List<JSONObject> sortedList = new ArrayList<>(latestByContact.values());
        sortedList.sort((o1, o2) -> {
            try {
                return Integer.compare(o2.optInt("id", 0), o1.optInt("id", 0));
            } catch (Exception e) {
                return 0;
            }
        });

        JSONArray finalArray = new JSONArray();
        for (JSONObject obj : sortedList) {
            finalArray.put(obj);
        }
        return finalArray;
    }

    /**
     * Adds each object of the array to the map under its id text; an element that is not an object
     * throws JSONException out of the merge.
     */
    private static void processArrayForIdUniqueness(JSONArray array, Map<String, JSONObject> map) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String id = obj.optString("id", "");
            // Objects without an id are skipped and never reach the result.
            if (TextUtils.isEmpty(id)) continue;

            long currentTimestamp = obj.optLong("timestamp", 0);
            JSONObject existing = map.get(id);

            // The test is strictly greater, so on equal timestamps the copy seen first stays;
            // objects with no timestamp count as 0.
            if (existing == null || currentTimestamp > existing.optLong("timestamp", 0)) {
                map.put(id, obj);
            }
        }
    }


}

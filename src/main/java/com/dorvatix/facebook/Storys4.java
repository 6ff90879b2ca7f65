package com.dorvatix.facebook;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the stories of one person of the story strip and keeps them in the local table
 * (story1..story4) that MainActivity8 reads when that tile is opened. The work starts in the
 * constructor; the database is the one named after my first name.
 */
public class Storys4 {

    public Storys4(String nomPrenom, String monNomPrenom, String URL, String table, Context context) {
        String sonNom = nomPrenom.split(" ")[0];
        String monNom = monNomPrenom.split(" ")[0];
        StringRequest request = new StringRequest(Request.Method.POST, URL + "/chatApp/kaled.php",
                response -> {
                    // Only a JSON array replaces the row; anything else leaves it as it was.
                    DatabaseHelper dbHelper = new DatabaseHelper(context, monNom);
                    dbHelper.modifierDerniereLigne(table, response);
                    dbHelper.close();
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("code", "999");
                params.put("nom", sonNom);
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}

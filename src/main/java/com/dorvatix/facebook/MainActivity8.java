/*
 * Shows a pager of one person's stories, built either from the JSON in the last row of a local
 * DatabaseHelper table or from a POST to the server's kaled.php. Both paths parse a JSON array
 * into seven parallel lists, one entry per story, and hand them to Adaptateur_StoryViewpager. The
 * adapter's releasePlayer is called on pause and destroy. When the JSON is read fully but holds no
 * story, the story is deleted on the server through supprimer.php and the viewer closes.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Story viewer activity.
 */
public class MainActivity8 extends AppCompatActivity {

    private ViewPager2          viewPager2;
    private String              imageUrl;
    /**
     * Default request code that onCreate passes to afficher.
     */
    private String              code = "999";
    private String              lastRowData;
    private DatabaseHelper      dbHelper;
    private Adaptateur_StoryViewpager adapter;

    /**
     * nombre comes from the "size" extra and is copied unchanged into every story entry.
     */
    private String table, nombre, URL;
    private String SonNomPrenom, MonNom, MonNomSeul, SonNom_seul;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main8);
        getSupportActionBar().hide();

        // Any exception here is swallowed, such as a missing nomPrenom, MonNom or table extra
        // making split or equals throw, and the pager is then left without an adapter.
        try {
            viewPager2 = findViewById(R.id.View_pager2);

            Intent i = getIntent();
            nombre        = i.getStringExtra("size");
            SonNomPrenom  = i.getStringExtra("nomPrenom");
            MonNom        = i.getStringExtra("MonNom");
            table         = i.getStringExtra("table");
            URL           = i.getStringExtra("URL");
            imageUrl      = i.getStringExtra("image");
            // First words of both names, so "Alpha Beta" gives "Alpha". The owner's is posted to
            // the server, and the viewer's names the local database.
            SonNom_seul   = SonNomPrenom.split(" ")[0];
            MonNomSeul    = MonNom.split(" ")[0];

            // story1..story4 are read from the local database, others from the server
            if (table.equals("story1") || table.equals("story2")
                    || table.equals("story3") || table.equals("story4")) {
                afficherDepuisBase();
            } else {
                afficher(URL, code);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Both hooks release the adapter's player; the adapter itself is kept.
     */
    @Override protected void onPause()   { super.onPause();   if (adapter != null) adapter.releasePlayer(); }
    @Override protected void onDestroy() { super.onDestroy(); if (adapter != null) adapter.releasePlayer(); }

    // ── Networked story load ──────────────────────────────────────
    public void afficher(String URL, String code) {
        // A new queue per call, stopped after the response or the error.
        final RequestQueue queue = Volley.newRequestQueue(this);
        // The path is appended to the given base, which onCreate takes from the "URL" extra.
        String requestUrl = URL + "/chatApp/kaled.php";

        queue.add(new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<String> nameList    = new ArrayList<>();
                        List<String> imagesList  = new ArrayList<>();
                        List<String> heureList   = new ArrayList<>();
                        List<String> identList   = new ArrayList<>();
                        List<String> profilList  = new ArrayList<>();
                        List<String> texteList   = new ArrayList<>();
                        List<String> nombreList  = new ArrayList<>();

                        // lu records whether the whole JSON was read, which decides below whether
                        // an empty result also deletes the story.
                        boolean lu = true;
                        try {
                            JSONArray ja = new JSONArray(response);
                            for (int i = 0; i < ja.length(); i++) {
                                // All six keys must be present. With three objects whose third
                                // lacks "texte", two stories are listed and lu becomes false.
                                // Since the list is not empty, the viewer stays open.
                                JSONObject o = ja.getJSONObject(i);
                                String name    = o.getString("nomPrenom");
                                String imagesp = o.getString("image");
                                String heure   = o.getString("heure");
                                String ident   = o.getString("identifiant");
                                String profil  = o.getString("profil");
                                String text    = o.getString("texte");

                                heureList.add(heure);
                                identList.add(ident);
                                // The same value for every entry.
                                nombreList.add(nombre);
                                imagesList.add(imagesp.contains(".png") ? imagesp : imagesp);
                                profilList.add(profil);
                                nameList.add(name);
                                texteList.add(text);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lu = false;
                        }

                        // Built even after a parse error, so the pager shows whatever entries were
                        // read before it.
                        adapter = new Adaptateur_StoryViewpager(
                                MainActivity8.this, nameList, imagesList,
                                heureList, identList, profilList, MonNom, URL,
                                texteList, nombreList, getSupportFragmentManager());
                        viewPager2.setAdapter(adapter);
                        // Stopping here ends this per-call queue; a later call builds a fresh one.
                        queue.stop();

                        // An empty response deletes the story on the server and closes the
                        // viewer; an unreadable one only closes it.
                        if (nameList.size() == 0) {
                            if (lu) supprimeStory(MonNomSeul, SonNomPrenom, MainActivity8.this);
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { queue.stop(); }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("code", code);
                // The story owner's first name, sent with the given code.
                map.put("nom",  SonNom_seul);
                return map;
            }
        });
    }

    /**
     * Takes the base URL from the "Compte" preferences rather than the intent, with "deconnecter"
     * as the fallback prefix. seul is the viewer's first name and nomPrenomm the owner's full
     * name. The reply is ignored, and the queue is stopped either way.
     */
    private void supprimeStory(String seul, String nomPrenomm, Context context) {
        final RequestQueue queue = Volley.newRequestQueue(context);
        String url = context.getSharedPreferences("Compte", MODE_PRIVATE)
                .getString("URL", "deconnecter") + "/chatApp/supprimer.php";
        queue.add(new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) { queue.stop(); }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) { queue.stop(); }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("code",      "1");
                map.put("nom",       seul);
                map.put("nomPrenom", nomPrenomm);
                return map;
            }
        });
    }

    // ── DB-backed story load ──────────────────────────────────────
    private void afficherDepuisBase() {
        // The outer catch swallows any failure, for example from the database, and leaves the
        // viewer open, possibly without an adapter.
        try {
            // The database is named after the viewer's first name, while the network path queries
            // by the owner's.
            dbHelper     = new DatabaseHelper(this, MonNomSeul);
            // The story list is the JSON text in the last row of the table named by the "table"
            // extra.
            lastRowData  = dbHelper.recupererDerniereLigne(table);
            List<String> nameList    = new ArrayList<>();
            List<String> imagesList  = new ArrayList<>();
            List<String> heureList   = new ArrayList<>();
            List<String> identList   = new ArrayList<>();
            List<String> profilList  = new ArrayList<>();
            List<String> texteList   = new ArrayList<>();
            List<String> nombreList  = new ArrayList<>();
            boolean lu = true;

            // Same six-key parsing as afficher; a bad object stops the loop and keeps the earlier
            // entries.
            try {
                JSONArray ja = new JSONArray(lastRowData);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject o = ja.getJSONObject(i);
                    String name    = o.getString("nomPrenom");
                    String imagesp = o.getString("image");
                    String heure   = o.getString("heure");
                    String ident   = o.getString("identifiant");
                    String profil  = o.getString("profil");
                    String text    = o.getString("texte");

                    heureList.add(heure);
                    identList.add(ident);
                    if (imagesp.contains("images")) imagesList.add(imagesp);
                    else imagesList.add(imagesp);
                    profilList.add(profil);
                    nameList.add(name);
                    texteList.add(text);
                    nombreList.add(nombre);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                lu = false;
            }

            adapter = new Adaptateur_StoryViewpager(
                    this, nameList, imagesList, heureList, identList,
                    profilList, MonNom, URL, texteList, nombreList, getSupportFragmentManager());
            viewPager2.setAdapter(adapter);

            // An empty row also deletes the server story and closes the viewer; an unreadable
            // one only closes it.
            if (nameList.size() == 0) {
                if (lu) supprimeStory(MonNomSeul, SonNomPrenom, MainActivity8.this);
                finish();
            }
        } catch (Exception ignored) {}
    }
}

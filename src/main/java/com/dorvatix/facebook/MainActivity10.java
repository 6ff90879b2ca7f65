/*
 * Presents four badge plans as tabs (none, blue, gold, admin) and sends the user to an external
 * chat with a prefilled request for the selected plan. onCreate binds the views, wires tab clicks
 * to selectTab, starts verifBadge and selects the free tab. selectTab records currentType, resets
 * every tab, highlights the chosen one and calls the matching show method. Each show method fills
 * the same shared header, tag, feature list and button. verifBadge replaces the default prices
 * based on the server's country reply and redraws the blue or gold tab if it is open.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity10 extends AppCompatActivity {

    // Références aux éléments de l'interface
    private TextView tabSans, tabBleu, tabOr, tabAdmin;
    private TextView badgeEmoji, badgePrice, badgePriceSub, badgeTag;
    private TextView textFonctionnalites;
    private TextView includedOr;
    private LinearLayout alertBox;
    private Button btnAcheter;

    // Onglet actuellement sélectionné : "sans", "bleu", "or", "admin"
    private String currentType = "sans";

    // Prix selon le pays
    private String prixBleu = "500 Fc";
    private String prixOr   = "1 000 Fc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main10);
        getSupportActionBar().hide();

        // --- Liaison des éléments XML ---
        tabSans              = findViewById(R.id.tabSans);
        tabBleu              = findViewById(R.id.tabBleu);
        tabOr                = findViewById(R.id.tabOr);
        tabAdmin             = findViewById(R.id.tabAdmin);

        badgeEmoji           = findViewById(R.id.badgeEmoji);
        badgePrice           = findViewById(R.id.badgePrice);
        badgePriceSub        = findViewById(R.id.badgePriceSub);
        badgeTag             = findViewById(R.id.badgeTag);

        textFonctionnalites  = findViewById(R.id.textFonctionnalites);
        includedOr           = findViewById(R.id.includedOr);

        alertBox             = findViewById(R.id.alertBox);
        btnAcheter           = findViewById(R.id.btnAcheter);

        // --- Clics sur les onglets ---
        tabSans.setOnClickListener(v -> selectTab("sans"));
        tabBleu.setOnClickListener(v -> selectTab("bleu"));
        tabOr.setOnClickListener(v -> selectTab("or"));
        tabAdmin.setOnClickListener(v -> selectTab("admin"));

        // --- Clic sur "Obtenir le Badge" ---
        btnAcheter.setOnClickListener(v -> {
            // The message is built at click time, so it reflects the tab and the prices as they
            // are then, including prices that arrived after the screen opened.
            String msg = buildWhatsAppMessage();

            // Toast visible pendant que WhatsApp s'ouvre
            Toast.makeText(this, "Notre assistance WhatsApp va vous guider pour le paiement et l'activation.", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.encode escapes spaces, parentheses and accented letters, so the whole message
            // travels as a single text query parameter.
            intent.setData(Uri.parse("https://wa.me/10000000000?text=" + Uri.encode(msg)));
            startActivity(intent);
        });

        // Récupération des prix depuis le serveur
        verifBadge();

        // Sélection par défaut
        selectTab("sans");
    }

    /* ================================================================
       SÉLECTION D'UN ONGLET
       ================================================================ */
    private void selectTab(String type) {
        // Set before redrawing, so a price reply arriving later and the buy button both see the
        // newly chosen tab.
        currentType = type;
        // Every tab is reset first, so exactly one tab is highlighted after a call with a known
        // type. An unknown type would leave all four plain and keep the previous content.
        resetAllTabs();
        switch (type) {
            case "sans":  styleTabActive(tabSans,  "#4F46E5"); showSans();  break;
            case "bleu":  styleTabActive(tabBleu,  "#1D4ED8"); showBleu();  break;
            case "or":    styleTabActive(tabOr,    "#D97706"); showOr();    break;
            case "admin": styleTabActive(tabAdmin, "#DC2626"); showAdmin(); break;
        }
    }

    private void resetAllTabs() {
        // Resetting applies a null background, grey text and normal weight, the inverse of
        // styleTabActive.
        for (TextView tab : new TextView[]{tabSans, tabBleu, tabOr, tabAdmin}) {
            tab.setBackground(null);
            tab.setTextColor(Color.parseColor("#9CA3AF"));
            tab.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void styleTabActive(TextView tab, String color) {
        tab.setBackground(ContextCompat.getDrawable(this, R.drawable.soft_tab_active));
        tab.setTextColor(Color.parseColor(color));
        tab.setTypeface(null, Typeface.BOLD);
    }

    /* ================================================================
       AFFICHAGE TAB : SANS BADGE (Gratuit)
       ================================================================ */
    private void showSans() {
        // Each show method sets the same group of views (alert box, included note, emoji, price,
        // subtitle, tag, features, button). Because of this, switching tabs never leaves content
        // from another plan on screen.
        alertBox.setVisibility(View.GONE);
        includedOr.setVisibility(View.GONE);

        badgeEmoji.setText("⭕");
        badgePrice.setText("0");
        badgePriceSub.setText("Toujours gratuit");

        setTag(badgeTag, "Gratuit", R.drawable.tag_free, "#166534");

        textFonctionnalites.setText(
                "✅  Fonctionnalités essentielles\n" +
                        "❌  Messages vocaux\n" +
                        "❌  Stories vidéo\n" +
                        "❌  Modification photo de profil\n" +
                        "❌  Ajout invisibles\n" +
                        "❌  Appels vocaux\n" +
                        "❌  Fil d'actualité\n" +
                        "❌  Notifications\n" +
                        "❌  Sans publicités\n" +
                        "❌  Contacts illimités"
        );

        // Only the free plan disables the button. Every paid tab must go through setBtnStyle,
        // which enables it again.
        btnAcheter.setEnabled(false);
        btnAcheter.setText("Plan actuel");
        btnAcheter.setTextColor(Color.parseColor("#9CA3AF"));
        btnAcheter.setBackground(ContextCompat.getDrawable(this, R.drawable.soft_btn_disabled));
    }

    /* ================================================================
       AFFICHAGE TAB : BADGE BLEU
       ================================================================ */
    private void showBleu() {
        alertBox.setVisibility(View.GONE);
        includedOr.setVisibility(View.GONE);

        badgeEmoji.setText("🔵");
        // prixBleu is read at draw time, which is why verifBadge calls showBleu again after it
        // changes the prices.
        badgePrice.setText(prixBleu);
        badgePriceSub.setText("Paiement unique");

        setTag(badgeTag, "🔵 Badge Bleu", R.drawable.tag_blue, "#1E40AF");

        // Le Badge Bleu ne déverrouille PAS la vidéo
        textFonctionnalites.setText(
                "✅  Fonctionnalités essentielles\n" +
                        "☑️  Messages vocaux\n" +
                        "☑️  Modification photo de profil\n" +
                        "☑️  Ajout invisibles\n" +
                        "☑️  Fil d'actualité\n" +
                        "☑️  Notifications\n" +
                        "❌  Stories vidéo\n" +
                        "❌  Appels vocaux\n" +
                        "❌  Sans publicités\n" +
                        "❌  Contacts illimités"
        );

        setBtnStyle(R.drawable.soft_btn_blue, "Obtenir le Badge Bleu", "#FFFFFF");
    }

    /* ================================================================
       AFFICHAGE TAB : BADGE OR
       ================================================================ */
    private void showOr() {
        alertBox.setVisibility(View.GONE);
        includedOr.setVisibility(View.GONE);

        badgeEmoji.setText("🥇");
        // prixOr is read at draw time, so a later price update needs this method to run again.
        badgePrice.setText(prixOr);
        badgePriceSub.setText("Paiement unique");

        setTag(badgeTag, "🥇 Badge Or", R.drawable.tag_gold, "#92400E");

        textFonctionnalites.setText(
                "✅  Fonctionnalités essentielles\n" +
                        "☑️  Messages vocaux\n" +
                        "☑️  Stories vidéo\n" +
                        "☑️  Modification photo de profil\n" +
                        "☑️  Ajout invisibles\n" +
                        "☑️  Appels vocaux\n" +
                        "☑️  Fil d'actualité\n" +
                        "☑️  Notifications\n" +
                        "☑️  Sans publicités\n" +
                        "☑️  Contacts illimités"
        );

        setBtnStyle(R.drawable.soft_btn_gold, "Obtenir le Badge Or", "#FFFFFF");
    }

    /* ================================================================
       AFFICHAGE TAB : BADGE ADMIN
       ================================================================ */
    private void showAdmin() {
        // Only the admin tab shows alertBox and includedOr; the other three tabs hide them again.
        alertBox.setVisibility(View.VISIBLE);
        includedOr.setVisibility(View.VISIBLE);

        badgeEmoji.setText("🛡️");
        // The admin price is fixed text, and the server reply never changes it.
        badgePrice.setText("???");
        badgePriceSub.setText("Réservé aux Badge Or");

        setTag(badgeTag, "🛡️ Badge Admin", R.drawable.tag_admin, "#991B1B");

        textFonctionnalites.setText(
                "✅  Toutes les fonctionnalités Or\n\n" +
                        "🛡️  Accès Administrateur de l'application\n" +
                        "✏️  Modifier votre nom et prénom\n" +
                        "🎖️  Attribuer un badge Or ou Bleu à toute\n" +
                        "      personne de votre choix\n" +
                        "      ⚠️ Sous peine de perdre son badge Admin\n\n" +
                        "🌍  Modifier le pays \n" +
                        "🎂  Modifier l'âge \n" +
                        "🚫  Supprimer définitivement les publicités\n" +
                        "👥  Voir les amis de tous vos contacts\n" +
                        "      ℹ️ Impossible si l'autre a aussi le badge Admin"
        );

        setBtnStyle(R.drawable.soft_btn_admin, "🛡️ Demander le Badge Admin", "#FFFFFF");
    }

    /* ================================================================
       HELPERS
       ================================================================ */
    private void setTag(TextView tag, String text, int bgRes, String color) {
        // The colour argument is a hex string parsed by Color.parseColor, like the tab colours in
        // selectTab.
        tag.setText(text);
        tag.setBackground(ContextCompat.getDrawable(this, bgRes));
        tag.setTextColor(Color.parseColor(color));
    }

    private void setBtnStyle(int bgRes, String text, String color) {
        // Undoes the disabled state that showSans leaves on the button.
        btnAcheter.setEnabled(true);
        btnAcheter.setText(text);
        btnAcheter.setTextColor(Color.parseColor(color));
        btnAcheter.setBackground(ContextCompat.getDrawable(this, bgRes));
    }

    private String buildWhatsAppMessage() {
        // For example, on the gold tab after a Madagascar reply, the message reads 'Bonjour, je
        // souhaite obtenir le Badge Or (5 000 Ar) !'. 'sans' reaches the default branch, but its
        // button is disabled.
        switch (currentType) {
            case "or":    return "Bonjour, je souhaite obtenir le Badge Or (" + prixOr + ") !";
            case "bleu":  return "Bonjour, je souhaite obtenir le Badge Bleu (" + prixBleu + ") !";
            case "admin": return "Bonjour, je possède le Badge Or et je souhaite obtenir le Badge Administrateur !";
            default:      return "Bonjour, je souhaite obtenir un Badge !";
        }
    }

    /* ================================================================
       RÉCUPÉRATION DES PRIX DEPUIS LE SERVEUR
       ================================================================ */
    private void verifBadge() {
        final SharedPreferences preferences = getSharedPreferences("Compte", MODE_PRIVATE);
        // The stored name, or the text 'null' if none is stored, is the only parameter sent to the
        // server.
        final String nom = preferences.getString("actuelleNom", "null");
        String server = preferences.getString("URL", "deconnecter") + "/chatApp/recuppays.php";
        try {
            RequestQueue q = Volley.newRequestQueue(this);
            StringRequest r = new StringRequest(Request.Method.POST, server,
                    response -> {
                        // The reply is matched with contains, not equality. Any reply mentioning
                        // Madagascar switches to Ariary prices, one mentioning Comores keeps the
                        // Franc defaults, and any other reply switches to Euro prices.
                        if (response.contains("Madagascar")) {
                            prixBleu = "2 000 Ar";
                            prixOr   = "5 000 Ar";
                        } else if (response.contains("Comores")) {
                            // garder les prix Fc par défaut
                        } else {
                            prixBleu = "2 Euro";
                            prixOr   = "5 Euro";
                        }
                        // Mettre à jour l'affichage si un onglet est déjà ouvert
                        if (currentType.equals("bleu")) showBleu();
                        if (currentType.equals("or"))   showOr();
                    },
                    error -> {}) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> p = new HashMap<>();
                    p.put("nom", nom);
                    return p;
                }
            };
            // The surrounding catch only covers exceptions thrown while the request is built or
            // queued. Failures at response time go to the empty error listener above.
            q.add(r);
        } catch (Exception ignored) {}
    }
}

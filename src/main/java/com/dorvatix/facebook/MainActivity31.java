/*
 * Lets the user pick one of five financial situations by tapping tiles, then either saves the pick
 * for the signup flow or posts it as a profile edit. The tile listeners share state through choix,
 * actif and the tinted suivant button. The button listener reads the "modifier" entry from the
 * DataTransfert singleton. When that entry contains "oui", it posts the pick via
 * modifierBiographie. Otherwise it stores the pick under "finance" and launches MainActivity32.
 * Any exception during view setup is caught and shown in a toast.
 */
package com.dorvatix.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity31 extends AppCompatActivity {

    /**
     * Pairing by position: stable with radioStable, etudiant with radioEtudiant, revenus with
     * radioRevenus, salaire with radioSalaire, and gros with radioGros. Every tile listener must
     * update all five tiles and all five radios.
     */
    private ConstraintLayout stable,etudiant,revenus, salaire, gros;
    private RadioButton radioStable,radioEtudiant,radioRevenus,radioSalaire,radioGros;
    private Button suivant;
    private String choix;
    /**
     * Stays 0 until a tile is tapped. This keeps suivant inactive and choix from being used
     * while still null.
     */
    private int actif = 0;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main31);
        try{

            // No edge-to-edge setup or insets listener is applied here, unlike MainActivity30.
            getSupportActionBar().hide();

            stable = findViewById(R.id.stable);
            etudiant = findViewById(R.id.etudiant);
            revenus = findViewById(R.id.revenus);
            salaire = findViewById(R.id.salaire);
            gros = findViewById(R.id.gros);


            // Each two-letter id must resolve to a RadioButton in activity_main31. A view of
            // another type fails the implicit cast in the assignment and jumps to the catch block,
            // so no listeners get attached.
            radioStable = findViewById(R.id.st);
            radioEtudiant = findViewById(R.id.et);
            radioRevenus = findViewById(R.id.re);
            radioSalaire = findViewById(R.id.sa);
            radioGros = findViewById(R.id.gr);

            // The id button2 is the same one MainActivity30 uses; each activity looks it up in its
            // own layout.
            suivant = findViewById(R.id.button2);

            // Each tile handler marks only its own tile as selec and checks only its own radio. It
            // sets choix to the label that will be saved.
            stable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stable.setBackground(getDrawable(R.drawable.selec));
                    etudiant.setBackground(getDrawable(R.drawable.dialognoir));
                    revenus.setBackground(getDrawable(R.drawable.dialognoir));
                    salaire.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    // Each listener clears the other four radios itself rather than relying on any
                    // grouping. Adding a sixth option means editing all five handlers as well as
                    // writing the new one.
                    radioGros.setChecked(false);
                    radioStable.setChecked(true);
                    radioEtudiant.setChecked(false);
                    radioRevenus.setChecked(false);
                    radioSalaire.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    // These five labels are exactly what gets stored or posted: "stable",
                    // "etudiant", "revenu régulier", "Salaire Moyen" and "Gros Salaire". Case and
                    // wording are not consistent between them.
                    choix = "stable";
                    actif = 1;
                }
            });
            etudiant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stable.setBackground(getDrawable(R.drawable.dialognoir));
                    etudiant.setBackground(getDrawable(R.drawable.selec));
                    revenus.setBackground(getDrawable(R.drawable.dialognoir));
                    salaire.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    radioGros.setChecked(false);
                    radioSalaire.setChecked(false);
                    radioStable.setChecked(false);
                    radioEtudiant.setChecked(true);
                    radioRevenus.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "etudiant";
                    actif = 1;
                }
            });
            revenus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stable.setBackground(getDrawable(R.drawable.dialognoir));
                    etudiant.setBackground(getDrawable(R.drawable.dialognoir));
                    revenus.setBackground(getDrawable(R.drawable.selec));
                    salaire.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    radioGros.setChecked(false);
                    radioStable.setChecked(false);
                    radioEtudiant.setChecked(false);
                    radioRevenus.setChecked(true);
                    radioSalaire.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    // This label does not match the tile's name and contains a space and an
                    // accented character. Volley form-encodes both when the value is posted.
                    choix = "revenu régulier";
                    actif = 1;
                }
            });
            salaire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stable.setBackground(getDrawable(R.drawable.dialognoir));
                    etudiant.setBackground(getDrawable(R.drawable.dialognoir));
                    revenus.setBackground(getDrawable(R.drawable.dialognoir));
                    salaire.setBackground(getDrawable(R.drawable.selec));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    radioGros.setChecked(false);
                    radioStable.setChecked(false);
                    radioEtudiant.setChecked(false);
                    radioRevenus.setChecked(false);
                    radioSalaire.setChecked(true);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "Salaire Moyen";
                    actif = 1;
                }
            });
            gros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stable.setBackground(getDrawable(R.drawable.dialognoir));
                    etudiant.setBackground(getDrawable(R.drawable.dialognoir));
                    revenus.setBackground(getDrawable(R.drawable.dialognoir));
                    salaire.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.selec));
                    radioGros.setChecked(true);
                    radioStable.setChecked(false);
                    radioEtudiant.setChecked(false);
                    radioRevenus.setChecked(false);
                    radioSalaire.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    choix = "Gros Salaire";
                    actif = 1;
                }
            });

            // The label is chosen once at creation. The listener below checks the same entry again
            // on every tap, so a change to it after creation alters the action but not the text.
            if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                suivant.setText("Modifier");
            }
            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While no tile has been tapped, actif stays 0 and the tap is ignored.
                    if(actif == 1){
                        if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                            // In modification mode the activity stays open, so the server result
                            // toast appears over this screen.
                            modifierBiographie(MainActivity31.this,choix);
                        }else{
                            // The pick is saved under "finance" before MainActivity32 starts, so
                            // the value is already in DataTransfert when that screen opens.
                            DataTransfert.getInstance().setData("finance",choix);
                            MainActivity31.this.startActivity(new Intent(MainActivity31.this, MainActivity32.class));
                        }
                    }



                }
            });


        }catch (Exception e){
            // Shows the exception's message; setup stops at the failing line.
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the value as "nouveau" with the stored account name and index "4". A success toast
     * shows only when a response arrives; a failure shows "erreur serveur".
     */
    private void modifierBiographie(Context cont,String nouveau){
        try{
            // A fresh queue is made per call and stopped in whichever callback fires, so repeated
            // taps create separate queues that each handle one request.
            RequestQueue rqQueue = Volley.newRequestQueue(cont);

            SharedPreferences preferences = cont.getSharedPreferences("Compte",MODE_PRIVATE);
            // With no stored URL the fallback "deconnecter" becomes the prefix, giving
            // "deconnecter/chatApp/modifBiog.php". A missing name is sent as the text "null".
            String Url = preferences.getString("URL", "deconnecter");
            final String urlModifierIdentite = Url+"/chatApp/modifBiog.php";
            final String nomPrenom = preferences.getString("actuelleNom", "null");

            StringRequest idRequest = new StringRequest(Request.Method.POST, urlModifierIdentite,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Any reply is treated as success; the body is not read.
                            Toast.makeText(cont,"Modifications bien apportéés.",Toast.LENGTH_SHORT).show();
                            rqQueue.stop();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(cont,"erreur serveur",Toast.LENGTH_SHORT).show();
                    rqQueue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley builds the form-encoded POST body from this map when the request is
                    // sent. nouveau carries the value that was in choix when suivant was tapped.
                    Map<String, String> params = new HashMap<>();
                    params.put("nomPrenom",nomPrenom);
                    params.put("nouveau", nouveau);
                    params.put("indice","4");
                    return params;
                }
            };

            // The request runs on Volley's own threads. This method returns immediately and the
            // user sees the outcome only through the toasts in the callbacks.
            rqQueue.add(idRequest);

        }catch (Exception e){

        }
    }
}

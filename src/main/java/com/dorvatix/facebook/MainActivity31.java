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

/**
 * Screen for choosing one of five income levels. Its flow matches MainActivity30: normal mode
 * stores the choice under "finance" and opens MainActivity32, while edit mode posts it with index
 * "4".
 */
public class MainActivity31 extends AppCompatActivity {

    /**
     * Pairing by position: rencontres with rc, discuter with ds, rserieux with hs, universite with
     * un, and gros with gr. Every tile listener must update all five tiles and all five radios.
     */
    private ConstraintLayout rencontres,discuter,rserieux, universite, gros;
    private RadioButton rc,ds,hs,un,gr;
    private Button suivant;
    private String recherche;
    /**
     * Stays 0 until a tile is tapped. This keeps suivant inactive and recherche from being used
     * while still null.
     */
    private int actif = 0;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main31);
        // Setup errors are shown as a toast instead of closing the screen. Listeners registered
        // after the failing line are never attached.
        try{

            // If the theme has no action bar, this throws and the catch shows a toast.
            getSupportActionBar().hide();

            rencontres = findViewById(R.id.stable);
            discuter = findViewById(R.id.etudiant);
            rserieux = findViewById(R.id.revenus);
            universite = findViewById(R.id.salaire);
            gros = findViewById(R.id.gros);


            rc = findViewById(R.id.st);
            ds = findViewById(R.id.et);
            hs = findViewById(R.id.re);
            un = findViewById(R.id.sa);
            gr = findViewById(R.id.gr);

            suivant = findViewById(R.id.button2);

            // Each tile handler marks only its own tile as selec and checks only its own radio. It
            // sets recherche to the label that will be saved.
            rencontres.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rencontres.setBackground(getDrawable(R.drawable.selec));
                    discuter.setBackground(getDrawable(R.drawable.dialognoir));
                    rserieux.setBackground(getDrawable(R.drawable.dialognoir));
                    universite.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    gr.setChecked(false);
                    rc.setChecked(true);
                    ds.setChecked(false);
                    hs.setChecked(false);
                    un.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    recherche = "stable";
                    actif = 1;
                }
            });
            discuter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rencontres.setBackground(getDrawable(R.drawable.dialognoir));
                    discuter.setBackground(getDrawable(R.drawable.selec));
                    rserieux.setBackground(getDrawable(R.drawable.dialognoir));
                    universite.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    gr.setChecked(false);
                    un.setChecked(false);
                    rc.setChecked(false);
                    ds.setChecked(true);
                    hs.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    recherche = "etudiant";
                    actif = 1;
                }
            });
            rserieux.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rencontres.setBackground(getDrawable(R.drawable.dialognoir));
                    discuter.setBackground(getDrawable(R.drawable.dialognoir));
                    rserieux.setBackground(getDrawable(R.drawable.selec));
                    universite.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    gr.setChecked(false);
                    rc.setChecked(false);
                    ds.setChecked(false);
                    hs.setChecked(true);
                    un.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    // Labels include spaces and an accented character, for example "revenu
                    // régulier". The server receives them as form-encoded POST values, exactly as
                    // written.
                    recherche = "revenu régulier";
                    actif = 1;
                }
            });
            universite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rencontres.setBackground(getDrawable(R.drawable.dialognoir));
                    discuter.setBackground(getDrawable(R.drawable.dialognoir));
                    rserieux.setBackground(getDrawable(R.drawable.dialognoir));
                    universite.setBackground(getDrawable(R.drawable.selec));
                    gros.setBackground(getDrawable(R.drawable.dialognoir));
                    gr.setChecked(false);
                    rc.setChecked(false);
                    ds.setChecked(false);
                    hs.setChecked(false);
                    un.setChecked(true);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    recherche = "Salaire Moyen";
                    actif = 1;
                }
            });
            gros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rencontres.setBackground(getDrawable(R.drawable.dialognoir));
                    discuter.setBackground(getDrawable(R.drawable.dialognoir));
                    rserieux.setBackground(getDrawable(R.drawable.dialognoir));
                    universite.setBackground(getDrawable(R.drawable.dialognoir));
                    gros.setBackground(getDrawable(R.drawable.selec));
                    gr.setChecked(true);
                    rc.setChecked(false);
                    ds.setChecked(false);
                    hs.setChecked(false);
                    un.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    recherche = "Gros Salaire";
                    actif = 1;
                }
            });

            // getString("modifier") must not be null at this point. Any value containing "oui"
            // switches the button to "Modifier" and turns on the edit path.
            if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                suivant.setText("Modifier");
            }
            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actif == 1){
                        // Edit mode is read again at click time. When it is on, nothing is written
                        // to "finance" and no new screen opens.
                        if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                            modifierBiographie(MainActivity31.this,recherche);
                        }else{
                            // In normal flow the value is saved under the "finance" key for later
                            // steps, and MainActivity32 comes next.
                            DataTransfert.getInstance().setData("finance",recherche);
                            MainActivity31.this.startActivity(new Intent(MainActivity31.this, MainActivity32.class));
                        }
                    }



                }
            });


        }catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends vers as "nouveau" together with the stored account name and index "4". A success toast
     * shows only when a response arrives; a failure shows "erreur serveur".
     */
    private void modifierBiographie(Context cont,String vers){
        try{
            // The queue is created for this one request and stopped in both the success and the
            // error callback.
            RequestQueue rqQueue = Volley.newRequestQueue(cont);

            SharedPreferences preferences = cont.getSharedPreferences("Compte",MODE_PRIVATE);
            // When "URL" is not stored, the request goes to "deconnecter/chatApp/modifBiog.php".
            String Url = preferences.getString("URL", "deconnecter");
            final String urlModifierIdentite = Url+"/chatApp/modifBiog.php";
            // If "actuelleNom" is missing, the literal string "null" is sent as nomPrenom.
            final String nomPrenom = preferences.getString("actuelleNom", "null");

            StringRequest idRequest = new StringRequest(Request.Method.POST, urlModifierIdentite,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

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
                    Map<String, String> params = new HashMap<>();
                    params.put("nomPrenom",nomPrenom);
                    params.put("nouveau", vers);
                    // "4" is this screen's field index; MainActivity30 uses "3". The two must stay
                    // distinct so each screen updates its own field.
                    params.put("indice","4");
                    return params;
                }
            };

            // The request runs asynchronously. Exceptions thrown before this point are swallowed
            // without any notice to the user.
            rqQueue.add(idRequest);

        }catch (Exception e){

        }
    }
}

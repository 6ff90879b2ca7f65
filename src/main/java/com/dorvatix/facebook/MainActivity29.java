/*
 * Shows three tappable cards for what the user is looking for; tapping one highlights it, checks
 * its radio button, stores a label in recherche and sets actif to 1. The next button does nothing
 * until a card has been picked. When the "modifier" entry in DataTransfert contains "oui", the
 * button posts the choice to the server through modifierBiographie. Otherwise it hands the label
 * to MainActivity30 through DataTransfert. An exception during setup is shown as a short toast.
 */
package com.dorvatix.facebook;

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
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity29 extends AppCompatActivity {

    /**
     * Stays 0 until a card is tapped; the next button checks it.
     */
    private int actif=0;
    private ConstraintLayout rencontres,discuter,rserieux;
    private RadioButton rc,ds,hs;
    private Button suivant;
    /**
     * Holds "Rencontre", "Discuter" or "Relation"; it is null until a card is tapped, and the
     * actif check keeps that null from being used.
     */
    private String recherche;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main29);



        // All view lookups and listener setup share this try, so one failure skips everything
        // after it and shows its message.
        try{
            getSupportActionBar().hide();

            //Les constraintLayout
            rencontres=findViewById(R.id.rencontre);
            discuter=findViewById(R.id.discuter);
            rserieux=findViewById(R.id.hsereieuse);

            //Les RadioButton
            rc=findViewById(R.id.rc);
            ds=findViewById(R.id.dc);
            hs=findViewById(R.id.hs);

            //Le boutton suivant
            suivant=findViewById(R.id.button2);

            //On clique sur recontre
            rencontres.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three card handlers follow this pattern: the tapped card gets selec, the
                    // other two get dialognoir, and the radio buttons match, so only one card
                    // looks selected.
                    rencontres.setBackground(ContextCompat.getDrawable(MainActivity29.this, R.drawable.selec));
                    discuter.setBackground(getDrawable(R.drawable.dialognoir));
                    rserieux.setBackground(getDrawable(R.drawable.dialognoir));
                    rc.setChecked(true);
                    ds.setChecked(false);
                    hs.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    recherche="Rencontre";
                    actif=1;
                }
            });

            //On clique sur discuter
            discuter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rencontres.setBackground(getDrawable(R.drawable.dialognoir));
                    discuter.setBackground(ContextCompat.getDrawable(MainActivity29.this, R.drawable.selec));
                    rserieux.setBackground(getDrawable(R.drawable.dialognoir));
                    rc.setChecked(false);
                    ds.setChecked(true);
                    hs.setChecked(false);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    recherche="Discuter";
                    actif=1;

                }
            });

            rserieux.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rencontres.setBackground(getDrawable(R.drawable.dialognoir));
                    discuter.setBackground(getDrawable(R.drawable.dialognoir));
                    rserieux.setBackground(ContextCompat.getDrawable(MainActivity29.this, R.drawable.selec));
                    rc.setChecked(false);
                    ds.setChecked(false);
                    hs.setChecked(true);
                    suivant.setBackgroundColor(getResources().getColor(R.color.rose));
                    recherche="Relation";
                    actif=1;
                }
            });

            //On clique sur suivant
            if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                suivant.setText("Modifier");
            }
            suivant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before any card is chosen are silently ignored.
                    if(actif==1){
                        if(DataTransfert.getInstance().getString("modifier").contains("oui")){
                            modifierBiographie(MainActivity29.this,recherche);
                        }else {
                            // The choice reaches the next screen through the DataTransfert
                            // singleton, not through Intent extras.
                            DataTransfert.getInstance().setData("recherche",recherche);
                            Intent suivant=new Intent(MainActivity29.this,MainActivity30.class);
                            startActivity(suivant);
                        }

                    }

                }
            });
        }catch (Exception er){
            Toast.makeText(MainActivity29.this, er.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a new Volley queue on each call and posts to the stored "URL" value plus
     * "/chatApp/modifBiog.php", falling back to "deconnecter" when no URL is stored. The response
     * body is not read: success shows a toast and both outcomes stop the queue. Exceptions are
     * swallowed.
     */
    private  void modifierBiographie(Context context,String nouveau){
        try {

            RequestQueue rq = Volley.newRequestQueue(context);
            SharedPreferences shared = context.getSharedPreferences("Compte", MODE_PRIVATE);
            String lien = shared.getString("URL", "deconnecter");
            String url = lien + "/chatApp/modifBiog.php";
            // Final so the anonymous getParams override can capture it; it is the full stored
            // name, not split like in other screens.
            final String nomPrenom = shared.getString("actuelleNom", "null");

            StringRequest requetea = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Toast.makeText(context, "Modifications bien apportéées.", Toast.LENGTH_SHORT).show();
                    // The queue exists only for this request, so it is stopped once the reply
                    // arrives.
                    rq.stop();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    rq.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as form fields: the full name, the new choice, and a fixed indice of
                    // "2".
                    Map<String, String> param = new HashMap<>();
                    param.put("nomPrenom", nomPrenom);
                    param.put("nouveau", nouveau);
                    param.put("indice","2");
                    return param;
                }
            };


            // Volley sends the request asynchronously, so this returns at once and the screen
            // stays open.
            rq.add(requetea);

        }catch (Exception er){


        }

    }
}

/*
 * Shows a notice passed in the "texte" extra. If the text contains "http", everything from there
 * on becomes a link opened by the lien button and only the part before it is displayed. The fermer
 * and compris buttons both POST the first word of the stored name to notifs1.php on a fresh Volley
 * queue and leave the screen; they differ only in when it closes.
 */
package com.dorvatix.facebook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity21 extends AppCompatActivity {
private TextView message,fermer;
private Button compris;
private Button lien;
private String texte,link;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main21);
        getSupportActionBar().hide();
        message=findViewById(R.id.textView48);
        fermer=findViewById(R.id.non);
        compris=findViewById(R.id.bu);
        lien=findViewById(R.id.lien);
Intent intent=getIntent();
 texte=intent.getStringExtra("texte");

// For "Nouveautés http" followed by an address, the message shows "Nouveautés" and link keeps
// everything from "http" to the end, including any words after the address.
if(texte.contains("http")){
    lien.setVisibility(View.VISIBLE);
    int indexOfHttp = texte.indexOf("http");
    if (indexOfHttp != -1) {
        // Extraire la partie du lien
        String extractedLink = texte.substring(indexOfHttp);
        link=extractedLink;

        // Mettre à jour texte pour afficher uniquement la partie avant le lien
        texte = texte.substring(0, indexOfHttp).trim();
        message.setText(texte);
    }
}else{
    message.setText(texte);
}
        InterstitialAdManager.showInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Sends the request and then closes the screen at once without waiting; the response
        // callback's onBackPressed and queue.stop run later if a reply arrives.
        fermer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    RequestQueue queue= Volley.newRequestQueue(MainActivity21.this);
                    SharedPreferences sharedPreferences=getSharedPreferences("Compte", Context.MODE_PRIVATE);
                    String anc=sharedPreferences.getString("URL","deconnecter");
                    String NomPrenom=sharedPreferences.getString("actuelleNom","null");
                    // The first space-separated word of the stored full name is what the server
                    // receives as "nom".
                    String[] tabs=NomPrenom.split(" ");
                    String nom_seul = tabs[0];
                    String urlBase=anc+"/chatApp/notifs1.php";
                    StringRequest request=new StringRequest(Request.Method.POST, urlBase,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    MainActivity21.this.onBackPressed();
                                    // Each click builds its own queue, so it is stopped once the
                                    // single request finishes.
                                    queue.stop();

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MainActivity21.this, "erreur  erveur", Toast.LENGTH_SHORT).show();
                            queue.stop();

                        }
                    }){

                        @Override
                        protected Map<String,String> getParams() throws AuthFailureError {
                            Map<String,String> MyData = new HashMap<String, String>();
                            MyData.put("nom",nom_seul);
                            return MyData;
                        }
                    };
                    queue.add(request);

                }catch (Exception e){
                    MainActivity21.this.onBackPressed();
                }

                MainActivity21.this.onBackPressed();

            }
        });

lien.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(link));
        // resolveActivity can return null when package visibility hides the handlers, so the
        // launch is still attempted and only a real ActivityNotFoundException shows the toast.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MainActivity21.this, "Aucune application pour ouvrir ce lien", Toast.LENGTH_SHORT).show();
            }
        }

    }
});
        // Same request as fermer, but here the screen closes only when the server replies; on a
        // network error the toast shows and the user stays.
        compris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
    try{
        Toast.makeText(MainActivity21.this,"patiente...",Toast.LENGTH_SHORT).show();
        RequestQueue queue= Volley.newRequestQueue(MainActivity21.this);
        SharedPreferences sharedPreferences=getSharedPreferences("Compte", Context.MODE_PRIVATE);
        String anc=sharedPreferences.getString("URL","deconnecter");
        String NomPrenom=sharedPreferences.getString("actuelleNom","null");
        String[] tabs=NomPrenom.split(" ");
        String nom_seul = tabs[0];
        String urlBase=anc+"/chatApp/notifs1.php";
        StringRequest request=new StringRequest(Request.Method.POST, urlBase,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MainActivity21.this.onBackPressed();
                        queue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity21.this, "erreur  erveur", Toast.LENGTH_SHORT).show();
                queue.stop();

            }
        }){

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> MyData = new HashMap<String, String>();
                MyData.put("nom",nom_seul);
                return MyData;
            }
        };
        queue.add(request);

    }catch (Exception e){
    }

            }
        });
    }

}

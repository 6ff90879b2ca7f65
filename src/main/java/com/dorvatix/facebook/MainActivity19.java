/*
 * Screen for posting a text story: the user types text, cycles the background colour of the text
 * area by tapping a separate view, then sends both to the server. The server base URL and the
 * poster's names come from intent extras read in onCreate. The send click reads a badge from the
 * Compte preferences and builds a POST form for storyTexte.php on a new Volley queue. The screen
 * closes once the server answers.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MainActivity19 extends AppCompatActivity {

    private Button envoyer;
    /**
     * Name of the current background colour, sent with the story; it starts as kaled to match the
     * starting value 1 of color.
     */
    String couleurFond="kaled";

    private String nomPrenom;
    private String URL;
    private EditText saisie;
    /**
     * Position in the background colour cycle; each tap on changerFond first increments it, then
     * picks the colour.
     */
    private  int color=1;
    private String nomSeul;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main19);
        // These extras are read once here and reused by every send; URL is the base that
        // storyTexte.php is appended to.
        nomPrenom=intent.getStringExtra("nomPrenom");
        URL=intent.getStringExtra("URL");
        nomSeul=intent.getStringExtra("nomSeul");


        //identification des variables et des valeurs
        envoyer=findViewById(R.id.button15);
        saisie=findViewById(R.id.editTextTextPersonName5);
        ConstraintLayout fond=findViewById(R.id.colorFond);
        ConstraintLayout changerFond=findViewById(R.id.changecolorFond);

        InterstitialAdManager.showInterstitial(MainActivity19.this, "ca-app-pub-0000000000000000/0000000000");

        //changer le rand du colorFond de texte
        changerFond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace from the start value 1: taps give 2, 3, 4, 5 (kaled1, kaled3, black,
                // purple). The sixth value hits default, which resets to 0 and leaves the
                // background unchanged, so the next tap gives 1 and kaled again.
                color++;
                switch (color){
                    case 1:
                        fond.setBackgroundColor(getResources().getColor(R.color.kaled));
                        couleurFond="kaled";
                        break;
                    case 2:
                        fond.setBackgroundColor(getResources().getColor(R.color.kaled1));
                        couleurFond="kaled1";
                        break;
                    case 3:
                        fond.setBackgroundColor(getResources().getColor(R.color.kaled3));
                        couleurFond="kaled3";
                        break;
                    case 4:
                        fond.setBackgroundColor(getResources().getColor(R.color.black));
                        couleurFond="black";
                        break;
                    case 5:
                        fond.setBackgroundColor(getResources().getColor(R.color.purple_200));
                        couleurFond="purple";
                        break;
                    default:
                        color=0;
                        break;
                 }
             }
        });

        //activer l'envoi de texte lorsque je clique sur ce dernier
        envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is read on each click rather than in onCreate, so a value saved while
                // the screen is open is used; it is "non" when nothing is stored.
                SharedPreferences myPreferences=getSharedPreferences("Compte",MODE_PRIVATE);
                String badge=myPreferences.getString("badge","non");
                if(mInterstitialAd!=null){
                    mInterstitialAd.show(MainActivity19.this);
                }
                // Each click creates its own queue, so every path below stops it to avoid leaving
                // queues running.
                RequestQueue queue= Volley.newRequestQueue(MainActivity19.this);
                String urlStory=URL+"/chatApp/storyTexte.php";

                final String text=saisie.getText().toString().trim();
                // nextInt(900000) gives 0 to 899999, so id always has six digits; for example
                // 23456 gives "story123456".
                int id=100000+new Random().nextInt(900000);
                String identifiant="story"+id;
                Calendar cal=Calendar.getInstance();
                // Minutes since midnight; at 14:30 this is 14*60+30 = 870, sent as the string
                // "870".
                int heureMiniute=cal.get(Calendar.HOUR_OF_DAY)*60+(cal.get(Calendar.MINUTE));
                final String heure=String.valueOf(heureMiniute);
                StringRequest request=new StringRequest(Request.Method.POST, urlStory, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server's reply text is shown as is, whatever it says.
                        Toast.makeText(MainActivity19.this,response,Toast.LENGTH_LONG).show();
                        // Cancels anything still pending on this queue before stopping it and
                        // closing the screen.
                        queue.cancelAll(new RequestQueue.RequestFilter() {
                            @Override
                            public boolean apply(Request<?> request) {
                                return true;
                            }
                        });
                        queue.stop();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the screen stays open with the typed text, so the user can
                        // press send again, which builds a new queue.
                        Toast.makeText(MainActivity19.this,"Vérifier votre connexion",Toast.LENGTH_LONG).show();
                        queue.stop();
                    }
                }){

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> param=new HashMap<String, String>();
                        param.put("code","70");
                        param.put("nomPrenom",nomPrenom);
                        param.put("nom",nomSeul);
                        param.put("image",text);
                        param.put("texte",couleurFond);
                        param.put("heure",heure);
                        param.put("identifiant",identifiant);
                        param.put("badge",badge);
                        return  param;
                    }
                };
                // Only trimmed text longer than two characters is sent. For shorter text the
                // request is built but never queued, and the queue is stopped.
                if(text.length()>2){
                    queue.add(request);

                }
                else {
                    Toast.makeText(MainActivity19.this, "Texte inssuffisant..",Toast.LENGTH_LONG).show();
                    queue.stop();
                }
            }
        });
    }
}

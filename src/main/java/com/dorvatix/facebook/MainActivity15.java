/*
 * Shows a comment thread in a RecyclerView and lets the user post to it, through the PHP script at
 * the URL extra plus /chatApp/kaled.php. Six parallel lists hold one comment per index (author,
 * text, profile, id, reply, badge). onCreate seeds them with a placeholder row, POSTs code 129
 * with the identifiant, appends each returned JSON object and rebuilds the adapter. Posting sends
 * code 130 with the comment and account data; on success a second code-129 request reloads the
 * whole thread into fresh lists. Each request gets its own Volley queue, which is stopped once
 * that request answers or fails.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity15 extends AppCompatActivity {
private Random random=new Random();
    private String texte;
    private String URL;
    String URL3;
    /**
     * These six lists run in parallel: index i in each one refers to the same comment, so every
     * append must touch all six to keep their sizes equal.
     */
    List<String> nomPrenom=new ArrayList<>();
    List<String> commentaires =new ArrayList<>();
    List<String> profils =new ArrayList<>();
    List<String> identifiants =new ArrayList<>();
    List<String> reponses=new ArrayList<>();
    List<String> badges=new ArrayList<>();
    private RecyclerView liste;
    private LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
    private TextView Gif,envoyer;
    private EditText editText;
    /**
     * identifiant is sent with both the fetch and the post, mon_nomPrenom is sent as the comment's
     * nomPrenom, and nomPrenom1 only supplies the first word sent as nom.
     */
    private String identifiant,nomPrenom1,mon_nomPrenom;
    private String image1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main15);
        getSupportActionBar().hide();
        Intent i=getIntent();
        texte=i.getStringExtra("texte");
        URL=i.getStringExtra("URL");
        mon_nomPrenom=i.getStringExtra("nomPrenom");
        nomPrenom1=i.getStringExtra("nomPrenom1");
        image1=i.getStringExtra("image1");
        identifiant=i.getStringExtra("identifiant");
        liste=findViewById(R.id.publication);
        Animation animation= AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
        LayoutAnimationController controller=new LayoutAnimationController(animation);
        liste.setLayoutAnimation(controller);
        liste.setLayoutManager(linearLayoutManager);
        Gif=findViewById(R.id.Gif);
        // The suffix is appended once here, so every later request in this activity, fetch and
        // post alike, targets the same script and differs only by its code and fields.
        URL=URL +"/chatApp/kaled.php" ;
        URL3=getSharedPreferences("Compte",MODE_PRIVATE).getString("URL","deconnecter");
        envoyer=findViewById(R.id.textView28);
        editText=findViewById(R.id.ed1);
        // Keeps the newest row in view while the user types, because size()-1 is the index of the
        // last row.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                liste.scrollToPosition(nomPrenom.size()-1);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                liste.scrollToPosition(nomPrenom.size()-1);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // One placeholder entry goes at index 0 of each list before any server data, so server
        // comments start at index 1 and all six sizes stay equal.
        nomPrenom.add("yes");
        identifiants.add("quoi");
        commentaires.add("commentaires1");
        profils.add("profil");
        reponses.add("reponse");
        badges.add("non");
        // The adapter is shown at once with only the placeholder row, then replaced when the
        // server answers.
        Adaptateur adaptateur=new Adaptateur(this,texte,image1,nomPrenom,commentaires,profils,identifiants,reponses,mon_nomPrenom,identifiant,badges);

        liste.setAdapter(adaptateur);
        liste.scrollToPosition(nomPrenom.size()-3);
        RequestQueue requestQueue= Volley.newRequestQueue(MainActivity15.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A JSON array of objects is expected. All six fields are read before any list
                    // is appended, so a missing key throws before that object is added and the
                    // lists stay aligned, while objects parsed before the error are kept.
                    JSONArray jsonArray=new JSONArray(response);
                    for(int i=0;(i<jsonArray.length());i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        String nP=jsonObject.getString("nomPrenom");
                        String com=jsonObject.getString("commentaire");
                        String pro=jsonObject.getString("profil");
                        String identifiantCom=jsonObject.getString("identifiant");
                        String rep=jsonObject.getString("reponse");
                        String badge=jsonObject.getString("badge");
                        identifiants.add(identifiantCom);
                        nomPrenom.add(nP);
                        reponses.add(rep);
                        commentaires.add(com);
                        profils.add(pro);
                        badges.add(badge);
                    }
                }
                catch (JSONException e){e.printStackTrace();}

                // A new adapter is built even when parsing failed, showing whatever rows were
                // added. For example, 10 server rows plus the placeholder give size 11 and a
                // scroll to position 8.
                Adaptateur adaptateur1=new Adaptateur(MainActivity15.this,texte,image1,nomPrenom,commentaires,profils,identifiants,reponses,mon_nomPrenom,identifiant,badges);
                liste.setAdapter(adaptateur1);liste.scrollToPosition(nomPrenom.size()-3);requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(MainActivity15.this, "errreur serveur", Toast.LENGTH_LONG).show();
                // Stopping ends this one-request queue's dispatcher threads once it has its
                // answer, in both listeners.
                requestQueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {Map<String, String> param=new HashMap();param.put("code","129");
                param.put("identifiant",identifiant);
                return param;}
        };
        requestQueue.add(stringRequest);
        envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The text is trimmed before sending, then the field is emptied so the next
                // comment starts blank.
                String mon_commentaire= editText.getText().toString().trim();
                editText.clearComposingText();
                envoyer(mon_commentaire);editText.getText().clear();liste.scrollToPosition(nomPrenom.size()-3);
            }
        });
        Gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Gif button does nothing but show this toast.
                Toast.makeText(MainActivity15.this, "Desolé...Cette Fonctionnalité Est pour le moment Restreinte", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Posts one comment with code 130 on its own queue, and on success starts the code-129 reload;
     * the body of the post's own response is never read.
     */
    private void envoyer(String mon_commentaire) {
        RequestQueue requestQueue=Volley.newRequestQueue(MainActivity15.this);
        // nextInt(900000) gives 0 to 899999, so adding 100000 always yields six digits; a draw of
        // 42 gives "com100042".
        String identifiantc="com"+String.valueOf(random.nextInt(900000) + 100000);

        String badge=getSharedPreferences("Compte",MODE_PRIVATE).getString("badge","non");
        // Keeps the first space-separated word, so "Ana Lima" sends "Ana" and a name without
        // spaces is sent whole; nomPrenom1 must not be null, since split is called on it.
        String nom_seul=nomPrenom1.split(" ")[0];
        // All whitespace is stripped from the saved image value, and the literal text "null" is
        // sent when none is saved.
        String image=getSharedPreferences("Compte",MODE_PRIVATE).getString("actuelleImage","null").replaceAll("\\s","");
        StringRequest stringRequest1=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reload fills these new local lists, which hide the fields of the same names;
                // the rebuilt adapter gets these lists and the fields keep their earlier contents.
                List<String> nomPrenom=new ArrayList<>();
                List<String> commentaires =new ArrayList<>();
                List<String> profils =new ArrayList<>();
                List<String> identifiants =new ArrayList<>();
                List<String> reponses=new ArrayList<>();
                List<String> badges=new ArrayList<>();
                // The post's queue is stopped as soon as it succeeds, and the reload runs on a
                // separate queue.
                requestQueue.stop();
                // Recharger la liste des commentaires après l'envoi
                RequestQueue requestQueue2= Volley.newRequestQueue(MainActivity15.this);
                StringRequest stringRequest2=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The placeholder row is added again at index 0, giving these lists the
                        // same layout as the ones built in onCreate.
                        nomPrenom.add("yes");
                        identifiants.add("quoi");
                        commentaires.add("commentaires1");
                        profils.add("profil");
                        reponses.add("reponse");
                        badges.add("non");
                        try {
                            JSONArray jsonArray=new JSONArray(response);
                            for(int i=0;(i<jsonArray.length());i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String nP=jsonObject.getString("nomPrenom");
                                String com=jsonObject.getString("commentaire");
                                String pro=jsonObject.getString("profil");
                                String identifiantCom=jsonObject.getString("identifiant");
                                String rep=jsonObject.getString("reponse");
                                String badge=jsonObject.getString("badge");

                                identifiants.add(identifiantCom);
                                nomPrenom.add(nP);
                                reponses.add(rep);
                                commentaires.add(com);
                                profils.add(pro);
                                badges.add(badge);
                            }
                        }
                        catch (JSONException e){e.printStackTrace();}

                        // Same adapter arguments as in onCreate, except that the lists are the
                        // fresh local ones; no scroll follows this rebuild.
                        Adaptateur adaptateur=new Adaptateur(MainActivity15.this,texte,image1,nomPrenom,commentaires,profils,identifiants,reponses,mon_nomPrenom,identifiant,badges);
                        liste.setAdapter(adaptateur);requestQueue2.stop();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(MainActivity15.this, "errreur serveur", Toast.LENGTH_LONG).show();
                        requestQueue2.stop();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {Map<String, String> param=new HashMap();param.put("code","129");
                        param.put("identifiant",identifiant);
                        return param;}
                };
                requestQueue2.add(stringRequest2);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a failed post the toast shows the request URL instead of a message.
                Toast.makeText(MainActivity15.this, URL, Toast.LENGTH_LONG).show();
                requestQueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {Map<String, String> param=new HashMap();param.put("code","130");
                param.put("nomPrenom",mon_nomPrenom);
                param.put("commentaire",mon_commentaire);
                param.put("identifiant",identifiant);param.put("nom",nom_seul);param.put("identifiantc",identifiantc);param.put("image",image);
                param.put("badge",badge);
                return param;}
        };
        requestQueue.add(stringRequest1);
    }
}

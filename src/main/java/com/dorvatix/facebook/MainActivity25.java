/*
 * Shows a two-column grid of friend suggestions. On start it shows a loading GIF and reads the
 * user's last stored account row and sent-request row from a local database. It sends a POST with
 * today's date to monnetisation1.php, whose reply is ignored, and asks suggestionsVip.php for
 * candidates. The JSON reply is filtered against the two stored rows and handed to
 * AdaptateurSuggestion, and the GIF is hidden at that point.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity25 extends AppCompatActivity {
private ImageView img;
/**
 * nom is the full name from the intent. demandeenvoie and lastRowData hold whole stored rows as
 * text, used only for substring checks when filtering suggestions.
 */
private String nom,demandeenvoie;
private DatabaseHelper dbHelper;
private RecyclerView listeSuggestion;
private String lastRowData;
/**
 * Two columns, created with the activity as context when the activity object is constructed.
 */
private GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main25);
        getSupportActionBar().hide();
img=findViewById(R.id.imageView20);
nom=getIntent().getStringExtra("nom");
        Glide.with(this)
                .asGif()
                .load(R.drawable.loading)
                .into(img);
// If the name split or the database read throws, the exception is caught and both rows stay null.
// A later suggestion reply then ends in the catch around the list setup, and no adapter is set.
try {
    String[] words = nom.split(" ");
    String nomSeul = words[0];

    dbHelper = new DatabaseHelper(MainActivity25.this,nomSeul);
     lastRowData = dbHelper.recupererDerniereLigne("compte");
    demandeenvoie=dbHelper.recupererDerniereLigne("demandeenvoie");
}
catch (Exception e){

}

        monnetisation();

        try{
            listeSuggestion=findViewById(R.id.listeSuggestions);

            AfficheSuggestion(MainActivity25.this,nom);
        } catch (Exception e) {

        }
    }



    /**
     * Posts the first word of nom to suggestionsVip.php and fills listeSuggestion from the reply.
     * It relies on onCreate having loaded lastRowData and demandeenvoie first.
     */
    public void AfficheSuggestion(Context context,String nom) {
        SharedPreferences sh=context.getSharedPreferences("Compte",MODE_PRIVATE);
        String urlGlob=sh.getString("URL","deconnecter");

        RequestQueue queue= Volley.newRequestQueue(context);
String url1=urlGlob+"/chatApp/suggestionsVip.php";
StringRequest stringRequest=new StringRequest(Request.Method.POST, url1,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            // Replies of five characters or fewer count as no suggestions: the loading GIF stays
            // and no adapter is set.
            if (response.length()>5){
                img.setVisibility(View.GONE);
                try {
              List<String>nomSuggestion=new ArrayList<>();
              List<String>imageSuggestion=new ArrayList<>();

                    try{
                        JSONArray jsonArray=new JSONArray(response);
                        // Walking from the last element down reverses the server's order in the
                        // grid, e.g. [A, B, C] is listed as C, B, A.
                        for (int i=jsonArray.length()-1;i>=0;i--){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                      String nomPrenom=jsonObject.getString("nomPrenom");
                            String image=jsonObject.getString("image");
                      // A candidate is dropped when its full name appears anywhere in the stored
                      // account row or the sent-requests row. For example, "Ali Ben" is skipped if
                      // either row's text contains that name.
                      if (!lastRowData.contains(nomPrenom)){
                          if(!demandeenvoie.contains(nomPrenom)){
                              nomSuggestion.add(nomPrenom);
                              imageSuggestion.add(image);
                          }
                      }
                        }
                    } catch (JSONException e) {
                    }

// If parsing fails part-way, the names collected up to that point are still shown.
queue.stop();
        listeSuggestion.setLayoutManager(gridLayoutManager);
        listeSuggestion.setAdapter(new AdaptateurSuggestion(context,nomSuggestion,imageSuggestion,nom,MainActivity25.this,demandeenvoie));

               } catch (Exception e) {

                }
            }
            }
        }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
        queue.stop();

          }
}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> values=new HashMap<>();
                // Computed when the request is sent: only the first space-separated word of the
                // name is posted.
                String[] words=nom.split(" ");
                String nomSeul=words[0];
                values.put("nom",nomSeul);

   return values;
            }
        };
queue.add(stringRequest);







    }

    /**
     * Posts today's date, formatted as dd/MM/yyyy, and the first word of the stored name. Both the
     * reply handler and the error handler only stop the queue.
     */
    private void monnetisation() {
        RequestQueue queue= Volley.newRequestQueue(this);

        SharedPreferences sh=getSharedPreferences("Compte",MODE_PRIVATE);
        String url=sh.getString("URL","deconnecter");
        String nomp=sh.getString("actuelleNom","null");


        String url1=url+"/chatApp/monnetisation1.php";
        String nom=nomp.split(" ")[0];
        Calendar c=Calendar.getInstance();
        SimpleDateFormat st=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String date=st.format(c.getTime());


        StringRequest r=new StringRequest(Request.Method.POST, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                       queue.stop();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {



                queue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param=new HashMap<>();
                param.put("date",date);
                param.put("nom",nom);
                return param;
            }
        };

        queue.add(r);


    }



   }

/*
 * Holds a list row's profile image and button. Through affiche, it shows one person's picture and
 * makes tapping the picture fetch that person's full profile. The tap posts the row's name to the
 * server URL stored for the account, reads the JSON array reply, and opens a Biographie dialog
 * with the given FragmentManager. The name list and image list must be parallel, indexed by the
 * same adapter position.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHolderDemandes extends RecyclerView.ViewHolder {
    public ImageView profil;
    public Button btn;
    public ViewHolderDemandes(View itemView) {
        super(itemView);
        profil = itemView.findViewById(R.id.imageView23);
        btn=itemView.findViewById(R.id.button22);
    }

    /**
     * Glide loads image.get(position) into profil. If position is out of range the call throws,
     * the outer catch swallows it, and the row is left unbound with no click handler.
     */
    public void affiche(int position, List<String> nomPrenom, List<String> image, Context context, FragmentManager fragmentManager){
        try {
            Glide.with(context).load(image.get(position)).into(profil);

            profil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {


                        // Each tap builds a new queue, and both listeners stop it once the single
                        // request ends.
                        RequestQueue queue = Volley.newRequestQueue(context);
                        SharedPreferences preferences = context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
                        // The base URL comes from the "Compte" preferences under "URL". When that
                        // key is absent, the fallback gives the string
                        // "deconnecter/chatApp/monprofil.php".
                        String URL = preferences.getString("URL", "deconnecter") + "/chatApp/monprofil.php";
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // Reads the last element of the array, so a three-object reply
                                    // uses index 2. An empty array makes getJSONObject(-1) throw,
                                    // and the error shows as a toast.
                                    JSONObject object=jsonArray.getJSONObject(jsonArray.length()-1);
                                    String nomPrenom = object.getString("nomPrenom");
                                    String image = object.getString("image");
                                    String pays = object.getString("pays");
                                    String age = object.getString("age");
                                    String badge = object.getString("badge");
                                    String recherche = object.getString("recherche");
                                    String etude = object.getString("etude");
                                    String finance = object.getString("finance");
                                    String buver = object.getString("buver");
                                    String vie = object.getString("vie");
                                    String taille = object.getString("taille");
                                    String ecole = object.getString("ecole");
                                    String bio = object.getString("bio");


                                    // All thirteen keys must be present. Any missing key throws
                                    // JSONException before this line, so no dialog appears.
                                    Biographie dialog = new Biographie(nomPrenom, image, pays, age, badge, recherche, etude, finance, buver, vie, taille, ecole, bio);
                                    dialog.show(fragmentManager, "FullScreenDialog");




                                } catch (JSONException e) {
                                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                // Runs whether or not parsing succeeded, so the queue is stopped
                                // after every response.
                                try {
                                    queue.stop();
                                } catch (Exception e) {
                                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                                try{
                                    queue.stop();
                                }catch (Exception e){

                                }

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("nomPrenom", nomPrenom.get(position));
                                return params;
                            }
                        };
                        queue.add(stringRequest);



                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception e) {
        }
    }

}

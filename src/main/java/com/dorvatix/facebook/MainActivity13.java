/*
 * Lets the user pick a new profile picture and saves it: the chosen bitmap is shown, compressed to
 * JPEG, uploaded to Firebase Storage, and the download URL is posted to changeProfil.php with the
 * user's name. Picking starts as soon as the screen opens, and ImagePickerHelper gets its results
 * through the forwarded onActivityResult and onRequestPermissionsResult. On success the URL is
 * saved under actuelleImage in the Compte preferences and the screen navigates back; an upload or
 * server failure shows a message and goes back once.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MainActivity13 extends AppCompatActivity {

    private ImagePickerHelper imagePickerHelper;
    private ImageView imageView;
    private Bitmap fotos;
    private int sary=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main13);
        getSupportActionBar().hide();
        imageView = findViewById(R.id.imageView24);


        imagePickerHelper = new ImagePickerHelper(this);

        // The listener is set before pickImage so the helper has somewhere to deliver the chosen
        // bitmap.
        imagePickerHelper.setOnImageSelectedListener(new ImagePickerHelper.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Bitmap bitmap) {
                fotos=bitmap;
                imageView.setImageBitmap(fotos);
                sary=1;
                Toast.makeText(MainActivity13.this,"Image sélectionnée avec succès !", Toast.LENGTH_SHORT).show();



                // The upload starts right after selection with no confirm step; SendImages runs
                // only once Storage has returned a download URL.
                uploadImageAndGetUrl(fotos, imageUrl -> {
                    // Send the URL to PHP

                    SendImages(imageUrl);


                }, error -> {
                    // Handle errors (e.g., show a message)
                    Toast.makeText(MainActivity13.this,"Erreur : "+error.getMessage(), Toast.LENGTH_SHORT).show();
                    // Any failure in the upload or the URL lookup closes this screen after the
                    // message.
                    onBackPressed();
                });



            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(MainActivity13.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

        // Start image selection
        imagePickerHelper.pickImage();



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the result to the ImagePickerHelper
        imagePickerHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Pass the permission result to the ImagePickerHelper
        imagePickerHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }






    /**
     * Shrinks the bitmap toward 300 KB and uploads it, reporting the download URL through
     * onSuccess or any Storage error through onFailure.
     */
    private void uploadImageAndGetUrl(Bitmap bitmap, OnSuccessListener<String> onSuccess, OnFailureListener onFailure) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The loop below re-encodes at 5 less quality while the size, by integer division, is
        // above 300 KB (308,224 bytes or more) and quality is above 10. Example: from 100 it goes
        // 95, 90, and stops at 10 after at most 18 passes, even if the file is still larger.
        int quality = 100;

        // Compress the bitmap
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        byte[] byteArray;

        // If the image size is more than max, repeat compression
        while (stream.toByteArray().length / 1024 > 300 && quality > 10) {
            // Without the reset each new encoding would be appended to the previous bytes and the
            // size would never drop.
            stream.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        byteArray = stream.toByteArray();

        // Create a reference to Firebase Storage
        StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                .child("image/" + System.currentTimeMillis() + ".jpg");

        // Upload the image
        UploadTask uploadTask = storageReference.putStream(new ByteArrayInputStream(byteArray));

        // On success, get the URL and pass it to the onSuccess callback
        uploadTask.addOnSuccessListener(taskSnapshot -> {
            // The download URL is requested only after the upload finishes; a failure at either
            // stage goes to the same onFailure.
            storageReference.getDownloadUrl().addOnSuccessListener(uri -> {
                onSuccess.onSuccess(uri.toString());
            }).addOnFailureListener(onFailure);
        }).addOnFailureListener(onFailure);
    }



    private void SendImages(String image){

        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);


            SharedPreferences sharedPreferences = getSharedPreferences("Compte", MODE_PRIVATE);
            String url = sharedPreferences.getString("URL", "deconnecter");

            String URLchange = url + "/chatApp/changeProfil.php";

            String nomPrenom = sharedPreferences.getString("actuelleNom", "null");

            // The first piece of a split on single spaces is sent as nom: "jean paul" gives
            // "jean", a name without spaces is sent whole, and the default gives "null".
            String[] mots = nomPrenom.split(" ");
            final String nom_seul = mots[0];


            StringRequest stringRequest = new StringRequest(Request.Method.POST, URLchange, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    SharedPreferences sharedPreferences1 = getSharedPreferences("Compte", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences1.edit();
                    // Saving the URL here lets other screens, such as the reply sender in
                    // MainActivity12, send the new picture.
                    editor.putString("actuelleImage", image);
                    editor.apply();


                    Toast.makeText(MainActivity13.this, "Image de Profil Bien Modifiée avec Succes..les Modifications Apparaitrons Immédiatement.", Toast.LENGTH_SHORT).show();

                    // Back is triggered twice after a success, but only once after an error below.
                    onBackPressed();
                    onBackPressed();


                    requestQueue.stop();

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Gérer les erreurs ici

                    Toast.makeText(MainActivity13.this, "erreur  erveur", Toast.LENGTH_SHORT).show();
                    onBackPressed();


                    requestQueue.stop();

                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Create a new HashMap to store parameters
                    Map<String, String> map = new HashMap<>();

                    // Add any parameters you want to send in the request
                    map.put("nomPrenom", nomPrenom);
                    map.put("image", image);
                    map.put("nom", nom_seul);

                    // Return the parameters map
                    return map;
                }
            };


            // Any exception while preparing or queueing the request is caught and dropped, so no
            // message appears and the screen stays open.
            requestQueue.add(stringRequest);
        }catch (Exception e){

        }


    }







}

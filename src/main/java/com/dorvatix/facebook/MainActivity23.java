/*
 * Builds and publishes an image story. On start it opens the image picker at once, and the chosen
 * bitmap is kept in a field and shown. Two dialogs let the user set a caption in one view and a
 * single emoji sticker in another, and the sticker can be dragged and dropped anywhere over the
 * image. Publishing first compresses and uploads the bitmap to Firebase Storage. Once the download
 * URL is known, it sends a POST with that URL, the caption, a random story id and the time of day
 * to the server's storyImages.php, and closes the screen on either a reply or an error.
 */
package com.dorvatix.facebook;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MainActivity23 extends AppCompatActivity {
    private ImageView img;
    private Button publier;
    /**
     * The poster's full name, short name and server base address are all taken from the launching
     * intent in onCreate. They are read later, when the story request is built.
     */
    private String nomPrenom,nomSeul,URL;
    private Bitmap fotos;
    private ConstraintLayout textes,couleurFond,texteimage,sticker;
    private AlertDialog dialog;
    private ImagePickerHelper imagePickerHelper;
    private AlertDialog.Builder builder;
    private TextView texte,ed1;
    private String texteImage;
    /**
     * Half the height and width of the sticker, recorded when a drag starts so that the drop
     * handler can put the sticker's centre, not its top-left corner, at the drop point.
     */
    private float margewithTop;
    private float margeWithleft;
    private InterstitialAd mInterstitialAd;
    ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Value sent as the image parameter. It holds the default text until an upload succeeds, and
     * is then replaced by the Firebase download URL.
     */
    private String image="Img";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main23);
        getSupportActionBar().hide();
Intent intent=getIntent();
img=findViewById(R.id.imageView15);
publier=findViewById(R.id.button25);
texteimage=findViewById(R.id.textesurimage);
texte=findViewById(R.id.textView45);
nomPrenom=intent.getStringExtra("nomPrenom");
URL=intent.getStringExtra("URL");
nomSeul=intent.getStringExtra("nomSeul");
sticker=findViewById(R.id.sticker);
ed1=findViewById(R.id.ed1);

      // The helper reports back through this listener, and it receives the activity's result and
      // permission callbacks through the two overrides at the end of the class.
      imagePickerHelper = new ImagePickerHelper(this);
      imagePickerHelper.setOnImageSelectedListener(new ImagePickerHelper.OnImageSelectedListener() {
          @Override
          public void onImageSelected(Bitmap bitmap) {
              fotos=bitmap;
              img.setImageBitmap(bitmap);
              Toast.makeText(MainActivity23.this,"Image sélectionnée avec succès !",Toast.LENGTH_SHORT).show();

              InterstitialAdManager.showInterstitial(MainActivity23.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
          }
          @Override
          public void onError(String error) {
              Toast.makeText(MainActivity23.this,error,Toast.LENGTH_SHORT).show();
          }
      });
      // The picker opens as soon as the screen is created, before any button is pressed.
      imagePickerHelper.pickImage();

      texteimage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              // Each click builds a new dialog and overwrites the shared dialog field, which the
              // Valider button then dismisses. The entered caption, trimmed, replaces the text of
              // ed1 and makes it visible.
              builder= new AlertDialog.Builder(MainActivity23.this);
              View view= LayoutInflater.from(MainActivity23.this).inflate(R.layout.ajouttexte,null);
              Button valider=view.findViewById(R.id.button7);
              EditText saisie=view.findViewById(R.id.editTextTextPersonName4);
              builder.setView(view);
              valider.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      texteImage=saisie.getText().toString().trim();
                    ed1.setText(texteImage);
                      ed1.setVisibility(View.VISIBLE);
                      dialog.dismiss();
                  }
              });
              dialog= builder.create();
              dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
              dialog.show();

          }
      });

        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder= new AlertDialog.Builder(MainActivity23.this);
                View view= LayoutInflater.from(MainActivity23.this).inflate(R.layout.stickerstory,null);
                builder.setView(view);
                // Each of the six views puts one fixed symbol into the sticker view, makes it
                // visible and closes the dialog, so only the last choice is shown.
                TextView cool,triste,chaud,bisou,coeur,coeurNoir;
                cool=view.findViewById(R.id.textView51);
                triste=view.findViewById(R.id.textView50);
                chaud=view.findViewById(R.id.textView46);

                bisou=view.findViewById(R.id.textView55);
                coeur=view.findViewById(R.id.textView54);
                coeurNoir=view.findViewById(R.id.textView53);
                cool.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        texte.setText("\uD83D\uDE02");
                        texte.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                triste.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        texte.setText("\uD83D\uDE2D");
                        texte.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                chaud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        texte.setText("😳");
                        texte.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                bisou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        texte.setText("😘");
                        texte.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                coeur.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        texte.setText("❤");
                        texte.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                coeurNoir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        texte.setText("\uD83D\uDDA4");
                        texte.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });




                dialog= builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });
        texte.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pressing the sticker starts a drag that carries the view itself as local state
                // and hides the original. Only the drag shadow moves until the drop.
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    ClipData data=ClipData.newPlainText("","");
                    View.DragShadowBuilder builder=new View.DragShadowBuilder(v);
                  v.startDrag(data,builder,v,0);
                  v.setVisibility(View.INVISIBLE);
                    // These are integer halves of the size; for example, a sticker 120 wide and 81
                    // high gives 40 for the top margin and 60 for the left.
                    margewithTop=v.getHeight()/2;
                    margeWithleft=v.getWidth()/2;
                   return true;
                }return false;
            }
        });
        // Only a drop is handled. Returning true for every event, including the drag start, keeps
        // the image registered as a drop target for the whole drag.
        img.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction()==DragEvent.ACTION_DROP){
                    View objectFlottant=(View) event.getLocalState();
                    // Subtracting the half sizes from the drop coordinates centres the sticker.
                    // For example, a drop at (300, 200) with halves 60 and 40 puts its corner at
                    // (240, 160).
                    objectFlottant.setX(event.getX()-margeWithleft);
                    objectFlottant.setY(event.getY()-margewithTop);
                    objectFlottant.setVisibility(View.VISIBLE);
                }return true;
            }
        });

      publier.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Publishing needs a picked bitmap; without one, nothing is uploaded or sent.
              if (fotos == null) { Toast.makeText(MainActivity23.this, "Veuillez sélectionner une image d'abord", Toast.LENGTH_SHORT).show(); return; }
              SharedPreferences sh=getSharedPreferences("Compte",MODE_PRIVATE);
              // The stored badge value, or "non" when none is saved, is passed to the server
              // unchanged.
              String badge=sh.getString("badge","non");
              if (mInterstitialAd != null) {
                  mInterstitialAd.show(MainActivity23.this);
              }

            RequestQueue volley=Volley.newRequestQueue(MainActivity23.this);
              String url=URL+"/chatApp/storyImages.php";
              // The caption is read once, at click time, as it is then shown in ed1, so later
              // edits don't affect this request.
              String textes=(String) ed1.getText();

              Random aleatoire=new Random();
              // nextInt(900000) gives 0 to 899999, so adding 100000 always yields a six-digit
              // number. For example, 42 becomes 100042 and the id is story100042.
              int nombre=aleatoire.nextInt(900000)+100000;
              String identifiant="story"+String.valueOf(nombre);
              Calendar calendar=Calendar.getInstance();
              // Time of day in minutes since midnight, e.g. 14:30 gives 14*60+30 = 870.
              String heure=String.valueOf((calendar.get(Calendar.HOUR_OF_DAY)*60)+(calendar.get(Calendar.MINUTE)));

// Both the reply handler and the error handler show a toast, close the activity and stop this
// click's queue.
StringRequest stringRequest=new StringRequest(Request.Method.POST,url,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               Toast.makeText(MainActivity23.this,"Image Bien partagé",Toast.LENGTH_LONG).show();
               finish();
                volley.stop();

            }
        }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError e) {
        Toast.makeText(MainActivity23.this,"Image Non Envoyé"+e.getMessage(),Toast.LENGTH_LONG).show();
        finish();
        volley.stop();
    }
}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
              Map<String, String> paranms=new HashMap<>();
              paranms.put("code","70");
              paranms.put("nomPrenom",nomPrenom);
                paranms.put("nom",nomSeul);
                // getParams runs when Volley sends the request, so it reads the image field as set
                // by the upload callback, not its value when the request object was created.
                paranms.put("image",image);
                paranms.put("heure",heure);
                paranms.put("texte",textes);
                paranms.put("identifiant",identifiant);
                paranms.put("badge",badge);

                return paranms;
            }
        };

              // The request is queued only inside the upload success callback, after image has
              // been set. Queuing it earlier would post the default value instead of the URL.
              uploadImageAndGetUrl(fotos, (imageUrl) -> {
                  image=imageUrl;
                  volley.add(stringRequest);
              }, (e) -> {
                  Toast.makeText(MainActivity23.this, "Erreur : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                  // On upload failure no request is queued: the dialog is closed if one was ever
                  // created, and the queue is stopped.
                  if (dialog != null) dialog.dismiss();
                  volley.stop();
              });

          }
      });



    }

    /**
     * Compresses the bitmap to JPEG, uploads it under a time-stamped name and then looks up its
     * download URL. The URL goes to onSuccess, while a failure of either the upload or the lookup
     * goes to onFailure.
     */
    private void uploadImageAndGetUrl(Bitmap bitmap, OnSuccessListener<String> onSuccess, OnFailureListener onFailure) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Réduire la taille si nécessaire
        while (baos.toByteArray().length / 1024 > 300 && quality > 10) {
            baos.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // If even quality 10 is still over the limit, that last output is uploaded anyway.
        byte[] data = baos.toByteArray();

        // Accès au stockage Firebase
        StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child("image/" + System.currentTimeMillis() + ".png");

        // Envoi vers Firebase
        ref.putStream(new ByteArrayInputStream(data))
                .addOnSuccessListener(taskSnapshot -> {
                    // Récupérer l’URL publique
                    ref.getDownloadUrl()
                            .addOnSuccessListener(uri -> {
                                // The URL reaches the caller only after both steps succeed, inside
                                // the Firebase callbacks rather than when this method returns.
                                onSuccess.onSuccess(uri.toString());
                            })
                            .addOnFailureListener(onFailure);
                })
                .addOnFailureListener(onFailure);
    }



    /**
     * Every activity result is handed to the helper unchanged, after the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePickerHelper.handleActivityResult(requestCode, resultCode, data);
    }
    /**
     * Permission results are likewise passed to the helper unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePickerHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }





}

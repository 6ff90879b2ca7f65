/*
 * Lets the signed-in user change the account email. A button click builds a POST to the server's
 * modifEmail.php script from values saved in the "Compte" preferences. The request is sent only
 * when the typed address contains "@gmail.com", and the result is shown in a text view or a toast.
 */
package com.dorvatix.facebook;

import android.content.SharedPreferences;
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
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

public class MainActivity22 extends AppCompatActivity {
     private Button envoyer;
     private TextInputEditText email;
     private TextView texte;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main22);
        getSupportActionBar().hide();
        email = findViewById(R.id.eemail);
        envoyer = findViewById(R.id.button2);
        texte=findViewById(R.id.textView5);

envoyer.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        try {
RequestQueue volley= Volley.newRequestQueue(MainActivity22.this);
SharedPreferences sh=getSharedPreferences("Compte",MODE_PRIVATE);
// The base address comes from the "Compte" preferences. When it is absent, the literal default is
// used unchanged as the prefix for the script path.
String url=sh.getString("URL","deconnecter")+"/chatApp/modifEmail.php";
// Only the first space-separated word of the stored full name is sent, e.g. "Jean Dupont" gives
// "Jean". With no stored name, the default "null" is sent.
String nomSeul=sh.getString("actuelleNom","null").split(" ")[0];
StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                texte.setText("Email Modifié avec Succes");
// Each click creates its own queue, which is stopped after its single reply or error.
volley.stop();
            }
        }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {

        Toast.makeText(MainActivity22.this,"erreur  erveur",Toast.LENGTH_SHORT).show();
volley.stop();
    }
}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
      Map<String,String> values=new HashMap<>();
values.put("nom",nomSeul);
values.put("email",email.getText().toString().trim());

        return values;
            }
        };
// The request is built first but runs only if the trimmed address contains "@gmail.com". Otherwise
// nothing is sent and a toast is shown.
if (email.getText().toString().trim().contains("@gmail.com")){
    volley.add(stringRequest);
}else {
    Toast.makeText(MainActivity22.this, "Email Invalide.", Toast.LENGTH_LONG).show();
}

        }catch (Exception e){

        }

    }
});



    }
}

/*
 * First sign-up step for a name and first name: the Next button reacts only once both fields have
 * text, then each value must consist of lowercase a-z and digits alone. When both pass, vfNom
 * posts the name to verifnom.php and, if the reply text does not contain it, opens MainActivity17
 * with nom, prenom and the server URL from the Intent. Network errors escalate from one message to
 * a second, and from the third error on open MainActivity27.
 */
package com.dorvatix.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

public class MainActivity14 extends AppCompatActivity {

    /**
     * actif is 1 when both fields have text; nombre counts failed server checks and is never
     * reset, so the escalation carries across button presses.
     */
    private int actif=0,nombre=0;
    private Button suivant;
    private TextInputEditText nom, prenom;
    private String URLi,Nom,Prenom;
    private TextView rep1,rep2;
    private TextInputLayout textInputLayoutnom,textInputLayoutprenom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main14);
        getSupportActionBar().hide();
        textInputLayoutnom = findViewById(R.id.lnom);
        nom = findViewById(R.id.nom);

        Intent intent = getIntent();
        URLi = intent.getStringExtra("URL");
        textInputLayoutprenom = findViewById(R.id.lprenom);
        prenom = findViewById(R.id.prenom);
        suivant = findViewById(R.id.button2);
        rep1 = findViewById(R.id.textView60);
        rep2 = findViewById(R.id.textView0);


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both fields share this watcher, so editing either one re-evaluates the pair.
                changeBouttonCouleur();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        nom.addTextChangedListener(textWatcher);
        prenom.addTextChangedListener(textWatcher);


        DataTransfert dataTransfert = DataTransfert.getInstance();
        dataTransfert.setData("modifier", "non");


        suivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When actif is 0 a press does nothing; the grey colour is the only feedback.
                if (actif == 1) {

                    // The values are trimmed, so a field of only spaces enables the button yet
                    // becomes empty, which containsInvalidCharacters accepts.
                    Nom = nom.getText().toString().trim();
                    Prenom = prenom.getText().toString().trim();

                    // verification de charcters invalide
                    if (containsInvalidCharacters(Nom)) {
                        rep1.setText("Le nom Contient des caractères non autorisés.");
                        rep1.setTextColor(getResources().getColor(R.color.kaled));
                    } else {

                        rep1.setText("*Le nom Est valide.");
                        rep1.setTextColor(getResources().getColor(R.color.gris));
                        // test honagna ny prenom

                        if (containsInvalidCharacters(Prenom)) {
                            rep2.setText("Le Prenom Contient des caractères non autorisés.");
                            rep2.setTextColor(getResources().getColor(R.color.kaled));
                        } else {
                            rep2.setText("*Le Prenom Est valide.");
                            rep2.setTextColor(getResources().getColor(R.color.gris));

                            // The server check runs only when both values pass; if the name fails,
                            // the first name is not checked and rep2 keeps its old text.
                            vfNom(Nom);
                        }



                    }
                }
            }
        });



    }

    // Méthode pour changer la couleur du bouton en fonction de la présence de texte
    private void changeBouttonCouleur() {
        // A field counts as empty only when its text is non-null with length 0. Example: nom "abc"
        // and prenom "" make estVidePrenom true, so the button turns grey and actif becomes 0.
        boolean estVideNom = (nom.getText() != null && nom.getText().toString().isEmpty());
        boolean estVidePrenom = (prenom.getText() != null && prenom.getText().toString().isEmpty());

        if (!(estVideNom|| estVidePrenom)) {
            suivant.setBackgroundColor(getResources().getColor(R.color.rose));
            actif=1;
        } else {
            suivant.setBackgroundColor(getResources().getColor(R.color.gris));
            actif=0;

        }
    }




    /**
     * The parameter nom is a string that shadows the input field of the same name, and getParams
     * sends this string.
     */
    private void vfNom(String nom) {
        try {

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String URL = URLi + "/chatApp/verifnom.php";
            rep1.setText(("Verification de l'Existance Du nom en cours..."));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // This is a substring search over the whole reply, so a reply containing
                    // "jeanne" also counts as "jean" already existing.
                    if (response.contains(Nom)) {
                        rep1.setText("Le nom Existe Déjà.Veuiller choisir Un autre.");
                        rep1.setTextColor(getResources().getColor(R.color.kaled));

                    } else {


                        rep1.setText("*Le nom Est valide.");
                        rep1.setTextColor(getResources().getColor(R.color.gris));


                        Intent intent = new Intent(MainActivity14.this, MainActivity17.class);
                        intent.putExtra("nom", Nom);
                        intent.putExtra("prenom", Prenom);
                        intent.putExtra("URL", URLi);
                        startActivity(intent);

                    }
                    requestQueue.stop();

                }
            }, new Response.ErrorListener() {

                // From the third error on, every further failure starts MainActivity27 again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Gérer les erreurs ici

                    if (nombre==0){
                        Toast.makeText(MainActivity14.this, "Verifier votre Connexion.", Toast.LENGTH_SHORT).show();
                        nombre++;
                    }
                    else if (nombre==1) {
                        Toast.makeText(MainActivity14.this, "assurez vous Que Vous Avez de la connexion Internet et Que Vos Données mobiles Sont Activées.", Toast.LENGTH_SHORT).show();
                        nombre++;
                    }else {
                        Intent intent = new Intent(MainActivity14.this, MainActivity27.class);
                        startActivity(intent);
                    }





                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {


                    Map<String, String> map = new HashMap<>();
                    map.put("nom", nom);

                    return map;
                }

            };
            requestQueue.add(stringRequest);


        } catch (Exception e) {

        }

    }







    // n'accepte que les minuscules latines et les chiffres
    private boolean containsInvalidCharacters(String texte) {
        // Empty text counts as valid here.
        if (texte.isEmpty()) {
            return false;
        }

        for (char l : texte.toCharArray()) {
            // isBasicLatinChar alone already limits characters to a-z and 0-9, so anything outside
            // that set fails. Examples: "jean2" passes, "Jean" fails on J, "zoé" fails on é, "jean
            // paul" fails on the space.
            if (Character.isUpperCase(l) || Character.isWhitespace(l)|| !Character.isLetterOrDigit(l) || !isBasicLatinChar(l)) {
                return true; // Le caractère est invalide
            }
        }
        return false; // Aucun caractère invalide trouvé
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




    // vrai seulement pour a-z et 0-9
    private boolean isBasicLatinChar(char l) {
        return (l >= 'a' && l <= 'z') || (l >= '0' && l <= '9');
    }




}

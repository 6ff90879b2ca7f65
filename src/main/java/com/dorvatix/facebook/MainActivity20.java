/*
 * Account and settings screen. It presets its switches and profile picture from the "Compte"
 * SharedPreferences, then sends Volley POST requests that fetch the badge and profile visibility,
 * delete stories, toggle visibility and load the full profile. The stored "badge" string is
 * written by verifBadge and read by the admin, ads, friends and profile-photo handlers, which
 * either open a feature screen or show an upgrade dialog. onCreate must create sharedPreferences
 * and requestQueue before setupUI and loadInitialData use them, and must preset the notifications
 * switch before its listener is attached.
 */
package com.dorvatix.facebook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity20 extends AppCompatActivity{

private Button deconnexion;
private ImageView changeprofil, photoProfil;
private LinearLayout Changepass, dev, emailmodif, ajourner, aide, miseajour, changeBio, admin;
    private SharedPreferences sharedPreferences;
    /**
     * nom_seul is the first space-separated word of nomPrenom and names the per-user
     * DatabaseHelper.
     */
    private String nom_seul, image = "n";
    /**
     * URL comes from the launching intent and is used by verifBadge, setSupStory and the help
     * screen; the other requests read "URL" from preferences instead.
     */
    private String token, URL;
    private DatabaseHelper dbHelper;
    /**
     * Tap counters for the two-tap confirmations of logout and story deletion.
     */
    private int logoutTapCount = 0, supStory = 0;
  private TextView profil;
    private String nomPrenom;
    private String lastRowData = "[]";
    /**
     * Created in initializeSharedPreferences and set to null in cleanupResources; every request is
     * added only while it is non-null.
     */
    private RequestQueue requestQueue; // Ajout du RequestQueue
    private Switch profilVisible,notifications, cligne,amis, publ;
private int indice=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main20);
if(getSupportActionBar()!=null){
    getSupportActionBar().hide();
}try{
    // Initialisations dans l'ordre logique
    initializeViews();
    // retrieveIntentData must precede initializeDatabase, which splits nomPrenom, and
    // initializeSharedPreferences must precede setupUI and loadInitialData, which read preferences
    // and enqueue requests.
    retrieveIntentData();
    initializeSharedPreferences();
    initializeDatabase();
    setupUI();
    loadInitialData();
    InterstitialAdManager.showInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
    // The switch is set from the service's running flag before setupListeners runs, so this
    // setChecked does not trigger the keep-alive dialog.
    if(KeepAliveService.isRunning) {
        notifications.setChecked(true);
    }else{
        notifications.setChecked(false);
    }
    setupListeners();
    NotificationPermissionHelper.check(this);
        } catch(Exception e){
        handleError("Erreur d'initialisation",e);
        }

        }

        private void initializeViews(){
deconnexion=findViewById(R.id.kit);
changeBio=findViewById(R.id.buttonBio);
dev=findViewById(R.id.butt);
Changepass=findViewById(R.id.buttoG);
photoProfil=findViewById(R.id.imageView6);
changeprofil=findViewById(R.id.imgChange);
emailmodif=findViewById(R.id.afficheEmail);
ajourner=findViewById(R.id.buttm);
aide=findViewById(R.id.guide);
miseajour=findViewById(R.id.majour);
profilVisible=findViewById(R.id.switch1);
notifications = findViewById(R.id.switchNotifications);
cligne=findViewById(R.id.switch2);
amis=findViewById(R.id.amis);
publ=findViewById(R.id.pub);
profil=findViewById(R.id.textViewz);
admin=findViewById(R.id.admin);

        }

        private void retrieveIntentData(){
Intent intent=getIntent();
if(intent!=null){
    nomPrenom=intent.getStringExtra("nomPrenom");
    URL=intent.getStringExtra("URL");
}
        }

        private void initializeSharedPreferences(){
sharedPreferences=getSharedPreferences("Compte",Context.MODE_PRIVATE);
        requestQueue=Volley.newRequestQueue(this); // Initialiser RequestQueue
        }

        private void initializeDatabase(){
try{
    if(nomPrenom!=null){
    // Splits on a single space, so "Jean Dupont" gives "Jean"; an empty name gives one empty
    // element, so tabs[0] always exists.
    String[] tabs=nomPrenom.split(" ");
        nom_seul=tabs[0];
    dbHelper=new DatabaseHelper(this,nom_seul);

        }
}catch(Exception e){
    handleError("Erreur initialisation database",e);
        }
        }

        private void setupUI(){
// Badge checks are substring tests, so any stored value containing "or" or "admin" counts; the
// default "non" matches neither.
String badg=sharedPreferences.getString("badge","non");
if(badg.contains("or") || badg.contains("admin")){
    amis.setChecked(true);
    publ.setChecked(true);
}
// "cligne" holds "oui" or "non" and is only ever written locally, by the cligne switch listener.
String etatCligne=sharedPreferences.getString("cligne","non");
if(etatCligne.contains("oui")){
    cligne.setChecked(true);
}
loadProfileImage();
        }

        private void loadProfileImage(){
// The string "null" is the default meaning no image; whitespace inside the stored address is
// removed before Glide loads it.
String actuelleImage=sharedPreferences.getString("actuelleImage","null");
if(actuelleImage!=null && !actuelleImage.equals("null")){
    actuelleImage=actuelleImage.replaceAll("\\s","");
    Glide.with(this).load(actuelleImage).into(photoProfil);
}
        }

        private void setupListeners(){
setupDevClickListener();
setupProfilClickListener();
setupAdminClickListener();
setupSwitchListeners();
setupButtonListeners();
setupImageViewListeners();
        }

        private void setupDevClickListener(){

// Taps alternate: the first sets supStory to 1 and warns, the second resets it to 0 and sends the
// deletion request.
dev.setOnClickListener(v->{
    if(supStory==0){
        supStory+=1;
        Toast.makeText(this,"Appuyez encore une deuxieme fois pour Effacer story mis à part le votre",Toast.LENGTH_LONG).show();
    }else{
        supStory=0;
        setSupStory();
    }
});
        }

        private void setupProfilClickListener(){
profil.setOnClickListener(v->showUserProfile());
        }

        private void setupAdminClickListener(){
admin.setOnClickListener(v->handleAdminClick());
        }

        private void setupSwitchListeners(){
cligne.setOnCheckedChangeListener((buttonView,isChecked)->{
    String action=isChecked?"oui":"non";
    SharedPreferences.Editor editor=sharedPreferences.edit();
editor.putString("cligne",action);
editor.apply();
        });

// Sends "oui" or "non" to the server with indice 0, so a short reply produces the "Désactivé"
// toast.
profilVisible.setOnCheckedChangeListener((buttonView,isChecked)->{
        String action=isChecked?"oui":"non";
activeoudesactiveSwitch(action,0);
});
        // A click listener rather than a checked-change listener, so handlePublClick runs after
        // the toggle and overrides its new state.
        publ.setOnClickListener(v->{
handlePublClick();
        });
// Checking only opens the confirmation dialog; the service starts on "Activer", while "Annuler"
// unchecks the switch again, which takes the stop branch.
notifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
    Intent serviceIntent = new Intent(this, KeepAliveService.class);

    if (isChecked) {
        showKeepAliveDialog();
    } else {
        stopService(serviceIntent);
    }
});


amis.setOnClickListener(v-> handleAmisClick());

        }

        private void setupButtonListeners(){
aide.setOnClickListener(v->{
// Forwards both extras received by this screen.
Intent intent=new Intent(this,MainActivity18.class);
intent.putExtra("URL",URL);
intent .putExtra("nomPrenom",nomPrenom);
startActivity(intent);
        });

miseajour.setOnClickListener(v->openPlayStore());

deconnexion.setOnClickListener(v->handleDeconnexion());

emailmodif.setOnClickListener(v->{
Intent intent=new Intent(this,MainActivity22.class);
startActivity(intent);
        });

changeBio.setOnClickListener(v->{
Intent intent = new Intent(this, MainActivity10.class);
startActivity(intent);
        });

Changepass.setOnClickListener(v->openPasswordChangePage());

changeprofil.setOnClickListener(v->handleChangeProfil());

ajourner.setOnClickListener(v->{
Intent intent = new Intent(this, MainActivity26.class);
startActivity(intent);
        });
        }

        private void setupImageViewListeners(){
// Opens the full-screen viewer with the same cleaned address loadProfileImage used; nothing
// happens when no image is stored.
photoProfil.setOnClickListener(v->{
String actuelleImage=sharedPreferences.getString("actuelleImage","null");
if(actuelleImage!=null && !actuelleImage.equals("null")){
    actuelleImage=actuelleImage.replaceAll("\\s","");
    Intent intent=new Intent(this,MainActivityImages.class);
intent.putExtra("URLimage",actuelleImage);
startActivity(intent);
}
        });
        }

        /**
         * Both calls are asynchronous; the fetched badge is only written to preferences, so the
         * switches preset in setupUI reflect the value stored before this fetch.
         */
        private void loadInitialData(){
verifBadge();
visibilite();
        }

        private void showUserProfile(){
try{
    // The profile is requested by the full stored name, and the reply is parsed as a JSON array
    // whose last element is shown.
    String nom=sharedPreferences.getString("actuelleNom","null");
String anc=sharedPreferences.getString("URL","deconnecter");
String urlBase=anc+"/chatApp/monprofil.php";
StringRequest stringRequest=new StringRequest(Request.Method.POST,
        urlBase,
        response->{
try{
        JSONArray jsonArray=new JSONArray(response);
        // An empty array makes this index -1, which throws a JSONException that is logged; no
        // dialog opens.
        JSONObject jsonObject=jsonArray.getJSONObject(jsonArray.length()-1);

        // Every one of these keys must be present, otherwise getString throws and the dialog is
        // not shown.
        Biographie2 fullScreenDialog=new Biographie2(
        jsonObject.getString("nomPrenom"),
        jsonObject.getString("image"),
        jsonObject.getString("pays"),
        jsonObject.getString("age"),
        jsonObject.getString("badge"),
        jsonObject.getString("recherche"),
        jsonObject.getString("etude"),
        jsonObject.getString("finance"),
        jsonObject.getString("buver"),
        jsonObject.getString("vie"),
        jsonObject.getString("taille"),
        jsonObject.getString("ecole"),
        jsonObject.getString("bio")
        );
        fullScreenDialog.show(getSupportFragmentManager(),"FullScreenDialog");
        }catch(JSONException e){
        handleError("Erreur parsing profil",e);
        }
        },
        error->handleError("Erreur réseau profil",error)
        ){
@Override
protected Map<String, String> getParams(){
Map<String, String> params = new HashMap<>();
        params.put("nomPrenom",nom);
return params;
        }
        };

// Utiliser la requestQueue initialisée pour ajouter la requête
if(requestQueue!=null){
        requestQueue.add(stringRequest);
        }
        }catch(Exception e){
        handleError("Erreur showUserProfile",e);
        }
        }

        private void handleAdminClick(){
String badg=sharedPreferences.getString("badge","non");
// "or" is tested before "admin", so a value containing both opens MainActivity37; any other value
// shows the upgrade dialog.
if(badg.contains("or")){
        Intent intent=new Intent(this,MainActivity37.class);
startActivity(intent);
        }else if(badg.contains("admin")){
                Intent intent=new Intent(this,MainActivity39.class);
        startActivity(intent);
        }else{
                showBadgeRequiredDialog();
        }
        }

private void handlePublClick(){
        String badg=sharedPreferences.getString("badge","non");
        // Badge holders get the switch forced on and locked; everyone else gets it forced back off
        // plus the upgrade dialog.
        if(badg.contains("or")|| badg.contains("admin")){
        publ.setChecked(true);
        Toast.makeText(this,"vous avez le badge or donc vos annonces sont déjà désactivés",Toast.LENGTH_LONG).show();
        publ.setClickable(false);

        }else{
        publ.setChecked(false);
        showBadgeRequiredDialog();
        }
        }
        private void handleAmisClick(){
String badg=sharedPreferences.getString("badge","non");
if(badg.contains("or")|| badg.contains("admin")){
    Toast.makeText(this,"vous avez le badge or ou admin donc vous pouvez Ajouter Autant d'amis par jour.",Toast.LENGTH_LONG).show();
amis.setClickable(false);
amis.setChecked(true);
}else{
        amis.setChecked(false);
        showBadgeRequiredDialog();
        }
        }

        private void handleChangeProfil(){
String badg=sharedPreferences.getString("badge","non");
// Unlike the other checks, any badge not containing "non" is accepted, including an empty reply
// stored by verifBadge.
if(!badg.contains("non")){
Intent intent=new Intent(this,MainActivity13.class);
startActivity(intent);
}else{
        showBadgeRequiredForFeatureDialog();
        }
        }

        private void handleDeconnexion(){
// The first tap only warns and raises the counter to 1; the second writes statut "deconnecter",
// opens MainActivity and finishes this screen.
if(logoutTapCount==1){
SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("statut","deconnecter");
        editor.apply();
Intent intent=new Intent(this,MainActivity.class);
startActivity(intent);
finish();
        }else{
                Toast.makeText(this,"Appuyez encore pour vous Déconnecter.",Toast.LENGTH_LONG).show();
        logoutTapCount++;
        }
        }

        private void openPlayStore(){
try{
        // Tries the store app's market scheme first; if no app handles it, the
        // ActivityNotFoundException falls back to the store's web page.
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.dorvatix.facebook")));
        }catch(ActivityNotFoundException e){
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.dorvatix.facebook")));
        }
        }

        private void openPasswordChangePage(){
String nom=sharedPreferences.getString("actuelleNom","null");
// The name is URL-encoded, so "Jean Dupont" becomes "Jean%20Dupont" in the query.
String encodedName=Uri.encode(nom);
String url="https://chat-host.example/password.php?nom="+encodedName;
Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
startActivity(intent);
Toast.makeText(this,"Ouvrez Cette page web dans votre navigateur pour la modification de votre mot de passe.",Toast.LENGTH_LONG).show();
        }

private void openNotificationPage(){
        String nom=sharedPreferences.getString("actuelleNom","null");
        String encodedName=Uri.encode(nom);
        String url="https://chat-host.example?nom="+encodedName;
        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        startActivity(intent);

        }

        private void showBadgeRequiredDialog(){
AlertDialog.Builder builder=new AlertDialog.Builder(this);
LayoutInflater inflater=LayoutInflater.from(this);
View dialogView=inflater.inflate(R.layout.badgerequi2,null);
Button add=dialogView.findViewById(R.id.refuse);

builder.setView(dialogView);

// The button opens MainActivity10 without dismissing the dialog.
add.setOnClickListener(v->{
Intent intent=new Intent(this,MainActivity10.class);
startActivity(intent);
        });

AlertDialog dialog=builder.create();
        if(dialog.getWindow()!=null){
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        }
        dialog.show();
        }

        private void showBadgeRequiredForFeatureDialog(){
AlertDialog.Builder builder=new AlertDialog.Builder(this);
LayoutInflater inflater=LayoutInflater.from(this);
View dialogView=inflater.inflate(R.layout.badgereki,null);
Button add=dialogView.findViewById(R.id.refuse);

builder.setView(dialogView);

add.setOnClickListener(v->{
Intent intent=new Intent(this,MainActivity10.class);
startActivity(intent);
        });

AlertDialog dialog=builder.create();
        if(dialog.getWindow()!=null){
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        }
        dialog.show();
        }

        /**
         * The indice parameter hides the field of the same name; the only caller passes 0.
         */
        private void activeoudesactiveSwitch(String switcher,int indice){
try{
String anc=sharedPreferences.getString("URL","deconnecter");
String urlBase=anc+"/chatApp/switch.php";
String NomPrenom2=sharedPreferences.getString("actuelleNom","null");
// Uses the first word of the stored full name, so "Jean Dupont" is sent as "Jean".
String[] tabs=NomPrenom2.split(" ");
String nom_seul=tabs[0];
StringRequest stringRequest=new StringRequest(Request.Method.POST,
        urlBase,
        response->{
// Any reply of five characters or fewer, including an empty one, shows "Désactivé".
if(indice==0 && response.length()<=5){
                Toast.makeText(this,"Désactivé",Toast.LENGTH_SHORT).show();
        }
        },
        error->handleError("Erreur switch",error)
        ){
@Override
protected Map<String, String> getParams(){
Map<String, String> params = new HashMap<>();
        params.put("nom",nom_seul);
        params.put("switch",switcher);
return params;
        }
        };

// Utiliser la requestQueue pour ajouter la requête
if(requestQueue!=null){
        requestQueue.add(stringRequest);
        }
        }catch(Exception e){
        handleError("Erreur activeoudesactiveSwitch",e);
        }
        }

        /**
         * Uses the intent URL, not the stored one, and stores the raw reply text as the badge that
         * the substring checks later test.
         */
        private void verifBadge(){
String nom=sharedPreferences.getString("actuelleNom","null");
try{
    String anc=URL;
String urlBase=anc+"/chatApp/recupbadge.php";
StringRequest stringRequest=new StringRequest(Request.Method.POST,
        urlBase,
        response->{
SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("badge",response);
        editor.apply();
        },
        error->handleError("Erreur badge",error)
        ){
@Override
protected Map<String, String> getParams(){
Map<String, String> params = new HashMap<>();
        params.put("nom",nom);
return params;
        }
        };

if(requestQueue!=null){
        requestQueue.add(stringRequest);
        }
        }catch(Exception e){
        handleError("Erreur verifBadge",e);
        }
        }

        private void showNotificationDialog(){
AlertDialog.Builder builder=new AlertDialog.Builder(this);
LayoutInflater inflater=LayoutInflater.from(this);
View dialogView=inflater.inflate(R.layout.notif,null);
Button add=dialogView.findViewById(R.id.refuse);

builder.setView(dialogView);

add.setOnClickListener(v->openNotificationPage());

AlertDialog dialog=builder.create();
        if(dialog.getWindow()!=null){
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        }
        dialog.show();
        indice=1;
        }

        private void visibilite(){
try{
String anc=sharedPreferences.getString("URL","deconnecter");
String urlBase=anc+"/chatApp/switch2.php";
String NomPrenom2=sharedPreferences.getString("actuelleNom","null");
String[] tabs=NomPrenom2.split(" ");
String nom_seul=tabs[0];
StringRequest stringRequest=new StringRequest(Request.Method.POST,
        urlBase,
        response->{
if(response.contains("oui")){
        // The listener is removed first so this programmatic check does not send a switch request
        // back to the server; setupSwitchListeners then reattaches it and re-registers the other
        // switch listeners.
        profilVisible.setOnCheckedChangeListener(null);
        profilVisible.setChecked(true);
        setupSwitchListeners();
        }
        },
        error->handleError("Erreur visibilite",error)
        ){
@Override
protected Map<String, String> getParams(){
Map<String, String> params = new HashMap<>();
        params.put("nom",nom_seul);
return params;
        }
        };

if(requestQueue!=null){
        requestQueue.add(stringRequest);
        }
        }catch(Exception e){
        handleError("Erreur visibilite",e);
        }
        }

        /**
         * The server's reply text is shown directly as a long toast.
         */
        private void setSupStory(){
String nom=sharedPreferences.getString("actuelleNom","null");
try{
    String anc1=URL;
String urlBase=anc1+"/chatApp/supStory.php";
StringRequest stringRequest=new StringRequest(Request.Method.POST,
        urlBase,
        response->Toast.makeText(this,response,Toast.LENGTH_LONG).show(),
        error->handleError("Erreur supStory",error)
        ){
@Override
protected Map<String, String> getParams(){
Map<String, String> params = new HashMap<>();
        params.put("nom",nom);
return params;
        }
        };

if(requestQueue!=null){
        requestQueue.add(stringRequest);
        }
        }catch(Exception e){
        handleError("Erreur setSupStory",e);
        }
        }


        @Override
protected void onDestroy(){
super.onDestroy();
cleanupResources();
        }

        private void cleanupResources(){
if(requestQueue!=null){
        // Cancelling every pending request before stopping the queue keeps callbacks from touching
        // this destroyed activity's views.
        requestQueue.cancelAll(request->true);
requestQueue.stop();
        requestQueue=null;
        }

if(dbHelper!=null){
        dbHelper.close();
        dbHelper=null;
        }

sharedPreferences=null;
        }

        /**
         * Errors are only logged under the "MainActivity20" tag; the user sees nothing.
         */
        private void handleError(String message,Exception e){
Log.e("MainActivity20",message+": "+e.getMessage());
        }

        private void handleError(String message,VolleyError error) {
                // Volley errors can carry a null message, which is logged as "Unknown error".
                Log.e("MainActivity20",message + ": " + (error.getMessage() != null ? error.getMessage() : "Unknown error"));
                }

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
super.onRequestPermissionsResult(requestCode, permissions, grantResults);

if (requestCode == NotificationPermissionHelper.REQUEST_CODE && grantResults.length > 0) {
int granted = grantResults[0]; // 0 = autorisé
}
}
    private void showKeepAliveDialog() {
        // setCancelable(false) forces one of the two buttons, so the switch cannot stay checked
        // without the service starting or the switch being reset.
        new AlertDialog.Builder(this)
                .setTitle("Améliorer la réception des messages")
                .setMessage("Cette option n’est PAS nécessaire si vous recevez déjà les notifications lorsque l’application est fermée.\n\n" +
                        "Activez-la uniquement si vous ne recevez pas les notifications.\n\n" +
                        "⚠️ Peut consommer un peu de batterie.")
                .setPositiveButton("Activer", (dialog, which) -> {
                    startKeepAliveService();
                })
                .setNegativeButton("Annuler", (dialog, which) -> {
                    notifications.setChecked(false);
                })
                .setCancelable(false)
                .show();
    }

    private void startKeepAliveService() {
        Intent serviceIntent = new Intent(this, KeepAliveService.class);

        // From Android O on, a service started from the app must be launched with
        // startForegroundService and then call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    private void stopKeepAliveService() {
        Intent serviceIntent = new Intent(this, KeepAliveService.class);
        stopService(serviceIntent);
    }


}

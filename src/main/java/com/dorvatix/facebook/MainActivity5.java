/*
 * Runs a one-to-one chat screen that loads a conversation from a local cache or the server, shows
 * it in a list and keeps it current through a long-polling loop that also returns the contact's
 * typing status and read receipts. A sent text appears at once as a pending row with the id
 * "orange", and the next poll result drops every pending row and appends the server's rows.
 * messageList and ids are parallel lists replaced together in mettreAJourAvecDiff, while the
 * adapter's own list changes only when the diff computed on the single worker thread is dispatched
 * on the main thread. annulerMethode gates the polling chain: onPause and onStop set it and cancel
 * both queues, and onResume clears it and restarts polling on every resume after the first. Images
 * are uploaded to Firebase Storage before their download URL is sent as a message, and picked GIFs
 * are copied into an app folder that the GIF sheet lists.
 */
package com.dorvatix.facebook;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dorvatix.facebook.model.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity5 extends AppCompatActivity {

    /**
     * boutonEnvoi shows the voice icon while the input is empty and the send icon otherwise, and
     * reponse holds the quoted text of the message being answered; it is reset to "kaled" when the
     * reply bar closes, and whatever it holds is read again on the next send.
     */
    private TextView boutonEnvoi, Gif, reponse, delete, Eligne, appel, boutonMenu, nometprenom, ligne;
    private RecyclerView liste;
    private FloatingActionButton boutonVideo;
    private EditText saisie;
    private Drawable drawableEnvoie, drawableVocal;
    private Adaptateur32 adaptateur32;
    private ImageView profil, iconeAccuse;
    private LinearLayout layoutReponse;
    private View dot1, dot2, dot3;
    private LinearLayout typingDotsLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Cache reads and writes, diff computations and GIF copies all go through this one worker, so
     * they run one at a time in the order they were submitted; a diff queued before a cache write
     * is finished before that write starts.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private DatabaseHelper dbHelper;
    /**
     * URL is the conversation endpoint used for the full fetch and for presence, URLseul is the
     * base of the polling endpoint, urlServeur is the base used for sending, id_recup is the last
     * server id sent back with each poll, and statutEnLigne is the presence text put back under
     * the name when typing stops.
     */
    private String URL, nom, nomPrenom, nomPrenom1, id_recup = "",
            lastRowData, URLseul, urlServeur, UrlImage, statutEnLigne = "Depuis 24H", vuerecu = "nul";
    private ImagePickerHelper imagePickerHelper;
    /**
     * Read from the "last_timestamp" preference in onCreate, replaced by every poll response's
     * "timestamp" and sent back as the next poll's timestamp; within this class the stored
     * preference is only written back, as 0, by the delete and block confirmations.
     */
    private long lastTimestamp = 0;
    private Bitmap fotos;
    /**
     * vocal is 0 while the input is empty, so the send button opens voice recording, and 1 once it
     * holds text; afficher is 0 while the video button is hidden and 41 while shown;
     * annulerMethode at 1 stops the polling chain; debut stays 0 until the first onResume.
     */
    private int direct = 1, Taille = 0, nouveau_taille = 0, sary = 0, vocal = 0, afficher = 0, onstops = 0, annulerMethode = 0, debut = 0;

    /**
     * messageList and ids describe the same rows at the same index; a pending text row carries
     * "orange" in ids until a poll result replaces it.
     */
    private List<Message> messageList = new ArrayList<>();
    private final List<Message> messagesAffiches = new ArrayList<>(); // what the adapter shows, set at each diff's dispatch
    private List<String> ids = new ArrayList<>();
    /**
     * Request code that marks a GIF pick in onActivityResult; any other successful result with
     * data is handed to the image picker helper instead.
     */
    private static final int PICK_GIF_REQUEST = 7;
    private AlertDialog dialog, dialogConfirmation;
    private AlertDialog.Builder builderConfirmation;
    private String badge;
    /**
     * requestQueuePolling holds only poll requests so it can be emptied on its own at each poll
     * response, while requestQueueact carries presence, typing, profile, delete and block
     * requests.
     */
    private RequestQueue requestQueueact, requestQueuePolling;


    /**
     * Reads the conversation extras, binds views, builds the two request queues and the cache
     * helper, then wires listeners, builds the list and starts loading messages.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main5);
        getSupportActionBar().hide();

        // Any exception thrown during setup ends it at that point with no message, so every step
        // after the throwing line is skipped.
        try {
            Intent intent = getIntent();
            URL = intent.getStringExtra("URL");
            URLseul = intent.getStringExtra("URLseul");
            nom = intent.getStringExtra("nom");
            // The first word of nomPrenom, split on a space, is used throughout as the contact's
            // short name in requests and as the key of the contact's cached row.
            nomPrenom = intent.getStringExtra("nomPrenom");
            nomPrenom1 = intent.getStringExtra("nomPrenom1");
            UrlImage = intent.getStringExtra("image");
            badge = intent.getStringExtra("badge");

            boutonEnvoi = findViewById(R.id.textView28);
            boutonVideo = findViewById(R.id.image);
            saisie = findViewById(R.id.ed1);
            Gif = findViewById(R.id.Gif);

            layoutReponse = findViewById(R.id.reponselayout);
            reponse = findViewById(R.id.textView43);
            delete = findViewById(R.id.textView42);
            boutonMenu = findViewById(R.id.textView145);
            appel = findViewById(R.id.textView14);
            Eligne = findViewById(R.id.textView62);

            profil = findViewById(R.id.imageView4);
            nometprenom = findViewById(R.id.textView91);
            ligne = findViewById(R.id.textView161);
            iconeAccuse = findViewById(R.id.imageView45);
            typingDotsLayout = findViewById(R.id.typingDotsLayout);
            dot1 = findViewById(R.id.dot1);
            dot2 = findViewById(R.id.dot2);
            dot3 = findViewById(R.id.dot3);

            this.requestQueueact = Volley.newRequestQueue(getApplicationContext());
            this.requestQueuePolling = Volley.newRequestQueue(getApplicationContext());
            // The cache helper is built with nom; rows are then read and written by key, either
            // "compte" or the contact's short name.
            dbHelper = new DatabaseHelper(this, nom);
            drawableEnvoie = ContextCompat.getDrawable(this, R.drawable.envoie);
            drawableVocal = ContextCompat.getDrawable(this, R.drawable.vocal);
            linearLayoutManager = new LinearLayoutManager(this);

            Glide.with(profil).load(UrlImage).into(profil);
            setupBadge(badge);
            nometprenom.setText(nomPrenom);

            SharedPreferences preferences = getApplicationContext().getSharedPreferences("Compte", MODE_PRIVATE);
            lastTimestamp = preferences.getLong("last_timestamp", 0);

            SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
            // Without a stored server URL the base is the word "deconnecter", so every URL built
            // from it starts with that word.
            urlServeur = prefs.getString("URL", "deconnecter");

            // Order matters: setupListeners also sends the first presence request, and
            // setupRecyclerView must create adaptateur32 and liste before Affiche_messages, whose
            // diff is dispatched to them.
            setupListeners();
            setupRecyclerView();
            Affiche_messages();

        } catch (Exception e) {
        }
    }

    /**
     * Picks the badge icon drawn after the name by substring tests in order: "or" gives the gold
     * icon, then "bleu" the blue one, then "admin" the premium one; any other text clears the
     * compound drawables.
     */
    private void setupBadge(String badge) {
        int badgeResId = 0;
        if (badge.contains("or")) {
            badgeResId = R.drawable.bor;
        } else if (badge.contains("bleu")) {
            badgeResId = R.drawable.badgebleu;
        } else if (badge.contains("admin")) {
            badgeResId = R.drawable.premium;
        }

        if (badgeResId != 0) {
            Drawable drawable = ContextCompat.getDrawable(this, badgeResId);
            nometprenom.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // Converts 4 dp into pixels for the current screen, for example 8 pixels at a density
            // of 2.0.
            int paddingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            nometprenom.setCompoundDrawablePadding(paddingInPixels);
        } else {
            nometprenom.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Attaches every click, touch, text and long-press handler of the screen and ends by
     * requesting the contact's presence.
     */
    private void setupListeners() {
        nometprenom.setOnClickListener(view -> affichebio());
        profil.setOnClickListener(view -> affichebio());

        // The call button checks the user's own badge from the "Compte" preferences, not the
        // contact's badge extra, and with "or" or "admin" it only shows three toasts; other users
        // get the badge dialog.
        appel.setOnClickListener(view -> {
            SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
            String badge = prefs.getString("badge", "non");

            if (badge.contains("or") || badge.contains("admin")) {
                Toast.makeText(MainActivity5.this, "Appel En Cours...", Toast.LENGTH_SHORT).show();
                Toast.makeText(MainActivity5.this, "Vérifier que votre contact est en ligne...", Toast.LENGTH_SHORT).show();
                Toast.makeText(MainActivity5.this, "Vérifier qu'elle possede un badge Or OU ADMIN...", Toast.LENGTH_SHORT).show();
            } else {
                showBadgeRequiredDialog(R.layout.badgerequi2);
            }
        });

        imagePickerHelper = new ImagePickerHelper(this);
        // A picked bitmap is uploaded first and its download URL is then sent as a ".png" message
        // with " " as the reply; the bitmap is recycled in both the success and the failure
        // callback, and the toast and interstitial run at once because the upload is asynchronous.
        imagePickerHelper.setOnImageSelectedListener(new ImagePickerHelper.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Bitmap bitmap) {
                MainActivity5.this.fotos = bitmap;
                sary = 1;
                uploadImageAndGetUrl(fotos, url -> {
                    envoie_message(nom, nomPrenom, nomPrenom1, url, urlServeur + "/chatApp/messages.php", ".png", " ");
                    recycleBitmap();
                }, e -> {
                    Toast.makeText(MainActivity5.this, "Erreur : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (dialog != null) dialog.dismiss();
                    recycleBitmap();
                });
                Toast.makeText(MainActivity5.this, "Image en cours D'envoie...", Toast.LENGTH_LONG).show();
                InterstitialAdManager.showInterstitial(MainActivity5.this, "YOUR_INTERSTITIAL_AD_UNIT_ID_IMAGE");
                sary = 1;
            }

            @Override
            public void onError(String message) {
                Toast.makeText(MainActivity5.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // An empty input sends typing status "0" and shows the voice icon, while typing status "1"
        // is sent only when the length reaches 1, 16, 28, 58, 80 or 110, so typing "hello" sends
        // "1" once at the first letter rather than on every keystroke.
        saisie.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    vocal = 0;
                    envoyerStatutEcriture("0");
                    boutonEnvoi.setCompoundDrawablesWithIntrinsicBounds(drawableVocal, null, null, null);
                } else if (s.length() == 1 || s.length() == 16 || s.length() == 28 || s.length() == 58 || s.length() == 80 || s.length() == 110) {
                    envoyerStatutEcriture("1");
                    boutonEnvoi.setCompoundDrawablesWithIntrinsicBounds(drawableEnvoie, null, null, null);
                    vocal = 1;
                } else {
                    vocal = 1;
                    boutonEnvoi.setCompoundDrawablesWithIntrinsicBounds(drawableEnvoie, null, null, null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        saisie.setOnClickListener(v -> scrollToBottomIfNear());
        saisie.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                scrollToBottomIfNear();
            }
        });

        // Treats a finger lift on the start compound drawable as a tap on an image button and
        // consumes it; any other touch returns false so the EditText handles it as usual, and the
        // check needs a start drawable at index 0.
        saisie.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                int touchX = (int) motionEvent.getX();
                int touchY = (int) motionEvent.getY();

                Rect bounds = saisie.getCompoundDrawablesRelative()[0].getBounds();
                // The tap counts when its x is within the drawable's width plus the start padding
                // and its y is within the drawable's bounds, for example x up to 64 for a 48-pixel
                // drawable with 16 pixels of padding.
                if (touchX <= bounds.width() + saisie.getPaddingStart()
                        && touchY >= bounds.top && touchY <= bounds.bottom) {

                    SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
                    String badge = prefs.getString("badge", "non");
                    // Users whose badge contains "non" get a counter kept as text under "naimage":
                    // values 0 through 4 open the picker and add one, so the sixth attempt finds 5
                    // and gets the limit dialog; the count rises when the picker opens, whether or
                    // not an image is sent.
                    if (badge.contains("non")) {
                        String lastTime = prefs.getString("naimage", "0");
                        int I = Integer.parseInt(lastTime);
                        if (I < 5) {
                            imagePickerHelper.pickImage();
                            prefs.edit().putString("naimage", String.valueOf(I + 1)).apply();
                        } else {
                            new AlertDialog.Builder(this)
                                    .setTitle("Limite 5 envois d'Image atteinte)")
                                    .setMessage("Il vous Faut un badge ( or ou Admin) pour l'envoie d'image illimité.")
                                    .setPositiveButton("obtenir badge", (dialog, which) -> {
                                        startActivity(new Intent(this, MainActivity10.class));
                                    })
                                    .setNegativeButton("Fermer", (dialog, which) -> dialog.dismiss())
                                    .show();
                        }
                    } else {
                        imagePickerHelper.pickImage();
                    }
                    return true;
                }
            }
            return false;
        });

        // A long press on the send button toggles the video button; afficher records which state
        // it is in.
        boutonEnvoi.setOnLongClickListener(v -> {
            if (afficher == 0) {
                boutonVideo.setVisibility(View.VISIBLE);
                afficher = 41;
            } else {
                boutonVideo.setVisibility(View.GONE);
                afficher = 0;
            }
            return true;
        });

        // Hands the names, the send endpoint and the contact's image to the video upload screen,
        // which does the sending itself.
        boutonVideo.setOnClickListener(v -> {
            Intent intent = new Intent(this, VideoUploadActivity.class);
            intent.putExtra("nom", nom);
            intent.putExtra("nomPrenom", nomPrenom);
            intent.putExtra("nomPrenom1", nomPrenom1);
            intent.putExtra("url", urlServeur + "/chatApp/messages.php");
            intent.putExtra("UrlImage", UrlImage);
            startActivity(intent);
        });

        Gif.setOnClickListener(v -> showGifBottomSheet());

        boutonEnvoi.setOnClickListener(v -> onSendButtonClick());

        // Closing the reply bar puts the marker text back, and that marker is what the next text
        // send reads as its reply field.
        delete.setOnClickListener(v -> {
            layoutReponse.setVisibility(View.GONE);
            reponse.setText("kaled");
        });

        boutonMenu.setOnClickListener(v -> showActionsBottomSheet());

        // The first presence request goes out here, before any message has been loaded.
        lues(nom, nomPrenom, URL);
    }

    /**
     * Builds the message list with an adapter bound to messagesAffiches, a click sheet for each
     * row and a right-swipe gesture that starts a reply.
     */
    private void setupRecyclerView() {
        liste = findViewById(R.id.publication);
        // With no item animator, the inserts and removals dispatched from each diff appear without
        // animation.
        liste.setItemAnimator(null);
        // The click callback looks rows up by position in messageList and ids, which index the
        // same rows because both are replaced together.
        adaptateur32 = new Adaptateur32(this, position -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View bottomSheetView = inflater.inflate(R.layout.date_message, null);
            TextView textHeure = bottomSheetView.findViewById(R.id.textView37);
            TextView copier = bottomSheetView.findViewById(R.id.textView38);
            TextView supprimer = bottomSheetView.findViewById(R.id.deconnexion);
            textHeure.setText(messageList.get(position).getHeure());

            copier.setOnClickListener(view -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Texte copié", messageList.get(position).getMessage());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MainActivity5.this, "Texte copier dans le presse-papiers", Toast.LENGTH_LONG).show();
            });

            // Deleting passes the id at the clicked position; pending rows carry "orange" and are
            // ignored by SupprimeMesssage.
            supprimer.setOnClickListener(view -> SupprimeMesssage(ids.get(position)));

            bottomSheetDialog.setContentView(bottomSheetView);
            bottomSheetDialog.show();
        }, messagesAffiches, URL);

        liste.setLayoutManager(linearLayoutManager);
        liste.setAdapter(adaptateur32);
        liste.setHasFixedSize(true);

        // Only right swipes are tracked; the row has to be dragged past twice its width to count
        // as swiped and flings never reach the escape velocity, so a release normally lets the row
        // slide back and onSwiped only redraws the row if it runs.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            // Set once the drag passes the trigger distance so the haptic pulse fires once per
            // gesture, then cleared at release, where the reply is opened once.
            private boolean actionTriggered = false;
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adaptateur32.notifyItemChanged(viewHolder.getAdapterPosition());
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                return 2.0f;
            }

            @Override
            public float getSwipeEscapeVelocity(float defaultValue) {
                return Float.MAX_VALUE;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Both distances scale with screen density; at a density of 3.0 the row moves at
                // most 240 pixels and the reply triggers at 120.
                float MAX_SWIPE_DISTANCE = dpToPx(80);
                float TRIGGER_DISTANCE = dpToPx(40);

                // Limite dX à la distance maximale de glissement
                dX = Math.min(dX, MAX_SWIPE_DISTANCE);

                // While the finger is down only the crossing of the trigger is recorded; the reply
                // itself waits for the release, when this method is called with isCurrentlyActive
                // false.
                if (isCurrentlyActive) {
                    if (dX >= TRIGGER_DISTANCE && !actionTriggered) {
                        actionTriggered = true;
                        viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                } else {
                    if (actionTriggered) {
                        actionTriggered = false;
                        final int position = viewHolder.getAdapterPosition();
                        // After 150 ms the reply bar opens quoting the message at that position,
                        // the input takes focus and the keyboard is asked to show; the position is
                        // rechecked against messageList because the list may have changed during
                        // the delay.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (position != RecyclerView.NO_POSITION && position < messageList.size()) {
                                layoutReponse.setVisibility(View.VISIBLE);
                                String messageOriginal = messageList.get(position).getMessage();
                                reponse.setText("Réponse à : " + messageOriginal);
                                saisie.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.showSoftInput(saisie, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        }, 150);
                    }
                }
                // Applique la translation limitée
                viewHolder.itemView.setTranslationX(dX);
            }
        };
        // The callback translates the row itself through setTranslationX, so the clamp on dX
        // decides how far the row visibly moves.
        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleCallback);
        touchHelper.attachToRecyclerView(liste);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Waits 300 ms so the keyboard can resize the list, then jumps to the last row only when the
     * list has at least 7 rows and the last fully visible one is within 7 of the end; with 20
     * rows, 14 visible scrolls because 14 ≥ 13, while 12 does not, and lists under 7 rows are left
     * alone.
     */
    private void scrollToBottomIfNear() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            int lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int total = linearLayoutManager.getItemCount();
            if (lastVisible != RecyclerView.NO_POSITION && total >= 7) {
                if (lastVisible >= total - 7) {
                    liste.scrollToPosition(messageList.size() - 1);
                }
            }
        }, 300);
    }

    /**
     * Recycling frees the bitmap's pixel memory, and nulling the field keeps a later call from
     * touching a recycled bitmap.
     */
    private void recycleBitmap() {
        if (fotos != null && !fotos.isRecycled()) {
            fotos.recycle();
            fotos = null;
        }
    }

    /**
     * The given layout must contain a Button with the id refuse; that button opens the badge
     * screen and leaves the dialog open behind it.
     */
    private void showBadgeRequiredDialog(int layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View alertDialogView = inflater.inflate(layout, null);
        Button refuse = alertDialogView.findViewById(R.id.refuse);
        builder.setView(alertDialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

        refuse.setOnClickListener(view -> startActivity(new Intent(this, MainActivity10.class)));
        dialog.show();
    }

    /**
     * The filter accepts every request, so the whole activity queue is emptied; any exception,
     * such as a queue never created because onCreate stopped early, is ignored.
     */
    private void cancelAllRequests() {
        try {
            requestQueueact.cancelAll(request -> true);
        } catch (Exception ignored) {}
    }

    /**
     * With an empty input the button records voice, and with text it sends it; in either case an
     * open reply bar is closed afterwards.
     */
    private void onSendButtonClick() {
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        String badge = prefs.getBadge();

        if (vocal == 0) {
            if (!badge.contains("non")) {
                // Badged users need the microphone permission: with it the voice dialog opens, and
                // without it a toast shows and the permission is requested with code 124.
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    VocalBottomDialog vocalBottomDialog = new VocalBottomDialog(nomPrenom, nom, nomPrenom1);
                    vocalBottomDialog.show(getSupportFragmentManager(), vocalBottomDialog.getTag());
                } else {
                    Toast.makeText(this, "Lautorisation pour le microphone n'est pas accordé,Veuillez l'autoriser Manuellement dans les parametres.merci", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 124);
                }
            } else {
                showBadgeRequiredDialog(R.layout.badgereki);
            }
        } else {
            String texteMessage = saisie.getText().toString().trim();
            // Clearing the input fires afterTextChanged with length 0, which already resets vocal,
            // sends typing "0" and shows the voice icon; the text was read just before, so it is
            // not lost.
            saisie.getText().clear();

            String texteReponse = reponse.getText().toString().trim();
            // The quoted text is reduced to a short label when it looks like media: ".m4a" gives
            // "Vocal", "firebase" with ".mp4" gives "MP4", any other "firebase" text gives "IMG",
            // and ".gif" gives "GIF"; anything else is sent as shown, "Réponse à : " prefix
            // included.
            if (texteReponse.contains(".m4a")) {
                texteReponse = "Vocal";
            } else if (texteReponse.contains("firebase")) {
                if (texteReponse.contains(".mp4")) {
                    texteReponse = "MP4";
                } else {
                    texteReponse = "IMG";
                }
            } else if (texteReponse.contains(".gif")) {
                texteReponse = "GIF";
            }

            envoie_message(nom, nomPrenom, nomPrenom1, texteMessage, urlServeur + "/chatApp/messages.php", ".text", texteReponse);
            vocal = 0;
            boutonEnvoi.setCompoundDrawablesWithIntrinsicBounds(drawableVocal, null, null, null);
        }
        if (layoutReponse.getVisibility() != View.GONE) {
            layoutReponse.setVisibility(View.GONE);
            reponse.setText("kaled");
        }
    }

    /**
     * Lists every file ending in ".gif", in any letter case, directly inside the app's GIF folder;
     * a missing folder or a failed listing gives an empty strip, and the add button starts a
     * picker whose result comes back in onActivityResult.
     */
    private void showGifBottomSheet() {
        List<String> gifs = new ArrayList<>();
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View gifView = inflater.inflate(R.layout.gif, null);
        RecyclerView listegifs = gifView.findViewById(R.id.listeGif);
        ImageView ajoutgif = gifView.findViewById(R.id.imageView5);

        ajoutgif.setOnClickListener(view -> {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/gif");
            startActivityForResult(galleryIntent, PICK_GIF_REQUEST);
        });

        File appDir = new File(getExternalFilesDir(null), "DorvaTix");
        File folder = new File(appDir, "Mesgifs");

        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().toLowerCase().endsWith(".gif")) {
                        gifs.add(file.getAbsolutePath());
                    }
                }
            }
        }

        GifAdaptateur gifAdaptateur = new GifAdaptateur(this, nom, nomPrenom, nomPrenom1, URL, gifs, 1);
        listegifs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        listegifs.setAdapter(gifAdaptateur);

        dialog.setContentView(gifView);
        dialog.show();
    }

    /**
     * Shows the conversation actions sheet after an interstitial ad: refresh, admin tools, delete
     * and block.
     */
    private void showActionsBottomSheet() {
        InterstitialAdManager.showInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID_ACTIONS");
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View bottomSheetView = inflater.inflate(R.layout.bloquage, null);
        LinearLayout bloquer = bottomSheetView.findViewById(R.id.blq);
        LinearLayout effacer = bottomSheetView.findViewById(R.id.efc);
        LinearLayout outilsAdmin = bottomSheetView.findViewById(R.id.sourdine);
        LinearLayout actualiser = bottomSheetView.findViewById(R.id.rf);

        // Refresh starts a full refetch through affiche, then runs this activity's own
        // onBackPressed, which performs the default back handling and then calls onPause.
        actualiser.setOnClickListener(view -> {
            affiche();
            onBackPressed();
        });


        // Only a badge containing "admin" opens the admin screen, with nomPrenom passed under the
        // key "nom"; other users get a toast.
        outilsAdmin.setOnClickListener(view -> {
            SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
            String badge = prefs.getString("badge", "non");
            if (badge.contains("admin")) {
                Intent intent = new Intent(MainActivity5.this, MainActivity41.class);
                intent.putExtra("nom", nomPrenom);
                startActivity(intent);
            } else {
                Toast.makeText(this, "accès admin", Toast.LENGTH_LONG).show();
            }
        });

        effacer.setOnClickListener(view -> showDeleteConfirmDialog(bottomSheetDialog));
        bloquer.setOnClickListener(view -> showBlockConfirmDialog(bottomSheetDialog));

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * The confirmation dialog is kept in a field so its button handler can dismiss it, is shown
     * only while the activity is not finishing, and the actions sheet is dismissed either way.
     */
    private void showDeleteConfirmDialog(BottomSheetDialog parent) {
        builderConfirmation = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View alertDialogView = inflater.inflate(R.layout.code, null);
        Button refuse = alertDialogView.findViewById(R.id.refuse);
        builderConfirmation.setView(alertDialogView);
        dialogConfirmation = builderConfirmation.create();
        dialogConfirmation.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

        // Sends the delete request, resets the stored timestamp, and empties the "compte" cache row
        // and the contact's own cached history before going back to the main screen.
        refuse.setOnClickListener(currentView -> {
            // Unlike the block path, this path also empties the contact's own cached row, so the
            // next visit finds no cache and refetches everything.
            bloquageOuSuppression("2");

            getSharedPreferences("Compte", MODE_PRIVATE).edit().putLong("last_timestamp", 0).apply();
            dbHelper.modifierDerniereLigne("compte", "[]");
            dbHelper.modifierDerniereLigne(nomPrenom.split(" ")[0], "[]");

            Toast.makeText(MainActivity5.this, "Utilisateurs Supprimé.", Toast.LENGTH_LONG).show();
            dialogConfirmation.dismiss();
            startActivity(new Intent(this, MainActivity.class));
        });

        if (!isFinishing()) {
            dialogConfirmation.show();
        }
        parent.dismiss();
    }

    /**
     * Same dialog flow as the delete confirmation, but the confirm button sends choix "1" and
     * clears only the "compte" cache row.
     */
    private void showBlockConfirmDialog(BottomSheetDialog parent) {
        builderConfirmation = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View alertDialogView = inflater.inflate(R.layout.code, null);
        Button refuse = alertDialogView.findViewById(R.id.refuse);
        builderConfirmation.setView(alertDialogView);
        dialogConfirmation = builderConfirmation.create();
        dialogConfirmation.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

        refuse.setOnClickListener(currentView -> {
            bloquageOuSuppression("1");

            getSharedPreferences("Compte", MODE_PRIVATE).edit().putLong("last_timestamp", 0).apply();
            dbHelper.modifierDerniereLigne("compte", "[]");

            Toast.makeText(MainActivity5.this, "Utilisateurs Supprimé.", Toast.LENGTH_LONG).show();
            dialogConfirmation.dismiss();
            startActivity(new Intent(this, MainActivity.class));
        });

        if (!isFinishing()) {
            dialogConfirmation.show();
        }
        parent.dismiss();
    }

    /**
     * Sends typing "0" if text is left, then sets annulerMethode so a poll response already in
     * flight stops chaining, empties both queues and records in AppState that the screen is no
     * longer visible.
     */
    public void onPause() {
        if (saisie.getText().length() != 0) envoyerStatutEcriture("0");
        super.onPause();
        annulerMethode = 1;
        requestQueuePolling.cancelAll(request -> true);
        cancelAllRequests();
        AppState.isActivity5Visible = false;
    }

    @Override
    protected void onResume() {
        // The first resume after onCreate only sets debut, because Affiche_messages already leads
        // into actualise; every later resume clears annulerMethode, cancels leftover requests and
        // restarts the polling chain.
        super.onResume();
        try {
            onstops = 3;
            annulerMethode = 0;
            if (debut != 0) {
                cancelAllRequests();
                actualise();
            } else {
                debut = 1;
            }
        } catch (Exception ignored) {}
        AppState.isActivity5Visible = true;
    }

    /**
     * Stops polling the same way onPause does, so a response that arrives later does not start a
     * new poll.
     */
    protected void onStop() {
        annulerMethode = 1;
        super.onStop();
        requestQueuePolling.cancelAll(request -> true);
        cancelAllRequests();
    }

    /**
     * The screen's two queues, its worker and the list's player and worker end with it.
     */
    @Override
    protected void onDestroy() {
        // stop halts the queues' dispatch threads, and shutdown lets tasks already queued on the
        // worker finish while refusing new ones.
        super.onDestroy();
        if (requestQueueact != null) requestQueueact.stop();
        if (requestQueuePolling != null) requestQueuePolling.stop();
        executorService.shutdown();
        if (adaptateur32 != null) adaptateur32.liberer();
    }

    @Override
    public void onBackPressed() {
        // onPause is called directly after the default back handling, so the typing status and
        // request cancellation happen at once; the lifecycle runs onPause again later.
        super.onBackPressed();
        onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu2, menu);
        return true;
    }

    /**
     * Posts one message with the sender and contact names, type, reply label, a time stamp and the
     * user's image URL; only ".text" messages get a pending row first, so images and other types
     * appear only once a poll returns them.
     */
    private void envoie_message(final String nom, final String nomPrenom, final String nomPrenom1, final String message,
                                final String url, final String type, final String reponse) {
        try {
            String sonNom = nomPrenom.split(" ")[0];
            // The time stamp uses day/month/year followed by hours:minutes:seconds in the device's
            // default locale.
            String heure = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());

            // Ajout immédiat du message orange
            if (type.equals(".text")) {
                // The pending row is built on copies with mine "0" and id "orange", so messageList
                // and ids change only through mettreAJourAvecDiff.
                List<Message> nouvelleListe = new ArrayList<>(messageList);
                List<String> nouvelleListeIds = new ArrayList<>(ids);
                nouvelleListe.add(new Message(message, "0", type, reponse, heure));
                nouvelleListeIds.add("orange");
                mettreAJourAvecDiff(nouvelleListe, nouvelleListeIds);
            }

            // A null error listener means a failed send shows nothing here, and the pending row
            // stays until a poll result removes it.
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            new RecupDonne(MainActivity5.this).handleContactsResponse2(response);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }, null) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("messages", message);
                    params.put("nom", nom);
                    params.put("sonNom", sonNom);
                    params.put("nomPrenom", nomPrenom);
                    params.put("nomPrenom1", nomPrenom1);
                    params.put("type", type);
                    params.put("reponse", reponse);
                    params.put("heure", heure);
                    params.put("image", UrlImage);
                    return params;
                }
            };
            // The request goes through VolleySingleton instead of this activity's queues, so the
            // cancellation in onPause and onStop does not reach it.
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the contact's last activity as code "25" and shows it under the name; the request is
     * queued only while polling is not stopped, and a malformed response leaves the display
     * unchanged.
     */
    private void lues(final String nom, final String nomPrenom, final String url) {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // Every occurrence of "oui" is removed before parsing, so the rest must be
                        // a JSON array whose first object carries "date" and "heure".
                        if (response.contains("oui")) response = response.replace("oui", "");
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String date = jsonObject.getString("date");
                            String heure = jsonObject.getString("heure");
                            Calendar calendar = Calendar.getInstance();
                            String joure = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            // "heure" is compared as minutes since midnight: at 14:30 the current
                            // value is 870, so an "heure" of 860 gives a gap of 10 minutes,
                            // checked against Contacts.ONLINE_THRESHOLD_MINUTES.
                            int heureActuelle = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                            // The day is matched by a substring test on "date"; when it does not
                            // match, the label says "Depuis 24H" and statutEnLigne keeps its
                            // previous value.
                            if (date.contains(joure)) {
                                int ecartMinutes = heureActuelle - Integer.parseInt(heure);
                                if (ecartMinutes < Contacts.ONLINE_THRESHOLD_MINUTES) {
                                    ligne.setText("En ligne");
                                    Eligne.setVisibility(View.VISIBLE);
                                    Eligne.setBackgroundResource(R.drawable.baseline_circle_199);
                                    statutEnLigne = "En ligne";
                                } else {
                                    ligne.setText("En ligne " + ecartMinutes + " minutes");
                                    Eligne.setVisibility(View.VISIBLE);
                                    Eligne.setBackgroundResource(R.drawable.baseline_circle_16);
                                    statutEnLigne = "En ligne " + ecartMinutes + " minutes";
                                }
                            } else {
                                ligne.setText("Depuis 24H");
                                Eligne.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException ignored) {}
                    }, null) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("code", "25");
                    params.put("nom", nom);
                    params.put("nomPrenom", nomPrenom);
                    params.put("nomPrenom1", nomPrenom1);
                    return params;
                }
            };
            if (annulerMethode == 0) requestQueueact.add(request);
        } catch (Exception ignored) {}
    }

    /**
     * Posts the typing flag, "1" or "0", with the contact's short name as "nom" and nomPrenom1 as
     * "sonNom"; responses and errors are discarded.
     */
    private void envoyerStatutEcriture(String ecrit) {
        try {
            SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
            String urlecriture = prefs.getString("URL", "deconnecter");
            String url = urlecriture + "/chatApp/ecriture.php";
            String sonNom = nomPrenom.split(" ")[0];
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {}, error -> {}) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ecrit", ecrit);
                    params.put("nom", sonNom);
                    params.put("sonNom", nomPrenom1);
                    return params;
                }
            };
            requestQueueact.add(request);
        } catch (Exception ignored) {}
    }

    /**
     * Fetches the profile for nomPrenom, takes the last object of the returned array and passes
     * its thirteen fields to the full-screen Biographie dialog; a missing key ends in a
     * JSONException toast.
     */
    private void affichebio() {
        try {
            SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
            String urlStockage = prefs.getString("URL", "deconnecter");
            String url = urlStockage + "/chatApp/monprofil.php";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                            String nomPrenom = jsonObject.getString("nomPrenom");
                            String image = jsonObject.getString("image");
                            String pays = jsonObject.getString("pays");
                            String age = jsonObject.getString("age");
                            String badge = jsonObject.getString("badge");
                            String recherche = jsonObject.getString("recherche");
                            String etude = jsonObject.getString("etude");
                            String finance = jsonObject.getString("finance");
                            String buver = jsonObject.getString("buver");
                            String vie = jsonObject.getString("vie");
                            String taille = jsonObject.getString("taille");
                            String ecole = jsonObject.getString("ecole");
                            String bio = jsonObject.getString("bio");
                            Biographie dialog = new Biographie(nomPrenom, image, pays, age, badge, recherche, etude, finance, buver, vie, taille, ecole, bio);
                            dialog.show(getSupportFragmentManager(), "FullScreenDialog");
                        } catch (JSONException e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }, error -> Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("nomPrenom", nomPrenom);
                    return params;
                }
            };
            requestQueueact.add(request);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by the delete and block dialogs: delete sends choix "2", block sends "1".
     */
    private void bloquageOuSuppression(String choix) {
        // The user's own short name is the first word of the stored "actuelleNom", with "null"
        // when none is stored, and the contact's is the first word of nomPrenom.
        SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
        String url = prefs.getString("URL", "deconnecter") + "/chatApp/bloquage.php";
        String myNom = prefs.getString("actuelleNom", "null");
        String[] noms = myNom.split(" ");
        myNom = noms[0];
        String sonNom = nomPrenom;
        sonNom = sonNom.split(" ")[0];
        String finalMyNom = myNom;
        String finalSonNom = sonNom;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {}, error -> Toast.makeText(this, "erreur blockage", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nom", finalMyNom);
                params.put("nomPrenom", nomPrenom);
                params.put("sonNom", finalSonNom);
                params.put("choix", choix);
                return params;
            }
        };
        requestQueueact.add(request);
    }

    /**
     * Asks the server to delete one message by id and on success plays a sound and shows a toast;
     * messageList and ids are left as they are here.
     */
    private void SupprimeMesssage(String id) {
        if (id.equals("orange")) return; // still pending: the server has no id for it yet
        SharedPreferences prefs = getSharedPreferences("Compte", MODE_PRIVATE);
        String urlStockage = prefs.getString("URL", "deconnecter");
        String urlPrimaire = urlStockage + "/chatApp/supprimeMessage.php";
        String sonNom = nomPrenom;
        sonNom = sonNom.split(" ")[0];
        String finalSonNom = sonNom;
        StringRequest request = new StringRequest(Request.Method.POST, urlPrimaire,
                response -> {
                    play(MainActivity5.this, R.raw.efface);
                    Toast.makeText(MainActivity5.this, "Message Supprimé Avec succès.", Toast.LENGTH_LONG).show();
                }, error -> Toast.makeText(MainActivity5.this, "Erreur Reseau.", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nom", nom);
                params.put("sonnom", finalSonNom);
                params.put("sonnomprenom", nomPrenom);
                params.put("nomprenom", nomPrenom1);
                params.put("id", id);
                return params;
            }
        };
        requestQueueact.add(request);
    }

    /**
     * Reads the contact's cached row on the worker and, back on the main thread, shows it through
     * affiche2 when it has at least 5 characters; a shorter row, such as "[]" or an empty one,
     * leads to a full fetch through affiche.
     */
    private void Affiche_messages() {
        try {
            String nomDataBase = nomPrenom.split(" ")[0];
            executorService.execute(() -> {
                String dernierRowData = dbHelper.recupererDerniereLigne(nomDataBase);
                runOnUiThread(() -> {
                    if (dernierRowData.length() < 5) affiche();
                    else affiche2(dernierRowData);
                });
            });
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the whole conversation with code "30", shows it, stores the raw response as the
     * contact's cached row and then starts polling.
     */
    private void affiche() {
        try {
            String sonNom = nomPrenom.split(" ")[0];
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    response -> {
                        // With checkDuplicates false every row is kept, so the message list and
                        // parseIds' list have the same length and stay aligned.
                        List<Message> newList = parseMessages(response, false);
                        List<String> newIds = parseIds(response);
                        mettreAJourAvecDiff(newList, newIds);
                        executorService.execute(() -> dbHelper.insererDonnees(sonNom, response));
                        // ids was already replaced synchronously by mettreAJourAvecDiff, so its
                        // last entry is the newest server id, sent with the first poll.
                        if (!ids.isEmpty()) id_recup = ids.get(ids.size() - 1);
                        actualise();
                    }, error -> {}) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("code", "30");
                    params.put("nom", nom);
                    params.put("sonNom", sonNom);
                    return params;
                }
            };
            requestQueueact.add(stringRequest);
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds the list from cached JSON, skipping a row whose id equals the id kept just before
     * it, so ids 4, 4, 5 give rows 4 and 5; a parse error keeps the rows read so far.
     */
    private void affiche2(String response) {
        List<Message> messageList = new ArrayList<>();
        List<String> id = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String messageId = jsonObject.getString("id");
                String mine = jsonObject.getString("mine");
                // Image rows get a distinct mine code, "0" becoming "01" and "1" becoming "11", so
                // sent and received images can be told apart from text rows.
                if (jsonObject.getString("type").contains("png")) {
                    if (mine.equals("0")) mine = "01";
                    else if (mine.equals("1")) mine = "11";
                }
                // The i == 0 test comes first so the previous id is never read from an empty list.
                if (i == 0 || !id.get(id.size() - 1).equals(messageId)) {
                    messageList.add(new Message(
                            jsonObject.getString("messages"),
                            mine,
                            jsonObject.getString("type"),
                            jsonObject.getString("reponse"),
                            jsonObject.getString("heure")
                    ));
                    id.add(messageId);
                }
            }
        } catch (JSONException ignored) {}
        mettreAJourAvecDiff(messageList, id);
        if (!id.isEmpty()) id_recup = id.get(id.size() - 1);
        actualise();
    }

    /**
     * Merges a non-empty array of new server rows into copies of the current lists, refreshes the
     * display and writes the merged list back as the contact's cached row.
     */
    private void afficheActualise(String response) {
        List<Message> newList = new ArrayList<>(messageList);
        List<String> newIds = new ArrayList<>(ids);
        try {
            JSONArray jsonArray = new JSONArray(response);
            try {
                // The last row's id becomes id_recup, so the next poll asks for what follows it;
                // actualise calls this method only with a non-empty array.
                JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                id_recup = jsonObject.getString("id");
                direct = 1;
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Walking backwards lets each pending row be removed from both lists without shifting
            // the indexes still to be visited.
            for (int i = newIds.size() - 1; i >= 0; i--) {
                if ("orange".equals(newIds.get(i))) {
                    newIds.remove(i);
                    newList.remove(i);
                }
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String messageId = jsonObject.getString("id");
                String mine = jsonObject.getString("mine");
                if (jsonObject.getString("type").contains("png")) {
                    if (mine.equals("0")) mine = "01";
                    else if (mine.equals("1")) mine = "11";
                }
                // A row whose id equals the last kept id is skipped; a row with mine "0" is also
                // skipped when its id is anywhere in the list, so with ids 10 and 11 kept, an
                // array of 11 and 12 appends only 12.
                if (newIds.isEmpty() || !newIds.get(newIds.size() - 1).equals(messageId)) {
                    if (mine.equals("0")) {
                        if (!newIds.contains(messageId)) {
                            newList.add(new Message(
                                    jsonObject.getString("messages"),
                                    mine,
                                    jsonObject.getString("type"),
                                    jsonObject.getString("reponse"),
                                    jsonObject.getString("heure")
                            ));
                            newIds.add(messageId);
                        }
                    } else {
                        newList.add(new Message(
                                jsonObject.getString("messages"),
                                mine,
                                jsonObject.getString("type"),
                                jsonObject.getString("reponse"),
                                jsonObject.getString("heure")
                        ));
                        newIds.add(messageId);
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        mettreAJourAvecDiff(newList, newIds);
        // Runs on the worker after the diff was queued, and replaces the cached row that actualise
        // had just written with the merged list, pending rows dropped.
        executorService.execute(() -> {
            String nomDb = nomPrenom.split(" ")[0];
            String messages = construireJson(newList, newIds);
            dbHelper.modifierDerniereLigne(nomDb, messages);
        });
    }

    /**
     * Parses server rows into messages with the image mine codes applied; with checkDuplicates
     * true a row repeating the id of the row kept just before it is dropped, and a parse error
     * returns the rows read so far.
     */
    private List<Message> parseMessages(String response, boolean checkDuplicates) {
        List<Message> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String messageId = jsonObject.getString("id");
                String mine = jsonObject.getString("mine");
                if (jsonObject.getString("type").contains("png")) {
                    if (mine.equals("0")) mine = "01";
                    else if (mine.equals("1")) mine = "11";
                }
                if (!checkDuplicates || i <= 0 || !ids.get(ids.size() - 1).equals(messageId)) {
                    list.add(new Message(
                            jsonObject.getString("messages"),
                            mine,
                            jsonObject.getString("type"),
                            jsonObject.getString("reponse"),
                            jsonObject.getString("heure")
                    ));
                    ids.add(messageId);
                }
            }
        } catch (JSONException ignored) {}
        return list;
    }

    /**
     * Collects every "id" in array order, with no duplicate check, matching parseMessages called
     * with checkDuplicates false.
     */
    private List<String> parseIds(String response) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ids.add(jsonObject.getString("id"));
            }
        } catch (JSONException ignored) {}
        return ids;
    }

    /**
     * Each poll posts the names, lastTimestamp and the latest id and waits up to 30 seconds; a
     * response updates messages, typing and receipts, refreshes presence and immediately starts
     * the next poll unless annulerMethode is 1, while an error retries after 20 seconds.
     */
    private void actualise() {
        try {
            String sonNom = nomPrenom.split(" ")[0];
            StringRequest request = new StringRequest(Request.Method.POST, URLseul + "/chatApp/recupMessagePrime.php",
                    response -> {
                        try {
                            // Emptying the polling queue first means only the poll being started
                            // at the end of this response stays in flight.
                            requestQueuePolling.cancelAll(req -> true);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String timestamp = jsonObject.getString("timestamp");
                                String statut = jsonObject.isNull("statut") ? null : jsonObject.getString("statut");
                                String mine = jsonObject.getString("mine");
                                String vue = jsonObject.getString("vue");
                                String recu = jsonObject.getString("recu");
                                JSONArray messagesArray = jsonObject.getJSONArray("messages");
                                lastTimestamp = Long.parseLong(timestamp);

                                if (messagesArray.length() != 0) {
                                    try {
                                        String nomDb = nomPrenom.split(" ")[0];
                                        lastRowData = dbHelper.recupererDerniereLigne(nomDb);
                                        String sansOrange = supprimerOrangeDeJson(lastRowData);
                                        String nouveauxMessages = messagesArray.toString();
                                        // The cache is extended only when its text, pending rows
                                        // removed, does not already contain this exact array text;
                                        // in both cases the list is refreshed from the array.
                                        if (!sansOrange.contains(String.valueOf(messagesArray))) {
                                            dbHelper.modifierDerniereLigne(nomDb, concatene(sansOrange, nouveauxMessages));
                                        } else {
                                            Toast.makeText(this, "le Message Existe deja.", Toast.LENGTH_LONG).show();
                                        }
                                        afficheActualise(String.valueOf(messagesArray));
                                        ligne.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        iconeAccuse.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        Toast.makeText(this, "p1" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                                // "ecrit" hides the presence line and starts three dot animators,
                                // each kept in its dot's tag so stopDotAnimation can find it; a
                                // null or "stop" status hides the dots and restores statutEnLigne,
                                // and any other status only recolours the line.
                                if (statut != null && statut.contains("ecrit")) {
                                    runOnUiThread(() -> {
                                        ligne.setVisibility(View.GONE);
                                        typingDotsLayout.setVisibility(View.VISIBLE);
                                        Animator anim1 = AnimatorInflater.loadAnimator(MainActivity5.this, R.animator.dot1_anim);
                                        Animator anim2 = AnimatorInflater.loadAnimator(MainActivity5.this, R.animator.dot2_anim);
                                        Animator anim3 = AnimatorInflater.loadAnimator(MainActivity5.this, R.animator.dot3_anim);
                                        anim1.setTarget(dot1);
                                        anim2.setTarget(dot2);
                                        anim3.setTarget(dot3);
                                        dot1.setTag(anim1);
                                        dot2.setTag(anim2);
                                        dot3.setTag(anim3);
                                        anim1.start();
                                        anim2.start();
                                        anim3.start();
                                    });
                                } else if (statut == null || statut.contains("stop")) {
                                    runOnUiThread(() -> {
                                        typingDotsLayout.setVisibility(View.GONE);
                                        stopDotAnimation();
                                        ligne.setVisibility(View.VISIBLE);
                                        ligne.setTextColor(Color.WHITE);
                                        ligne.setText(statutEnLigne);
                                    });
                                } else {
                                    ligne.setTextColor(Color.WHITE);
                                }
                                // recu 1 with vue 0 shows the received icon; vue 1 with mine 0
                                // shows the contact's photo as the seen marker; any other
                                // combination hides the marker.
                                if (recu.contains("1") && vue.contains("0")) {
                                    iconeAccuse.setVisibility(View.VISIBLE);
                                    iconeAccuse.setImageResource(R.drawable.recul);
                                } else if (vue.contains("1") && mine.contains("0")) {
                                    try {
                                        iconeAccuse.setVisibility(View.VISIBLE);
                                        Glide.with(iconeAccuse).load(UrlImage).into(iconeAccuse);
                                    } catch (Exception e) {
                                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    runOnUiThread(() -> {
                                        iconeAccuse.setVisibility(View.GONE);
                                        ligne.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                    });
                                }
                                new RecupDonne(MainActivity5.this).updateStokage();
                            } catch (JSONException ignored) {}
                        } catch (Exception e) {
                        }
                        // Presence is refreshed on every poll response, including one that failed
                        // to parse.
                        lues(nom, nomPrenom, URL);
                        if (annulerMethode == 1) return;
                        actualise();
                    }, error -> {
                lues(nom, nomPrenom, URL);
                // Retry automatique après 20 secondes
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The delayed retry checks annulerMethode when it fires, so pausing during the
                    // 20 seconds stops it.
                    if (annulerMethode != 1) {
                        actualise();
                    }
                }, 20000);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("nom", nom);
                    params.put("sonNom", sonNom);
                    params.put("nomPrenoms", nomPrenom);
                    params.put("timestamp", String.valueOf(lastTimestamp));
                    // The id sent is id_recup when set, else the last entry of ids, else "1" for
                    // an empty conversation.
                    if (!id_recup.isEmpty()) {
                        params.put("id", id_recup);
                    } else {
                        if (ids != null && !ids.isEmpty()) {
                            params.put("id", ids.get(ids.size() - 1));
                        } else {
                            params.put("id", "1");
                        }
                    }
                    return params;
                }
            };

            // Ajout d'un timeout de 30 secondes
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000, // 30 secondes timeout
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            // Polls go on their own queue so each response can cancel stray polls without touching
            // presence or typing requests.
            requestQueuePolling.add(request);

        } catch (Exception ignored) {
        }
    }
    /**
     * Cancels the animators kept in the dots' tags and puts each dot back on its baseline, since a
     * cancelled animator leaves the translation where it stopped.
     */
    private void stopDotAnimation() {
        if (dot1.getTag() instanceof Animator) ((Animator) dot1.getTag()).cancel();
        if (dot2.getTag() instanceof Animator) ((Animator) dot2.getTag()).cancel();
        if (dot3.getTag() instanceof Animator) ((Animator) dot3.getTag()).cancel();
        dot1.setTranslationY(0);
        dot2.setTranslationY(0);
        dot3.setTranslationY(0);
    }

    /**
     * Replaces messageList and ids at once, then computes the diff from the previous ids on the
     * worker and applies it on the main thread; because the worker is single-threaded, diffs are
     * dispatched in the order they were requested, and each one starts from the ids the previous
     * one ended with.
     */
    private void mettreAJourAvecDiff(final List<Message> newList, final List<String> newIds) {
        // The old ids are copied before the clear below, otherwise the diff would compare the new
        // list against itself.
        final List<String> oldIds = new ArrayList<>(ids);
        final List<String> newIdsCopy = new ArrayList<>(newIds);
        final List<String> oldCodes = new ArrayList<>();
        // Both code lists hold "0" for every row, one entry per old row and one per new row.
        for (int i = 0; i < messageList.size(); i++) oldCodes.add("0");
        final List<String> newCodes = new ArrayList<>();
        for (int i = 0; i < newList.size(); i++) newCodes.add("0");

        // messageList and ids change here and must stay the same length and in the same order,
        // because the lookups by position rely on both. The adapter's own list only takes the
        // new rows when the diff is dispatched, so a layout pass before that still sees the
        // rows the adapter was last told of.
        final List<Message> newListCopy = new ArrayList<>(newList);
        messageList.clear();
        messageList.addAll(newList);
        ids.clear();
        ids.addAll(newIds);

        executorService.execute(() -> {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageDiff(oldIds, newIdsCopy, oldCodes, newCodes));
            runOnUiThread(() -> {
                messagesAffiches.clear();
                messagesAffiches.addAll(newListCopy);
                diffResult.dispatchUpdatesTo(adaptateur32);
                int newSize = messagesAffiches.size();
                // After each update the view jumps to the last row, so new messages are always
                // brought into view.
                liste.scrollToPosition(newSize - 1);
                nouveau_taille = Taille = messageList.size();
            });
        });
    }

    /**
     * Serialises the parallel lists back into the server's row shape, with "vue" always "0"; image
     * rows keep their "01" or "11" codes, which affiche2 leaves unchanged when reading them back.
     */
    private String construireJson(List<Message> messageList, List<String> ids) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < messageList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("messages", messageList.get(i).getMessage());
                jsonObject.put("mine", messageList.get(i).getMine());
                jsonObject.put("vue", "0");
                jsonObject.put("type", messageList.get(i).getType());
                jsonObject.put("reponse", messageList.get(i).getReponse());
                jsonObject.put("heure", messageList.get(i).getHeure());
                jsonObject.put("id", ids.get(i));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException ignored) {}
        return jsonArray.toString();
    }

    /**
     * Drops every object whose id is "orange"; text that does not parse as a JSON array is
     * returned unchanged.
     */
    private String supprimerOrangeDeJson(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONArray nouveauJsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.optString("id");
                if (!"orange".equals(id)) nouveauJsonArray.put(jsonObject);
            }
            jsonString = nouveauJsonArray.toString();
        } catch (Exception ignored) {}
        return jsonString;
    }

    /**
     * Joins two JSON array texts by dropping the first one's closing bracket and the second one's
     * opening bracket, so "[1,2]" and "[3]" give "[1,2,3]".
     */
    private String concatene(String a, String b) {
        a = a.trim();
        b = b.trim();
        return a.substring(0, a.length() - 1) + "," + b.substring(1);
    }

    /**
     * The player releases itself when the sound ends; if create returns null nothing plays.
     */
    private void play(Context context, int resId) {
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Compresses the bitmap to JPEG, uploads it under "image/" with the current milliseconds as
     * its name, then asks for its download URL; a failure at either step goes to onFailure.
     */
    private void uploadImageAndGetUrl(Bitmap bitmap,
                                      OnSuccessListener<String> onSuccess,
                                      OnFailureListener onFailure) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 5 from 100 while the data exceeds 300 KB by integer division, so
        // 308,000 bytes counts as 300 and passes; the lowest quality tried is 10, after which the
        // loop stops whatever the size.
        while (baos.toByteArray().length / 1024 > 300) {
            if (quality <= 10) break;
            baos.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference fileRef = storageRef.child("image/" + System.currentTimeMillis() + ".jpg");
        fileRef.putStream(new ByteArrayInputStream(data))
                .addOnSuccessListener(taskSnapshot -> {
                    fileRef.getDownloadUrl()
                            .addOnSuccessListener(uri -> onSuccess.onSuccess(uri.toString()))
                            .addOnFailureListener(onFailure);
                })
                .addOnFailureListener(onFailure);
    }

    /**
     * Copies the picked content into one fixed cache file, overwriting the previous pick, and
     * returns its path, or null when the stream cannot be opened or copying fails.
     */
    private String getPathFromUri(Uri uri) {
        try {
            File tempFile = new File(getCacheDir(), "temp_gif.gif");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(tempFile)) {
                if (in == null) return null;
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return tempFile.getAbsolutePath();
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Copies the file on the worker thread into DorvaTix/Mesgifs, under a name of its own (every
     * pick is cached as temp_gif.gif), where showGifBottomSheet lists GIFs from.
     */
    private void moveGifToSpecificFolder(String sourcePath) {
        executorService.execute(() -> {
            File sourceFile = new File(sourcePath);
            File appDir = new File(getExternalFilesDir(null), "DorvaTix");
            File destFolder = new File(appDir, "Mesgifs");
            // mkdirs creates the app folder and its GIF subfolder when missing, and the
            // millisecond name keeps copies from overwriting each other.
            destFolder.mkdirs();
            File destFile = new File(destFolder, System.currentTimeMillis() + ".gif");
            try (FileInputStream in = new FileInputStream(sourceFile);
                 FileOutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                runOnUiThread(() -> Toast.makeText(this, "GIF Ajouté avec succes.", Toast.LENGTH_SHORT).show());
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(this, "Failed to move GIF", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * A successful GIF pick is copied to a cache file and then into the GIF folder; any other
     * successful result carrying data goes to the image picker helper, and cancelled results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_GIF_REQUEST && resultCode == RESULT_OK) {
            try {
                Uri gifUri = data.getData();
                if (gifUri != null) {
                    String gifPath = getPathFromUri(gifUri);
                    if (gifPath != null) moveGifToSpecificFolder(gifPath);
                }
            } catch (Exception ignored) {}
        } else if (resultCode == RESULT_OK && data != null) {
            imagePickerHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the image picker helper, including the microphone
        // request made with code 124.
        imagePickerHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }
}

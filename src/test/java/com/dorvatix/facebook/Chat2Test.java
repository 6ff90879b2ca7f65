/*
 * Drives the chat screen through voice notes, images, videos and GIFs, building on the Discussions
 * fixtures for accounts, opening a discussion and looking up views. Each test opens a discussion
 * with paul and starts a media action. It answers any system picker through choisir, using content
 * registered by contenu. It then waits until the fake server's last message between moi and paul
 * has the expected type before checking stored bytes, toasts or bubbles. Order matters: the action
 * that starts the picker must come before choisir, because choisir consumes the
 * activity-for-result that action started.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/** La messagerie, suite : vocaux, images, vidéos et GIF. */
public class Chat2Test extends Discussions {
    /**
     * Fixed payloads that the tests compare, byte for byte, with what the server or the local disk
     * ends up holding after an upload or download.
     */
    private static final byte[] VOCAL = "vocal aac".getBytes(), VIDEO = "video mp4".getBytes();

    /**
     * Grants the permission on the application shadow rather than on one activity, so any screen
     * opened afterwards also sees it as granted.
     */
    private static void autoriser(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Ce que le sélecteur du système rend : un contenu lisible à cette adresse. */
    private Intent contenu(String adresse, byte[] octets) {
        // The supplier builds a new ByteArrayInputStream on each call, so the screen can open the
        // same URI more than once and always read the full payload; the returned intent carries
        // only the data URI.
        Uri uri = Uri.parse(adresse);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(octets));
        return new Intent().setData(uri);
    }

    private static void choisir(Activity ecran, Intent resultat) {
        // getNextStartedActivityForResult returns null when the screen started nothing, and
        // reading demande.intent would then throw, so the picker must already have been opened.
        ShadowActivity.IntentForResult demande = shadowOf(ecran).getNextStartedActivityForResult();
        shadowOf(ecran).receiveResult(demande.intent, Activity.RESULT_OK, resultat);
    }

    /** Touche l'icône de la galerie au début du champ de saisie. */
    private static void toucherGalerie(MainActivity5 ecran) {
        // A single ACTION_UP at (1,1) lands on the left edge of ed1, and no ACTION_DOWN precedes
        // it; the test relies on the field reacting to the up event alone.
        ecran.findViewById(R.id.ed1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private Intent videoDe(MainActivity5 ecran) {
        // The long click on textView28 followed by the image entry is the route to the video
        // upload; suivante returns the VideoUploadActivity intent the chat screen started, which
        // tests launch as is or extend with extras.
        ecran.findViewById(R.id.textView28).performLongClick();
        cliquer(ecran, R.id.image);
        return suivante(ecran, VideoUploadActivity.class);
    }

    private RecyclerView mesGifs(MainActivity5 ecran) {
        // The GIF list is laid out at a fixed size because an unmeasured RecyclerView holds no
        // child views, and getChildAt on it would return null.
        cliquer(ecran, R.id.Gif);
        return dispose(dialogue().findViewById(R.id.listeGif));
    }

    @Test
    public void leVocalDemandeUnBadgePuisSEnvoie() throws IOException {
        MainActivity5 ecran = discussion(paul);
        cliquer(ecran, R.id.textView28); // champ vide : le micro
        // Without a badge the mic opens a prompt, and pressing refuse on it is expected to start
        // MainActivity10.
        dialogue().findViewById(R.id.refuse).performClick();
        assertNotNull(suivante(ecran, MainActivity10.class));
        moi.badge = "bleu";
        // A fresh discussion is opened after setting the badge, so the new screen starts with the
        // blue badge.
        MainActivity5 ecranBleu = discussion(paul);
        // The grant comes before the click; without it the mic only shows the refusal toast
        // checked in the next test.
        autoriser(Manifest.permission.RECORD_AUDIO);
        cliquer(ecranBleu, R.id.textView28);
        Dialog feuille = dialogue();
        feuille.findViewById(R.id.lancer).performClick();
        Files.write(new File(app.getExternalFilesDir(null), "audio.m4a").toPath(), VOCAL); // ce que le micro enregistre
        feuille.findViewById(R.id.envoyé).performClick();
        // The test expects the voice message's type to be .mp3 even though the file is .m4a;
        // messages holds the path that, prefixed with /chatApp, is the server key of the uploaded
        // bytes.
        attendre(() -> ".mp3".equals(dernier(moi, paul).type));
        assertArrayEquals(VOCAL, serveur.files.get("/chatApp" + dernier(moi, paul).messages));
        // Three bubbles: paul's two seeded messages at positions 0 and 1, then the voice note at
        // 2, which shows the voice label.
        attendre(() -> messages(ecranBleu).getAdapter().getItemCount() == 3);
        assertEquals("🎵  Vocal", ((Vue1) bulle(ecranBleu, 2)).message.getText().toString());
    }

    @Test
    public void leVocalVeutLeMicroEtUnEnregistrement() {
        moi.badge = "bleu";
        MainActivity5 ecran = discussion(paul);
        cliquer(ecran, R.id.textView28);
        // With a badge but no RECORD_AUDIO, the click only shows this toast and requests the
        // permission.
        assertEquals("Lautorisation pour le microphone n'est pas accordé,Veuillez l'autoriser Manuellement dans les parametres.merci", toast());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(ecran).getLastRequestedPermission().requestedPermissions[0]);
        autoriser(Manifest.permission.RECORD_AUDIO);
        cliquer(ecran, R.id.textView28);
        // Sending with nothing recorded is refused with a toast and adds no message, so the count
        // stays at the two seeded ones.
        dialogue().findViewById(R.id.envoyé).performClick();
        assertEquals("Veuiller enregistrer un Vocal", toast());
        assertEquals(2, msgs(moi, paul).size());
        chat.recreate(); // l'écran tourne, la feuille reste pour le même contact
        // After recreate, the earlier activity is gone, so the sheet is looked up again among the
        // new activity's fragments; findFirst().get() throws if it was not restored.
        VocalBottomDialog feuille = (VocalBottomDialog) chat.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VocalBottomDialog).findFirst().get();
        // nomPrenom is the contact and nomPrenom1 the current user, the same pairing the
        // discussion receives as extras.
        assertEquals(paul.nomPrenom, feuille.nomPrenom);
        assertEquals(moi.nomPrenom, feuille.nomPrenom1);
    }

    @Test
    public void ecouterUnVocalRecu() throws IOException {
        // The bytes exist only on the server, under /chatApp plus the message path, and the local
        // file is never written by the test, so playing the note has to download it into
        // DorvaTix/vocal.
        serveur.files.put("/chatApp/vocal/900.m4a", VOCAL);
        serveur.envoyer(paul, moi, "/vocal/900.m4a", ".mp3", "kaled", "");
        File fichier = new File(app.getExternalFilesDir(null), "DorvaTix/vocal/900.m4a");
        // ShadowMediaPlayer only prepares data sources it has media info for; a 3000 ms duration
        // with no preparation delay lets playback start as soon as the file is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fichier.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity5 ecran = discussion(paul);
        ((sonMessage) bulle(ecran, 2)).message.performClick();
        Dialog lecteur = dialogue();
        // The player dialog reads Stop once playback has started, and by then the downloaded file
        // must hold exactly the server bytes.
        attendre(() -> ((TextView) lecteur.findViewById(R.id.vocalBouton)).getText().toString().equals("⏹ Stop"));
        assertArrayEquals(VOCAL, Files.readAllBytes(fichier.toPath()));
    }

    @Test
    public void unVocalPrendLaPlaceDuPrecedentEtUnVocalAbsentEchoueAussitot() throws Exception {
        List<MediaPlayer> lecteurs = new ArrayList<>();
        // The create listener records every MediaPlayer built from here on, so the state of each
        // one can be inspected.
        ShadowMediaPlayer.setCreateListener((lecteur, ombre) -> lecteurs.add(lecteur));
        for (String v : new String[]{"901", "902"}) {
            // Notes 901 and 902 are already on disk with media info, so playing them needs no
            // download; 903 exists only as a message.
            File f = new File(app.getExternalFilesDir(null), "DorvaTix/vocal/" + v + ".m4a");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), VOCAL);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            serveur.envoyer(paul, moi, "/vocal/" + v + ".m4a", ".mp3", "kaled", "");
        }
        serveur.envoyer(paul, moi, "/vocal/903.m4a", ".mp3", "kaled", ""); // absent du serveur
        MainActivity5 ecran = discussion(paul);
        lecteurs.clear(); // ceux créés jusqu'ici ne comptent pas
        ((sonMessage) bulle(ecran, 2)).message.performClick();
        ((sonMessage) bulle(ecran, 3)).message.performClick();
        // The second click must create a second player and start it, while the first is expected
        // to be released, which ShadowMediaPlayer reports as END.
        attendre(() -> lecteurs.size() == 2 && shadowOf(lecteurs.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lecteurs.get(0)).getState());
        ((sonMessage) bulle(ecran, 4)).message.performClick();
        TextView bouton = dialogue().findViewById(R.id.vocalBouton);
        attendre(() -> bouton.getText().toString().equals("Échec du téléchargement"));
        // un nouvel essai, et l'utilisateur quitte l'écran avant que l'échec s'affiche
        ((sonMessage) bulle(ecran, 4)).message.performClick();
        // The pause lets the second download get under way before the screen is destroyed; idling
        // the main looper afterwards runs any callback the failed download posted, and the test
        // expects none of them to throw.
        Thread.sleep(500);
        chat.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void envoyerUneImage() {
        MainActivity5 ecran = discussion(paul);
        toucherGalerie(ecran);
        // The bitmap is encoded as a real 40x30 PNG, so the picked content is valid image data
        // rather than arbitrary bytes.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        choisir(ecran, contenu("content://photos/1", png.toByteArray()));
        assertEquals("Image en cours D'envoie...", toast());
        attendre(() -> ".png".equals(dernier(moi, paul).type));
        String url = dernier(moi, paul).messages;
        // The URL must lie under the server's /firebasestorage/image/ path, and stripping the base
        // gives the key under which the fake server stored the file.
        assertTrue(url.startsWith(serveur.base() + "/firebasestorage/image/"));
        assertNotNull(serveur.files.get(url.substring(serveur.base().length())));
        // naimage counts a badgeless user's images, and it reads 1 after this first send.
        assertEquals("1", prefs().getString("naimage", ""));
        attendre(() -> messages(ecran).getAdapter().getItemCount() == 3);
        assertEquals(Vue11.class, bulle(ecran, 2).getClass()); // ma propre bulle d'image
    }

    @Test
    public void sansBadgeLaSixiemeImageEstRefusee() {
        MainActivity5 ecran = discussion(paul);
        // Each of the five touches starts an ACTION_GET_CONTENT picker;
        // getNextStartedActivityForResult removes what it returns, so each pass sees only its own
        // request.
        for (int i = 1; i <= 5; i++) {
            toucherGalerie(ecran);
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(ecran).getNextStartedActivityForResult().intent.getAction());
        }
        // The sixth touch starts no picker, and naimage already reads 5 from the touches alone,
        // with no image ever chosen; an AlertDialog states the limit instead.
        toucherGalerie(ecran);
        assertEquals("5", prefs().getString("naimage", ""));
        AlertDialog limite = (AlertDialog) dialogue();
        assertEquals("Il vous Faut un badge ( or ou Admin) pour l'envoie d'image illimité.",
                ((TextView) limite.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the limit dialog leads to MainActivity10.
        limite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(suivante(ecran, MainActivity10.class));
    }

    @Test
    public void envoyerUneVideo() {
        MainActivity5 ecran = discussion(paul);
        // READ_MEDIA_VIDEO is granted before the upload screen starts, so the screen does not
        // request it, unlike in the refusal test below.
        autoriser(Manifest.permission.READ_MEDIA_VIDEO);
        VideoUploadActivity envoi = lancer(VideoUploadActivity.class, videoDe(ecran));
        choisir(envoi, contenu("content://videos/1", VIDEO));
        // Success shows a toast, and the upload screen then finishes itself.
        attendre(() -> "Vidéo uploadée avec succès !".equals(toast()));
        assertTrue(envoi.isFinishing());
        // The test identifies a video message by reponse equal to video; its type is still
        // expected to be .png, and its URL must end in .mp4.
        attendre(() -> "video".equals(dernier(moi, paul).reponse));
        State.Msg video = dernier(moi, paul);
        assertEquals(".png", video.type);
        assertTrue(video.messages.endsWith(".mp4"));
        assertArrayEquals(VIDEO, serveur.files.get(video.messages.substring(serveur.base().length())));
        // The uploaded URL is also expected on the clipboard.
        assertEquals(video.messages, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unMessageVideoRefuseParLeServeurLeDit() {
        MainActivity5 ecran = discussion(paul);
        autoriser(Manifest.permission.READ_MEDIA_VIDEO);
        // Replacing the url extra with absent.php under /chatApp makes the upload fail, and the
        // error toast must begin with Erreur : .
        VideoUploadActivity envoi = lancer(VideoUploadActivity.class, videoDe(ecran).putExtra("url", serveur.base() + "/chatApp/absent.php"));
        choisir(envoi, contenu("content://videos/1", VIDEO));
        attendre(() -> toast() != null && toast().startsWith("Erreur : "));
    }

    @Test
    public void laVideoVeutLaPermissionEtPasPlusDe20Mo() {
        MainActivity5 ecran = discussion(paul);
        Intent demande = videoDe(ecran);
        VideoUploadActivity refus = lancer(VideoUploadActivity.class, demande);
        // Without the grant, launching the screen requests READ_MEDIA_VIDEO; the denial is then
        // delivered by calling onRequestPermissionsResult directly with request code 100.
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(refus).getLastRequestedPermission().requestedPermissions[0]);
        refus.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission refusée. Impossible de sélectionner une vidéo.", toast());
        autoriser(Manifest.permission.READ_MEDIA_VIDEO);
        // The provider for authority grandes answers any query with one row whose size is 25 *
        // 1024 * 1024 = 26214400 bytes, so the size check runs without a real large file.
        ShadowContentResolver.registerProviderInternal("grandes", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.SIZE});
                c.addRow(new Object[]{25L * 1024 * 1024});
                return c;
            }
            public String getType(Uri u) { return "video/mp4"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The same intent demande is launched again, now with the permission granted, so the
        // picker opens directly.
        VideoUploadActivity envoi = lancer(VideoUploadActivity.class, demande);
        choisir(envoi, contenu("content://grandes/1", VIDEO));
        // 26214400 bytes divided by 1024 twice gives 25.00 MB, above the 20 MB cap, so the upload
        // stops and no .mp4 key reaches the server.
        assertEquals("Vidéo trop grande (25.00 MB). Maximum 20 MB autorisé.", toast());
        assertTrue(serveur.files.keySet().stream().noneMatch(f -> f.endsWith(".mp4")));
    }

    @Test
    public void envoyerUnGifDeMaCollection() throws IOException {
        File dossier = new File(app.getExternalFilesDir(null), "DorvaTix/Mesgifs");
        // mkdirs must return true, which also shows that the collection folder did not exist
        // before the test.
        assertTrue(dossier.mkdirs());
        Files.write(new File(dossier, "chat.gif").toPath(), "GIF89a chat".getBytes());
        Files.write(new File(dossier, "chien.gif").toPath(), "GIF89a chien".getBytes());
        MainActivity5 ecran = discussion(paul);
        RecyclerView gifs = mesGifs(ecran);
        assertEquals(2, gifs.getAdapter().getItemCount());
        // Clicking the first GIF sends it with type .png.gif; messages then holds a local file
        // path whose file name is the server key under /chatApp/images/.
        gifs.getChildAt(0).findViewById(R.id.imageView7).performClick();
        attendre(() -> ".png.gif".equals(dernier(moi, paul).type));
        File envoye = new File(dernier(moi, paul).messages);
        assertArrayEquals(Files.readAllBytes(envoye.toPath()), serveur.files.get("/chatApp/images/" + envoye.getName()));
        attendre(() -> messages(ecran).getAdapter().getItemCount() == 3);
        // The test expects the GIF bubble's time to read 00:00.
        assertEquals("00:00", ((Vue11) bulle(ecran, 2)).heure.getText().toString());
    }

    @Test
    public void ajouterDesGifsAMaCollection() {
        MainActivity5 ecran = discussion(paul);
        for (int i = 1; i <= 2; i++) {
            cliquer(ecran, R.id.Gif);
            // imageView5 in the GIF sheet opens the picker, and each pass picks a different URI so
            // that two distinct GIFs are added.
            dialogue().findViewById(R.id.imageView5).performClick();
            choisir(ecran, contenu("content://gifs/" + i, ("GIF89a " + i).getBytes()));
            attendre(() -> "GIF Ajouté avec succes.".equals(toast()));
            // Clearing the toasts makes the next wait see only the toast from the next addition,
            // not the one already shown.
            ShadowToast.reset();
        }
        assertEquals(2, mesGifs(ecran).getAdapter().getItemCount());
    }

    @Test
    public void ouvrirUneImageEtUneVideoRecues() {
        // Both messages use type .png; the one whose reponse is video opens VideoPlayerActivity
        // with extra urlv, and the one with a blank reponse opens MainActivityImages with
        // URLimage.
        String image = serveur.base() + "/firebasestorage/image/1.jpg", video = serveur.base() + "/firebasestorage/videos/demo123/2.mp4";
        serveur.envoyer(paul, moi, image, ".png", " ", "");
        serveur.envoyer(paul, moi, video, ".png", "video", "");
        MainActivity5 ecran = discussion(paul);
        ((Vue22) bulle(ecran, 2)).image.performClick();
        assertEquals(image, suivante(ecran, MainActivityImages.class).getStringExtra("URLimage"));
        ((Vue22) bulle(ecran, 3)).image.performClick();
        assertEquals(video, suivante(ecran, VideoPlayerActivity.class).getStringExtra("urlv"));
    }
}

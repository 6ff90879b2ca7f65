/*
 * Lets the user pick an image and hands it on as a bitmap. pickImage either requests storage
 * access on Android 6 to 12 when it is missing, or launches an ACTION_GET_CONTENT picker for
 * images. The activity must forward permission results to handlePermissionResult, which calls
 * pickImage again on a grant. It must also forward activity results to handleActivityResult, which
 * decodes the chosen image in two passes and reports to the listener. Both handlers call the
 * listener directly, so it must be set before a result can arrive.
 */
package com.dorvatix.facebook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user choose an image on the device and hands it on as a bitmap. The activity forwards
 * its onActivityResult and onRequestPermissionsResult here; other request codes are ignored.
 */
public class ImagePickerHelper {
    // Must not clash with the codes the activities already use (1, 7, 100, 124, 1001).
    private static final int CODE_IMAGE = 2301, CODE_PERMISSION = 2302;
    /**
     * The longest side allowed after downsampling, in pixels.
     */
    private static final int TAILLE_MAX = 2048;
    private final Activity activity;
    /**
     * Receives either the bitmap or an error text.
     */
    private OnImageSelectedListener listener;

    public interface OnImageSelectedListener {
        void onImageSelected(Bitmap bitmap);
        void onError(String message);
    }

    public ImagePickerHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * When access is requested the method returns, and picking resumes in handlePermissionResult.
     */
    public void pickImage() {
        // Only Android 6 to 12 ask for storage access; from 13 on the picker grants the image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_PERMISSION);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, CODE_IMAGE);
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick, a missing URI or another request code ends here with no callback.
        if (requestCode != CODE_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // The size is read first, so a large photo is decoded at a fraction of its size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth
            // and outHeight.
            decoder(uri, options);
            options.inSampleSize = 1;
            // Halves until the longest side fits, using integer division. For 5000x3000, 5000 >
            // 2048 gives 2, 2500 > 2048 gives 4, and 1250 stops, so the sample size is 4.
            // Unreadable bounds leave -1, so the sample size stays 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > TAILLE_MAX) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is reopened, because the first pass used and closed its own.
            Bitmap bitmap = decoder(uri, options);
            // A null bitmap means the content could not be decoded as an image.
            if (bitmap == null) {
                listener.onError("Image illisible.");
            } else {
                listener.onImageSelected(bitmap);
            }
        } catch (IOException | SecurityException e) {
            listener.onError("Image illisible : " + e.getMessage());
        }
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != CODE_PERMISSION) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else {
            listener.onError("Permission refusée : impossible d'accéder à vos images.");
        }
    }

    private Bitmap decoder(Uri uri, BitmapFactory.Options options) throws IOException {
        // The stream is closed by try-with-resources after each pass.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

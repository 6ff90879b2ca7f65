/*
 * Runs a foreground service whose only job is to keep an ongoing, low-priority notification
 * posted. The notification has a button that sends a stop action back to this same service.
 * onCreate registers the notification channel first, so onStartCommand can always post into it.
 * Each start command then either rebuilds and re-posts the notification or, for the stop action,
 * tears the service down. The static isRunning flag is set on every start command and cleared in
 * onDestroy, so other code can read whether the service is alive.
 */
package com.dorvatix.facebook;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class KeepAliveService extends Service {

    /**
     * Static and not persisted, so it starts out false again in a new process.
     */
    public static boolean isRunning = false;
    private static final String CHANNEL_ID = "keep_alive_channel";
    private static final int NOTIFICATION_ID = 1001;
    public static final String ACTION_STOP_SERVICE = "STOP_KEEP_ALIVE_SERVICE";

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true; // ACTIVATION SEULEMENT ICI

        // The stop button's PendingIntent is delivered here with ACTION_STOP_SERVICE. Returning
        // START_NOT_STICKY keeps the system from recreating the service after this stop.
        if (intent != null && ACTION_STOP_SERVICE.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Intent pour le bouton Désactiver
        Intent stopIntent = new Intent(this, KeepAliveService.class);
        stopIntent.setAction(ACTION_STOP_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every start instead
        // of creating new ones. FLAG_IMMUTABLE is required for PendingIntents on recent Android
        // versions.
        PendingIntent stopPendingIntent = PendingIntent.getService(
                this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Messages actifs")
                .setContentText("Amélioration des notifications")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .addAction(R.drawable.delete, "Désactiver", stopPendingIntent)
                .build();

        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which the stop check above tolerates.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Service de messages",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setShowBadge(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}

/*
 * Static helpers wrapping two platform calls: building a NotificationChannel from an id, name and
 * importance, and starting a foreground service from MainActivity20, which returns its
 * ComponentName.
 */
package com.dorvatix.facebook;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;

public final class RecupDonne$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ComponentName startForegroundService(MainActivity20 mainActivity20, Intent intent) {
        return mainActivity20.startForegroundService(intent);
    }
}

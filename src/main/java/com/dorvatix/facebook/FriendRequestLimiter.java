/*
 * Keeps a per-user daily count of friend adds in SharedPreferences and allows at most two per
 * local calendar day. Each user has two keys: the date of the last add and the count for that
 * date. A stored date other than today means the count no longer applies. canAddFriend both checks
 * and records an add, while getRemainingFriendRequests only reads.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FriendRequestLimiter {
    private static final String PREFS_NAME = "friend_limit";
    private final SharedPreferences sharedPreferences;
    private final SimpleDateFormat dateFormat;

    public FriendRequestLimiter(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Dates are compared as yyyy-MM-dd strings in the device's time zone, so the limit resets
        // at local midnight.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Three calls on one day: the first stores count 1 and returns true, the second raises 1 to 2
     * and returns true, and the third sees 2 and returns false without writing.
     */
    public boolean canAddFriend(String currentUserName) {
        String today = dateFormat.format(new Date());
        String lastDate = sharedPreferences.getString("last_add_date_" + currentUserName, null);
        int count = sharedPreferences.getInt("friends_added_today_" + currentUserName, 0);



        // A missing date (null) also counts as a new day.
        if (!today.equals(lastDate)) {
            // First add of a new day counts towards the daily limit
            sharedPreferences.edit()
                    .putInt("friends_added_today_" + currentUserName, 1)
                    .putString("last_add_date_" + currentUserName, today)
                    .apply();
            return true;
        }

        if (count < 2) {
            sharedPreferences.edit()
                    .putInt("friends_added_today_" + currentUserName, count + 1)
                    .apply();
            return true;
        }

        return false;
    }
    public int getRemainingFriendRequests(String currentUserName) {
        String today = dateFormat.format(new Date());
        String lastDate = sharedPreferences.getString("last_add_date_" + currentUserName, null);
        int count = sharedPreferences.getInt("friends_added_today_" + currentUserName, 0);

        if (!today.equals(lastDate)) {
            return 2;
        }
        // On the same day, count 1 leaves 1 and count 2 leaves 0.
        return 2 - count;
    }
}

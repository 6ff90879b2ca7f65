/*
 * Shows the avatar stored in the "Compte" preferences on a screen that cannot be closed for 15
 * seconds. A countdown timer updates a label once a second. When the timer finishes it sets
 * canDismiss, hides the label and turns the close button on. The close button, onBackPressed and
 * onKeyDown all check that flag, and touches outside the window are turned off, so none of these
 * close the screen before the timer ends.
 */
package com.dorvatix.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class BadgeNotificationActivity extends Activity {

    /**
     * Only the timer's onFinish sets this. Until then the close button, the back press and the
     * back key do nothing.
     */
    private boolean canDismiss = false;
    private CountDownTimer countDownTimer;

    private ImageView profil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_badge_notification);
        Button btnClose = findViewById(R.id.btnClose);
        TextView tvCount = findViewById(R.id.tvCountdown);
        profil = findViewById(R.id.ivAvatar);

        SharedPreferences preferences = getSharedPreferences("Compte", MODE_PRIVATE);
        // Whitespace is stripped before Glide loads the address. When the key is absent, the
        // default string is passed through unchanged.
        String image = preferences.getString("actuelleImage", "null").replaceAll("\\s", "");

        Glide.with(this).load(image).into(profil);

        btnClose.setEnabled(false);
        btnClose.setAlpha(0.45f);

        countDownTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second, so 14999 ms left shows 14 + 1 = 15. A
                // last tick under 1000 ms shows 1, never 0.
                int seconds = (int) (millisUntilFinished / 1000) + 1;
                tvCount.setText(String.valueOf(seconds));
            }

            public void onFinish() {
                canDismiss = true;
                tvCount.setVisibility(View.GONE);

                btnClose.setEnabled(true);
                btnClose.setAlpha(1f);

                // Bleu
                btnClose.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1A73E8")));
                btnClose.setTextColor(Color.WHITE);
            }
        }.start();

        btnClose.setOnClickListener(v -> {
            if (canDismiss) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (canDismiss) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!canDismiss) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from touching this activity's views after it is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}

package com.dorvatix.facebook;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an interstitial ad and shows it as soon as it loads. Badges "or" and "admin" have their
 * ads turned off, as MainActivity20 tells them.
 */
public class InterstitialAdManager {

    public static void showInterstitial(Activity activity, String adUnitId) {
        if (activity == null) {
            return;
        }
        String badge = activity.getSharedPreferences("Compte", Context.MODE_PRIVATE).getString("badge", "non");
        if (badge.contains("or") || badge.contains("admin")) {
            return;
        }
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                interstitialAd.show(activity);
            }
        });
    }
}

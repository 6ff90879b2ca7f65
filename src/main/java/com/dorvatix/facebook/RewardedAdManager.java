/*
 * Loads a rewarded ad and shows it as soon as it has loaded, reporting the result through
 * RewardedAdCallback. Each call issues a fresh load request. The loaded ad is kept in a static
 * field, which is cleared again when loading or showing fails or when the ad is dismissed.
 */
package com.dorvatix.facebook;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {

    /**
     * Receives the outcome of showRewardedAd; onAdFailed is called both when loading fails and
     * when showing fails.
     */
    public interface RewardedAdCallback {
        void onAdClosed();
        void onAdFailed(String errorMessage);
        void onUserEarnedReward(RewardItem reward);
    }

    /**
     * A single slot shared by every call, so a second load that finishes replaces the first ad.
     */
    private static RewardedAd mRewardedAd;

    public static void showRewardedAd(Context context, String adUnitId, RewardedAdCallback callback) {
        // show needs an Activity, so any other context is rejected before an ad is requested.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Le context doit être une Activity pour afficher un RewardedAd.");
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mRewardedAd = null;
                callback.onAdFailed(loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                // The full-screen callback is set before show, so dismissal and show failures are
                // reported and the slot is cleared.
                mRewardedAd = rewardedAd;

                // Enregistrer le callback pour la fermeture
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mRewardedAd = null;
                        callback.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        mRewardedAd = null;
                        callback.onAdFailed(adError.getMessage());
                    }
                });

                // Afficher la pub récompensée
                mRewardedAd.show((Activity) context, rewardItem -> callback.onUserEarnedReward(rewardItem));
            }
        });
    }
}

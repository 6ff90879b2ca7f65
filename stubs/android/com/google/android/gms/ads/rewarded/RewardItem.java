// Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad service is rebuilt.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}

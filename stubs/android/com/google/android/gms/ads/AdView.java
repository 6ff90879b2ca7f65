// Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad service is rebuilt.
// The app only declares fields of this type; no banner is ever loaded.
package com.google.android.gms.ads;

public class AdView {
}

// Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad service is rebuilt.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

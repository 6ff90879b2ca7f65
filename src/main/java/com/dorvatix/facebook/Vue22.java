package com.dorvatix.facebook;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Holds the other person's image message row (smsimage2), which uses the same ids as smsimage1.
 */
public class Vue22 extends Vue11 {
    public Vue22(@NonNull View itemView) {
        super(itemView);
    }
}

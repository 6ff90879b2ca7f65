package com.dorvatix.facebook;

/**
 * Told when the image of a slide is tapped.
 */
public interface OnItemClickListener {
    void onImageClicker();
}

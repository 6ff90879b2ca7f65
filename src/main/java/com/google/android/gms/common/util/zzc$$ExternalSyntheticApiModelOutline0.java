/*
 * Static wrappers that each forward one call to a platform or library type: reading from a media
 * parser input, casting to that input type, building a delegate-last class loader, setting a
 * window's display cutout mode and setting a time bar's gesture exclusion rectangles; two methods
 * do nothing.
 */
package com.google.android.gms.common.util;

import android.media.MediaParser.InputReader;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import dalvik.system.DelegateLastClassLoader;

import java.util.List;

public final class zzc$$ExternalSyntheticApiModelOutline0 {
    public static int read(InputReader inputReader, byte[] buffer, int offset, int length) throws java.io.IOException {
        return inputReader.read(buffer, offset, length);
    }

    public static InputReader asInputReader(Object object) {
        // Unchecked cast: any object of another type throws ClassCastException, while null passes
        // through as null.
        return (InputReader) object;
    }

    /**
     * The returned loader searches its own dex path before asking the parent loader.
     */
    public static DelegateLastClassLoader newDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void noOp() {
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static void setSystemGestureExclusionRects(DefaultTimeBar defaultTimeBar, List rects) {
        defaultTimeBar.setSystemGestureExclusionRects(rects);
    }

    public static void noOp2() {
    }
}

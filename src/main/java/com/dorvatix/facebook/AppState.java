/*
 * Holds two process-wide visibility flags as mutable static fields, both starting false.
 */
package com.dorvatix.facebook;

public class AppState {
    public static boolean isFragmentBvisible = false;
    public static boolean isActivity5Visible = false;
}

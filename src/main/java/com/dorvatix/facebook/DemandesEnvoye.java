/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorvatix.facebook;

public class DemandesEnvoye {
}

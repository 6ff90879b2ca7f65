package com.dorvatix.facebook;

/**
 * One person found by a search: full name, photo and badge.
 */
public class User {
    public String nomPrenom;
    public String image;
    public String badge;

    public User(String nomPrenom, String image) {
        this(nomPrenom, image, "non");
    }

    public User(String nomPrenom, String image, String badge) {
        this.nomPrenom = nomPrenom;
        this.image = image;
        this.badge = badge;
    }

    public String getNom() {
        return nomPrenom;
    }

    // L'AutoCompleteTextView affiche et recopie ce texte
    @Override
    public String toString() {
        return nomPrenom;
    }
}

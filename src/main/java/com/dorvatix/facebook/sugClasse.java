package com.dorvatix.facebook;

/**
 * One suggested member of the home row, as suggestionsVips2.php sends it.
 */
public class sugClasse {
    final String nom, image, visible, pays, preference;

    public sugClasse(String nom, String image, String visible, String pays, String preference) {
        this.nom = nom;
        this.image = image;
        this.visible = visible;
        this.pays = pays;
        this.preference = preference;
    }
}

/*
 * Holds one contact entry as thirteen strings, set by the constructor and read through getters.
 * ContactDiffCallback treats two rows as the same item when nomPrenom matches. It treats their
 * contents as equal only when every getter matches. It calls equals directly on all values but
 * getEcrit, so each of those must be non-null whenever lists are diffed.
 */
package com.dorvatix.facebook;

public class Contact {

    private String nomPrenom;
    private String dernierMessage;
    private String image;
    private String heure;
    private String date;
    private String story;
    private String vue;
    private String nombre;
    private String mine;
    private String recu;
    private String ecrit;

    private String id;
    private String badge;

    /**
     * The parameter order differs from the field order: mine, recu and vue come before nombre,
     * heure and date, and ecrit is last. All are plain strings, so the compiler cannot catch a
     * swapped argument.
     */
    public Contact(String nomPrenom, String dernierMessage, String image, String mine, String recu, String vue, String nombre, String heure, String date, String story, String id, String badge, String ecrit) {
        this.nomPrenom = nomPrenom;
        this.dernierMessage = dernierMessage;
        this.image = image;
        this.mine = mine;
        this.recu = recu;
        this.vue = vue;
        this.nombre = nombre;
        this.heure = heure;
        this.date = date;
        this.story = story;
        this.id = id;
        this.badge = badge;
        this.ecrit = ecrit;
    }

    public String getNomPrenom() {
        return nomPrenom;
    }

    public String getDernierMessage() {
        return dernierMessage;
    }

    public String getImage() {
        return image;
    }

    public String getMine() {
        return mine;
    }

    public String getRecu() {
        return recu;
    }

    public String getVue() {
        return vue;
    }

    public String getNombre() {
        return nombre;
    }

    public String getHeure() {
        return heure;
    }

    public String getDate() {
        return date;
    }

    public String getStory() {
        return story;
    }

    public void setNomPrenom(String nomPrenom) {
        this.nomPrenom = nomPrenom;
    }

    public void setDernierMessage(String dernierMessage) {
        this.dernierMessage = dernierMessage;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMine(String mine) {
        this.mine = mine;
    }

    public void setRecu(String recu) {
        this.recu = recu;
    }

    public void setVue(String vue) {
        this.vue = vue;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * badge has no setter, so it is fixed at construction; changing it means building a new
     * Contact.
     */
    public String getBadge() {
        return badge;
    }

    public String getEcrit() {
        return ecrit;
    }

    public void setEcrit(String ecrit) {
        this.ecrit = ecrit;
    }
}

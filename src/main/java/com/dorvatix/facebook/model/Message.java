/*
 * Holds one message's five text values, all set together in the constructor and each readable or
 * replaceable later through its own getter and setter; nothing is checked, so any value, null
 * included, is stored as given.
 */
package com.dorvatix.facebook.model;

public class Message {

    private String message,mine,type, reponse, heure;

    /**
     * All five parameters are Strings, so passing them in the wrong order still compiles; callers
     * must keep the order message, mine, type, reponse, heure.
     */
    public Message(String message, String mine, String type, String reponse, String heure) {
        this.message = message;
        this.mine = mine;
        this.type = type;
        this.reponse = reponse;
        this.heure = heure;
    }

    public String getMessage() {
        return message;
    }

    public String getMine() {
        return mine;
    }

    public String getType() {
        return type;
    }

    public String getReponse() {
        return reponse;
    }

    public String getHeure() {
        return heure;
    }



    public void setMessage(String message) {
        this.message = message;
    }

    public void setMine(String mine) {
        this.mine = mine;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReponse(String reponse) {
        this.reponse = reponse;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }
}

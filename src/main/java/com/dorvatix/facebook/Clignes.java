package com.dorvatix.facebook;

/**
 * One contact of the "online now" strip. Only name, photo, last seen time and day, and badge are
 * known, so the other fields of Contact stay empty.
 */
public class Clignes extends Contact {
    public Clignes(String nomPrenom, String image, String heure, String date, String badge) {
        super(nomPrenom, "", image, "", "", "", "", heure, date, "", "", badge, "");
    }
}

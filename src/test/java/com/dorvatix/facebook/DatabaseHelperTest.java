/*
 * Checks how `DatabaseHelper` keeps text rows in named tables for one user. `insererDonnees`
 * appends rows and `recupererDerniereLigne` reads only the newest, giving "" for an empty table.
 * `modifierDerniereLigne` rewrites only the newest row, returns the number of rows changed, and
 * refuses text that is not a JSON array. `modifierDerniereLigneSansControle` writes any text, and
 * data stays readable through a new helper for the same user.
 */
package com.dorvatix.facebook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-user tables that login, the discovery filters and the chat cache keep their JSON in. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void laDerniereLigneEstLueEtSeuleElleEstModifiee() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Rabe");
        db.creerTable("compte");
        assertEquals("", db.recupererDerniereLigne("compte"));
        // An empty table has no last row, so the update changes 0 rows.
        assertEquals(0, db.modifierDerniereLigne("compte", "[]"));

        db.insererDonnees("compte", "Ceci est un exemple de données.");
        db.insererDonnees("compte", "[1]");
        assertEquals("[1]", db.recupererDerniereLigne("compte"));

        // Only "[1]", the newest row, is rewritten, and the count is 1.
        assertEquals(1, db.modifierDerniereLigne("compte", "[{\"nomPrenom\":\"Soa Be\"}]"));
        assertEquals("[{\"nomPrenom\":\"Soa Be\"}]", db.recupererDerniereLigne("compte"));
    }

    @Test
    public void seulUnTableauJsonRemplaceLaLigneSaufAvecLaVariante2() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Rabe");
        db.creerTable("selection");
        db.insererDonnees("selection", "meme 13 60");

        // Plain text is refused with 0 and leaves the row unchanged.
        assertEquals(0, db.modifierDerniereLigne("selection", "Madagascar 18 30"));
        assertEquals("meme 13 60", db.recupererDerniereLigne("selection"));

        assertEquals(1, db.modifierDerniereLigneSansControle("selection", "Madagascar 18 30"));
        assertEquals("Madagascar 18 30", db.recupererDerniereLigne("selection"));
    }

    @Test
    public void chaqueNomEstUneTableDistincte() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Rabe");
        db.creerTable("Soa");
        db.creerTable("story1");
        db.insererDonnees("Soa", "[\"a\"]");
        assertEquals("", db.recupererDerniereLigne("story1"));
        // A fresh helper for the same user reads the row, so the data outlives the first instance.
        assertEquals("[\"a\"]", new DatabaseHelper(RuntimeEnvironment.getApplication(), "Rabe").recupererDerniereLigne("Soa"));
    }
}

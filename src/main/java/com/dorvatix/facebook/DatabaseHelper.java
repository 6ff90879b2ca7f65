/*
 * Wraps one SQLite database, named by the caller, whose tables each have an autoincrement _id and
 * a TEXT data column and are made on demand through creerTable rather than in onCreate. The
 * writable connection is opened in the constructor and reused by every method. Reads and updates
 * target the row with the highest _id, so each table acts like a log whose latest entry can be
 * fetched or replaced. Every table name goes through quoteIdentifier, so any string can serve as a
 * name.
 */
package com.dorvatix.facebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATA = "data";
    private static final int DATABASE_VERSION = 1;
    private Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context, String nomBase) {
        super(context, nomBase, null, DATABASE_VERSION);
        this.database = this.getWritableDatabase();
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Méthode appelée lors de la création de la base de données
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Méthode appelée lors de la mise à niveau de la base de données
    }

    /**
     * Returns the new row id, or -1 on failure as SQLiteDatabase.insert does; the table must
     * already exist.
     */
    public long insererDonnees(String nomTable, String data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, data);
        return database.insert(quoteIdentifier(nomTable), null, values);
    }

    public String recupererDerniereLigne(String nomTable) {
        String query = "SELECT * FROM " + quoteIdentifier(nomTable) + " ORDER BY " + COLUMN_ID + " DESC LIMIT 1";
        Cursor cursor = database.rawQuery(query, null);

        String derniereDonnee = "";
        // An empty table leaves the result as the empty string.
        if (cursor.moveToFirst()) {
            derniereDonnee = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
        }
        cursor.close();
        return derniereDonnee;
    }

    public int modifierDerniereLigne(String nomTable, String nouvelleData) {
        // Vérifier si nouvelleData est une chaîne JSON valide
        try {
            // Anything that does not parse as a JSON array, such as a JSON object or plain text,
            // returns 0 updated rows without touching the table.
            new JSONArray(nouvelleData);
        } catch (JSONException e) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, nouvelleData);

        String table = quoteIdentifier(nomTable);
        // On an empty table MAX(_id) is NULL, no row matches, and 0 is returned.
        String whereClause = COLUMN_ID + " = (SELECT MAX(" + COLUMN_ID + ") FROM " + table + ")";
        return database.update(table, values, whereClause, null);
    }
    public int modifierDerniereLigneSansControle(String nomTable, String nouvelleData) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, nouvelleData);

        String table = quoteIdentifier(nomTable);
        String whereClause = COLUMN_ID + " = (SELECT MAX(" + COLUMN_ID + ") FROM " + table + ")";
        return database.update(table, values, whereClause, null);
    }
    public void creerTable(String nomTable) {
        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(nomTable) + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_DATA + " TEXT)";
        database.execSQL(createTableQuery);
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any inner quote, so ab"c becomes "ab""c"; a
        // null name becomes the quoted text null through String.valueOf.
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

}

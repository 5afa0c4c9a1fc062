/*
 * Keeps each training as one text row in an SQLite table and reads it back by day. addTraining
 * inserts a row, and getAllDatums returns the date of every row for listing days.
 * getAllTrainingsForOneDay fills five static lists for one date, and index i of every list
 * describes the same training. The lists are shared by all instances and replaced on each call, so
 * read them right after calling it.
 */
package com.qualetro.awr_pulse.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// Speichert jedes Training als eine Zeile der Tabelle trainings

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop the table, and every stored training is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AWR_pulseDatabase.db";

    private static final String TABLE_TRAININGS = "trainings";
    private static final String KEY_ID = "id";
    /**
     * Dates are zero-padded text, so sorting them as strings matches calendar order.
     */
    private static final String KEY_DATUM = "datum";                    // yyyy-MM-dd
    /**
     * Zero-padding keeps text order equal to time order: "09:05" sorts before "10:30", but an
     * unpadded "9:05" would sort after it.
     */
    private static final String KEY_ZEIT_START = "zeit_start";          // HH:mm
    private static final String KEY_TRAININGSDAUER = "trainingsdauer";  // HH:mm
    private static final String KEY_KALORIEN = "kalorien";
    private static final String KEY_HITTS = "hitts";
    private static final String KEY_PULSWERTE = "pulswerte";            // JSON-Liste der Pulswerte

    // alle Trainings eines Tages, gefuellt von getAllTrainingsForOneDay
    public static ArrayList<String> listUhrzeitStart = new ArrayList<String>();
    /**
     * These lists are parallel to listUhrzeitStart, so they always have the same length and order.
     */
    public static ArrayList<String> listTrainingsdauer = new ArrayList<String>();
    public static ArrayList<String> listKalorien = new ArrayList<String>();
    public static ArrayList<String> listHIITanzahl = new ArrayList<String>();
    public static ArrayList<String> listPulswerteJSON = new ArrayList<String>();

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id grows with each insert. getAllTrainingsForOneDay uses it as the
        // tie-break between equal start times.
        db.execSQL("CREATE TABLE " + TABLE_TRAININGS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_DATUM + " TEXT, " + KEY_ZEIT_START + " TEXT, " + KEY_TRAININGSDAUER + " TEXT, "
                + KEY_KALORIEN + " TEXT, " + KEY_HITTS + " TEXT, " + KEY_PULSWERTE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old table and its rows are discarded, not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAININGS);
        onCreate(db);
    }

    public void addTraining(String datum, String zeitStart, String trainingsdauer, String kalorien, String hitts, String pulswerte) {
        ContentValues values = new ContentValues();
        values.put(KEY_DATUM, datum);
        values.put(KEY_ZEIT_START, zeitStart);
        values.put(KEY_TRAININGSDAUER, trainingsdauer);
        values.put(KEY_KALORIEN, kalorien);
        values.put(KEY_HITTS, hitts);
        values.put(KEY_PULSWERTE, pulswerte);

        // The database is opened for this insert and closed right after it.
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_TRAININGS, null, values);
        db.close();
    }

    /**
     * @return das Datum jedes Trainings, gleiche Daten beieinander, das neueste zuerst
     */
    public ArrayList<String> getAllDatums() {
        ArrayList<String> datums = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        // Dates are not de-duplicated: two trainings on one day return that date twice, side by
        // side.
        Cursor cursor = db.query(TABLE_TRAININGS, new String[]{KEY_DATUM}, null, null, null, null, KEY_DATUM + " DESC");
        while (cursor.moveToNext()) {
            datums.add(cursor.getString(0));
        }
        cursor.close();
        return datums;
    }

    /**
     * Fuellt die statischen Listen mit allen Trainings des Tages, nach der Startzeit geordnet
     */
    public void getAllTrainingsForOneDay(String datum) {
        // The lists are cleared first, so a day without rows leaves them empty instead of keeping
        // the previous day's trainings.
        listUhrzeitStart.clear();
        listTrainingsdauer.clear();
        listKalorien.clear();
        listHIITanzahl.clear();
        listPulswerteJSON.clear();

        SQLiteDatabase db = getReadableDatabase();
        // The date is bound as a parameter to the "?". Rows are ordered by start time, then by id,
        // so trainings started in the same minute keep their insertion order.
        Cursor cursor = db.query(TABLE_TRAININGS,
                new String[]{KEY_ZEIT_START, KEY_TRAININGSDAUER, KEY_KALORIEN, KEY_HITTS, KEY_PULSWERTE},
                KEY_DATUM + "=?", new String[]{datum}, null, null, KEY_ZEIT_START + ", " + KEY_ID);
        while (cursor.moveToNext()) {
            listUhrzeitStart.add(cursor.getString(0));
            listTrainingsdauer.add(cursor.getString(1));
            listKalorien.add(cursor.getString(2));
            listHIITanzahl.add(cursor.getString(3));
            listPulswerteJSON.add(cursor.getString(4));
        }
        cursor.close();
    }
}

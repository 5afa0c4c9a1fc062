/*
 * Holds mutable app-wide state in static fields that any screen or thread reads and writes
 * directly: pulse data, timer settings and countdowns, user settings and display sizes. It also
 * derives singleDatumsInDb from allDatumsInDb by removing adjacent repeats. A pointer into that
 * list is moved one step at a time by the increment and decrement methods, which keep it inside
 * the list's bounds.
 */
package com.qualetro.awr_pulse;

import android.graphics.Color;
import android.widget.Chronometer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StaticVariable {

   public static boolean sendSmartwatchSofort = false;
    public static ArrayList<Integer> pulseList = new ArrayList<Integer>();
    public static int durchschnittsPuls = 0;
    public static float kalorien = 0f;

    public static boolean pulsHochGenug = false;
    public static boolean hittModusAktiv = false;

    /**
     * Volatile so a flag set on one thread is seen by another without further locking.
     */
    public static volatile boolean threadRun = false;
    public static volatile boolean threadBeendet = false;
    public static String infoText = "info Text";
    public static int infoColor = Color.YELLOW;
    public static int puls = -1;
    public static int batteryLevel = -1;
    public static Chronometer mTimeInfoChronometer;
    public static boolean speekOutReady = false;
    public static boolean tonOnOffFlag = true;
    public static int hittCount = 0;
    public static int hiitPauseTimerPref = StaticConstants.DEF_HIIT_PAUSE_CONSTANT;
    public static int hiitActiveTimerPref = StaticConstants.DEF_HIIT_ACITVE_CONSTANT;
    /**
     * Countdowns start at the preference values, and the settings listener resets them to those
     * values after every change.
     */
    public static int hiitPauseTimerCount = hiitPauseTimerPref;
    public static int hiitActiveTimerCount = hiitActiveTimerPref;
    public static int deltaPulsValue = StaticConstants.DEF_PULS_DIFFERENZ_PROZENT;
    public static float weightKgPfund = StaticConstants.DEF_WEIGHT;
    public static int age = StaticConstants.DEF_AGE;
    public static String orientationString = "0";
    public static String genderString = "0";
    public static String masseinheitString = "0";
    public static boolean wifiWasEnabled;
    public static boolean bluetoothWasEnabled;
    public static float px;
    public static float textSizeBig;
    public static float textSizeLittle;
    public static boolean heartRateOk = false;
    public static int usableWidth;
    public static ArrayList<String> allDatumsInDb;
    public static ArrayList<String> singleDatumsInDb;
    public static int singleDatumsPointer = 0;
    public static String tageszeitStart;
    public static boolean flagSmartwatchConnected = false ;

    /**
     * Moves forward one step unless already at the last index; at the end it returns false and
     * leaves the pointer unchanged. With three entries, pointer 2 becomes 3, exceeds the last
     * index 2, and is stepped back to 2. With an empty list the last index is -1, so the pointer
     * stays at 0. createSingleDatums must have run first, or size() is called on null.
     */
    static public boolean incSingleDatumsPointer() {
        boolean backReturn = true;
        int lastSingleDatumsPointer = singleDatumsInDb.size() -1;
        singleDatumsPointer++;
        if (singleDatumsPointer > lastSingleDatumsPointer)
        {
            singleDatumsPointer--;
            backReturn = false; //Wenn Grenze, dann nochmal Angezohen, und zurückgeben
        }
        return backReturn;
    }


    /**
     * Mirror of the increment: it stops at index 0 and returns false there.
     */
    static public boolean decSingleDatumsPointer() {
        boolean backReturn = true;
        singleDatumsPointer--;
        if (singleDatumsPointer < 0)
        {
            singleDatumsPointer++;
            backReturn = false; //Wenn Grenze, dann nochmal Angezohen, und zurückgeben
        }
        return backReturn;
    }

    /**
     * Copies allDatumsInDb, dropping each entry equal to the one just before it, so
     * ["a","a","b","a"] becomes ["a","b","a"]; only adjacent repeats collapse. The loop starts at
     * index 0, but that entry equals the seed already added, so it is not added twice. The pointer
     * is reset, so callers must not keep an old index.
     */
    static public void createSingleDatums() {
        singleDatumsInDb = new ArrayList<String>();
        singleDatumsPointer = 0;        // die neue Liste beginnt beim neuesten Tag
        int allDatumsSize = allDatumsInDb.size();
        if (allDatumsSize > 0) {

            String vergleichsAkku = allDatumsInDb.get(0);
            singleDatumsInDb.add(vergleichsAkku);
            for (int i = 0; i < allDatumsSize; i++) {
                String temp = allDatumsInDb.get(i);

                if (!temp.equals(vergleichsAkku)) {
                    vergleichsAkku = temp;
                    singleDatumsInDb.add(temp);
                }
            }
        }

    }
    /**
     * Parses a JSON array of strings with Gson; the anonymous TypeToken subclass carries the
     * generic element type past erasure. A null input returns null, and malformed JSON throws.
     */
    static public ArrayList<String> convertSqlStringToArrayList(String stringVonSql)
    {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        return gson.fromJson(stringVonSql, type);

    }

}

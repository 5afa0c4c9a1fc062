/*
 * Holds build switches and the default value for each setting, read across the app.
 */
package com.qualetro.awr_pulse;

//für alle Application verfügbar
public class StaticConstants {
    public static final boolean debug  = false;
    public static final boolean proVersion = true;
    /**
     * Evaluates to false whenever debug is false, whatever proVersion is.
     */
    public static final boolean turnOffWifiAutomatic = debug & !proVersion;
    public static final boolean copyAWR_pulseDatabase_db_toSD = debug;
    public static final boolean normalHeadset = false;


    /**
     * Defaults in the same order as the preferences on the settings screen, which showPreferences
     * reads by index. The constants named here are declared below, but as compile-time constants
     * they are inlined, so the array holds 0, 120, 15, 5, 0, 55, 58, 0 rather than zeros.
     */
    public static final int[] DEF_INIT_PREF = {StaticConstants.DEF_ORIENTATION,StaticConstants.DEF_HIIT_PAUSE_CONSTANT,StaticConstants.DEF_HIIT_ACITVE_CONSTANT,StaticConstants.DEF_PULS_DIFFERENZ_PROZENT,StaticConstants.DEF_MASSEINHEIT,StaticConstants.DEF_WEIGHT,StaticConstants.DEF_AGE,StaticConstants.DEF_FEMALE};

    public static final int DEF_ORIENTATION = 0; //1:Portrait/2:Landcape/0:Android
    public static final int DEF_HIIT_ACITVE_CONSTANT = 15; //Sekunden
    public static final int DEF_HIIT_PAUSE_CONSTANT = 120; //Sekunden
    public static final int DEF_PULS_DIFFERENZ_PROZENT = 5;
    public static final int DEF_WEIGHT = 55;
    public static final int DEF_AGE = 58;
    public static final int DEF_FEMALE = 0;    //0:MALE / 1:FEMALE
    public static final int DEF_MASSEINHEIT = 0; // 0:Kilogramm / 1:Pfund

    public static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}

/*
 * Shows the app's settings screen and keeps each setting's summary showing its current stored
 * value. The activity hosts one fragment that loads the preference XML, writes the summaries by
 * position on the screen, and builds a change listener that it stores in a static field. The
 * activity registers that listener on the default shared preferences while it is resumed and
 * unregisters it when paused. A change to the orientation setting is applied at once, recorded in
 * StaticVariable and reported to the caller with a result code. Summaries are matched to settings
 * by their index on the screen, so the XML order and StaticConstants.DEF_INIT_PREF must stay
 * aligned.
 */
package com.qualetro.awr_pulse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class PreferencesActivity extends PreferenceActivity {

    /**
     * Static so the activity's lifecycle methods can reach the listener the fragment builds, and
     * so the same instance goes to both register and unregister; the field also keeps a strong
     * reference, which matters because shared preferences hold their listeners only weakly.
     */
    static SharedPreferences.OnSharedPreferenceChangeListener myPrefListener;
    static Context staticContext ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staticContext = getApplicationContext();
        // Replaces the whole content view with the fragment; commit is asynchronous, so the
        // fragment's onCreate, which assigns myPrefListener, runs after this method returns.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registers whatever listener the fragment has stored, so summaries update live only while
        // this activity is in the foreground.
        prefs.registerOnSharedPreferenceChangeListener(myPrefListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must receive the same instance that onResume registered, or the old listener would stay
        // attached.
        prefs.unregisterOnSharedPreferenceChangeListener(myPrefListener);
    }



    public static class MyPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            //Schließen Link
            Preference button = getPreferenceManager().findPreference("exitlink");
            // The lookup yields null when the XML has no preference with this key, and then no
            // exit action is wired.
            if (button != null) {
                button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Closes the settings screen; returning true marks the click as handled.
                        getActivity().finish();
                        return true;
                    }
                });
            }
            // Fills every summary once from stored values or defaults before any change event
            // arrives.
            showPreferences();


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(staticContext);

            // Each branch finds its preference by a fixed screen index rather than by key, so the
            // indices must match the XML order. Whatever key changed, the timer counts are reset
            // afterwards and showPreferences rewrites all summaries, replacing the text a branch
            // has just set.
            myPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    int value;
                    String valueTempString;
                    PreferenceScreen prefScreentemp;
                    Preference prefTemp;
                    String summaryTemp;


                    if (key.equals("hiit_pause_pref")) {
                        prefScreentemp = getPreferenceScreen();
                        prefTemp = prefScreentemp.getPreference(1); //hiit_pause_pref
                        valueTempString = prefs.getString(key, "");
                        summaryTemp = getResources().getString(R.string.pref_hiit_pause_text);
                        summaryTemp += valueTempString + getString(R.string.pref_sekunden_text);
                        prefTemp.setSummary(summaryTemp);

                    } else if (key.equals("hiit_active_pref")) {
                        prefScreentemp = getPreferenceScreen();
                        prefTemp = prefScreentemp.getPreference(2); //hiit_active_pref
                        valueTempString = prefs.getString(key, "");
                        summaryTemp = getResources().getString(R.string.pref_hitt_active_text);
                        summaryTemp += valueTempString + getString(R.string.pref_sekunden_text);
                        prefTemp.setSummary(summaryTemp);
                    } else if (key.equals("change_pulse_prozent")) {
                        prefTemp = getPreferenceScreen().getPreference(3); //change_pulse_prozent
                        valueTempString = prefs.getString(key, "");
                        summaryTemp = getResources().getString(R.string.pref_delta_text) + " " + valueTempString;
                        prefTemp.setSummary(summaryTemp);
                    } else if (key.equals("change_weight")) {
                        prefTemp = getPreferenceScreen().getPreference(5); //change_weight
                        valueTempString = prefs.getString(key, "");
                        summaryTemp = getResources().getString(R.string.pref_weight_text) + " " + valueTempString;
                        prefTemp.setSummary(summaryTemp);
                    } else if (key.equals("prefOrientation")) {
                        prefScreentemp = getPreferenceScreen();
                        prefTemp = prefScreentemp.getPreference(0); //prefOrientation

                        // A missing key falls back to "0", the sensor-driven orientation.
                        String orientationValueString = prefs.getString(key, "0");
                        String name = "?";

                        // Maps the stored string to a number; anything other than "0", "1" or "2"
                        // becomes -1, which matches no case below, so the summary shows "?".
                        switch (orientationValueString) {
                            case "0":
                                value = 0;
                                break;
                            case "1":
                                value = 1;
                                break;
                            case "2":
                                value = 2;
                                break;
                            default:
                                value = -1;
                                break;
                        }
                        switch (value) {
                            case 0:
                                name = getResources().getString(R.string.orientation_android_text);
                                break;

                            case 1:
                                name = getResources().getString(R.string.orientation_portrait_text);
                                break;

                            case 2:
                                name = getResources().getString(R.string.oriantation_landscape_text);
                                break;

                        }
                            summaryTemp = getResources().getString(R.string.pref_orientation_text) + " " + name;
                            prefTemp.setSummary(summaryTemp);

                            StaticVariable.orientationString = orientationValueString;
                            // Applies the choice to this screen straight away; an unknown value
                            // leaves the current orientation unchanged.
                            setOrientation(orientationValueString);

                            Intent intent = new Intent();
                            // Result code 1 reaches the caller when this activity finishes and
                            // tells it the orientation changed; the intent carries no extras.
                            getActivity().setResult(1, intent);
                        }
                        //Werden sofort übernommen !!
                        StaticVariable.hiitActiveTimerCount = StaticVariable.hiitActiveTimerPref;
                        // Runs for every changed key, not only the timer keys: both countdowns
                        // restart from the timer preference values held in StaticVariable.
                        StaticVariable.hiitPauseTimerCount = StaticVariable.hiitPauseTimerPref;

                        showPreferences();
                    }
                };

            }

        /**
         * Turns the stored code into a requested orientation: "0" follows the sensor in all
         * directions, "1" is portrait and "2" is landscape; any other value changes nothing.
         */
        private void setOrientation(String orientationString) {
            switch (orientationString)
            {
                case "0":
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                case "1":
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "2":
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        }

        /**
         * Walks the top-level preferences in order and, for the first DEF_INIT_PREF.length of
         * them, sets the summary to "label value", using the default at the same index when
         * nothing is stored. For example, index 1 with nothing stored reads the default 120 and
         * becomes the pause label + " 120 " + the seconds label. Coded values (orientation, unit,
         * gender) are shown by their display names.
         */
        private void showPreferences() {

                Preference prefTemp;
                String keyTemp, valueTemp;
                String defString;
                String textTemp;

                int size = getPreferenceScreen().getPreferenceCount();
                for (int i = 0; i < size; i++) {
                    prefTemp = getPreferenceScreen().getPreference(i);
                    keyTemp = prefTemp.getKey();
                    SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();

                    try {
                        // Guards the array lookup; with eight defaults, only indices 0 to 7 get
                        // summaries.
                        if (i < StaticConstants.DEF_INIT_PREF.length) {
                            defString = Integer.toString(StaticConstants.DEF_INIT_PREF[i]);

                            // getString throws if this key holds a value of another type; the
                            // empty catch then skips this preference and the loop goes on.
                            valueTemp = sharedPreferences.getString(keyTemp, defString);
                            textTemp = "";
                            switch (i) {
                                case 0:
                                    textTemp = getString(R.string.pref_orientation_text);
                                    valueTemp = getOrientationName(valueTemp);
                                    break;
                                case 1:
                                    textTemp = getString(R.string.pref_hiit_pause_text);
                                    break;
                                case 2:
                                    textTemp = getString(R.string.pref_hitt_active_text);
                                    break;
                                case 3:
                                    textTemp = getString(R.string.pref_delta_text);
                                    break;
                                case 4:
                                    textTemp = getString(R.string.pref_masseinheit_text);
                                    // Side effect: the unit code is copied into StaticVariable
                                    // before it is replaced by its display name.
                                    StaticVariable.masseinheitString = valueTemp;
                                    valueTemp = getMasseinheitName(valueTemp);
                                    break;
                                case 5:
                                    textTemp = getString(R.string.pref_weight_text);
                                    break;
                                case 6:
                                    textTemp = getString(R.string.pref_age_text);
                                    break;
                                case 7:
                                    textTemp = getString(R.string.pref_gender_text);
                                    valueTemp = getGenderName(valueTemp);
                                    break;
                            }
                            textTemp += " " + valueTemp;
                            // Only indices 1 and 2, the two timer durations, get the seconds
                            // suffix; index 0 is orientation.
                            if (i <= 2) {
                                if (i > 0){
                                    textTemp += " " + getString(R.string.pref_sekunden_text);
                                }
                            }
                            prefTemp.setSummary(textTemp);
                        }
                        }catch( Exception e){
                        }


                }

        }

        /**
         * Returns the display name for codes "0" to "2" and an empty string for any other code, so
         * such a summary ends in a bare space.
         */
        private String getOrientationName(String prefOrientationString) {
            String orientationString = "";

            switch (prefOrientationString) {
                case "0":
                    orientationString = getResources().getString(R.string.orientation_android_text);
                    break;

                case "1":
                    orientationString = getResources().getString(R.string.orientation_portrait_text);
                    break;

                case "2":
                    orientationString = getResources().getString(R.string.oriantation_landscape_text);
                    break;

            }
            return orientationString;
        }
        /**
         * Code "0" maps to male and "1" to female, matching the encoding noted at DEF_FEMALE; any
         * other code yields an empty string.
         */
        private String getGenderName(String prefGenderString) {
            String genderString ="";
            switch (prefGenderString) {
                case "0":
                    genderString = getResources().getString(R.string.gender_male_text);
                    break;
                case "1":
                    genderString = getResources().getString(R.string.gender_female_text);
                    break;
            }
            return genderString;
        }
        /**
         * Code "0" is kilograms and "1" is pounds, as DEF_MASSEINHEIT notes; other codes give an
         * empty string.
         */
        private String getMasseinheitName(String prefMasseinheitString) {
            String masseinheitString ="";
            switch (prefMasseinheitString) {
                case "0":
                    masseinheitString = getResources().getString(R.string.kilogramm);
                    break;
                case "1":
                    masseinheitString = getResources().getString(R.string.pfund);
                    break;
            }
            return masseinheitString;
        }

    }
}

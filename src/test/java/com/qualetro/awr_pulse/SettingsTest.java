/*
 * Opens the settings from the training's menu and checks them end to end. The summaries first show
 * the defaults and then follow each stored change at once, and the orientation applies to the
 * settings screen immediately. After the settings close, MainActivity receives the result and
 * re-reads the values on resume. It replaces its wake lock and falls back to defaults for values
 * that are not numbers or are empty.
 */
package com.qualetro.awr_pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SettingsTest extends AppTestBase {

    private static String summary(PreferenceScreen screen, int position) {
        // Returns the summary of the preference at this position, in the screen's declared order.
        return screen.getPreference(position).getSummary().toString();
    }

    @Test
    public void settingsShowTheirValuesAndTheTrainingReadsThem() {
        MainActivity activity = startTraining();
        shadowOf(activity).clickMenuItem(R.id.action_setting_button);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // The settings are started for a result with request code 1, which receiveResult answers
        // below.
        assertEquals(1, opened.requestCode);
        // Kept to check that resume releases this lock once a new one is taken.
        PowerManager.WakeLock wakeLock = MainActivity.fullWakeLock;
        main.pause();

        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, opened.intent).setup().get();
        PreferenceScreen screen = ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        assertEquals("Orientation: Android", summary(screen, 0));
        assertEquals("HIIT pause: 120 seconds", summary(screen, 1));
        assertEquals("HIIT active: 15 seconds", summary(screen, 2));
        assertEquals("Pulse change in %: 5", summary(screen, 3));
        assertEquals("Unit: kilogram", summary(screen, 4));
        assertEquals("Weight: 55", summary(screen, 5));
        assertEquals("Age: 58", summary(screen, 6));
        assertEquals("Gender: male", summary(screen, 7));

        // Preferences are written straight to the shared store, and the open screen's summaries
        // update without reopening.
        setting("prefOrientation", "2");
        assertEquals("Orientation: landscape", summary(screen, 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        setting("hiit_pause_pref", "30");
        setting("change_weight", "80");
        // An invalid age and an empty percent, checked against the defaults at the end.
        setting("change_age", "abc");
        setting("change_pulse_prozent", "");
        setting("pref_male_female", "1");
        assertEquals("HIIT pause: 30 seconds", summary(screen, 1));
        assertEquals("Weight: 80", summary(screen, 5));
        assertEquals("Gender: female", summary(screen, 7));

        Preference exit = screen.findPreference("exitlink");
        exit.getOnPreferenceClickListener().onPreferenceClick(exit);
        assertTrue(settings.isFinishing());

        // Sends result code 1 with an empty intent, after which the activity applies the new
        // orientation.
        shadowOf(activity).receiveResult(opened.intent, 1, new Intent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        main.resume();
        assertFalse(wakeLock.isHeld());                     // the screen is kept on by the new lock alone
        assertTrue(MainActivity.fullWakeLock.isHeld());
        assertEquals(30, StaticVariable.hiitPauseTimerPref);
        assertEquals(80f, StaticVariable.weightKgPfund, 0);
        assertEquals("1", StaticVariable.genderString);
        assertEquals(58, StaticVariable.age);               // not a number: the default
        assertEquals(5, StaticVariable.deltaPulsValue);     // empty: the default
    }
}

/*
 * Drives a training from launch through live values. It checks the start screen, the decoding of
 * 8- and 16-bit measurements with the average, chronometer and graph, and the calorie estimate
 * against its settings. It also runs one full HIIT cycle with spoken phase changes and checks the
 * speech language. Time is advanced with idleFor so the once-per-second tick runs, while the graph
 * page draws on its own thread and is polled in real time.
 */
package com.qualetro.awr_pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ActivityInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;

import java.util.Arrays;

public class TrainingTest extends AppTestBase {

    @Test
    public void launcherStartsTrainingWithLiveAndGraphPage() {
        // Orientation setting 1 is checked below to request portrait.
        setting("prefOrientation", "1");
        MainActivity activity = startTraining();

        // The app turns Bluetooth on and records that it was off before.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(StaticVariable.bluetoothWasEnabled);
        assertTrue(MainActivity.fullWakeLock.isHeld());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager holds only the live page and the graph page.
        assertEquals(2, pager.getChildCount());
        assertEquals("scanning for devices", text(activity, R.id.text_info));
        assertEquals("---", text(activity, R.id.text_puls));
        assertNotNull(activity.findViewById(R.id.graph_heart_rate));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,      // other keys go on to the system
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void sensorValuesShowAsPulseAndFillTheGraph() throws InterruptedException {
        MainActivity activity = startTraining();
        connectSensor();
        assertEquals("Polar H7", text(activity, R.id.text_info));

        measurement(0x00, 90);              // 8 bit
        // Flags 0x01 select 16 bit, low byte first: 0x0104 = 260.
        measurement(0x01, 0x04, 0x01);      // 16 bit: 260
        assertEquals("260", text(activity, R.id.text_puls));
        assertEquals(Arrays.asList(90, 260), StaticVariable.pulseList);
        // (90 + 260) / 2 = 175.
        assertEquals(175, StaticVariable.durchschnittsPuls);
        assertNotNull(StaticVariable.tageszeitStart);
        idleFor(2);
        assertEquals("00:02", text(activity, R.id.chronometer_training));

        // the graph page redraws every 5 s
        Series<?> series = ((GraphView) activity.findViewById(R.id.graph_heart_rate)).getSeries().get(0);
        // Polls up to 70 × 100 ms, about 7 s, idling each time so updates posted to the main
        // looper run.
        for (int i = 0; i < 70 && series.isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(260, series.getHighestValueY(), 0);
        // The two values sit at x 0 and 1.
        assertEquals(1, series.getHighestValueX(), 0);
        assertTrue(text(activity, R.id.graph_text_ueberschrift).startsWith("Heart rate Ø 175"));
    }

    @Test
    public void caloriesGrowWithTimeAndFollowTheSettings() {
        startTraining();
        connectSensor();
        pulses(150);
        idleFor(60);
        // At 150 bpm, male, 55 kg and 58 years: 62.17 kJ per minute / 4.184 ≈ 14.86 kcal per
        // minute of training.
        assertEquals(14.86, StaticVariable.kalorien, 0.05);     // Keytel: male, 55 kg, 58 years
        idleFor(60);
        // The estimate is recomputed from total minutes, so two minutes give twice the first
        // value.
        assertEquals(29.72, StaticVariable.kalorien, 0.05);

        setting("pref_male_female", "1");
        setting("pref_masseinheit", "1");
        setting("change_weight", "121");                        // pounds
        // Reloading the preferences means the next tick uses the new inputs.
        MainActivity.loadPreferences(context);
        idleFor(1);
        // Female, 121 lb ≈ 54.89 kg, 121 s: 44.04 kJ per minute over 2.017 minutes ≈ 21.23 kcal.
        assertEquals(21.23, StaticVariable.kalorien, 0.05);
    }

    @Test
    public void hiitCycleAnnouncesPhasesAndCountsAReachedActivePhase() throws InterruptedException {
        setting("hiit_pause_pref", "2");
        setting("hiit_active_pref", "3");
        setting("change_pulse_prozent", "10");
        MainActivity activity = startTraining();
        speechReady();
        connectSensor();
        pulses(100);

        // The first pulse sets the 2 s pause, and two ticks start the active phase with a base of
        // 100.
        idleFor(2);
        assertTrue(StaticVariable.hittModusAktiv);
        assertEquals("HIIT active", spoken());
        // The threshold for 10 % is 110, so 109 × 100 = 10900 falls short of 11000.
        pulses(109);
        assertFalse(StaticVariable.pulsHochGenug);
        pulses(110);
        assertTrue(StaticVariable.pulsHochGenug);

        // Three ticks end the active phase, and because the threshold was reached the phase is
        // counted.
        idleFor(3);
        assertFalse(StaticVariable.hittModusAktiv);
        assertEquals("HIIT pause", spoken());
        assertEquals(1, StaticVariable.hittCount);

        idleFor(5);     // an active phase whose pulse does not rise enough is not counted
        assertEquals(1, StaticVariable.hittCount);
        assertTrue(text(activity, R.id.text_hiit).endsWith("HIIT done: 1"));
    }

    @Test
    public void aMissingSpeechLanguageIsOfferedForInstall() throws InterruptedException {
        MainActivity activity = startTraining();
        // No language is registered, so success on init makes the activity start the install-data
        // intent.
        shadowOf(speech()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

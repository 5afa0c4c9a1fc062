/*
 * Covers leaving a training and reading it back. The back key either opens a save dialog or, with
 * too few values, goes straight to the history, which then pages through the saved days. Trainings
 * are played in with AppTestBase's sensor helpers; saved days are read through savedDays or
 * written directly with DatabaseHandler.addTraining. The history checks rely on a three-page pager
 * whose middle page shows the current day and whose outer pages move it.
 */
package com.qualetro.awr_pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.qualetro.awr_pulse.database.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SaveAndHistoryTest extends AppTestBase {

    /**
     * Uses the same pattern as the saved days, so it can be compared with savedDays.
     */
    private final String heute = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private AlertDialog leaveWithPulses(int... values) {
        startTraining();
        connectSensor();
        pulses(values);
        pressBack();
        // Returns null when no dialog was shown, which is how the three-value case is detected.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void yesSavesTheTrainingAndTheHistoryShowsIt() {
        startTraining();
        connectSensor();
        pulses(100, 110);
        // Two values, then 65 s, then two more: the duration shows one minute, the mean is 460 / 4
        // = 115, and the default 120 s pause never ends, so HIIT done is 0.
        idleFor(65);
        pulses(120, 130);
        pressBack();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(main.get().isFinishing());
        assertEquals(Arrays.asList(heute), savedDays());
        HistoryActivity history = follow(main.get(), HistoryActivity.class);
        assertEquals("Training day " + heute + "\n", text(history, R.id.text_datum_history1));
        LinearLayout tag = (LinearLayout) history.findViewById(R.id.linear_layout_history1);
        String training = ((TextView) tag.getChildAt(0)).getText().toString();
        assertTrue(training, training.startsWith("Start: " + StaticVariable.tageszeitStart + "\nDuration: 00:01\n"));
        // Rounds to two decimals the way the history text shows calories.
        assertTrue(training, training.contains("Calories burned: " + (Math.round(StaticVariable.kalorien * 100) / 100f) + "\n"));
        assertTrue(training, training.endsWith("HIIT done: 0\nHeart rate Ø 115  "));
        // Four values are plotted at x 0 to 3, so the highest x plus one is the count.
        assertEquals(4, ((GraphView) tag.getChildAt(1)).getSeries().get(0).getHighestValueX() + 1, 0);
    }

    @Test
    public void noSavesNothingAndCancelStaysInTheTraining() {
        AlertDialog dialog = leaveWithPulses(100, 110, 120, 130);
        // The neutral button stays in the training and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(main.get().isFinishing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        pressBack();
        // The negative button finishes without saving and still opens the history.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.get().isFinishing());
        assertEquals(0, savedDays().size());
        assertEquals(HistoryActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewerThanFourValuesGoStraightOnAndLeavingGivesEverythingBack() {
        // Three values are too few for a save dialog; leaving then gives back what the training
        // changed.
        assertNull(leaveWithPulses(100, 110, 120));
        assertEquals(HistoryActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());     // it was off before the training
        assertFalse(MainActivity.fullWakeLock.isHeld());

        // Destroying the activity releases the sensor connection, the scan callback and the
        // keyguard lock.
        main.pause().stop().destroy();
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(context.getSystemService(KeyguardManager.class).newKeyguardLock("test")).isEnabled());
    }

    private HistoryActivity history() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        return history;
    }

    @Test
    public void historyShowsEachDayAndMovesTheDayAtTheEdgePages() {
        DatabaseHandler db = new DatabaseHandler(context);
        // Five trainings over three days are added out of order, one of them empty, so the history
        // must sort both the days and the start times itself.
        db.addTraining("2026-12-08", "09:00", "00:20", "100.5", "1", "[90,100]");
        db.addTraining("2026-12-10", "18:00", "00:40", "200.0", "3", "[120,140]");
        db.addTraining("2026-12-09", "10:00", "00:30", "150.0", "2", "[100,110]");
        db.addTraining("2026-12-10", "07:30", "00:10", "50.25", "0", "[80,90,100]");
        db.addTraining("2026-12-09", "11:00", "00:00", "0.0", "0", "[]");
        HistoryActivity history = history();

        // The history opens on the newest day in the middle page; page 0 shows the older day with
        // a leading line break, and page 2 has no newer day.
        assertEquals("\nTraining day 2026-12-09\n", text(history, R.id.text_datum_history0));
        assertEquals("Training day 2026-12-10\n", text(history, R.id.text_datum_history1));
        assertEquals("No data available", text(history, R.id.text_datum_history2));
        LinearLayout tag = (LinearLayout) history.findViewById(R.id.linear_layout_history1);
        assertEquals(4, tag.getChildCount());       // two trainings, each text and graph, by start time
        // The mean of 80, 90 and 100 is 90, and the calories show as stored.
        assertTrue(((TextView) tag.getChildAt(0)).getText().toString().startsWith("Start: 07:30\nDuration: 00:10\nCalories burned: 50.25\nHIIT done: 0\nHeart rate Ø 90"));
        assertTrue(((TextView) tag.getChildAt(2)).getText().toString().startsWith("Start: 18:00"));

        ViewPager pager = (ViewPager) history.findViewById(R.id.pager_history);
        // Selecting page 0 acts as a swipe back: the pager returns to page 1 with all three days
        // shifted one older.
        pager.setCurrentItem(0);        // swipe to the older day
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Training day 2026-12-09\n", text(history, R.id.text_datum_history1));
        assertEquals("\nTraining day 2026-12-08\n", text(history, R.id.text_datum_history0));
        assertEquals("Training day 2026-12-10\n", text(history, R.id.text_datum_history2));

        pager.setCurrentItem(0);        // and on to the oldest
        idle();
        assertEquals("Training day 2026-12-08\n", text(history, R.id.text_datum_history1));
        assertEquals("No data available", text(history, R.id.text_datum_history0));
        pager.setCurrentItem(0);        // there is no older day: the edge page stays
        idle();
        assertEquals(0, pager.getCurrentItem());
        // The pointer counts back from the newest day, so the oldest of three days is 2.
        assertEquals(2, StaticVariable.singleDatumsPointer);

        history = history();            // a history opened anew starts at the newest day
        pager = (ViewPager) history.findViewById(R.id.pager_history);
        assertEquals("Training day 2026-12-10\n", text(history, R.id.text_datum_history1));
        pager.setCurrentItem(0);
        idle();
        pager.setCurrentItem(2);        // and goes back to it
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Training day 2026-12-10\n", text(history, R.id.text_datum_history1));
        pager.setCurrentItem(2);        // there is no newer day
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Back at the newest day, the pointer is 0.
        assertEquals(0, StaticVariable.singleDatumsPointer);
    }

    @Test
    public void emptyHistoryShowsNoDataAndItsButtonsWork() {
        HistoryActivity history = history();
        assertEquals("No data available", text(history, R.id.text_datum_history1));

        // Both buttons open a store page with ACTION_VIEW.
        history.findViewById(R.id.button_download_1).performClick();
        Intent store = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.qualetro.awr_pulse.pro", store.getDataString());
        history.findViewById(R.id.button_vorteil_text2).performClick();
        assertEquals("market://details?id=com.qualetro.awr_pulse.pro", shadowOf(history).getNextStartedActivity().getDataString());

        // The exit menu item finishes the history.
        shadowOf(history).clickMenuItem(R.id.action_exit_button);
        assertTrue(history.isFinishing());
    }
}

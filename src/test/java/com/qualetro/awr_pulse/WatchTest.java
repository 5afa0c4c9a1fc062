/*
 * Runs the training screen under Robolectric with a paired watch, and checks both the messages the
 * phone sends to the watch and what the phone does with messages from it. The watch is paired
 * before each test and unpaired after it, so it is listed as connected throughout. Messages may
 * reach the watch later than the calls that cause them, so the tests poll for them by prefix.
 */
package com.qualetro.awr_pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.wearable.PairedWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WatchTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so one test's received messages never show up in
     * another.
     */
    private final PairedWatch watch = new PairedWatch("watch");

    @Before
    public void pair() {
        watch.pair();
    }

    @After
    public void unpair() {
        watch.unpair();
    }

    /**
     * Each message is recorded as its path, a space, then its data, so a prefix can match on the
     * path alone or on the path and the start of the data.
     */
    private boolean received(String start) {
        for (String message : watch.getReceived()) {
            if (message.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private void waitFor(String start) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart, which gives about three seconds; the assertion
        // message lists everything received.
        for (int i = 0; i < 300 && !received(start); i++) {
            Thread.sleep(10);
        }
        assertTrue(watch.getReceived().toString(), received(start));
    }

    @Test
    public void watchFollowsTheTrainingToItsEnd() throws InterruptedException {
        startTraining();
        waitFor("/start_awrpulse ");
        waitFor("/awrpulse ---,00:00");
        connectSensor();
        pulses(120);
        idleFor(3);
        // The prefix leaves the last digit of the time open, so the check holds whatever the exact
        // count of elapsed seconds.
        waitFor("/awrpulse 120,00:0");

        pressBack();
        waitFor("/awrpulse E,E");
        assertEquals(HistoryActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        pressBack();        // a second press, before the activity is gone, does not hang
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void aTrainingDestroyedWithoutEndingStopsSendingToTheWatch() throws InterruptedException {
        startTraining();
        waitFor("/awrpulse ---,00:00");
        main.pause().stop().destroy();
        waitFor("/awrpulse E,E");
    }

    @Test
    public void anEFromTheWatchSavesWithoutAskingAndOpensTheHistory() throws InterruptedException {
        startTraining();
        speechReady();
        connectSensor();
        pulses(100, 110, 120, 130);
        shadowOf(context.getSystemService(PowerManager.class)).setIsScreenOn(false);

        // The message reaches every listener added through the message API, synchronously, on this
        // thread.
        watch.sendToPhone("/awrwear", "E");
        idle();
        assertEquals("activity ended", spoken());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, savedDays().size());
        assertTrue(main.get().isFinishing());
        assertEquals(HistoryActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        main.pause().stop().destroy();          // the next training, from the launcher
        assertEquals("scanning for devices", text(startTraining(), R.id.text_info));
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void startPulseMainFromTheWatchStartsTheTraining() throws InterruptedException {
        ListenerServiceFromWear service = Robolectric.setupService(ListenerServiceFromWear.class);
        service.onMessageReceived(watch.message("/startPulseMain", ""));
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(MainActivity.fullWakeLock.isHeld());

        main = Robolectric.buildActivity(MainActivity.class, started).setup();
        speechReady();
        assertEquals("activity started", spoken());
        waitFor("/awrpulse ---,00:00");
        // A training started from the watch does not send the start message back to it.
        assertFalse(received("/start_awrpulse"));

        pressBack();
        waitFor("/awrpulse E,E");
        main.pause().stop().destroy();          // the next training, from the launcher
        startTraining();
        // After a training started from the watch, a start from the launcher sends the start
        // message again.
        waitFor("/start_awrpulse ");
    }
}

/*
 * Shared base for the Robolectric tests: it launches MainActivity from its launcher intent, plays
 * the heart-rate sensor through the Bluetooth shadows and drives the main looper by hand. Calls
 * must follow the app's own order: startTraining registers the fragment's scan, and connectSensor
 * answers it and sets gatt and the measurement characteristic. Only after that can measurement or
 * pulses deliver values. Static app state is reset before each test and the activity is torn down
 * after it, because StaticVariable and MainActivity fields outlive a single test.
 */
package com.qualetro.awr_pulse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.TextView;

import com.qualetro.awr_pulse.database.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Starts the app as its launcher does; Robolectric's Bluetooth shadows stand in for the heart-rate sensor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> main;
    protected BluetoothGatt gatt;
    /**
     * Created by connectSensor; measurement sets its value before each notification.
     */
    private BluetoothGattCharacteristic measurement;

    @Before
    public void resetStatics() {
        // Static fields survive between tests in one process, so each test starts from the state a
        // fresh launch would see.
        ListenerServiceFromWear.vonDerUhrGestartet = false;
        ListenerServiceFromWear.vonDerUhrBeendet = false;
        StaticVariable.flagSmartwatchConnected = false;
        StaticVariable.singleDatumsPointer = 0;
        MainActivity.textToSpeech = null;
    }

    @After
    public void stopThreads() throws InterruptedException {
        // Skips tests that have already destroyed the activity themselves.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        StaticVariable.threadRun = false;
        // Gives background threads time to see the flag and end.
        Thread.sleep(100);
        StaticVariable.threadRun = false;      // a graph thread that started late has set it again
    }

    protected void setting(String key, String value) {
        // Uses commit rather than apply so the value is stored before the next line reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    protected MainActivity startTraining() {
        // Uses the same intent a launcher sends, so the manifest's launcher entry is what gets
        // tested.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return main.get();
    }

    /** the scan finds a sensor offering the Heart Rate service, which connects */
    protected void connectSensor() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice sensor = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(sensor).setName("Polar H7");
        // Answers the scan the fragment registered; the fragment then stops scanning and calls
        // connectGatt, which creates the GATT object read on the next line.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(sensor, -60, new byte[0]);
        gatt = shadowOf(sensor).getBluetoothGatts().get(0);

        // The service and characteristic carry the UUIDs the fragment looks up; no descriptor is
        // added, so the fragment skips its descriptor write.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection leads the fragment to discover services; idle then runs the
        // posted display update and listener call.
        shadowOf(gatt).notifyConnection(sensor.getAddress());
        idle();
    }

    /** the sensor notifies a Heart Rate Measurement */
    protected void measurement(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps values above 127 into signed bytes while keeping their bit pattern,
            // so 0x80 to 0xFF arrive as meant.
            value[i] = (byte) bytes[i];
        }
        // The fragment reads the bytes from the characteristic, so they are set there as well as
        // passed to the callback.
        measurement.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
        idle();
    }

    protected void pulses(int... values) {
        for (int value : values) {
            // Flags 0x00 select 8 bit, so each value must lie between 0 and 255.
            measurement(0x00, value);
        }
    }

    /** the text-to-speech engine that MainActivity starts on a thread of its own */
    protected static TextToSpeech speech() throws InterruptedException {
        // Polls up to 100 × 20 ms, about 2 s, and returns null if the engine never appeared.
        for (int i = 0; i < 100 && MainActivity.textToSpeech == null; i++) {
            Thread.sleep(20);
        }
        return MainActivity.textToSpeech;
    }

    /** text-to-speech reports ready with the device's language */
    protected static void speechReady() throws InterruptedException {
        // Without a registered language, init success makes the activity offer a language install
        // instead, as aMissingSpeechLanguageIsOfferedForInstall shows.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        shadowOf(speech()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    protected static String spoken() {
        return shadowOf(MainActivity.textToSpeech).getLastSpokenText();
    }

    protected void pressBack() {
        // Goes through onKeyDown directly, where the activity handles the back key.
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** the activity that the last one started, started in its turn */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next started intent from the shadow, so each call follows one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected List<String> savedDays() {
        DatabaseHandler db = new DatabaseHandler(context);
        List<String> days = db.getAllDatums();
        db.close();
        return days;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs only tasks that are already due and does not advance time, so the per-second tick
        // waits for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        // Advances the main looper's clock and runs delayed posts, such as the once-per-second
        // tick, along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}

/*
 * Shows the live heart rate from a Bluetooth LE sensor and runs the training clock, the calorie
 * estimate and the HIIT phase cycle around it. onResume starts a scan filtered on the heart-rate
 * service. The first device found is connected, its services are discovered and measurement
 * notifications are switched on, after which the listener is told. Each notification is decoded on
 * the Bluetooth callback thread and handed to the main-looper handler, where the first value
 * starts the chronometer and a once-per-second tick. Training state lives in StaticVariable fields
 * shared with the rest of the app; onCreate zeroes them, and stopScanForHeartRate cancels the tick
 * and releases the connection.
 */
package com.qualetro.awr_pulse.fragments;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.qualetro.awr_pulse.MainActivity;
import com.qualetro.awr_pulse.R;
import com.qualetro.awr_pulse.StaticVariable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class HeartRateFragment extends Fragment {

    // Standard-Heart-Rate-Profil von Bluetooth LE
    private static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic whose notifications carry the flags byte and the pulse value decoded in
     * onCharacteristicChanged.
     */
    private static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor written with the enable-notification value in onServicesDiscovered so the sensor
     * starts sending measurements.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static View rootView;        // Beenden haengt seinen Dialog an diese View

    /**
     * Set only through newInstance, so a fragment built with the empty constructor keeps it null,
     * which the post after service discovery checks.
     */
    private OnHeartRateListener mListener;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Tracks whether a scan is running, so scanForHeartRate does not start a second one and
     * stopScanForHeartRate only stops an active one.
     */
    private boolean mScanning = false;
    /**
     * Main-looper handler that moves Bluetooth callback work onto the UI thread and drives the
     * per-second tick; stopScanForHeartRate clears everything queued on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView textPuls;
    private TextView textInfo;
    private TextView textHiit;

    private int pulsAktivStart;         // Puls zu Beginn der aktiven HIIT-Phase

    // Fragment zum Anzeigen des aktuellen Pulses

    public interface OnHeartRateListener {
        void onListening();             // wird aufgerufen, sobald sich der Herzfrequenz-Sensor verbunden hat
    }

    public HeartRateFragment() {
    }

    /**
     * @return A new instance of fragment HeartRateFragment.
     */
    public static HeartRateFragment newInstance(OnHeartRateListener listener) {

        HeartRateFragment fragment = new HeartRateFragment();
        fragment.mListener = listener;
        // The arguments are an empty Bundle; the listener is held only in the field, not in the
        // arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ein neues Training beginnt bei Null
        StaticVariable.pulseList.clear();
        StaticVariable.durchschnittsPuls = 0;
        StaticVariable.kalorien = 0f;
        StaticVariable.hittCount = 0;
        StaticVariable.hittModusAktiv = false;
        StaticVariable.pulsHochGenug = false;

        // Null on a device without Bluetooth, in which case scanForHeartRate does nothing.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_heart_rate, container, false);

        textPuls = (TextView) rootView.findViewById(R.id.text_puls);
        textInfo = (TextView) rootView.findViewById(R.id.text_info);
        textHiit = (TextView) rootView.findViewById(R.id.text_hiit);
        // Keeps the previous view's chronometer, if any, before the shared static is pointed at
        // this view's chronometer.
        Chronometer chronometerAlt = StaticVariable.mTimeInfoChronometer;
        StaticVariable.mTimeInfoChronometer = (Chronometer) rootView.findViewById(R.id.chronometer_training);
        if (chronometerAlt != null && !StaticVariable.pulseList.isEmpty()) {     // die View wird neu gebaut, das Training laeuft weiter
            // Copying the base keeps the elapsed training time instead of restarting it from zero.
            StaticVariable.mTimeInfoChronometer.setBase(chronometerAlt.getBase());
            StaticVariable.mTimeInfoChronometer.start();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the static state first, so a returning fragment shows the last pulse and
        // HIIT count at once.
        anzeigen();
        // The field is set as soon as connectGatt is called, so both a pending and a live
        // connection suppress a new scan.
        if (mBluetoothGatt == null) {
            scanForHeartRate();
        }
    }

    /**
     * Sucht einen Sensor mit dem Heart-Rate-Service
     */
    private void scanForHeartRate() {
        if (mBluetoothAdapter != null && !mScanning) {
            // The return value of startLeScan is stored, so a scan that fails to start leaves
            // mScanning false and the next onResume tries again.
            mScanning = mBluetoothAdapter.startLeScan(new UUID[]{HEART_RATE_SERVICE}, mLeScanCallback);
        }
    }

    /**
     * Beendet die Suche und die Bluetooth-Verbindung zum Sensor
     */
    public void stopScanForHeartRate() {
        // Removes the per-second tick and any pending display posts, so nothing runs on the
        // handler after leaving.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
        if (mBluetoothGatt != null) {
            // Disconnects before closing, then nulls the field so a later onResume scans anew.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (mBluetoothGatt == null) {           // der erste gefundene Sensor wird verbunden
                mBluetoothAdapter.stopLeScan(this);
                mScanning = false;
                // With autoConnect set to false it connects directly once instead of waiting in
                // the background; the scan is stopped first so no later result is handled.
                mBluetoothGatt = device.connectGatt(getActivity(), false, mGattCallback);
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other state changes, a disconnect included, are ignored here and leave
            // mBluetoothGatt set.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE);
            // For a device without the heart-rate service nothing further happens: no
            // notifications, no info text and no listener call.
            if (service == null) {
                return;
            }
            // Benachrichtigungen der Heart Rate Measurement einschalten
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(HEART_RATE_MEASUREMENT);
            // Enables notifications on the local side only; the descriptor write below asks the
            // sensor to send them.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }

            String name = gatt.getDevice().getName();
            // The info line shows the device name, or its hardware address when the name is
            // unknown.
            StaticVariable.infoText = (name != null) ? name : gatt.getDevice().getAddress();
            StaticVariable.infoColor = Color.GREEN;

            // GATT callbacks arrive on a binder thread, so the view update and the listener call
            // are posted to the main looper.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    anzeigen();
                    if (mListener != null) {
                        mListener.onListening();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Flags-Bit 0 gesetzt: der Pulswert hat 16 Bit
            int format = ((characteristic.getValue()[0] & 0x01) != 0)
                    ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
            // The value starts at offset 1, after the flags byte, and is read low byte first:
            // bytes 0x01, 0x04, 0x01 select 16 bit and give 0x0104 = 260, while 0x00, 90 gives 90.
            final int pulsTemp = characteristic.getIntValue(format, 1);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    neuerPulswert(pulsTemp);
                }
            });
        }
    };

    private void neuerPulswert(int pulsTemp) {

        if (StaticVariable.pulseList.isEmpty()) {   // der erste Pulswert startet das Training
            // The start time of day, later shown as "Start:" in the history.
            StaticVariable.tageszeitStart = new SimpleDateFormat("HH:mm").format(new Date());
            StaticVariable.mTimeInfoChronometer.setBase(SystemClock.elapsedRealtime());
            StaticVariable.mTimeInfoChronometer.start();
            // The pause counter starts full, so the first active phase begins hiitPauseTimerPref
            // seconds after the first pulse.
            StaticVariable.hiitPauseTimerCount = StaticVariable.hiitPauseTimerPref;
            // The first tick comes one second after the chronometer's base; later ticks realign
            // themselves.
            mHandler.postDelayed(sekundenTakt, 1000);
        }

        StaticVariable.puls = pulsTemp;
        StaticVariable.pulseList.add(pulsTemp);

        int summe = 0;
        for (int p : StaticVariable.pulseList) {
            summe += p;
        }
        // Truncated integer mean over every value so far: 100, 110, 120 and 130 give 460 / 4 =
        // 115. The list is never empty here because a value was just added.
        StaticVariable.durchschnittsPuls = summe / StaticVariable.pulseList.size();

        // aktive HIIT-Phase: ist der Puls um deltaPulsValue Prozent gestiegen?
        if (StaticVariable.hittModusAktiv && pulsTemp * 100 >= pulsAktivStart * (100 + StaticVariable.deltaPulsValue)) {
            StaticVariable.pulsHochGenug = true;
        }

        anzeigen();
    }

    // jede volle Sekunde des Trainings: Kalorien, HIIT-Phasen und Anzeige
    private final Runnable sekundenTakt = new Runnable() {
        @Override
        public void run() {
            // When threadRun is false the tick neither does its work nor reschedules itself, which
            // ends the chain.
            if (StaticVariable.threadRun) {
                kalorienBerechnen();
                hiitTakt();
                anzeigen();
                long vergangen = SystemClock.elapsedRealtime() - StaticVariable.mTimeInfoChronometer.getBase();
                // Delays to the next whole second of the chronometer: 2300 ms elapsed gives 700
                // ms, so late ticks do not drift.
                mHandler.postDelayed(this, 1000 - vergangen % 1000);     // zur naechsten vollen Sekunde
            }
        }
    };

    /**
     * Kalorien nach Keytel (2005) aus Durchschnittspuls, Trainingsminuten, Gewicht, Alter und Geschlecht
     */
    private void kalorienBerechnen() {
        // Counts total minutes since the first pulse, so kalorien is recomputed as a whole on each
        // tick rather than summed.
        float minuten = (SystemClock.elapsedRealtime() - StaticVariable.mTimeInfoChronometer.getBase()) / 60000f;
        float gewichtKg = StaticVariable.weightKgPfund;
        if (StaticVariable.masseinheitString.equals("1")) {     // Pfund
            // Converts pounds to kilograms: 121 lb gives about 54.89 kg.
            gewichtKg *= 0.45359237f;
        }
        int puls = StaticVariable.durchschnittsPuls;
        int alter = StaticVariable.age;

        // Example for a man at 150 bpm, 55 kg and 58 years: −55.0969 + 94.635 + 10.934 + 11.699 ≈
        // 62.17 kJ per minute, which is about 14.86 kcal after one minute.
        float kJproMinute;
        if (StaticVariable.genderString.equals("1")) {          // weiblich
            // Example for a woman at 150 bpm, 54.89 kg and 58 years: about 44.04 kJ per minute, or
            // about 21.23 kcal after 121 s.
            kJproMinute = -20.4022f + 0.4472f * puls - 0.1263f * gewichtKg + 0.074f * alter;
        } else {
            kJproMinute = -55.0969f + 0.6309f * puls + 0.1988f * gewichtKg + 0.2017f * alter;
        }
        // Dividing by 4.184 turns kJ into kcal; a low pulse can make the rate negative, and the
        // result is then clamped to zero.
        StaticVariable.kalorien = Math.max(0f, kJproMinute / 4.184f * minuten);
    }

    /**
     * Zaehlt die Sekunden der HIIT-Pause und der aktiven Phase herunter und sagt jeden Wechsel an
     */
    private void hiitTakt() {
        // The phases alternate: the active counter runs only while hittModusAktiv is set and the
        // pause counter otherwise, each decremented once per tick. With a pause of 2 and an active
        // phase of 3, a first pulse at 0 s gives an active phase at 2 s and a pause again at 5 s.
        if (StaticVariable.hittModusAktiv) {
            StaticVariable.hiitActiveTimerCount--;
            if (StaticVariable.hiitActiveTimerCount <= 0) {
                // An active phase is counted only if the pulse reached the threshold during it.
                if (StaticVariable.pulsHochGenug) {
                    StaticVariable.hittCount++;
                }
                StaticVariable.hittModusAktiv = false;
                StaticVariable.hiitPauseTimerCount = StaticVariable.hiitPauseTimerPref;
                MainActivity.speekOut(getString(R.string.hiit_pause_text));
            }
        } else {
            StaticVariable.hiitPauseTimerCount--;
            if (StaticVariable.hiitPauseTimerCount <= 0) {
                StaticVariable.hittModusAktiv = true;
                StaticVariable.hiitActiveTimerCount = StaticVariable.hiitActiveTimerPref;
                StaticVariable.pulsHochGenug = false;
                // The pulse at the moment of switching is the base that the threshold in
                // neuerPulswert compares against.
                pulsAktivStart = StaticVariable.puls;
                MainActivity.speekOut(getString(R.string.hiit_aktiv_text));
            }
        }
    }

    private void anzeigen() {
        if (!isAdded()) {       // wenn man woanders hin wechselt
            return;
        }
        // Zero means no value has arrived yet, so the placeholder is shown.
        textPuls.setText(StaticVariable.puls > 0 ? Integer.toString(StaticVariable.puls) : "---");
        textInfo.setText(StaticVariable.infoText);
        textInfo.setTextColor(StaticVariable.infoColor);

        String hiitText;
        if (StaticVariable.hittModusAktiv) {
            hiitText = getString(R.string.hiit_aktiv_text) + " " + StaticVariable.hiitActiveTimerCount;
        } else {
            hiitText = getString(R.string.hiit_pause_text) + " " + StaticVariable.hiitPauseTimerCount;
        }
        textHiit.setText(hiitText + " " + getString(R.string.pref_sekunden_text) + "   "
                + getString(R.string.hiit_gemacht) + " " + StaticVariable.hittCount);
    }
}

/*
 * Routes sound to a Bluetooth headset over SCO audio and turns the system's headset and SCO
 * broadcasts into four abstract callbacks that a subclass implements. start() registers one
 * receiver for headset connection changes and SCO audio state updates, then requests SCO. stop()
 * unregisters that receiver and ends SCO, so it must follow a matching start(). Android throws
 * IllegalArgumentException when a receiver that is not registered is unregistered.
 */
package com.qualetro.awr_pulse;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Leitet die Sprachausgabe ueber ein Bluetooth-Headset (SCO-Audio) und meldet die Zustandswechsel
 * von Headset und SCO-Verbindung an die Callbacks.
 */
public abstract class BluetoothHeadsetUtils {

    private final Context mContext;
    private final AudioManager mAudioManager;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra counts as disconnected. CONNECTING and DISCONNECTING states fire
                // no callback.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    // A headset that connects after start() gets SCO requested here. The request
                    // made in start() may have come before any headset was present.
                    mAudioManager.startBluetoothSco();
                    onHeadsetConnected();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    onHeadsetDisconnected();
                }
            } else {
                // Only SCO updates reach this branch, because the filter holds just two actions.
                // The ERROR default means a missing extra fires neither callback.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    onScoAudioConnected();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    onScoAudioDisconnected();
                }
            }
        }
    };

    public BluetoothHeadsetUtils(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * SCO-Audio zum Headset starten und auf die Zustandswechsel hoeren
     */
    public void start() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // The receiver is registered before SCO is requested, so the state update caused by that
        // request is not missed.
        mContext.registerReceiver(mReceiver, filter);
        mAudioManager.startBluetoothSco();
    }

    public void stop() {
        mContext.unregisterReceiver(mReceiver);
        mAudioManager.stopBluetoothSco();
    }

    public abstract void onHeadsetDisconnected();

    public abstract void onHeadsetConnected();

    public abstract void onScoAudioDisconnected();

    public abstract void onScoAudioConnected();
}

package com.qualetro.awr_pulse;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Handles watch messages. Only the start path is acted on.
 */
public class ListenerServiceFromWear extends WearableListenerService {

    private static final String START_FROM_WEAR_PATH = "/startPulseMain";

    public static boolean vonDerUhrGestartet = false;
    public static boolean vonDerUhrBeendet = false;


    @Override
    public void onMessageReceived( MessageEvent messageEvent ) {

        if( messageEvent.getPath().equals( START_FROM_WEAR_PATH ) ) {
            // This flag is cleared again in Beenden.doBeenden.
            vonDerUhrGestartet = true;
            MainActivity.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The order matters here. powerManager has to be set before the locks are created, and
            // the locks have to exist before wakeDevice acquires one.
            createWakeLocks();
            wakeDevice();
            startMainActivity();
        }
        super.onMessageReceived(messageEvent);
    }



    /**
     * turn screen on with FULL WAKE LOCK and disable the keyguard
     */
    public void wakeDevice() {

        // Released in Beenden.doBeenden if it is still held.
        MainActivity.fullWakeLock.acquire();

        //Disabling keyguard
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock is created once and reused on later starts.
        if (MainActivity.keyguardLock == null)   MainActivity.keyguardLock = km.newKeyguardLock("TAG");
        MainActivity.keyguardLock.disableKeyguard();      // MainActivity schaltet sie in onDestroy wieder ein

    }

    protected void createWakeLocks(){
        // Full wake lock: Wake the device to full brightness
        MainActivity.fullWakeLock = MainActivity.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK| PowerManager.ACQUIRE_CAUSES_WAKEUP,"AWR_pulse - FULL WAKE LOCK");

        // Partial wake lock: just keeps the device running when the screen off
        MainActivity.partialWakeLock = MainActivity.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"AWR_pulse - PARTIAL WAKE LOCK");
    }




    /**
     * start main activity
     */
    private void startMainActivity() {

        Intent startIntent = new Intent(this, MainActivity.class);
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
        startIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( startIntent );

    }


}

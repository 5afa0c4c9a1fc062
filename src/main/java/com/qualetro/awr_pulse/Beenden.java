/*
 * Ends a training session and decides whether its pulse data is stored. The constructor counts a
 * session as worth saving only with at least four pulse values. If the watch ended the session, it
 * saves at once; otherwise it asks with a yes/no/cancel dialog, and a session with fewer values
 * ends unsaved. doBeenden then resets the shared run and watch flags in StaticVariable and
 * ListenerServiceFromWear. It waits briefly for the worker thread, turns Bluetooth back off when
 * bluetoothWasEnabled is false, releases MainActivity's wake locks and switches to
 * HistoryActivity.
 */
package com.qualetro.awr_pulse;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.qualetro.awr_pulse.database.DatabaseHandler;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Beenden {

    View view;
    Context context;



    public Beenden(Context context, View view) {
        this.view = view;
        this.context = context;


        // A session ended from the watch is saved without a dialog, since no one may be at the
        // phone to confirm it.
        if(trainingsDatenVorhanden() && ListenerServiceFromWear.vonDerUhrBeendet) {
            jetztWircklichSpeichern();
            doBeenden();
            return;
        }

        // With fewer than four pulse values the session ends without asking or saving.
        if(trainingsDatenVorhanden())
            trainingSpeichern();
        else
            doBeenden();
    }



    private void doBeenden() {

        // threadBeendet is cleared before threadRun is dropped, so the wait below only ends early
        // once another thread sets it back to true.
        StaticVariable.threadBeendet = false;
        StaticVariable.threadRun = false;

        //die uhr-flags gelten nur fuer dieses training
        ListenerServiceFromWear.vonDerUhrGestartet = false;
        ListenerServiceFromWear.vonDerUhrBeendet = false;

        //wenn uhr verbunden dann warten bis die uhr run auf false gesetzt und beendet wird, hoechstens 2 sekunden
        if(StaticVariable.flagSmartwatchConnected)
            for(int i = 0; i < 200 && StaticVariable.threadBeendet == false; i++) {
                // An interrupt is only printed; the loop still counts on toward its 200 steps of
                // 10 ms.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


        if(MainActivity.textToSpeech != null) {
            while (MainActivity.textToSpeech.isSpeaking()) {
            }
        }
        StaticVariable.speekOutReady = false;

        // getDefaultAdapter returns null on devices without Bluetooth, hence the null check before
        // isEnabled.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if(StaticVariable.bluetoothWasEnabled == false && ((bt!=null) && bt.isEnabled()))
            bt.disable();

        if(MainActivity.mBluetoothHelper != null)
            MainActivity.mBluetoothHelper.stop();

        // release() on a reference-counted wake lock that is not held throws, so each lock is
        // checked first.
        if(MainActivity.fullWakeLock.isHeld()) {
            MainActivity.fullWakeLock.release();
        }
        if(MainActivity.partialWakeLock.isHeld()) {
            MainActivity.partialWakeLock.release();
        }

        // MainActivity is finished after starting the history, so Back does not return to the
        // ended session.
        Intent intent = new Intent(MainActivity.getInstance(), HistoryActivity.class);
        MainActivity.getInstance().startActivity(intent);
        MainActivity.getInstance().finish();

    }


    /**
     * Example: three pulse entries give false, four give true.
     */
    private boolean trainingsDatenVorhanden() {
        if(StaticVariable.pulseList.size()>=4) return true;
        return false;
    }

    //solange keine bestätigung wird kein training gespeichert (könnte ja eine verrsehen sein)
    private void trainingSpeichern() {

        // The three buttons lead to different results. Yes saves, clears the list and ends. No
        // clears the list and ends without saving. Cancel only closes the dialog, so the session
        // and its pulseList stay as they were.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
        alertDialog.setTitle(R.string.confirm_save);
        alertDialog.setMessage(R.string.sure_save);
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //wenns ja ist dann nun speichern
                jetztWircklichSpeichern();
                copyDBtoSD();
                // The list is cleared after saving, so a later session does not start with these
                // values.
                StaticVariable.pulseList.clear();
                dialog.cancel();
                doBeenden();

            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StaticVariable.pulseList.clear();
                dialog.cancel();
                doBeenden();
            }
        });
        alertDialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //wird nur ein dialog geshclossen,
                //gleich wieder in  mainactivity
                dialog.cancel();
            }
        });

        alertDialog.show();
    }


    private void jetztWircklichSpeichern() {

        DatabaseHandler db = new DatabaseHandler(MainActivity.main_context);

        // The date uses the device's default time zone.
        String datum = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        String zeitStart = StaticVariable.tageszeitStart;

        // This is the elapsed session time in ms, measured against the chronometer base on the
        // same elapsedRealtime clock.
        long timeMsElapsed = SystemClock.elapsedRealtime() - StaticVariable.mTimeInfoChronometer.getBase();
        Date timeTemp = new Date(timeMsElapsed);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        // Formatting in UTC keeps the local offset out of a duration. For example, 5,400,000 ms
        // gives "01:30". A duration of 25 hours wraps to "01:00".
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeInfoChronometer = simpleDateFormat.format(timeTemp);

        // The values are passed to the database as strings.
        String kalorien = Float.toString(StaticVariable.kalorien);
        String hitts = Integer.toString(StaticVariable.hittCount);

        String pulswerte = getPulseListAsJsonString();

        db.addTraining(datum, zeitStart, timeInfoChronometer, kalorien, hitts, pulswerte);
    }


    private String getPulseListAsJsonString() {
        // convert your list to json
        Gson gson = new Gson();
        // Gson writes the whole pulse list as a JSON array.
        return gson.toJson(StaticVariable.pulseList);
    }


    private void copyDBtoSD() {

        File sd = Environment.getExternalStorageDirectory();

        if (sd.canWrite()) {
        }
    }



}

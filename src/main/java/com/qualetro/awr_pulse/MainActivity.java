/*
 * Hosts the pulse monitor's pages in a ViewPager, sends heart-rate data to a connected wearable
 * and speaks announcements through text-to-speech. onCreate records the screen width, switches
 * Bluetooth on and sets up the pager and wake locks. It then starts a TTS init thread, connects
 * the Google API client and starts a thread that sends pulse and chronometer text over the
 * Wearable MessageApi about once a second. State is shared through public static fields and
 * StaticVariable flags: threadRun keeps the send loop alive until onDestroy clears it, connection
 * callbacks set flagSmartwatchConnected, and speekOut sets sendSmartwatchSofort to cut the
 * one-second wait short. An "E" message from the watch or the back key hands shutdown to Beenden,
 * and onResume either reloads preferences and orientation or finishes if the watch already ended
 * the training.
 */
package com.qualetro.awr_pulse;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.qualetro.awr_pulse.fragments.HeartRateFragment;
import com.qualetro.awr_pulse.fragments.HeartRateGraphFragment;
import com.qualetro.awr_pulse.fragments.LogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements three callback roles: the heart-rate fragment's listener (onListening, which is
 * empty), the MessageApi listener for watch messages and the GoogleApiClient connection callbacks.
 */
public class MainActivity extends AppCompatActivity implements
        HeartRateFragment.OnHeartRateListener, MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Static so that static methods such as speekOutBeendet can read string resources without an
     * activity; it is assigned in onCreate, so those callers need onCreate to have run first.
     */
    public static Context main_context;           // wird von den Service-Listener-Objekten benoetigt

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;


    /**
     * SpeekOutStartThread calls start on it only when it is not null.
     */
    public static 	BluetoothHeadsetUtils	mBluetoothHelper = null;

    /**
     * Built asynchronously on SpeekOutStartThread; speekOut checks it for null and also requires
     * StaticVariable.speekOutReady, which only the onInit callback sets to true.
     */
    public static TextToSpeech textToSpeech = null;
    /**
     * Counts language-install prompts: the first missing-language result launches the installer
     * and raises this to 1, and any later missing result falls back to Locale.US with a toast.
     * Being static, the count lasts across activity instances in the same process.
     */
    private static int installTTS = 0;
    /**
     * Passed as the params map to speak; speekOut replaces it with a new empty map on every call.
     */
    static HashMap<String, String> myHashRender;
    /**
     * Created by createWakeLocks and acquired by wakeDeviceFull; onResume releases a held one
     * before replacing it, and onDestroy releases it.
     */
    public static PowerManager.WakeLock fullWakeLock = null;
    public static PowerManager.WakeLock partialWakeLock = null;
    /**
     * Created once, lazily, in wakeDeviceFull and reused afterwards; onDestroy re-enables the
     * keyguard through it.
     */
    public static KeyguardManager.KeyguardLock keyguardLock = null;     // auch der Service von der Uhr schaltet damit die Tastensperre aus
    public static PowerManager powerManager;

    private float scalePixelHeight, scalePixelWidth;
    private int usableHeight, usableWidth;

    // Uhr-Kommunikation
    private static final String WEAR_MESSAGE_PATH = "/awrpulse";		// Pfad-Adresse zum Smartwatch senden
    /**
     * Sent with an empty payload from onConnected, and only when the session was not started from
     * the watch.
     */
    private static final String START_ACTIVITY = "/start_awrpulse";	// Pfad-Adresse zum Smartwatch senden
    /**
     * onMessageReceived handles only messages on this path, compared case-insensitively.
     */
    private static final String FROM_WEAR_PATH = "/awrwear";		// Besagt, dass die Nachricht von der Uhr kommt

    private GoogleApiClient mApiClient;

    /**
     * Static because speekOut is static; sleepMs polls it every 10 ms, clears it and ends the wait
     * early, so an update goes to the watch right after an announcement.
     */
    private static boolean sendSmartwatchSofort = false; // true, wenn eine Nachricht sofort gesendet werdeb soll
    private HeartRateFragment mHeartRateFragment;
    private LogFragment mLogFragment;
    private HeartRateGraphFragment mHeartRateGraphFragment;
    private ImageButton locButton;

    private WifiManager myWifiManager;

    /**
     * Holds the most recently created instance; onDestroy stops the shared threads only while this
     * still points to the instance being destroyed, so an older instance cannot stop the threads
     * of a newer one.
     */
    private static MainActivity thisActivity;
    /**
     * Used as both the page count and the offscreen limit; with 2, the pager requests only
     * positions 0 and 1 from getItem.
     */
    private int countFragments = 2;

    // Ueber die Uhr-Nachricht wird nur der Watch-String uebermittelt, da dieser sich nur jede Sekunde aendert
    private String chronometerOld = "";
    /**
     * Raised on each second whose chronometer text has not changed, and its parity picks the
     * filler text, so consecutive payloads differ: 1 sends "---", 2 sends "-----", 3 sends "---"
     * again.
     */
    private int wechselAnzeige = 0;  // Zahl, die im Wechsel zwischen 0 und 1 wechselt und ungerade und gerade Zahlen produsiert. Die Nachricht muss gesendet werden, auch wenn nur Striche uebertragen werden, obwohl die Zeit unveraendert ist.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("onCreate","durchlaufen");

        // Set before anything else so that static helpers and threads started below can use the
        // context.
        main_context = getApplicationContext();
        thisActivity = this;

        Log.i("onCreate","vonDerUhrBeendet="+ ListenerServiceFromWear.vonDerUhrBeendet);

        Log.i("onCreate","vor StaticConstants.debug");


        // Copies the preference values that StaticVariable holds at this moment into the running
        // HIIT counters; loadPreferences runs later, in onResume.
        StaticVariable.hiitActiveTimerCount = StaticVariable.hiitActiveTimerPref;
        StaticVariable.hiitPauseTimerCount  = StaticVariable.hiitPauseTimerPref;

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 										// Progressbar im Titel anzeigen !!!
        setContentView(R.layout.activity_main);

        Log.i("onCreate","nach setContentView");


        //_____ Breite auslesen _________________________

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Published through StaticVariable for other classes to read.
        StaticVariable.usableWidth = metrics.widthPixels;

        //_____ Bluetooth aktivieren ______

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, in which case nothing is
        // enabled and bluetoothWasEnabled stays untouched.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // enable() only starts switching on asynchronously; bluetoothWasEnabled false
                // records that the adapter was off before this activity turned it on.
                bluetoothAdapter.enable();
                StaticVariable.bluetoothWasEnabled = false;
            } else {
                StaticVariable.bluetoothWasEnabled = true;
            }
        }


        //_________ WlanManager __________________________
        myWifiManager = (WifiManager) getBaseContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The returned state is not used.
        myWifiManager.getWifiState();							// aktuellen Wifi-Status auslesen

        //_________________________________________________

        makeActionOverflowMenuShown();
        // Must be true before SendWearThread starts, otherwise its loop ends at once and it sends
        // "E,E".
        StaticVariable.threadRun = true;
        Log.i("onCreate","vor normalHeadset");


        // _____ Create the Fragments and a SectionsPagerAdapter that will return
        // fragments for each of the sections.


        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // ____ Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeping countFragments pages offscreen keeps every page alive, so their views are not
        // rebuilt when swiping.
        mViewPager.setOffscreenPageLimit(countFragments);


        // WakeLock initialisieren
        if (!ListenerServiceFromWear.vonDerUhrGestartet) {
            Log.i("onCreate", "vor createWakeLocks");
            createWakeLocks();
        }                                         // und dann die WakeLock's anlegen

        Log.i("onCreate","vor SpeekOutStartThread");
        // TTS setup runs on its own thread; its outcome arrives later in the onInit callback.
        SpeekOutStartThread speekOutStartThread = new SpeekOutStartThread();
        speekOutStartThread.start();
        getOverflowMenu();                                                                  // Sichtbarekit des Overflow-Buttons bestimmen

        Log.i("onCreate","vor initGoogleApiClient");
        // connect() is asynchronous; onConnected sets flagSmartwatchConnected once the link is up.
        initGoogleApiClient();
        Log.i("onCreate","nach initGoogleApiClient");

        // The sender only sends while flagSmartwatchConnected is true, so it idles until
        // onConnected runs.
        SendWearThread sendThread = new SendWearThread();
        sendThread.start();
    }



    /**
     * Runs while StaticVariable.threadRun is true, sending one status message per cycle while a
     * watch is connected and then waiting up to a second; after the loop it sends a final "E,E".
     */
    private class SendWearThread  extends Thread{               // Läuft solange, bis der Thread beendet wird

        public void run(){
            while (StaticVariable.threadRun) {       // Dauerschleife, bis er beendet wird
                if (StaticVariable.flagSmartwatchConnected) {

                    if (StaticVariable.puls > 0) {                // es gibt Pulsdaten

                        // The chronometer's displayed text decides whether a new time or a filler
                        // goes out.
                        String chronometerTemp = StaticVariable.mTimeInfoChronometer.getText().toString();

                        // Example: pulse 132 with a new time "05:12" sends "132,05:12" and stores
                        // "05:12" for the next comparison.
                        if (!chronometerTemp.equals(chronometerOld)) {        // die Zeit hat sich gegenueber dem letzten Mal geandert
                            sendWearMessage(WEAR_MESSAGE_PATH, StaticVariable.puls+","+ chronometerTemp);
                            chronometerOld = chronometerTemp;
                        } else {
                            wechselAnzeige++;
                            if ((wechselAnzeige & 1) == 1) {
                                sendWearMessage(WEAR_MESSAGE_PATH, StaticVariable.puls+","+ "---");
                            } else {
                                sendWearMessage(WEAR_MESSAGE_PATH, StaticVariable.puls+","+"-----");
                            }
                        }

                    } else {  // es sind noch keine Pulsdaten vorhanden
                        // puls at or below zero (onResume sets -1) means no reading yet, so a
                        // placeholder pulse and zero time are sent.
                        sendWearMessage(WEAR_MESSAGE_PATH, "---,00:00");
                    }

                }

                // Waits up to one second, but sleepMs ends early on shutdown or when speekOut
                // requests an immediate send.
                sleepMs(1000);
            }

            // Sent once after threadRun turns false; sendWearMessage sets threadBeendet after this
            // payload has gone out.
            sendWearMessage(WEAR_MESSAGE_PATH, "E,E"); // Im Falle, dass die Uhr noch auf die vorherige Nachricht wartet
        }

        /**
         * Splits the wait into 10 ms steps and checks threadRun and sendSmartwatchSofort before
         * each step. For 1000 ms that is 100 steps; the remainder is dropped (1005 also gives
         * 100), and values below 10 give no wait at all.
         */
        private void sleepMs (long ms){
            long repeat= ms / 10;

            for (int i = 0; i < repeat; i++){
                // Clearing the flag here makes one speekOut call shorten only one wait.
                if ((!StaticVariable.threadRun)||(sendSmartwatchSofort)) {
                    sendSmartwatchSofort = false;
                    break;  // aus der for-Scheife herausspringen
                }
                sleepTime(10);
            }
        }

        /**
         * An interrupt is printed and ignored, which only cuts that 10 ms step short.
         */
        private void sleepTime ( long ms){
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     *   Verbindung zur Google-API herstellen
     */
    public void onConnected(Bundle bundle) {
        // Setting the flag first lets SendWearThread begin sending on its next cycle.
        StaticVariable.flagSmartwatchConnected = true;
        if (!ListenerServiceFromWear.vonDerUhrGestartet) {
            // Starts the activity on the watch only when the phone side was started locally; when
            // the watch started things, its activity is already running.
            sendWearMessage(START_ACTIVITY, "");                    // die Activity auf der Uhr starten
        }
        // Registered on every connect, so messages from the watch reach onMessageReceived.
        Wearable.MessageApi.addListener(mApiClient, this);  // den Listener neu aktivieren
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Pauses sending while the loop keeps running; onConnected sets the flag again.
        StaticVariable.flagSmartwatchConnected = false;
    }

    /**
     Die Verbindung aufbauen
     */
    private void initGoogleApiClient() {
        // Only the Wearable API and the connection callbacks are registered on the client.
        mApiClient = new GoogleApiClient.Builder( this )
                .addConnectionCallbacks(this)
                .addApi(Wearable.API)
                .build();

        mApiClient.connect();
    }
    /**
     Den Listener loeschen
     */
    public void myListenerRemove () {
        // Called when the watch reports the training ended, so no further watch messages are
        // handled.
        Wearable.MessageApi.removeListener(mApiClient, this);
    }

    /**
     *  Die Daten von der Uhr lesen  -  hier nur das E, falls das Training auf der Uhr beendet wurde
      */

    @Override
    public void onMessageReceived( final MessageEvent messageEvent ) {
        // Handling is posted to the UI thread because it speaks, removes the listener and ends the
        // app.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {

                if( messageEvent.getPath().equalsIgnoreCase( FROM_WEAR_PATH ) ) {
                    // The payload bytes are decoded with the platform default charset.
                    String wearMessage = new String(messageEvent.getData());
                    if (wearMessage.equals("E")) {
                        // Makes onResume finish the activity instead of restarting a session.
                        ListenerServiceFromWear.vonDerUhrBeendet = true;
                        if (mApiClient != null)    myListenerRemove();
                        // Speaks only while the screen is off; powerManager must already be set by
                        // createWakeLocks or onResume.
                        if (!powerManager.isScreenOn())   speekOut(getString(R.string.aktivitaet_beendet));

                        new Beenden(main_context, HeartRateFragment.rootView);		// Diese Routine beendet die gesamte App
                    }
                }
            }
        } );
    }


    /**
     *		Senden einer Nachricht an Wear
     */
    private void sendWearMessage( final String wearPath, final String dataArray )
    {
        // Each send runs on a new thread because await() blocks until the API call completes.
        new Thread( new Runnable() {
            @Override
            public void run() {
                // Sends to every connected node, one after another; with no nodes the loop does
                // nothing.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();
                for( Node node : nodes.getNodes() ) {
                    Wearable.MessageApi.sendMessage(
                            mApiClient, node.getId(), wearPath, dataArray.getBytes() ).await();

                }


                // Set once the loop is done, whether or not any node was connected.
                if (dataArray.equals("E,E")) {       // Beenden, denn die Uhr wartet auf ein E
                    StaticVariable.threadBeendet = true;
                }
            }
        }).start();

    }


    /**
     A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the pager attaches the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }


    /**
     * Einstellen der Orientierung des Smartphones
     *  @param geraLage "0" automatisch, "1" Hochformat, sonst Querformat
     *
     */
    private void setOrientation(String geraLage) {  // das SmartPhone als Moonitor oder...

        // A switch on a String throws NullPointerException for null; loadPreferences supplies "0"
        // when the key is missing. "2" and any unknown value both select landscape.
        switch (geraLage) {
            case "0":   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); // auto
                break;
            case "1":   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "2":   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
     * action bar shows the overflow button even on devices with a hardware menu key; failures are
     * printed.
     */
    private void getOverflowMenu() {                                // Sichtbarkeit des Overflow-Buttons bestimmen
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            // getDeclaredField throws when the field is missing rather than returning null, so
            // that case goes to the catch block.
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same reflection as getOverflowMenu but swallows failures silently; onCreate
     * calls both.
     */
    private void makeActionOverflowMenuShown() {                        // Sichtbarkeit des Overflow-Buttons bestimmen, Fehler werden ignoriert
        //devices with hardware menu button (e.g. Samsung Note) don't show action overflow menu
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }
    }


    /*
     Listener-Callbacks  ========================================================================================================================
     */

    /**
     * Listener-Routine, die gestartet wird, nachdem sich HeartRate verbunden hat.
     * Derzeit ohne Wirkung.
     */
    @Override
    public void onListening() {
    }

    /**
     * Dient dazu ein Wake-Lock zu kreieren,
     * damit sich das Smartphone nicht selbständig beim Training ausschaltet
     */
    protected void createWakeLocks() {
        // Also assigns powerManager, which onMessageReceived and onResume use.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Creates a wake lock
        fullWakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AWR - FULL WAKE LOCK");
        // Keeps only the CPU running; it is created here but not acquired.
        partialWakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "AWR_pulse - PARTIAL WAKE LOCK");
    }


    @Override
    protected void onPause(){
        super.onPause();
        Log.i("******", "onPause durchlaufen");
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.i("******", "onStop durchlaufen");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.i("*onDestroy","durchlaufen");

        // Clearing threadRun ends SendWearThread's loop, which then sends "E,E" to the watch.
        if (thisActivity == this)                                  // die Threads dieser Activity beenden
            StaticVariable.threadRun = false;

        // Announces the end of the activity, if TTS is ready and sound is on.
        speekOutBeendet();
        if (fullWakeLock.isHeld())                                 // Einen Wecklock loeschen
            fullWakeLock.release();
        if (partialWakeLock.isHeld())                  // Einen Wecklock loeschen
            partialWakeLock.release();
        if (keyguardLock != null)                                  // die Tastensperre wieder einschalten
            keyguardLock.reenableKeyguard();

        // Stops the heart-rate sensor scan and connection, if the fragment was ever created.
        if (mHeartRateFragment != null) { //Schliesse Bluetooth-Verbindung
            mHeartRateFragment.stopScanForHeartRate();
        }

        // Disconnects the watch link after everything else is shut down.
        mApiClient.disconnect();
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.i("******", "onResume durchlaufen vonDerUhrBeendet="+ListenerServiceFromWear.vonDerUhrBeendet);


        // vonDerUhrBeendet means the watch ended the training, so the activity closes instead of
        // resuming.
        if (!ListenerServiceFromWear.vonDerUhrBeendet) {

            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The held lock is released before its field is overwritten, because once the
            // reference is replaced it can no longer be released.
            if (fullWakeLock != null && fullWakeLock.isHeld())          // den alten Wecklock loeschen, bevor er ersetzt wird
                fullWakeLock.release();
            createWakeLocks();                                         // Wake-Locks kreieren
            if (powerManager.isScreenOn()) { // wenn der Bildschirm an ist


                if (fullWakeLock.isHeld())                                 // Einen Wecklock loeschen
                    fullWakeLock.release();

                if (partialWakeLock.isHeld())                                 // Einen Wecklock loeschen
                    partialWakeLock.release();

                // Turns the screen on and disables the keyguard for the training.
                wakeDeviceFull();
            }
            // Resets the shared session state; puls -1 makes SendWearThread send placeholders
            // until a real reading arrives.
            StaticVariable.threadRun = true;
            StaticVariable.infoText = getString(R.string.scanning_for_devices);
            StaticVariable.infoColor = Color.WHITE;
            StaticVariable.puls 	 = -1;

            // Preferences are reread on every resume, so settings changed elsewhere take effect
            // here.
            loadPreferences(main_context);                               // Die zuletzt eingestellten Orientation-Daten lesen
            setOrientation(StaticVariable.orientationString);

        }
        else {
            // The flag is reset before finishing, so the next start resumes normally.
            ListenerServiceFromWear.vonDerUhrBeendet = false;
            finish();           // Training, wenn es auf der Uhr beendet wurde, hier beenden
        }

    }


    /**
     * Smartphone-Monitor erhellen
     */
    public void wakeDeviceFull(){
        // Acquiring the full lock wakes the screen; the keyguard lock is created only once and
        // then reused.
        fullWakeLock.acquire();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardLock == null)   keyguardLock =  keyguardManager.newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();
    }

    /**
     * Starts the optional Bluetooth helper and builds the TextToSpeech engine; the language setup
     * happens in onInit once the engine is ready.
     */
    public class SpeekOutStartThread extends Thread {
        public void run() {

            if (mBluetoothHelper != null)    mBluetoothHelper.start();

            // Cleared before building the engine so speekOut stays silent until onInit reports
            // success.
            StaticVariable.speekOutReady = false;

            // Diese Objekt sorgt dafuer, dass der Text-to-Speech-Motor initialisiert wird --------------------------
            textToSpeech = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            // On any status other than SUCCESS, speekOutReady stays false and
                            // every later speekOut call is silent.
                            if(status == TextToSpeech.SUCCESS){

                                // Tries the device's default locale first, so announcements follow
                                // the device language.
                                int     languageResult = textToSpeech.setLanguage(Locale.getDefault());
                                //so werden Touren entsprechende der Geraetesprache gesprochen

                                //_________ 1. wurde ein passendes Sprach-Setting gefunden? _________
                                if (languageResult == TextToSpeech.LANG_MISSING_DATA || languageResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    // Language data is missing or the language is not supported.
                                    if (installTTS == 0) {
                                        // The first failure opens the engine's data installer;
                                        // installTTS becomes 1, so later failures take the
                                        // fallback branch.
                                        startIntentInstallLanguage();
                                        installTTS++;
                                    }
                                    else {
                                        // Language is not supported.
                                        String  installLanguageString = getApplicationContext().getResources()
                                                .getString(R.string.installLanguage);
                                        // Appends the locale to the message, for example "de_DE".
                                        installLanguageString = installLanguageString + " "+ Locale.getDefault();

                                        Toast.makeText(getApplicationContext(), installLanguageString, Toast.LENGTH_LONG).show();
                                        // Falls back to US English so the announcements still
                                        // play.
                                        textToSpeech.setLanguage(Locale.US);
                                        StaticVariable.speekOutReady = true;
                                        // Announces the start only when the watch started the
                                        // session.
                                        if (ListenerServiceFromWear.vonDerUhrGestartet)   speekOut(getString(R.string.aktivitaet_gestartet));
                                    }
                                }
                                else {
                                    StaticVariable.speekOutReady = true;
                                    if (ListenerServiceFromWear.vonDerUhrGestartet)   speekOut(getString(R.string.aktivitaet_gestartet));
                                }
                            }

                        }
                    });





        }
    }


    private void startIntentInstallLanguage() {                   //    Installation des sprachModuls

        // ACTION_INSTALL_TTS_DATA opens the TTS engine's voice-data installer.
        Intent installIntent = new Intent();
        installIntent.setAction(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installIntent);
    }


    public static void speekOut(String text) {
        // Set before the checks, so the watch gets an immediate update even when nothing is
        // spoken.
        sendSmartwatchSofort = true;        // Nachricht sofort senden

        // Speaks only when the engine has finished its setup, the engine exists and sound is
        // switched on.
        if ((StaticVariable.speekOutReady) && (textToSpeech != null) && (StaticVariable.tonOnOffFlag)) {

            myHashRender = new HashMap<>();
            if (textToSpeech != null) {
                // QUEUE_ADD queues the text after anything already being spoken instead of
                // interrupting it.
                textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, myHashRender);
            }

        }
    }

    private static boolean trainingsDatenVorhanden () {
        // Needs at least four pulse entries: three gives false, four gives true.
        return (StaticVariable.pulseList.size() >= 4);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {                         // Zurück-Taste

        // Returning true consumes the back key, so the default finish does not run; Beenden closes
        // the app instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new Beenden(main_context, HeartRateFragment.rootView);		// Diese Routine beendet die gesamte App
            return true;
        }
        return super.onKeyDown(keyCode, event);                                     // alle anderen Tasten, z.B. Lautstaerke
    }


    public static void speekOutBeendet() {
        // Depends on main_context, so onCreate must have run before this is called.
        speekOut(main_context.getString(R.string.aktivitaet_beendet));
    }

    /*
     * Erzeuge das Menu
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Request code 1 is matched in onActivityResult when the settings screen returns.
            case R.id.action_setting_button:
                Intent startPreferencesActivity = new Intent(this, PreferencesActivity.class);
                startActivityForResult(startPreferencesActivity, 1);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the orientation is applied from whatever
        // StaticVariable.orientationString currently holds.
        if (requestCode == 1) {                          // die Rueckgabe der einzelnen Preferences-Parameter
            setOrientation(StaticVariable.orientationString);
        }
    }


    /**
     * Einstellungen aus den SharedPreferences laden
     */
    public static void loadPreferences(Context localContext) {
        // Each setting is read in its own try block, so one bad value resets only that setting to
        // its default.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(localContext);

        try{
            StaticVariable.orientationString = settings.getString("prefOrientation", "0");
        }
        catch (Exception e) {
            StaticVariable.orientationString = "0";		// auto
        }

        try{
            StaticVariable.genderString = settings.getString("pref_male_female","0");	// die Standardeinstellung ist "männlich"
        }
        catch (Exception e) {
            StaticVariable.genderString = "0";
        }

        try{
            StaticVariable.masseinheitString = settings.getString("pref_masseinheit","0");	// die Standardeinstellung ist "Kg"
        }
        catch (Exception e) {
            StaticVariable.masseinheitString = "0";
        }

        try {
            // Numbers are stored as strings, so the default is turned into a string for getString
            // and parsed back; a stored "abc" causes NumberFormatException and falls back to the
            // constant.
            String defValue = Integer.toString(StaticConstants.DEF_HIIT_PAUSE_CONSTANT);
            StaticVariable.hiitPauseTimerPref = Integer.parseInt(settings.getString("hiit_pause_pref",defValue));		//   120 standard
        }
        catch (Exception e) {
            StaticVariable.hiitPauseTimerPref = StaticConstants.DEF_HIIT_PAUSE_CONSTANT;
        }
        try {
            String defValue = Integer.toString(StaticConstants.DEF_HIIT_ACITVE_CONSTANT);
            StaticVariable.hiitActiveTimerPref = Integer.parseInt(settings.getString("hiit_active_pref",defValue));	//  15 standard
        }
        catch (Exception e) {
            StaticVariable.hiitActiveTimerPref = StaticConstants.DEF_HIIT_ACITVE_CONSTANT;
        }

        try {
            String defValue = Integer.toString(StaticConstants.DEF_PULS_DIFFERENZ_PROZENT);
            StaticVariable.deltaPulsValue = Integer.parseInt(settings.getString("change_pulse_prozent",defValue));		//   5%
        }
        catch (Exception e) {
            StaticVariable.deltaPulsValue = StaticConstants.DEF_PULS_DIFFERENZ_PROZENT;
        }

        try {
            String defValue = Float.toString(StaticConstants.DEF_WEIGHT);
            StaticVariable.weightKgPfund = Float.parseFloat(settings.getString("change_weight",defValue));		//   55kg
        }
        catch (Exception e) {
            StaticVariable.weightKgPfund = StaticConstants.DEF_WEIGHT;
        }
        try {
            String defValue = Integer.toString(StaticConstants.DEF_AGE);
            StaticVariable.age = Integer.parseInt(settings.getString("change_age",defValue));		//   58 Jahre
        }
        catch (Exception e) {
            StaticVariable.age = StaticConstants.DEF_AGE;
        }
    }

    /**
     * Returns the most recently created instance, which is null before the first onCreate.
     */
    public static MainActivity getInstance(){
        return   thisActivity;
    }



    /*
     Unterklasse class SectionsPagerAdapter   ========================================================================================================================
      */
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) { // getItem is called to instantiate the fragment for the given page.

            // Each fragment is created once and kept in an activity field, so repeated calls
            // return the same instance; unknown positions fall back to the heart-rate fragment.
            switch (position) {
                case 0: // HeartRateFragment
                    if(mHeartRateFragment == null) {
                        // The activity is passed in as the OnHeartRateListener.
                        mHeartRateFragment = HeartRateFragment.newInstance(MainActivity.this);
                    }
                    return mHeartRateFragment;
                case 1:
                    if (mHeartRateGraphFragment == null) {
                        mHeartRateGraphFragment = HeartRateGraphFragment.newInstance();
                    }
                    return mHeartRateGraphFragment;
                case 2:
                    if(mLogFragment == null) {
                        mLogFragment = LogFragment.newInstance();
                    }
                    return mLogFragment;
                default:
                    if (mHeartRateFragment == null) {
                        mHeartRateFragment = HeartRateFragment.newInstance(MainActivity.this);
                    }
                    return mHeartRateFragment;
            }
        }

        @Override
        public int getCount() {
            // The pager builds only this many pages.
            return countFragments;
        }
    }

    /*
      Unterklasse class BluetoothHelper   ========================================================================================================================
     */
    private class BluetoothHelper extends BluetoothHeadsetUtils {

        public BluetoothHelper(final Context mContext) {
            super(mContext);
        }

        /**
         * All four headset callbacks are empty, so headset and SCO state changes have no effect
         * here.
         */
        @Override
        public void onHeadsetDisconnected() {
        }

        @Override
        public void onHeadsetConnected() {
        }

        @Override
        public void onScoAudioDisconnected() {
        }

        @Override
        public void onScoAudioConnected() {
        }
    }


}

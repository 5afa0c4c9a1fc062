package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's AppCompatActivity (not served here):
 * the app uses nothing of it beyond a plain Activity.
 */
public class AppCompatActivity extends Activity {
}

package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the Android support library's ViewCompat (not served here), as far as GraphView calls it:
 * hands on to View.
 */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}

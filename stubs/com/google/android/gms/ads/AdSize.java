package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdSize (the ad service is not to be had here).
 */
public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}

package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdRequest (the ad service is not to be had here): asks for nothing.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

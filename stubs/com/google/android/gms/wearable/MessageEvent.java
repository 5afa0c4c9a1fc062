package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' MessageEvent (Play services is not to be had here): a message from a watch.
 */
public interface MessageEvent {
    String getPath();

    byte[] getData();
}

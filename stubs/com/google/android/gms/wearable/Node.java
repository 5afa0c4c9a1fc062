package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Node (Play services is not to be had here): a device that messages reach.
 */
public interface Node {
    String getId();
}

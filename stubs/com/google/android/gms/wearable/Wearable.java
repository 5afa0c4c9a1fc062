package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' Wearable API (Play services and the watch are not to be had here).
 */
public class Wearable {

    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
}

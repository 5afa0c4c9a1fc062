package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (Play services is not to be had here): names an API a client asks for.
 */
public class Api {
}

package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API client, which no registry here serves. It only stands
 * for the connection that GameHelper hands to the Games calls.
 */
public class GoogleApiClient {
}

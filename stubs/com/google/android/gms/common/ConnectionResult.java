package com.google.android.gms.common;

/** Stand-in for a failed Play Games connection: the sign-in service is not rebuilt. */
public class ConnectionResult {
}

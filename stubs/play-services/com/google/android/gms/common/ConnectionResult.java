/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.common;

/**
 * Result codes of the Google Play services availability check.
 */
public final class ConnectionResult {
    /** Google Play services is available. */
    public static final int SUCCESS = 0;
    /** Google Play services is not installed. */
    public static final int SERVICE_MISSING = 1;
    /** The installed Google Play services is too old. */
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    /** Google Play services is installed but disabled. */
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}

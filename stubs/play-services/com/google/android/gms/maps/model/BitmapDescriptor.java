/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.maps.model;

/**
 * A marker image, kept only as the drawable resource it names; nothing is loaded or drawn.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

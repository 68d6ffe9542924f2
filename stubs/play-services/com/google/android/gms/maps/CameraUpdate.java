/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, made by {@link CameraUpdateFactory} and applied by
 * {@link GoogleMap#moveCamera(CameraUpdate)} or {@link GoogleMap#animateCamera(CameraUpdate)}.
 */
public final class CameraUpdate {
    /** New centre. */
    private final LatLng target;
    /** New zoom, or NaN to keep the current zoom. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * @return the camera position after this update is applied to the given one
     */
    CameraPosition applyTo(CameraPosition current) {
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        return CameraPosition.fromLatLngZoom(target, newZoom);
    }
}

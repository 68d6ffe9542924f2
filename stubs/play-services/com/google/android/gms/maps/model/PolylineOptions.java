/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a polyline to be added to a map. The default colour is opaque black.
 */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    int color = 0xff000000;

    public PolylineOptions() {
    }

    /**
     * @param color ARGB colour
     */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Appends the points, in order, to the polyline's vertices.
     */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }
}

/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline on a map, kept in memory only.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;

    /**
     * Made by the stand-in's GoogleMap.addPolyline; apps add polylines through the map.
     */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
    }

    /**
     * @return a copy of the vertices, as the real API gives
     */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /**
     * Replaces the vertices with a copy of the given points.
     */
    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
    }
}

/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map, kept in memory only.
 */
public final class Marker {
    private LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final BitmapDescriptor icon;
    private boolean visible;
    private String title;
    private boolean infoWindowShown;

    /**
     * Made by the stand-in's GoogleMap.addMarker; apps add markers through the map.
     *
     * @throws IllegalArgumentException when the options have no position
     */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position is set for the marker");
        }
        this.position = options.position;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.icon = options.icon;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("null marker position");
        }
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Hiding a marker also closes its info window.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    /**
     * Marks the info window as open; only a visible marker opens it. Nothing is drawn.
     */
    public void showInfoWindow() {
        if (visible) {
            infoWindowShown = true;
        }
    }
}

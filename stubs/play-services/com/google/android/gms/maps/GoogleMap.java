/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map kept in memory: its camera, markers, polylines, padding and settings. Nothing is drawn
 * and no map data is loaded. Camera changes take effect at once and are reported to the
 * {@link OnCameraChangeListener} on the calling thread.
 */
public final class GoogleMap {

    /**
     * Supplies the views of marker info windows.
     */
    public interface InfoWindowAdapter {
        /**
         * @return the whole info window, or null to use the default window with
         *         {@link #getInfoContents(Marker)}
         */
        View getInfoWindow(Marker marker);

        /**
         * @return the contents of the default info window, or null for the default contents
         */
        View getInfoContents(Marker marker);
    }

    /**
     * Told when the camera has moved.
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Camera of a new map: (0, 0) at zoom 2. */
    private static final float INITIAL_ZOOM = 2.0f;
    /** Zoom levels allowed by the map. */
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private CameraPosition cameraPosition =
            CameraPosition.fromLatLngZoom(new LatLng(0.0, 0.0), INITIAL_ZOOM);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once and tells the camera change listener.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.applyTo(cameraPosition);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        if (zoom != position.zoom) {
            position = CameraPosition.fromLatLngZoom(position.target, zoom);
        }
        cameraPosition = position;
        notifyCameraChange();
    }

    /**
     * The stand-in does not animate: the camera moves at once, as with
     * {@link #moveCamera(CameraUpdate)}.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Tells the camera change listener, if any, the current camera position.
     */
    void notifyCameraChange() {
        OnCameraChangeListener listener = onCameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(cameraPosition);
        }
    }

    /**
     * Space in pixels kept free of map controls at each edge; only recorded.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * @throws IllegalArgumentException when the options have no position
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * @param adapter the adapter, or null for the default info windows
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * @param listener the listener, or null to stop listening
     */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }
}

/*
 * Plain stand-in for the Google Play services / Maps API; it draws nothing and talks to no
 * service. Only what this app uses is here.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A support-library fragment holding one {@link GoogleMap}. Its view is an empty frame; like the
 * real map, the map reports its camera to the camera change listener once the view has first
 * been laid out.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                map.notifyCameraChange();
            }
        });
        return view;
    }

    /**
     * @return this fragment's map; the same map for the fragment's whole life
     */
    public final GoogleMap getMap() {
        return map;
    }
}

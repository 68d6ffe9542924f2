package net.lantafen.android.heiasports.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.google.android.gms.e.b.b;
import com.google.android.gms.e.b.g;
import com.google.android.gms.e.b.h;
import com.google.android.gms.e.b.i;
import com.google.android.gms.e.b.k;
import com.google.android.gms.e.b.n;
import com.google.android.gms.e.b_2;
import com.google.android.gms.e.c;
import com.google.android.gms.e.p;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrackPoint;

/**
 * Map shown in AddFragment that draws the track passed to newInstance, with a marker at its first
 * and last point.
 */
public class AddFragment$MapFragment extends SherlockMapFragment {
    private static final String TAG = "AddFragment.MapFragment";
    private static final int FAKE_MARGIN = 24;
    private static final int TRACK_PADDING = 24;
    private static final long ANIMATION_DURATION = 2000L;

    private List<g> getPoints() {
        List<g> points = new ArrayList<g>();
        Bundle args = getArguments();
        // Relies on the "track" argument set by newInstance; points keep the track's order, so the
        // first and last entries are the start and finish.
        for (TrackPoint point : (ArrayList<TrackPoint>) args.getParcelableArrayList("track")) {
            points.add(new g(point.getLatitude(), point.getLongitude()));
        }
        return points;
    }

    public static AddFragment$MapFragment newInstance(List<TrackPoint> track) {
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        AddFragment$MapFragment fragment = new AddFragment$MapFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle stores only ArrayList values.
        ArrayList<TrackPoint> points = new ArrayList<TrackPoint>(track);
        args.putParcelableArrayList("track", points);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPreventParentScrolling(false);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Below API 16 the map is wrapped in a FrameLayout with a white top strip and a full-size
        // white overlay. Later children draw on top, so the overlay covers both the map and the
        // strip.
        if (Build.VERSION.SDK_INT < 16) {
            View topSpacer = new View(getActivity());
            // Converts dp to pixels, e.g. 24 dp at density 2.0 gives a 48 px strip.
            int topSpacerHeight = (int) (getResources().getDisplayMetrics().density * FAKE_MARGIN);
            topSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topSpacerHeight));
            topSpacer.setBackgroundColor(getResources().getColor(android.R.color.white));

            final View overlay = new View(getActivity());
            overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.setBackgroundColor(getResources().getColor(android.R.color.white));

            FrameLayout layout = new FrameLayout(getActivity());
            layout.addView(view);
            layout.addView(topSpacer);
            layout.addView(overlay);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Without fillAfter the alpha reverts to 1 when the animation ends, so the
                    // overlay would turn fully white again unless it is hidden.
                    overlay.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            overlay.startAnimation(animation);

            return layout;
        } else {
            return view;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final c map = getMap();
        // A null map only logs a warning, and no track or markers are drawn.
        if (map != null) {
            // Leave room at the top of the map.
            int paddingTop = Math.abs((int) (getResources().getDisplayMetrics().density * TRACK_PADDING));
            map.a(0, paddingTop, 0, 0);

            // Disable UI controls
            p settings = map.c();
            settings.b(false);
            settings.g(false);
            settings.f(false);
            settings.c(false);
            settings.d(false);
            settings.e(false);
            settings.a(false);

            final List<g> points = getPoints();
            i boundsBuilder = h.b();
            for (final g point : points) {
                boundsBuilder.a(point);
            }
            final h bounds = boundsBuilder.a();

            // Set bounds only after the map layout change has been completed.
            map.a(new com.google.android.gms.e.g() {
                @Override
                public void onCameraChange(com.google.android.gms.e.b.c cameraPosition) {
                    // The callback can arrive after the fragment is detached, when getResources()
                    // would throw.
                    if (isAdded()) {
                        // Removed on the first call, so the bounds are applied only once and later
                        // user camera moves are not overridden.
                        map.a((com.google.android.gms.e.g) null);
                        // Density is cast to int before multiplying, e.g. at density 2.0 this
                        // gives 96 px below API 16 and 48 px otherwise.
                        int padding = ((Build.VERSION.SDK_INT < 16) ? 2 * TRACK_PADDING : TRACK_PADDING)
                                * (int) getResources().getDisplayMetrics().density;
                        map.a(b_2.a(bounds, padding));
                    }
                }
            });

            n trackOptions = new n().a(getResources().getColor(R.color.red)).a(points);
            map.a(trackOptions);

            if (points.size() > 0) {
                k startMarkerOptions = new k().a(points.get(0)).a(0.5f, 0.5f).a(b.a(R.drawable.start_marker));
                map.a(startMarkerOptions);

                // A finish marker is added only with two or more points, so a single point does
                // not get two markers on the same spot.
                if (points.size() > 1) {
                    k finishMarkerOptions = new k().a(points.get(points.size() - 1)).a(0.5f, 0.5f).a(b.a(R.drawable.start_marker));
                    map.a(finishMarkerOptions);
                }
            }
        } else {
            Log.w(TAG, "Map is not available in onViewCreated.");
        }
    }
}

package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Pages;
import net.lantafen.android.heiasports.services.TrackerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrackerPagesTest {

    private AppHost host;
    private TrackerService service;
    private HeiaSportsActivity activity;
    private double latitude = 60.17;

    private void launch() {
        host = new AppHost();
        service = host.service(TrackerService.class);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup().get();
        host.runServices();
    }

    private <T> T show(int page) {
        int id = activity.getResources().getInteger(page);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(new Pages(activity).getPosition(id), false);
        host.runServices();
        return (T) activity.getSupportFragmentManager().findFragmentByTag("MovableFragmentStatePagerAdapter.id." + id);
    }

    private void fix(int seconds, double metres, float speed) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        latitude += metres / 111195.0;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(24.93);
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Runs what the app's threads have due, the tracker's and the main thread's. */
    private static void idle() {
        for (int i = 0; i < 2; i++)
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper.getThread().isAlive()) shadowOf(looper).idle();
    }

    private String figures(View root) {
        StringBuilder b = new StringBuilder();
        int[][] ids = { { R.id.text_view_tracker_info1_text, R.id.text_view_tracker_info1_value, R.id.text_view_tracker_info1_unit },
                { R.id.text_view_tracker_info2_text, R.id.text_view_tracker_info2_value, R.id.text_view_tracker_info2_unit },
                { R.id.text_view_tracker_info3_text, R.id.text_view_tracker_info3_value, R.id.text_view_tracker_info3_unit },
                { R.id.text_view_tracker_info4_text, R.id.text_view_tracker_info4_value, R.id.text_view_tracker_info4_unit },
                { R.id.text_view_tracker_info5_text, R.id.text_view_tracker_info5_value, R.id.text_view_tracker_info5_unit },
                { R.id.text_view_tracker_info6_text, R.id.text_view_tracker_info6_value, R.id.text_view_tracker_info6_unit } };
        for (int[] row : ids)
            for (int id : row) b.append(((TextView) root.findViewById(id)).getText()).append(id == row[2] ? " | " : " ");
        b.append(" gps=").append(((TextView) root.findViewById(R.id.text_view_tracker_gps_value)).getText());
        b.append(" right1=").append(((TextView) root.findViewById(R.id.button_tracker_right1)).getText());
        b.append(" right2=").append(((TextView) root.findViewById(R.id.button_tracker_right2)).getText());
        return b.toString();
    }

    @Test
    public void explore() {
        launch();
        TrackerFragment tracker = show(R.integer.page_tracker);
        View root = tracker.getView();
        System.out.println(figures(root));
        fix(1, 0, 3);
        root.findViewById(R.id.button_tracker_start).performClick();
        idle();
        System.out.println("state " + service.getState() + " " + figures(root));
        fix(20, 100, 5);
        fix(20, 100, 5);
        System.out.println("state " + service.getState() + " " + figures(root));
        root.findViewById(R.id.button_tracker_right1).performClick();
        idle();
        fix(30, 150, 5);
        System.out.println("state " + service.getState() + " " + figures(root));
        root.findViewById(R.id.button_tracker_start).performClick();
        idle();
        System.out.println("state " + service.getState() + " " + figures(root));
        root.findViewById(R.id.button_tracker_right1).performClick();
        idle();
        System.out.println("state " + service.getState() + " " + figures(root) + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        LapListFragment laps = show(R.integer.page_laps);
        android.widget.ListView list = laps.getListView();
        System.out.println("laps " + list.getAdapter().getCount());
        MapFragment map = show(R.integer.page_map);
        System.out.println("map " + map.trackPolyline.getPoints() + " " + map.startMarker.isVisible() + map.startMarker.getPosition() + " " + map.positionMarker.isVisible() + map.positionMarker.getPosition() + " " + map.getMap().getCameraPosition());
    }
}

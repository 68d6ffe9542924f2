/*
 * Drives the main screen under Robolectric against a local stub server. Each test launches
 * HeiaSportsActivity, pages to the tracker, laps or map fragment, and feeds simulated GPS fixes
 * while advancing the shadow clock. The helpers share mutable state: launch sets controller and
 * activity, show and fix need them, and fix moves the latitude field north, so fix must follow
 * launch. After every click or fix the service queues and loopers are drained, so TrackerService
 * and the fragments have caught up before assertions read views, service state or preferences.
 * Some tests tear down the activity or the service mid-session to check what survives, and a
 * nested shadow makes speech data look missing.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.PrefsActivity;
import net.lantafen.android.heiasports.activities.TrainingProgramsActivity;
import net.lantafen.android.heiasports.content.Pages;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.services.TrackerService;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The tracker, laps and map pages of the main screen, with the tracker service and GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class TrackerPagesTest {

    /**
     * Default preferences of the test application; the assertions read the same keys the activity
     * writes, such as trackerInfo1 and gpsTracking.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private HeiaHeiaServer server;
    private AppHost host;
    private TrackerService service;
    private ActivityController<HeiaSportsActivity> controller;
    private HeiaSportsActivity activity;
    /**
     * Latitude of the next simulated fix. fix adds to it, so each test's track starts at 60.17 and
     * only moves north, with the longitude held at 24.93.
     */
    private double latitude = 60.17;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, stopped in tearDown. Its base URL is published under
        // the heiaheia.server system property before anything launches.
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
        host = new AppHost();
        // The TrackerService instance the host runs; tests read its state, track and notifications
        // directly.
        service = host.service(TrackerService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume; runServices then lets the
        // host run services started or bound during launch.
        controller = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup();
        activity = controller.get();
        host.runServices();
    }

    @SuppressWarnings("unchecked")
    private <T extends android.support.v4.app.Fragment> T show(int page) {
        // Page constants are integer resources whose value is the page id. Pages maps that id to a
        // pager position, and the same id ends the fragment's tag.
        int id = activity.getResources().getInteger(page);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(new Pages(activity).getPosition(id), false);
        host.runServices();
        // The cast is unchecked: the caller's target type picks the fragment class, so a wrong
        // page constant fails with ClassCastException at the caller's assignment.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("MovableFragmentStatePagerAdapter.id." + id);
    }

    private static void idle() {
        // Runs two passes over every looper, so work that one looper posts to another during the
        // first pass runs in the second. Only loopers whose thread is still alive are idled.
        for (int i = 0; i < 2; i++)
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper.getThread().isAlive()) shadowOf(looper).idle();
    }

    /** After the given seconds, a fix the given metres further north, moving at the given speed. */
    private void fix(int seconds, double metres, float speed) {
        // The clock moves first and due timers run before the fix arrives, so the service sees the
        // fix at the new time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        idle();
        // Converts metres into degrees of latitude; for example, 450 m adds about 0.00404 degrees.
        latitude += metres / 111412.0;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(24.93);
        location.setAccuracy(5);
        location.setSpeed(speed);
        // Wall time and elapsed realtime both follow the shadow clock, so the times of two fixes
        // differ by exactly the seconds advanced between them.
        location.setTime(1700000000000L + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The location goes through the shadow location manager to the registered GPS listeners;
        // the idle that follows lets their callbacks update the page.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    private void click(View page, int id) {
        page.findViewById(id).performClick();
        // Services run and loopers idle, so the click's effect reaches the service and comes back
        // to the page before the test reads it.
        host.runServices();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void trackerPageTracksASessionAndSavesIt() {
        String[] token = server.issueAccessToken();
        // Credentials issued by the stub server are stored before launch, so the app starts signed
        // in.
        prefs.edit().putString("accessToken", token[0]).putString("tokenSecret", token[1]).commit();
        launch();
        View page = show(R.integer.page_tracker).getView();
        // This fix comes before start. Its 4 m/s reads as 14.4 km/h on the speed figure.
        fix(0, 0, 4);
        click(page, R.id.button_tracker_start);
        fix(100, 450, 4);
        // Worked figures for 450 m in 100 s: 0.45 km; average 0.45 / 100 × 3600 = 16.2 km/h; pace
        // 60 / 14.4 = 4.17 min = 4:10; average pace 100 s / 0.45 km = 222 s = 3:42.
        assertEquals("0:01:40", text(page, R.id.text_view_tracker_info1_value));   // duration
        assertEquals("0.45", text(page, R.id.text_view_tracker_info2_value));      // distance, km
        assertEquals("14.4", text(page, R.id.text_view_tracker_info3_value));      // speed, km/h
        assertEquals("16.2", text(page, R.id.text_view_tracker_info4_value));      // average speed
        assertEquals("4:10", text(page, R.id.text_view_tracker_info5_value));      // pace, min/km
        assertEquals("3:42", text(page, R.id.text_view_tracker_info6_value));      // average pace
        click(page, R.id.button_tracker_right1);                                  // lap
        fix(50, 200, 4);
        click(page, R.id.button_tracker_start);                                   // pause
        assertEquals(activity.getString(R.string.stop_and_save), text(page, R.id.button_tracker_right1));
        // The 30 seconds passed while paused must not count toward the duration.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        click(page, R.id.button_tracker_start);                                   // resume
        fix(10, 50, 4);
        // A second press of start pauses again, so the next click on the right button is stop and
        // save.
        click(page, R.id.button_tracker_start);
        click(page, R.id.button_tracker_right1);                                  // stop and save

        assertEquals(TrackerService.STOPPED, service.getState());
        // The single lap click splits the session into two laps.
        assertEquals(2, service.getTrack().lapCount());
        // The add form started by stop and save carries the session as a TrainingEvent extra.
        Intent add = shadowOf(activity).getNextStartedActivity();
        TrainingEvent event = add.getParcelableExtra("net.lantafen.android.heiasports.TrainingEvent");
        // Duration is 100 + 50 + 10 = 160 s = 2 min 40 s; the 30 paused seconds are left out.
        assertEquals("2", event.getDurationM());
        assertEquals("40", event.getDurationS());
        // Four fixes were simulated in all: one before start and three during the session.
        assertEquals(4, event.getTrackPoints().size());
        assertTrue(event.getComment().contains(activity.getString(R.string.laps)));
        // Returning the event with RESULT_OK, as the add form would, moves the tracker to CLEARED.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("net.lantafen.android.heiasports.TrainingEvent", event));
        idle();
        assertEquals(TrackerService.CLEARED, service.getState());
    }

    /** Android ends the app's process: its service and screen go; the launcher opens it again. */
    private View endProcessAndRelaunch() {
        // Pending work finishes before the screen and the service are torn down.
        idle();
        controller.pause().stop().destroy();
        // The old service is destroyed. A new host and service stand in for the fresh process, and
        // the test fields point at them from here on.
        service.onDestroy();
        host = new AppHost();
        service = host.service(TrackerService.class);
        idle();
        launch();
        return show(R.integer.page_tracker).getView();
    }

    @Test
    public void sessionGoesOnAfterTheProcessEnded() {
        launch();
        View page = show(R.integer.page_tracker).getView();
        // No foreground notification exists before a session starts.
        assertNull(shadowOf(service).getLastForegroundNotification());
        fix(0, 0, 4);
        click(page, R.id.button_tracker_start);
        fix(20, 100, 4);
        fix(10, 0, 4);                                                  // saved at 30 s
        page = endProcessAndRelaunch();
        fix(5, 0, 4);
        fix(10, 50, 4);
        // Duration 30 s saved before the relaunch + 5 + 10 = 45 s; distance 100 + 50 m = 0.15 km.
        // The session went on from the state saved at 30 s.
        assertEquals("0:00:45", text(page, R.id.text_view_tracker_info1_value));
        assertEquals("0.15", text(page, R.id.text_view_tracker_info2_value));
        // After the relaunch the running session holds a foreground notification and a wake lock
        // again.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        click(page, R.id.button_tracker_start);                        // pause
        page = endProcessAndRelaunch();
        // After the second relaunch, 60 s pass while paused. The service stays PAUSED and the
        // duration stays at 45 s, with the notification kept.
        fix(60, 0, 4);
        assertEquals(TrackerService.PAUSED, service.getState());
        assertEquals("0:00:45", text(page, R.id.text_view_tracker_info1_value));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void clearAsksFirst() {
        launch();
        View page = show(R.integer.page_tracker).getView();
        fix(0, 0, 4);
        click(page, R.id.button_tracker_start);
        fix(20, 100, 4);
        click(page, R.id.button_tracker_start);
        // With the session paused, the right2 button opens a confirmation. Its positive button
        // clears the session, and the distance reads 0.00.
        click(page, R.id.button_tracker_right2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TrackerService.CLEARED, service.getState());
        assertEquals("0.00", text(page, R.id.text_view_tracker_info2_value));
    }

    @Test
    public void figureChosenFromItsDialog() {
        launch();
        View page = show(R.integer.page_tracker).getView();
        click(page, R.id.layout_tracker_info1);
        // Item 7 of the figure dialog is pace. The choice shows in the first slot and is stored as
        // trackerInfo1 = 7.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(7);
        fix(0, 0, 4);
        assertEquals(activity.getString(R.string.pace), text(page, R.id.text_view_tracker_info1_text));
        assertEquals("min/km", text(page, R.id.text_view_tracker_info1_unit));
        // Pace at 4 m/s is 1000 / 4 = 250 s per km = 4:10.
        assertEquals("4:10", text(page, R.id.text_view_tracker_info1_value));
        assertEquals(7, prefs.getInt("trackerInfo1", 0));
    }

    @Test
    public void gpsToggle() {
        launch();
        View page = show(R.integer.page_tracker).getView();
        assertTrue(((ToggleButton) page.findViewById(R.id.button_tracker_gps)).isChecked());
        // Turning GPS off stores gpsTracking false and shows the disabled text, and the service's
        // GPS state code reads 1. Turning it back on stores true, and the code reads 2.
        click(page, R.id.button_tracker_gps);
        assertEquals(1, service.getGpsState().getState());
        assertFalse(prefs.getBoolean("gpsTracking", true));
        assertEquals(activity.getString(R.string.gps_tracking_disabled), text(page, R.id.text_view_tracker_gps_value));
        click(page, R.id.button_tracker_gps);
        assertEquals(2, service.getGpsState().getState());
        assertTrue(prefs.getBoolean("gpsTracking", false));
    }

    @Test
    public void lapList() {
        launch();
        View tracker = show(R.integer.page_tracker).getView();
        fix(0, 0, 5);
        click(tracker, R.id.button_tracker_start);
        fix(60, 300, 5);
        LapListFragment laps = show(R.integer.page_laps);
        // The laps page's own lap button ends the first lap at 300 m and 60 s.
        click(laps.getView(), R.id.button_laps_lap);
        fix(30, 100, 5);
        ListView list = laps.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the lap begun by the click. 100 m in 30 s is 3.33 m/s = 12.0 km/h, which comes
        // from distance over time rather than the fixes' 5 m/s (18 km/h). 0.40 km and 0:01:30
        // match the session totals.
        assertEquals("0.40", text(row, R.id.text_view_lap_list_item_distance));
        assertEquals("12.0", text(row, R.id.text_view_lap_list_item_speed));
        assertEquals("0:30", text(row, R.id.text_view_lap_list_item_lap));
        assertEquals("0:01:30", text(row, R.id.text_view_lap_list_item_duration));
    }

    @Test
    public void mapPageKeepsTrackMarkersAndCamera() {
        launch();
        View tracker = show(R.integer.page_tracker).getView();
        fix(0, 0, 4);
        LatLng start = new LatLng(latitude, 24.93);
        click(tracker, R.id.button_tracker_start);
        fix(20, 100, 4);
        MapFragment map = show(R.integer.page_map);
        fix(20, 100, 4);
        LatLng here = new LatLng(latitude, 24.93);
        // There are three points: the fix before start and the two 100 m fixes, for a distance of
        // 0.20 km.
        assertEquals(3, map.trackPolyline.getPoints().size());
        assertEquals(start, map.startMarker.getPosition());
        assertTrue(map.startMarker.isVisible());
        assertEquals(here, map.positionMarker.getPosition());
        assertEquals(here, map.getMap().getCameraPosition().target);
        assertEquals("0.20", text(map.getView(), R.id.text_view_map_tracker_distance_value));

        controller.pause().stop().destroy();
        // The service's track is cleared and the activity is rebuilt. The map page still opens on
        // the last position, at zoom 15.
        service.clear();
        launch();
        CameraPosition camera = ((MapFragment) show(R.integer.page_map)).getMap().getCameraPosition();
        assertEquals(here.latitude, camera.target.latitude, 1e-9);
        assertEquals(15f, camera.zoom, 0);
    }

    @Test
    public void announcementsByTheSettingsGiveTheMusicBack() {
        // The setting is changed through the PrefsActivity screen. The announcements row is found
        // in the list adapter by identity and clicked to open its dialog.
        PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        Preference announcements = settings.findPreference("announcements");
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == announcements) list.performItemClick(null, i, i);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) announcements).getDialog();
        // Each click toggles one checkbox in the dialog, and the positive button stores the
        // choice.
        for (int id : new int[] { R.id.check_box_announcements_duration, R.id.check_box_announcements_lap_time,
                R.id.check_box_announcements_lap_speed, R.id.check_box_additional_speed_announcements })
            dialog.findViewById(id).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        launch();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Tells the app its TextToSpeech engine started successfully, so the session can be
        // announced.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        View page = show(R.integer.page_tracker).getView();
        fix(0, 0, 4);
        click(page, R.id.button_tracker_start);
        fix(59, 250, 4);
        // 59 s to the fix plus 1 s reaches one minute before the lap click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
        click(page, R.id.button_tracker_right1);
        // 15.3 is 250 m over 59 s: 4.24 m/s × 3.6 = 15.25, not the 14.4 km/h of the fixes' 4 m/s.
        assertEquals(Arrays.asList("Start training.", "Speed 15.3 kilometers per hour.",
                "Distance 250 meters. Lap length 250 meters. "), shadowOf(tts).getSpokenTextList());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Once speech ends, the audio focus taken for it has been abandoned.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** Speech data for the language is missing. */
    @Implements(TextToSpeech.class)
    public static class ShadowSpeechDataMissing extends ShadowTextToSpeech {
        @Implementation
        protected int isLanguageAvailable(Locale locale) {
            // Every isLanguageAvailable call reports missing data, whatever the locale.
            return TextToSpeech.LANG_MISSING_DATA;
        }
    }

    @Test
    @Config(shadows = ShadowSpeechDataMissing.class)
    public void missingSpeechDataOffersItsInstall() {
        launch();
        // A pause and resume brings up the missing-data dialog. Its positive button starts the
        // platform's install-data action.
        controller.pause().resume();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tts_data_missing_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = ShadowSpeechDataMissing.class)
    public void startAfterDecliningSpeechDataIsSilent() {
        launch();
        // The engine reports ready before the dialog appears. Declining the install still leaves
        // the tracker able to start.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        controller.pause().resume();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        click(show(R.integer.page_tracker).getView(), R.id.button_tracker_start);
        assertEquals(TrackerService.STARTED, service.getState());
    }

    // Faults seen by reading: the automatic-lap program ignored the units setting; the program
    // chosen from the tracker page never reached it; the map page kept listening to a service
    // that had gone.

    @Test
    public void automaticLapsFollowTheUnitsSetting() {
        // Imperial units make the automatic-lap distance one mile, 1609.344 m, as the button text
        // shows.
        prefs.edit().putString("units", "imperial").commit();
        launch();
        View page = show(R.integer.page_tracker).getView();
        assertEquals("Automatic laps every 1 mi", text(page, R.id.button_tracker_right2));
        fix(0, 0, 6);
        click(page, R.id.button_tracker_start);
        // 3 × 400 = 1200 m is short of a mile, so the session still has one lap.
        for (int i = 0; i < 3; i++) fix(60, 400, 6);
        assertEquals(1, service.getTrack().lapCount());
        // 5 × 400 = 2000 m passes a mile, so a second lap has begun.
        for (int i = 0; i < 2; i++) fix(60, 400, 6);
        assertEquals(2, service.getTrack().lapCount());
    }

    @Test
    public void programChosenFromTheTrackerPageReachesIt() {
        launch();
        View page = show(R.integer.page_tracker).getView();
        click(page, R.id.button_tracker_right2);
        // With no session running, right2 starts TrainingProgramsActivity for a result.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TrainingProgramsActivity.class.getName(), choose.getComponent().getClassName());
        // The selection is written straight into the store as "0", as if it had been chosen in
        // that screen. After RESULT_OK the button shows the no-program text.
        new net.lantafen.android.heiasports.content.TrainingPrograms(activity).setSelected("0");
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, null);
        host.runServices();
        assertEquals(activity.getString(R.string.no_training_program), text(page, R.id.button_tracker_right2));
    }

    @Test
    public void mapPageStopsFollowingWhenTheServiceGoes() {
        launch();
        show(R.integer.page_tracker);
        MapFragment map = show(R.integer.page_map);
        fix(0, 0, 4);
        LatLng last = map.positionMarker.getPosition();
        // The activity's tracker connection is found among the application's bound connections by
        // its simple class name, then told that the service disconnected.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
            if (connection.getClass().getSimpleName().equals("TrackerServiceConnection"))
                connection.onServiceDisconnected(new ComponentName(activity, TrackerService.class));
        // This fix moves 100 m, yet the marker and the camera stay at the last position.
        fix(10, 100, 4);
        assertEquals(last, map.positionMarker.getPosition());
        assertEquals(last, map.getMap().getCameraPosition().target);
    }
}

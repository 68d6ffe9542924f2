/*
 * Drives the tracking service under Robolectric, feeding it GPS fixes through the location manager
 * shadow while a shadow clock stands in for real time. Each fix moves the position north and
 * advances the clock before posting the location. The idle helpers then run whatever the service's
 * own loopers and the main looper have queued. Tests check state, durations, distances, laps,
 * listeners, notifications and wake locks after sequences of start, lap, pause, stop, clear and
 * service recreation. setUp enables GPS tracking and posts a first stationary fix at speed 3, so
 * every test starts with one known fix and speed sample.
 */
package net.lantafen.android.heiasports.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.TrainingProgramLap;
import net.lantafen.android.heiasports.services.TrackerService.LapData;
import net.lantafen.android.heiasports.services.TrackerService.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/** The tracker service fed with GPS fixes through the location shadow. */
@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {

    /**
     * Taken from the Robolectric application, so its shadow is the one the service registers with
     * for location updates.
     */
    private final LocationManager locationManager =
            (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    private AppHost host;
    private TrackerService service;
    /**
     * Latitude of the most recent fix; fix adds to it, so positions only move north and distances
     * add up along one meridian.
     */
    private double latitude = 60.17;

    @Before
    public void setUp() {
        host = new AppHost();
        service = host.service(TrackerService.class);
        service.setGpsTracking(true);
        // Gives the service a starting position, so the first fix after start has something to
        // measure from.
        fix(0, 0, 3);
    }

    /** Runs what the service's threads and the main thread have due. */
    static void idle() {
        // Two passes, because work run on one looper in the first pass can post to another looper
        // that was already idled. Loopers whose thread has ended are skipped.
        for (int i = 0; i < 2; i++)
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper.getThread().isAlive()) shadowOf(looper).idle();
    }

    /**
     * The shadow clock moves first, so timers and durations in the service see the time pass
     * before queued work runs.
     */
    static void wait(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        idle();
    }

    /** After the given seconds, a fix the given metres further north, moving at the given speed. */
    private void fix(int seconds, double metres, float speed) {
        wait(seconds);
        // Turns metres into degrees of latitude: 100 m adds about 0.000898 degrees.
        latitude += metres / 111412.0;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(24.93);
        location.setAccuracy(5);
        location.setSpeed(speed);
        // A fixed base plus elapsed realtime, so wall-clock fix times move forward with the shadow
        // clock.
        location.setTime(1700000000000L + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private void start() {
        service.start();
        // start only asks for the service to run; the host has to run it before the session
        // actually begins.
        host.runServices();
        idle();
    }

    private static List<String> types(Track track) {
        List<String> types = new ArrayList<String>();
        // Laps come back as plain objects and are cast to LapData to read their type name, so
        // tests can compare the lap sequence as strings.
        for (Object lap : track.getLaps()) types.add(((LapData) lap).getType().name());
        return types;
    }

    @Test
    public void sessionOfStartLapPauseResumeStopAndClear() {
        start();
        fix(20, 100, 5);
        service.lap();
        fix(30, 150, 5);
        service.pause();
        // The 80 m covered while paused is still counted: the expected total is 100 + 150 + 80 +
        // 20 = 350 m.
        fix(60, 80, 5);             // moved while paused: measured from the last fix on resume
        assertEquals(TrackerService.PAUSED, service.getState());
        // Paused time doesn't count: 20 s + 30 s = 50 s, and the 60 s paused wait adds nothing.
        assertEquals(50, service.getDuration().getTimeInSeconds());
        start();
        fix(10, 20, 5);
        service.stop();
        idle();

        Track track = service.getTrack();
        assertEquals(TrackerService.STOPPED, service.getState());
        assertEquals(60, service.getDuration().getTimeInSeconds());
        assertEquals(350, track.getDistance(), 1);
        // 350 m over the 60 s that were not paused.
        assertEquals(350 / 60f, track.getAverageSpeed(), 0.05);
        // The mean of the last five reported speeds, counting the 3 from setUp: 23 / 5 = 4.6.
        assertEquals((3 + 5 + 5 + 5 + 5) / 5f, track.getSpeed(), 0.01);
        assertEquals(2, track.lapCount());
        LapData first = (LapData) track.getLaps().get(0), second = (LapData) track.getLaps().get(1);
        assertEquals(100, first.getCurrent().getDistance(), 1);
        assertEquals(20, first.getCurrent().getDuration().getTimeInSeconds());
        // The second lap runs from the lap call to stop: 150 + 80 + 20 = 250 m over 30 + 10 = 40
        // s.
        assertEquals(250, second.getCurrent().getDistance(), 1);
        assertEquals(40, second.getCurrent().getDuration().getTimeInSeconds());
        assertEquals(350, second.getCumulative().getDistance(), 1);
        assertEquals(60, second.getCumulative().getDuration().getTimeInSeconds());
        assertEquals(4, service.getTrackPoints().size());

        service.clear();
        idle();
        assertEquals(TrackerService.CLEARED, service.getState());
        assertEquals(0, service.getTrack().getDistance(), 0);
        // Clearing leaves one empty lap rather than none.
        assertEquals(1, service.getTrack().lapCount());
        assertEquals(0, service.getTrackPoints().size());
    }

    @Test
    public void foregroundNotificationWhileTracking() {
        start();
        // The ongoing notification has to open the main activity when tapped.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(HeiaSportsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        service.stop();
        service.clear();
        // Foreground mode ends only after the session is cleared, not just stopped.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void autoPauseWhenSlowAndResumeWhenMovingAgain() {
        service.setAutoPauseLimit(2);
        start();
        // Eight moving fixes, 80 s in all, then five still fixes at speed 0, 50 s in all.
        for (int i = 0; i < 8; i++) fix(10, 50, 5);
        for (int i = 0; i < 5; i++) fix(10, 0, 0);
        assertEquals(TrackerService.PAUSED, service.getState());
        // The 130 s is 80 s moving plus all 50 s of still fixes, so time before the pause was
        // detected is kept.
        assertEquals(130, service.getDuration().getTimeInSeconds());
        for (int i = 0; i < 4; i++) fix(10, 50, 5);
        assertEquals(TrackerService.STARTED, service.getState());
        fix(10, 50, 5);
        // Only the 10 s after the resume is added to 130; the 40 s of fixes that led to the resume
        // is not.
        assertEquals(140, service.getDuration().getTimeInSeconds());
    }

    private static TrainingProgramLap lap(int type, float value, int repeat) {
        TrainingProgramLap lap = new TrainingProgramLap();
        lap.setType(type);
        lap.setValue(value);
        lap.setRepeat(repeat);
        return lap;
    }

    /**
     * The program is a timed warm-up, a 0.2 distance lap, a repeat entry with value 1 and count 2,
     * and a timed cool-down, and it stops by itself at the end.
     */
    @Test
    public void trainingProgramLapsWithWarmUpAndCoolDown() {
        TrainingProgram program = new TrainingProgram();
        program.setId("1");
        program.setStopAutomatically(true);
        program.setLaps(Arrays.asList(lap(TrainingProgramLap.TIME, 1, TrainingProgramLap.WARM_UP),
                lap(TrainingProgramLap.DISTANCE, 0.2f, TrainingProgramLap.NORMAL),
                lap(TrainingProgramLap.REPEAT, 1, 2),
                lap(TrainingProgramLap.TIME, 1, TrainingProgramLap.COOL_DOWN)));
        service.setTrainingProgram(program);
        start();
        assertEquals(Arrays.asList("WARM_UP"), types(service.getTrack()));
        // Sixty seconds standing still end the warm-up; the four 100 m fixes after it then fill
        // two 200 m laps.
        fix(60, 0, 5);
        for (int i = 0; i < 4; i++) fix(20, 100, 5);
        assertEquals(Arrays.asList("WARM_UP", "NORMAL", "NORMAL", "COOL_DOWN"), types(service.getTrack()));
        // Index 2 is the second NORMAL lap, 200 m over two 20 s fixes.
        LapData second = (LapData) service.getTrack().getLaps().get(2);
        assertEquals(200, second.getCurrent().getDistance(), 1);
        assertEquals(40, second.getCurrent().getDuration().getTimeInSeconds());
        wait(60);
        assertEquals(TrackerService.STOPPED, service.getState());
        // 60 s warm-up + 80 s of laps + 60 s cool-down = 200 s, after which the session stopped on
        // its own.
        assertEquals(200, service.getDuration().getTimeInSeconds());
    }

    @Test
    public void sessionSurvivesTheServiceBeingRecreated() {
        TrainingProgram automatic = new TrainingProgram();
        // A program with id "-1" and one 200 m lap, so lap closing can be checked after
        // recreation.
        automatic.setId("-1");
        automatic.setLaps(Arrays.asList(lap(TrainingProgramLap.DISTANCE, 0.2f, TrainingProgramLap.NORMAL)));
        service.setTrainingProgram(automatic);
        start();
        fix(20, 150, 5);
        // Passing 30 s in all lets the periodic save run before the service is destroyed.
        wait(10);                   // saved every 30 s
        service.onDestroy();
        TrackerService recreated = Robolectric.buildService(TrackerService.class).create().get();
        idle();
        wait(10);
        assertEquals(TrackerService.STARTED, recreated.getState());
        // 20 + 10 s before the destroy and 10 s after it: the restored session keeps counting.
        assertEquals(40, recreated.getDuration().getTimeInSeconds());
        assertEquals(150, recreated.getTrack().getDistance(), 1);
        assertEquals(2, recreated.getTrackPoints().size());
        fix(0, 0, 5);
        fix(10, 100, 5);
        // The 150 m restored plus 100 m more passes 200 m, which closes the program's first lap.
        assertEquals(2, recreated.getTrack().lapCount());   // the program's lap closed at 200 m
    }

    @Test
    public void listenersGetTheAveragedSpeedAndNothingAfterDestroy() {
        final List<Float> speeds = new ArrayList<Float>();
        // A dynamic proxy implements the listener and records only onSpeed, so the test doesn't
        // depend on the listener's other methods.
        TrackerService.TrackerListener listener = (TrackerService.TrackerListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { TrackerService.TrackerListener.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("onSpeed")) speeds.add((Float) args[0]);
                    return null;
                });
        service.addListener(listener);
        fix(1, 20, 5);
        fix(1, 20, 7);
        // Running means of the fix speeds including setUp's 3: (3 + 5) / 2 = 4, then (3 + 5 + 7) /
        // 3 = 5.
        assertEquals(Arrays.asList(4f, 5f), speeds);
        service.setGpsTracking(false);  // its GPS-state event is still queued when the service goes
        service.onDestroy();
        idle();
        // The event queued before onDestroy must not reach the listener once the service is gone.
        assertEquals(2, speeds.size());
    }

    @Test
    public void fixesCountAgainOnceTheGpsProviderIsBackOn() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        // With the provider off the GPS state reads 0; after it comes back on and a fix arrives,
        // it reads 5, and the 100 m counts.
        assertEquals(0, service.getGpsState().getState());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        start();
        fix(10, 100, 5);
        assertEquals(5, service.getGpsState().getState());
        assertEquals(100, service.getTrack().getDistance(), 1);
    }

    @Test
    public void clearingAPausedSessionLetsTheDeviceSleep() {
        start();
        // A running session holds a wake lock; clearing it while paused has to release that lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.pause();
        service.clear();
        idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aClearedSessionStaysClearedAndADestroyedOneLetsTheDeviceSleep() {
        start();
        fix(20, 150, 5);
        // The save thread is still busy when clear() posts its save and the service goes.
        service.saveHandler.post(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        });
        service.clear();
        service.onDestroy();
        TrackerService recreated = Robolectric.buildService(TrackerService.class).create().get();
        idle();
        // The recreated service must load the cleared state, not the 150 m session saved before
        // it.
        assertEquals(TrackerService.CLEARED, recreated.getState());

        recreated.start();
        recreated.onDestroy();
        // Destroying a service that was started but never given time to track must still drop the
        // wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}

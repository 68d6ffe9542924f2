/*
 * Tests the main screen as the launcher opens it. Each test runs against its own HeiaHeiaServer,
 * whose base URL is published in the heiaheia.server property and which is stopped after the test.
 * launch() can store an issued access token first, then builds and sets up the activity, keeping
 * its AppHost and controller in fields for later steps. tabs() renders the pager with the current
 * title bracketed, selectTab() taps a tab and settles the scroll, and page() finds a fragment by
 * page id rather than by position. Tests call host.runServices() where replies must have arrived;
 * addWaitsForSignInAndTheTrainingEvents leaves it out on purpose to see the loading state.
 */
package net.lantafen.android.heiasports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;

import java.time.Duration;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.services.SportsService;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the launcher opens it: its pages, tabs, action bar and main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HeiaHeiaServer server;
    /**
     * Replaced on every launch(). After a second launch it is the new AppHost, not the first one.
     */
    private AppHost host;
    /**
     * Kept so that tests can pause, resume or recreate the very activity that launch() built.
     */
    private ActivityController<HeiaSportsActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * When signedIn is true, the two strings from issueAccessToken() are stored as accessToken and
     * tokenSecret before the activity is built, so the screen starts signed in. commit() writes
     * synchronously, so the launch reads the new values.
     */
    private MainActivity launch(boolean signedIn) {
        if (signedIn) {
            String[] token = server.issueAccessToken();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("accessToken", token[0]).putString("tokenSecret", token[1]).commit();
        }
        host = new AppHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup();
        return controller.get();
    }

    private static String tabs(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Only the current title gets brackets, and every title is followed by one space that
            // trim() removes at the end. For example, pages A, B and C with B current give "A [B]
            // C".
            tabs.append(i == pager.getCurrentItem() ? "[" : "").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "] " : " ");
        }
        return tabs.toString().trim();
    }

    /** Taps the tab and lets the pager's scroll settle, as its drawn frames would. */
    private static void selectTab(MainActivity activity, int position) {
        ((ViewGroup) activity.indicator.getChildAt(0)).getChildAt(position).performClick();
        // Runs the work the tab click posted on the main looper, letting up to one second of
        // scheduled time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Nothing draws frames in these tests, so the pager's scroll is advanced by calling
        // computeScroll() directly.
        pager.computeScroll();
        pager.computeScroll();
    }

    private static Fragment page(MainActivity activity, int pageId) {
        // The tag carries the page id, not the tab position. HeiaHeia is always id 0 wherever its
        // tab sits. findFragmentByTag returns null if that page's fragment has not been added.
        return activity.getSupportFragmentManager().findFragmentByTag("MovableFragmentStatePagerAdapter.id." + pageId);
    }

    @Test
    public void signedOutTheSignInPageStandsForTheLogPlanAndTimeTable() {
        MainActivity activity = launch(false);

        // Signed out, there are four tabs. A single Sign in tab replaces Training log, Training
        // plan and Time table, and it is the page shown first.
        assertEquals("HeiaHeia [Sign in] Tracker Laps Map", tabs(activity));
        assertEquals("HeiaSports Free", activity.getSupportActionBar().getTitle());
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getSupportActionBar().getNavigationMode());
    }

    @Test
    public void signedInEveryPageOpensWithItsFragmentTaggedByPageId() {
        MainActivity activity = launch(true);
        host.runServices();

        // In this default signed-in order, positions 0 to 6 equal the page ids. That is why
        // page(activity, position) and classes[position] line up in the loop.
        assertEquals("HeiaHeia [Training log] Training plan Time table Tracker Laps Map", tabs(activity));
        String[] classes = activity.getResources().getStringArray(R.array.page_classes);
        for (int position = 0; position < 7; position++) {
            // Each tab is selected before its fragment is checked, so each check sees that page as
            // the one on screen.
            selectTab(activity, position);
            Fragment fragment = page(activity, position);
            assertEquals(classes[position], fragment.getClass().getName());
            assertTrue(fragment.isResumed());
            assertNotNull(fragment.getView());
        }
    }

    @Test
    public void selectingAPageTellsItsFragmentThePageId() {
        // Tracker, HeiaHeia, Laps: HeiaHeia's page id (0) is not its position (2, after Sign in).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pages", "4;0;5").commit();
        MainActivity activity = launch(false);
        assertEquals("Tracker [Sign in] HeiaHeia Laps", tabs(activity));
        // The HeiaHeia fragment's view holds a WebView as its first child. Its URL stays null
        // until the page is selected.
        WebView web = (WebView) ((ViewGroup) page(activity, 0).getView()).getChildAt(0);
        assertNull(web.getUrl());

        selectTab(activity, 2);

        // Selecting position 2 loads the HeiaHeia home page into that WebView.
        assertEquals("https://www.heiaheia.com/", web.getUrl());
    }

    @Test
    public void planAndTimeTablePagesShowTheFilterList() {
        MainActivity activity = launch(true);
        host.runServices();

        // In the signed-in order, position 2 is Training plan and 3 is Time table. Both switch the
        // action bar to list navigation with an empty title. Tracker at position 4 brings back
        // standard mode and the app title.
        selectTab(activity, 2);
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getSupportActionBar().getNavigationMode());
        assertEquals("", activity.getSupportActionBar().getTitle());
        selectTab(activity, 3);
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getSupportActionBar().getNavigationMode());
        selectTab(activity, 4);
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getSupportActionBar().getNavigationMode());
        assertEquals("HeiaSports Free", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void reorderedPagesKeepTheirFragments() {
        MainActivity activity = launch(true);
        host.runServices();
        selectTab(activity, 4);
        // Kept so that, after the reorder, the test can check it gets this same fragment instance
        // back rather than a new one.
        Fragment tracker = page(activity, 4);

        // Page setup puts the tracker first; the main screen picks it up when it resumes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pages", "4;0;1;2;3;5;6").commit();
        controller.pause().resume();
        // Runs what the resume posted before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Tracker is still current even though its position changed from 4 to 0.
        assertEquals("[Tracker] HeiaHeia Training log Training plan Time table Laps Map", tabs(activity));
        assertSame(tracker, page(activity, 4));
        assertTrue(tracker.isResumed());
    }

    @Test
    public void aResultInFlightReachesTheRecreatedScreen() {
        launch(true); // the sports request is started, not yet answered
        controller.recreate();
        MainActivity activity = controller.get();
        int sportsRequests = 0;
        // Counts every SportsService start made by both the first and the recreated activity. A
        // count of 1 means the recreated screen did not start a request of its own.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (SportsService.class.getName().equals(started.getComponent().getClassName())) {
                sportsRequests++;
            }
        }
        // The recreated screen knows its request is running, and the answer comes to it.
        assertEquals(1, sportsRequests);
        host.runServices();
        // The answer to the first instance's request reaches the recreated activity.
        assertNotNull(activity.sports);
        assertTrue(activity.getTrainingPlanCount() >= 0);
        // The first screen's second sports request, due five seconds after its start, finds it gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(activity.sports);
    }

    @Test
    public void addOpensTheAddForm() {
        MainActivity activity = launch(true);
        host.runServices();

        shadowOf(activity).clickMenuItem(R.id.menu_add);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddActivity.class.getName(), started.intent.getComponent().getClassName());
        // The add form is started for a result under NEW_TRAINING_EVENT, so its answer comes back
        // to the main screen's onActivityResult with that request code.
        assertEquals(MainActivity.NEW_TRAINING_EVENT, started.requestCode);
    }

    @Test
    public void addWaitsForSignInAndTheTrainingEvents() {
        MainActivity activity = launch(false);
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        // Signed out, Add only shows the sign-in-needed toast.
        assertEquals(activity.getString(R.string.sign_in_needed), ShadowToast.getTextOfLatestToast());

        // host.runServices() is not called here, so the training events are still unanswered when
        // Add is tapped. The controller now belongs to this second activity.
        activity = launch(true); // the plan and time table are still loading
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals(activity.getString(R.string.loading_training_events), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void musicAndCameraOpenTheirAppsOrTellTheyAreMissing() {
        MainActivity activity = launch(false);
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. That is what makes the menu items show their not-found toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        shadowOf(activity).clickMenuItem(R.id.menu_music);
        assertEquals(activity.getString(R.string.music_player_not_found), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_camera);
        assertEquals(activity.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers one resolving activity for each action, so the same menu items now start their
        // intents instead of showing a toast.
        for (String action : new String[] { "android.intent.action.MUSIC_PLAYER", "android.media.action.STILL_IMAGE_CAMERA" }) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.app";
            app.activityInfo.name = "com.example.app.Main";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), app);
        }
        shadowOf(activity).clickMenuItem(R.id.menu_music);
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.menu_camera);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void preferencesOpensThePreferencesScreen() {
        MainActivity activity = launch(false);

        shadowOf(activity).clickMenuItem(R.id.menu_preferences);

        assertEquals(PrefsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

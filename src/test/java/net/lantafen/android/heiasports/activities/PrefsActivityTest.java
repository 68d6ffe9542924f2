/*
 * Tests the screens reached from the main menu's Preferences and follows each change back to the
 * main screen. launch() can store tokens issued by HeiaHeiaServer, builds the main screen from the
 * launch intent, and runs the services. openPreferences() builds PrefsActivity from the intent the
 * menu recorded. backToMain() finishes the opened screens, resumes the main screen and runs the
 * services again, which is when the changes show there. tap(), open() and press() drive preference
 * rows, started screens and dialog buttons, idling the main looper so posted work and dialogs are
 * ready. The h1000dp qualifier gives a 1000dp-high screen, so more rows are laid out as list
 * children.
 */
package net.lantafen.android.heiasports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.Sports;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvents;
import net.lantafen.android.heiasports.content.TrainingPrograms;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens reached from the main menu's Preferences, each followed back to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PrefsActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private HeiaHeiaServer server;
    private AppHost host;
    /**
     * Kept so that openPreferences() and backToMain() can pause and resume the same main screen.
     */
    private ActivityController<HeiaSportsActivity> main;

    @Before
    public void startServer() throws Exception {
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity launch(boolean signedIn) {
        if (signedIn) {
            String[] token = server.issueAccessToken();
            // commit() writes synchronously, so the activity built next already reads the tokens.
            prefs.edit().putString("accessToken", token[0]).putString("tokenSecret", token[1]).commit();
        }
        host = new AppHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        main = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup();
        // Unlike in MainActivityTest, launch() here always runs the services, so the sports and
        // training events are loaded before any test step.
        host.runServices();
        return main.get();
    }

    /** Main menu, Preferences: the preference screen opens over the paused main screen. */
    private PrefsActivity openPreferences() {
        shadowOf(main.get()).clickMenuItem(R.id.menu_preferences);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        return Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
    }

    /** Leaves the screens opened over the main screen, which then resumes. */
    private void backToMain(Activity... screens) {
        // Work posted by the screens runs before they finish, so their last changes are applied
        // before the main screen resumes.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) {
            screen.finish();
        }
        main.resume();
        host.runServices();
    }

    /** Taps the preference with this title; returns the latest dialog. */
    static AlertDialog tap(PreferenceActivity screen, int title) {
        // The root adapter lists the screen's items flat, so i is the list position that
        // performItemClick() expects.
        ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // String.valueOf() turns a null title into "null", which matches no real title.
            if (item instanceof Preference && screen.getString(title).equals(String.valueOf(((Preference) item).getTitle()))) {
                screen.getListView().performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                // This returns whichever alert dialog was shown most recently. For a row that
                // opens no dialog, it can be an older dialog or null.
                return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        // Thrown when no row on the screen has that title.
        throw new AssertionError("No preference " + screen.getString(title));
    }

    /** Taps a preference that opens a screen, and opens it. */
    private static <T extends Activity> T open(PrefsActivity screen, int title, Class<T> type) {
        tap(screen, title);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Fails unless the tapped row started exactly the expected screen class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void press(AlertDialog dialog, int button) {
        // The button argument is one of the AlertDialog BUTTON_ constants, such as BUTTON_POSITIVE
        // or BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tabs(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(i == pager.getCurrentItem() ? "[" : "").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "] " : " ");
        }
        return tabs.toString().trim();
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void unitsFollowToTheTracker() {
        MainActivity activity = launch(false);
        // Distances show in km before the units are changed.
        assertEquals("km", text(activity, R.id.text_view_tracker_info2_unit).getText().toString());
        PrefsActivity screen = openPreferences();

        // Item 1 of the units list is imperial and item 0 is metric, as the restore test below
        // confirms.
        shadowOf(tap(screen, R.string.units_title)).clickOnItem(1);
        AlertDialog autoPause = tap(screen, R.string.auto_pause_title);
        // With imperial units, the auto-pause entries are in mph, and item 5 is "5 mph".
        assertEquals("5 mph", autoPause.getListView().getAdapter().getItem(5).toString());
        shadowOf(autoPause).clickOnItem(5);
        backToMain(screen);

        assertEquals("mi", text(activity, R.id.text_view_tracker_info2_unit).getText().toString());
        assertEquals("mph", text(activity, R.id.text_view_tracker_info3_unit).getText().toString());
        // 5 mph divided by 2.23693629 (mph per m/s) is about 2.235 m/s, checked to within 0.001.
        assertEquals(5 / 2.23693629f, host.service(TrackerService.class).getAutoPauseLimit(), 0.001f);
    }

    @Test
    public void signOutRemovesTheTokensAndBringsBackTheSignInPage() {
        MainActivity activity = launch(true);
        assertEquals("HeiaHeia [Training log] Training plan Time table Tracker Laps Map", tabs(activity));
        PrefsActivity screen = openPreferences();

        press(tap(screen, R.string.sign_out_title), AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.sign_out_done), ShadowToast.getTextOfLatestToast());
        backToMain(screen);

        // None of the three keys may remain after sign-out, including signOut itself.
        assertFalse(prefs.contains("accessToken") || prefs.contains("tokenSecret") || prefs.contains("signOut"));
        // The actual tabs are passed as the failure message.
        assertTrue(tabs(activity), tabs(activity).startsWith("HeiaHeia [Sign in] Tracker Laps Map"));
    }

    @Test
    public void clearSportsEmptiesTheListAndDownloadsItAgain() {
        MainActivity activity = launch(true);
        Sports sports = new Sports(activity);
        Sport stray = new Sport();
        // Sport 99 exists only on the device. After clearing, it must be gone and the server's
        // list of five sports must be back.
        stray.setId("99");
        stray.setName("Stray");
        sports.add(stray);
        PrefsActivity screen = openPreferences();

        press(tap(screen, R.string.clear_sports_title), AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.clear_sports_done), ShadowToast.getTextOfLatestToast());
        backToMain(screen);

        assertNull(sports.get("99"));
        assertEquals("Running", sports.get("1").getName());
        assertEquals(5, activity.sports.size());
        sports.release();
    }

    @Test
    public void cancelledDialogsChangeNothing() {
        MainActivity activity = launch(true);
        PrefsActivity screen = openPreferences();

        // Both dialogs are dismissed with their negative button.
        press(tap(screen, R.string.sign_out_title), AlertDialog.BUTTON_NEGATIVE);
        press(tap(screen, R.string.clear_sports_title), AlertDialog.BUTTON_NEGATIVE);
        backToMain(screen);

        assertTrue(prefs.contains("accessToken"));
        assertEquals(5, activity.sports.size());
        assertTrue(tabs(activity).contains("Training log"));
    }

    @Test
    public void backUpAndRestoreThePlanAndProgramsWithinTheFreeLimit() {
        // Backup and restore need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TrainingEvents plan = new TrainingEvents(MainActivity.PLANNED_TRAINING_EVENT, RuntimeEnvironment.getApplication());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int day = 1; day <= 12; day++) { // two over the free edition's limit, as from a full edition
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, day);
            TrainingEvent event = new TrainingEvent();
            event.setSportId("1");
            event.setDate(format.format(date.getTime()));
            plan.save(event);
        }
        MainActivity activity = launch(true);
        // All twelve planned events are present before the backup.
        assertEquals(12, activity.getTrainingPlanCount());
        PrefsActivity screen = openPreferences();
        BackupActivity backup = open(screen, R.string.backup_and_restore, BackupActivity.class);
        host.runServices();
        TextView info = text(backup, R.id.text_view_backup_list);
        // No backup exists yet, so the text starts with "No backups found.".
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("No backups found."));
        ListView list = (ListView) backup.findViewById(android.R.id.list);

        // Row 0 backs up and row 1 restores, and each asks for confirmation in a dialog.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        host.runServices();
        assertEquals(backup.getString(R.string.backup_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(info.getText().toString(), info.getText().toString().contains("Training plan"));
        // Everything is lost after the backup.
        plan.clear();
        plan.release();
        TrainingPrograms programs = new TrainingPrograms(activity);
        int programCount = programs.getAll().size();
        // One program is deleted so the restore has something to bring back.
        programs.delete(programs.getAll().get(programCount - 1).getId());
        assertEquals(programCount - 1, programs.getAll().size());

        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        host.runServices();
        assertEquals(backup.getString(R.string.restoring_completed), ShadowToast.getTextOfLatestToast());
        backToMain(backup, screen);

        // Twelve events were backed up, but the restore brings back only training_event_limit of
        // them. The deleted program returns in full.
        assertEquals(activity.getResources().getInteger(R.integer.training_event_limit), activity.getTrainingPlanCount());
        assertEquals(programCount, programs.getAll().size());
        // The restored key is gone once the main screen has resumed.
        assertFalse(prefs.contains("restored"));
        programs.release();
    }

    /** Opens Backup and restore, backs up (0) or restores (1) every part, and leaves. */
    private void backUpOrRestore(PrefsActivity screen, int action) {
        BackupActivity backup = open(screen, R.string.backup_and_restore, BackupActivity.class);
        host.runServices();
        ((ListView) backup.findViewById(android.R.id.list)).performItemClick(null, action, action);
        shadowOf(Looper.getMainLooper()).idle();
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        host.runServices();
        backup.finish();
    }

    @Test
    public void restoredPreferencesShowOnThePreferenceScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new AppHost();
        ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class).setup();
        PrefsActivity screen = controller.get();
        shadowOf(tap(screen, R.string.units_title)).clickOnItem(1);
        backUpOrRestore(screen, 0); // imperial units backed up
        shadowOf(tap(screen, R.string.units_title)).clickOnItem(0);
        // Runs what the units change posted, so the stored value reads metric before the restore.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("metric", prefs.getString("units", null));
        backUpOrRestore(screen, 1); // and restored over metric
        // Pausing and resuming lets the screen show the restored values.
        controller.pause().resume();

        assertEquals("imperial", ((ListPreference) screen.findPreference("units")).getValue());
        // The auto-pause entries also follow the restored imperial units.
        assertEquals("5 mph", ((ListPreference) screen.findPreference("autoPauseLimit")).getEntries()[5].toString());
    }

    /** The page setup row showing this page title, as laid out now. */
    public static View row(ListView list, String title) {
        // Lets the list finish laying out its latest changes first. Only rows laid out as children
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.text_view_page_list_item)).getText().toString())) {
                return row;
            }
        }
        // The child count in the message shows how many rows were laid out.
        throw new AssertionError("No row " + title + " in " + list.getChildCount());
    }

    @Test
    public void hiddenReorderedAndFirstPagesFollowOnTheMainScreen() {
        MainActivity activity = launch(true);
        PrefsActivity screen = openPreferences();
        PageActivity pages = open(screen, R.string.pages_title, PageActivity.class);
        DragSortListView list = (DragSortListView) pages.findViewById(android.R.id.list);

        // Tapping the eye image hides the Laps page.
        row(list, "Laps").findViewById(R.id.image_view_page_list_item_visible).performClick();
        // The row at position 4 is Tracker, and it moves to position 0.
        list.moveItem(4, 0); // the tracker's row dropped on top
        // Tapping Tracker's title makes it the page a fresh launch opens on.
        row(list, "Tracker").findViewById(R.id.text_view_page_list_item).performClick();
        shadowOf(pages).clickMenuItem(R.id.menu_save_pages);
        assertTrue(pages.isFinishing());
        backToMain(screen);

        // The running main screen takes the new order, without Laps, but keeps Training log
        // current. A fresh launch opens on Tracker.
        assertEquals("Tracker HeiaHeia [Training log] Training plan Time table Map", tabs(activity));
        assertEquals("[Tracker] HeiaHeia Training log Training plan Time table Map", tabs(launch(true)));
    }

    @Test
    public void aboutShowsTheVersionAndLicences() {
        launch(false);
        PrefsActivity screen = openPreferences();

        AboutActivity about = open(screen, R.string.about_title, AboutActivity.class);

        assertTrue(text(about, R.id.text_view_about).getText().toString().startsWith("HeiaSports Free, version 1.0."));
        // This is the data of the last loadDataWithBaseURL() call, the licence HTML.
        String licences = shadowOf((WebView) about.findViewById(R.id.web_view_about)).getLastLoadDataWithBaseURL().data;
        assertTrue(licences.contains("Google Play services and Maps stand-in"));
        // The {google_play_services} placeholder must have been replaced by its text.
        assertFalse(licences.contains("{google_play_services}"));
    }
}

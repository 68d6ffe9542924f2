/*
 * Covers the sport list screen: downloading sports from a stub HeiaHeia server, searching, picking
 * a sport, the "Recent" section and what stays stored between screens. Each test starts the stub,
 * stores its token pair in the default preferences and makes a new AppHost, whose runServices()
 * carries out the services the screens start. Screens are built either directly or from the main
 * screen's "add" with "selectSport" on, and rows() renders every adapter view to read headers and
 * sport names in display order. choose() clicks by that order, so a duplicated name resolves to
 * its first row.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.AddActivity;
import net.lantafen.android.heiasports.activities.SportListActivity;
import net.lantafen.android.heiasports.content.Sports;
import net.lantafen.android.heiasports.content.SportsResponder;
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

@RunWith(RobolectricTestRunner.class)
public class SportListFragmentTest {

    private HeiaHeiaServer server;
    private AppHost host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
        String[] token = server.issueAccessToken();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("accessToken", token[0]).putString("tokenSecret", token[1]).commit();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The sport list opened from the main screen's "add" with sport selection on, its sports loaded. */
    private SportListActivity openFromMainScreen() {
        // With "selectSport" on, the main screen's add opens the sport list first, passing its
        // intent extras along.
        prefs.edit().putBoolean("selectSport", true).commit();
        HeiaSportsActivity main = Robolectric.buildActivity(HeiaSportsActivity.class).setup().get();
        host.runServices();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        // Builds the sport list from the intent that the main screen started.
        SportListActivity list = Robolectric.buildActivity(SportListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        host.runServices();
        return list;
    }

    private SportListActivity openSportList() {
        SportListActivity list = Robolectric.buildActivity(SportListActivity.class).setup().get();
        host.runServices();
        return list;
    }

    /** The rows of the sport list as shown: section headers and sport names. */
    private static List<String> rows(SportListActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Section headers are bare TextViews; sport rows hold their name in a child text view.
            rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.text_view_sport_list_item))).getText().toString());
        }
        return rows;
    }

    private static void choose(SportListActivity activity, String sport) {
        // indexOf picks the first match, so with a "Recent" section a repeated sport such as "Gym"
        // is clicked there.
        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(rows(activity).indexOf(sport));
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Null when no dialog with that tag is shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void back(DialogFragment dialog) {
        // Presses back on the dialog itself, not on the activity.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadSportsWithProgressPauseContinueAndCancel() throws Exception {
        SportListActivity list = Robolectric.buildActivity(SportListActivity.class).setup().get();
        // The stepper hands out the service's results one at a time, so the dialogs can be checked
        // between steps.
        AppHost.Stepper download = host.runServiceStepwise();

        assertEquals(SportsService.RESULT_PROGRESS, download.next());
        DialogFragment progress = dialog(list, SportsResponder.ProgressDialogFragment.TAG);
        ProgressBar bar = (ProgressBar) progress.getDialog().findViewById(R.id.progress_bar_sports_download);
        // The first progress report has no count yet, so the bar is indeterminate; the next one
        // gives 1 of 5.
        assertTrue(bar.isIndeterminate());
        assertEquals(SportsService.RESULT_PROGRESS, download.next());
        assertEquals(Arrays.asList(false, 1, 5), Arrays.asList(bar.isIndeterminate(), bar.getProgress(), bar.getMax()));

        // Back pauses; "continue" goes on in a new progress dialog.
        back(progress);
        // Pressing back on the progress dialog pauses the download and shows the paused dialog.
        assertEquals(SportsService.RESULT_PAUSED, download.next());
        download.release();
        press(dialog(list, SportsResponder.PausedDialogFragment.TAG), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SportsService.RESULT_PROGRESS, download.next());
        bar = (ProgressBar) dialog(list, SportsResponder.ProgressDialogFragment.TAG).getDialog().findViewById(R.id.progress_bar_sports_download);
        // The continued download resumes at 2 of 5, not from the start.
        assertEquals(Arrays.asList(2, 5), Arrays.asList(bar.getProgress(), bar.getMax()));

        // Paused again and cancelled: the list shows the sports stored so far.
        back(dialog(list, SportsResponder.ProgressDialogFragment.TAG));
        assertEquals(SportsService.RESULT_PAUSED, download.next());
        download.release();
        press(dialog(list, SportsResponder.PausedDialogFragment.TAG), AlertDialog.BUTTON_NEGATIVE);
        // Cancelling delivers the sports stored so far and removes the progress dialog.
        assertEquals(SportsService.RESULT_SPORTS, download.next());
        download.finish();
        assertNull(dialog(list, SportsResponder.ProgressDialogFragment.TAG));
        // Two sports had been stored when the download was cancelled.
        assertEquals(Arrays.asList("All sports", "Cycling", "Running"), rows(list));

        // The cancelled download starts over the next time.
        assertEquals(Arrays.asList("All sports", "Cross-country skiing", "Cycling", "Gym", "Running", "Swimming"),
                rows(openSportList()));
    }

    @Test
    public void chooseASportBySearch() throws Exception {
        SportListActivity list = openFromMainScreen();
        MenuBuilder menu = new MenuBuilder(list);
        // The options menu is built into a free-standing MenuBuilder so that the search field can
        // be reached as its action view.
        list.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((EditText) menu.findItem(R.id.menu_sport_list).getActionView()).setText("SWIM");
        // Search is case-insensitive: "SWIM" keeps Swimming under the "All sports" header.
        assertEquals(Arrays.asList("All sports", "Swimming"), rows(list));

        choose(list, "Swimming");

        // Choosing stores the sport's id before the next screen starts.
        assertEquals("3", prefs.getString("sportId", null));
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        Set<String> given = new HashSet<String>(list.getIntent().getExtras().keySet());
        given.remove(SportListFragment.EXTRA_SELECT_SPORT);
        assertTrue(given.contains("net.lantafen.android.heiasports.HeiaSportsActivity.trainingPlanCount"));
        // The add screen gets every extra the sport list received except EXTRA_SELECT_SPORT; the
        // main screen's trainingPlanCount is among them.
        assertEquals(given, add.getExtras().keySet());
    }

    @Test
    public void recentSportsComeFirstAfterUse() throws Exception {
        SportListActivity list = openFromMainScreen();
        choose(list, "Gym");
        Intent started = shadowOf(list).getNextStartedActivity();
        // The add screen is built from the very intent that the sport list started, so its result
        // can be handed back below.
        AddActivity add = Robolectric.buildActivity(AddActivity.class, started).setup().get();
        host.runServices();
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        // Saving posts one training to the stub server.
        assertEquals(1, server.trainingLogSize());
        // The saved training goes back through the sport list to the main screen.
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The sport list passes the add screen's result on, including the saved TrainingEvent.
        assertTrue(shadowOf(list).getResultIntent().hasExtra("net.lantafen.android.heiasports.TrainingEvent"));

        // A used sport is listed under "Recent" and again in its place under "All sports".
        assertEquals(Arrays.asList("Recent", "Gym", "All sports", "Cross-country skiing", "Cycling", "Gym", "Running", "Swimming"),
                rows(openFromMainScreen()));
    }

    @Test
    public void chosenWithoutSelectionGoesBackToTheCaller() throws Exception {
        // Opened without the select-sport extra, choosing only records the sport and closes the
        // list.
        SportListActivity list = openSportList();
        choose(list, "Running");

        assertEquals("1", prefs.getString("sportId", null));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // No add screen is started in this mode.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void downloadedSportsAndIconsAreKept() throws Exception {
        openSportList();
        // With the server gone, the second screen can show only what the first download stored.
        server.stop();

        SportListActivity list = openSportList();
        assertEquals(6, rows(list).size());
        // No failure dialog, because stored sports are used instead of a new download.
        assertNull(dialog(list, SportsResponder.FailedDialogFragment.TAG));
        ListView view = (ListView) list.findViewById(android.R.id.list);
        ImageView icon = (ImageView) view.getAdapter().getView(rows(list).indexOf("Gym"), null, view)
                .findViewById(R.id.image_view_sport_list_item);
        // The Gym row's icon is not the default one, so the downloaded icons were kept as well.
        assertNotEquals(R.drawable.default_sport_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listTurnedWhileDownloadingGetsItsSports() throws Exception {
        ActivityController<SportListActivity> list = Robolectric.buildActivity(SportListActivity.class).setup();
        // Recreated before the services run, so the download ends after the first instance is
        // gone; the new instance must still get all six rows.
        list.recreate();
        host.runServices();
        assertEquals(6, rows(list.get()).size());
    }

    @Test
    public void signingOutForgetsTheRecentSports() throws Exception {
        openSportList();
        Sports sports = new Sports(RuntimeEnvironment.getApplication());
        sports.logged("2", "2026-01-01T10:00:00Z");
        // Logging a use of sport "2" makes the next list open with a "Recent" section.
        sports.release();
        assertEquals("Recent", rows(openSportList()).get(0));

        // The preference screen's "sign out", then back to the main screen.
        ActivityController<HeiaSportsActivity> main = Robolectric.buildActivity(HeiaSportsActivity.class).setup();
        host.runServices();
        main.pause();
        prefs.edit().putBoolean("signOut", true).commit();
        // Setting "signOut" while the main screen is paused and then resuming it stands in for
        // signing out from the preference screen.
        main.resume();
        host.runServices();

        // After signing out, the list no longer opens with "Recent".
        assertEquals("All sports", rows(openSportList()).get(0));
    }
}

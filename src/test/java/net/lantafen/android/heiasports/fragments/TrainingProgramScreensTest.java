/*
 * Drives the training program list and the program editor under Robolectric, with AppHost running
 * whatever services the screens start after each step. Each test builds TrainingProgramsActivity
 * through programs() and reaches its rows through row() and the name and preferences helpers. It
 * opens the editor by building the free edition's TrainingProgramActivity from the intent the list
 * started. Dialogs are read as the latest shown dialog after idling the main looper, and their
 * inputs are found by position inside the custom view. Results between screens are passed by hand:
 * the test hands a finished screen's result code to its caller with receiveResult before resuming
 * or reading the caller.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.TrainingProgramsActivity;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.TrainingProgramLap;
import net.lantafen.android.heiasports.content.TrainingPrograms;
import net.lantafen.android.heiasports.services.TrackerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The training program list and the program editor, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TrainingProgramScreensTest {

    /**
     * Runs the services the screens start; tests call runServices after each step that may start
     * one, and read service instances through it.
     */
    private AppHost host;

    /**
     * A fresh AppHost per test, so services looked up through host belong to that test.
     */
    @Before
    public void setUp() {
        host = new AppHost();
    }

    @Test
    public void trackerPageChoosesBuiltInProgramThatTheTrackerRuns() {
        // Uses the package's launch intent, so the main screen starts the way the launcher would
        // start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HeiaSportsActivity> main = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup();
        // Runs what the main screen started during setup before any of its views are read.
        host.runServices();
        Activity activity = main.get();
        ArrayList<View> tabs = new ArrayList<View>();
        // The tab is found by its visible label inside the indicator, so its position in the strip
        // does not matter.
        activity.findViewById(R.id.indicator).findViewsWithText(tabs, "Tracker", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        TextView programButton = (TextView) activity.findViewById(R.id.button_tracker_right2);
        assertEquals("Automatic laps every 1 km", programButton.getText().toString());

        programButton.performClick();
        // The button starts the program list for a result; peek leaves the intent queued, and it
        // is reused below as the request being answered.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(TrainingProgramsActivity.class.getName(), request.getComponent().getClassName());
        // The main screen is paused while the list is in front, then resumed after the result is
        // delivered.
        main.pause();
        Activity programs = programs(request);
        // Clicking the name of row 2, the time-based automatic laps, picks it and finishes the
        // list.
        name(row(programs, 2)).performClick();
        host.runServices();
        assertTrue(programs.isFinishing());
        // The list's result code is handed back with no data intent; the choice itself reaches the
        // main screen through preferences.
        shadowOf(activity).receiveResult(request, shadowOf(programs).getResultCode(), null);
        main.resume();
        host.runServices();
        // The pick is stored as the string -2 under trainingProgram, and the button label follows
        // it.
        assertEquals("-2", PreferenceManager.getDefaultSharedPreferences(activity).getString("trainingProgram", null));
        assertEquals("Automatic laps every 10 min", programButton.getText().toString());

        // Starting the tracker opens the first lap at once, so one lap exists before any time
        // passes.
        activity.findViewById(R.id.button_tracker_start).performClick();
        host.runServices();
        TrackerService tracker = host.service(TrackerService.class);
        assertEquals(1, tracker.getTrack().getLaps().size());
        // Ten simulated minutes on the main looper, then draining every other looper, lets the
        // time-based program close the first lap and open a second.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        assertEquals(2, tracker.getTrack().getLaps().size());
    }

    /**
     * The preferences icon on row 1 opens a single-choice dialog of distances and on row 2 one of
     * times; each choice is stored as a bare number and shown in that row's name.
     */
    @Test
    public void lapIntervalByDistanceAndByTime() {
        Activity programs = programs(null);
        preferences(row(programs, 1)).performClick();
        // The distance dialog opens with item 1 checked before anything is chosen.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        chooseItem("5 km");
        preferences(row(programs, 2)).performClick();
        chooseItem("30 min");
        host.runServices();
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(programs).getString("lapInterval", null));
        assertEquals("30", PreferenceManager.getDefaultSharedPreferences(programs).getString("lapIntervalTime", null));
        assertEquals("Automatic laps every 5 km", name(row(programs, 1)).getText().toString());
        assertEquals("Automatic laps every 30 min", name(row(programs, 2)).getText().toString());
        // Choosing an interval does not pick the program, so the list stays open.
        assertFalse(programs.isFinishing());
    }

    /**
     * An added program is dropped on Back, and saving the example with the new box clicked leaves
     * the stored example as it was.
     */
    @Test
    public void editorFromAddAndFromSettingsIconSavesNothing() {
        Activity programs = programs(null);

        assertTrue(shadowOf(programs).clickMenuItem(R.id.menu_add_training_program));
        Intent add = shadowOf(programs).getNextStartedActivity();
        // The add menu opens the free edition's editor class, checked by component name.
        assertEquals(net.lantafen.android.heiasportsfree.activities.TrainingProgramActivity.class.getName(), add.getComponent().getClassName());
        FragmentActivity editor = editor(add);
        TrainingProgramFragment fragment = fragment(editor);
        // When adding, the new box is hidden; row 4's editor below shows it.
        assertEquals(View.GONE, editor.findViewById(R.id.check_box_training_program_new).getVisibility());
        shadowOf(editor).clickMenuItem(R.id.menu_new_training_program_lap);
        // The new-lap menu shows the lap dialog; field 1 is its number input, and 3 there becomes
        // a 3 km lap.
        AlertDialog lap = dialog();
        ((EditText) field(lap, 1)).setText("3");
        lap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) editor.findViewById(R.id.edit_text_training_program_name)).setText("Tempo");
        assertEquals("3 km", lapText(editor, 0).getText().toString());
        // Adding a lap and naming marks the fragment edited, yet Back still finishes with
        // RESULT_CANCELED.
        assertTrue(fragment.isEdited());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        // Row 4's preferences icon opens the editor for that stored program, with its id in the
        // extra read below.
        preferences(row(programs, 4)).performClick();
        host.runServices();
        Intent edit = shadowOf(programs).getNextStartedActivity();
        editor = editor(edit);
        assertEquals("Example: 1 km intervals", ((EditText) editor.findViewById(R.id.edit_text_training_program_name)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.check_box_training_program_new).getVisibility());
        assertEquals(6, laps(editor).getAdapter().getCount());
        // Tapping a lap reopens the dialog for it; 2 in place of the first lap's 10 gives 2 min
        // warm-up.
        lapText(editor, 0).performClick();
        lap = dialog();
        ((EditText) field(lap, 1)).setText("2");
        lap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 1's remove icon drops that lap, so the 6 laps on screen become 5.
        row(editor, 1).findViewById(R.id.image_view_training_program_list_item_remove).performClick();
        ((EditText) editor.findViewById(R.id.edit_text_training_program_name)).setText("Renamed");
        editor.findViewById(R.id.check_box_training_program_new).performClick();
        assertEquals("2 min warm-up", lapText(editor, 0).getText().toString());
        assertEquals(5, laps(editor).getAdapter().getCount());
        // Save also finishes with RESULT_CANCELED, and a fresh TrainingPrograms read shows the
        // example still named as before, with first lap 10 and 6 laps.
        shadowOf(editor).clickMenuItem(R.id.menu_save_training_program);
        host.runServices();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        TrainingPrograms stored = new TrainingPrograms(editor);
        String id = edit.getStringExtra("net.lantafen.android.heiasports.TrainingProgram.id");
        assertEquals(5, stored.getAll().size());
        assertEquals("Example: 1 km intervals", stored.get(id).getName());
        assertEquals(10f, stored.get(id).getLaps().get(0).getValue(), 0f);
        assertEquals(6, stored.get(id).getLaps().size());
        stored.release();
    }

    /**
     * Deleting row 5's program from its editor leaves five rows and returns the choice to the
     * automatic distance laps.
     */
    @Test
    public void deleteOwnSelectedProgramFallsBackToAutomaticDistanceLaps() {
        Activity programs = programs(null);
        preferences(row(programs, 5)).performClick();
        host.runServices();
        Intent edit = shadowOf(programs).getNextStartedActivity();
        FragmentActivity editor = editor(edit);
        shadowOf(editor).clickMenuItem(R.id.menu_delete_training_program);
        host.runServices();
        assertTrue(editor.isFinishing());
        // The editor's result code is passed back to the list as its answer to the edit request.
        shadowOf(programs).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        host.runServices();
        assertEquals(5, ((ListView) programs.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("Example: 1 km intervals", name(row(programs, 4)).getText().toString());
        // The stored choice becomes -1 and the adapter selects position 1, the automatic distance
        // row.
        assertEquals("-1", PreferenceManager.getDefaultSharedPreferences(programs).getString("trainingProgram", null));
        assertEquals(1, ((TrainingProgramsFragment) ((FragmentActivity) programs).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_training_programs)).adapter.getSelectedPosition());
    }

    /**
     * With the adapter off, the first share press only asks to enable Bluetooth; the second, with
     * it on, shows the device dialog.
     */
    @Test
    public void shareAsksToEnableBluetoothThenOpensTheDeviceDialog() {
        Activity programs = programs(null);
        preferences(row(programs, 4)).performClick();
        FragmentActivity editor = editor(shadowOf(programs).getNextStartedActivity());
        shadowOf(editor).clickMenuItem(R.id.menu_share_training_program);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(editor).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(editor).clickMenuItem(R.id.menu_share_training_program);
        ShadowLooper.idleMainLooper();
        // ShareDialogFragment receives the program as a parcelable argument; it is a different
        // object from the fragment's own but carries the same name.
        TrainingProgram shared = editor.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG).getArguments().getParcelable("trainingProgram");
        assertNotSame(fragment(editor).trainingProgram, shared);
        assertEquals("Example: 1 km intervals", shared.getName());
        assertEquals(editor.getText(R.string.bluetooth_sharing), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void lapMovesKeepWarmUpFirstAndCoolDownLast() {
        Activity programs = programs(null);
        preferences(row(programs, 4)).performClick();
        FragmentActivity editor = editor(shadowOf(programs).getNextStartedActivity());
        TrainingProgramFragment fragment = fragment(editor);
        assertFalse(fragment.isEdited());
        // Each pair is from and to: moving the first or last lap itself gives the warm-up message,
        // moving another lap onto position 0 or 5 gives the cannot-be-moved one, and none marks
        // the program edited.
        int[][] refused = { { 0, 2 }, { 1, 0 }, { 5, 4 }, { 4, 5 } };
        String[] messages = { "Warm-up laps stay", "A lap cannot be moved", "Warm-up laps stay", "A lap cannot be moved" };
        for (int i = 0; i < refused.length; i++) {
            fragment.adapter.moveItem(refused[i][0], refused[i][1]);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(messages[i]));
        }
        assertFalse(fragment.isEdited());
        // Moving lap 1 to position 4 is allowed and marks the program edited; warm-up and
        // cool-down stay at the ends of the order below.
        fragment.adapter.moveItem(1, 4);
        assertTrue(fragment.isEdited());
        String[] order = { "10 min warm-up", "3 min recovery", "Repeat 2 previous laps 3 times", "1 km", "1 km", "10 min cool-down" };
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], lapText(editor, i).getText().toString());
        }
    }

    /**
     * Spinner 0 picks the lap type, spinner 2 the role, text 1 the value and text 3 the repeat
     * count; an emptied text keeps the number the lap had.
     */
    @Test
    public void lapDialogSwitchesTypeAndRoleAndKeepsUnreadableNumbers() {
        Activity programs = programs(null);
        preferences(row(programs, 4)).performClick();
        FragmentActivity editor = editor(shadowOf(programs).getNextStartedActivity());
        lapText(editor, 1).performClick();
        AlertDialog lap = dialog();
        ((Spinner) field(lap, 0)).setSelection(TrainingProgramLap.REPEAT);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, field(lap, 2).getVisibility());
        assertEquals(View.VISIBLE, field(lap, 3).getVisibility());
        lap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A lap turned into a repeat starts at 1 previous lap, 1 time.
        assertEquals("Repeat 1 previous laps 1 times", lapText(editor, 1).getText().toString());

        lapText(editor, 3).performClick();
        lap = dialog();
        ((Spinner) field(lap, 0)).setSelection(TrainingProgramLap.DISTANCE);
        lap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2 km", lapText(editor, 3).getText().toString());

        lapText(editor, 0).performClick();
        lap = dialog();
        ((EditText) field(lap, 1)).setText("");
        ((Spinner) field(lap, 2)).setSelection(TrainingProgramLap.RECOVERY);
        // The emptied value keeps 10 while the role change to RECOVERY still applies.
        lap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("10 min recovery", lapText(editor, 0).getText().toString());

        lapText(editor, 1).performClick();
        lap = dialog();
        ((EditText) field(lap, 3)).setText("");
        lap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An emptied repeat count leaves the count at 1.
        assertEquals("Repeat 1 previous laps 1 times", lapText(editor, 1).getText().toString());
    }

    /**
     * Recreating the editor keeps the removed lap, the new name, the stop box and the edited flag.
     */
    @Test
    public void editorKeepsEditsWhenRecreated() {
        Activity programs = programs(null);
        preferences(row(programs, 5)).performClick();
        // Built through its own controller rather than editor(), so the same activity can be
        // recreated.
        ActivityController<?> controller = Robolectric.buildActivity(
                net.lantafen.android.heiasportsfree.activities.TrainingProgramActivity.class, shadowOf(programs).getNextStartedActivity()).setup();
        host.runServices();
        FragmentActivity editor = (FragmentActivity) controller.get();
        row(editor, 1).findViewById(R.id.image_view_training_program_list_item_remove).performClick();
        ((EditText) editor.findViewById(R.id.edit_text_training_program_name)).setText("Test");
        controller.recreate();
        host.runServices();
        editor = (FragmentActivity) controller.get();
        assertEquals("Test", ((EditText) editor.findViewById(R.id.edit_text_training_program_name)).getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.check_box_training_program_stop)).isChecked());
        assertEquals(2, laps(editor).getAdapter().getCount());
        // Row 5's program shows 2 laps after one removal, the remaining repeat reading 12 times.
        assertEquals("Repeat 1 previous laps 12 times", lapText(editor, 1).getText().toString());
        assertTrue(fragment(editor).isEdited());
    }

    /**
     * Builds the list through setup, then runs what it started; a null intent is passed to
     * buildActivity as it is.
     */
    private Activity programs(Intent intent) {
        Activity activity = Robolectric.buildActivity(TrainingProgramsActivity.class, intent).setup().get();
        host.runServices();
        return activity;
    }

    /**
     * The class given here decides what is built; the intent supplies the extras, such as the
     * program id.
     */
    private FragmentActivity editor(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(net.lantafen.android.heiasportsfree.activities.TrainingProgramActivity.class, intent).setup().get();
        host.runServices();
        return activity;
    }

    private static TrainingProgramFragment fragment(FragmentActivity editor) {
        return (TrainingProgramFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragment_training_program);
    }

    /**
     * Idles the main looper so pending list layout is done, then turns the adapter position into a
     * child index by subtracting the first visible position; a row outside the laid-out children
     * gives null.
     */
    private static View row(Activity activity, int position) {
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static TextView name(View row) {
        return (TextView) row.findViewById(R.id.text_view_training_programs_list_item);
    }

    private static View preferences(View row) {
        return row.findViewById(R.id.image_view_training_programs_list_item);
    }

    private static ListView laps(Activity editor) {
        return (ListView) editor.findViewById(android.R.id.list);
    }

    /**
     * The editor's lap list uses the same list id as the program list, so row() serves both
     * screens.
     */
    private static TextView lapText(Activity editor, int position) {
        return (TextView) row(editor, position).findViewById(R.id.text_view_training_program_list_item);
    }

    /**
     * Idles first so a dialog posted by the last click is shown before it is read.
     */
    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The custom frame holds one layout whose children are the dialog's inputs in order.
     */
    private static View field(AlertDialog dialog, int index) {
        return ((android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(index);
    }

    /**
     * Matches labels against each item's toString, clicks the first match through the shadow
     * dialog, and fails the test when none matches.
     */
    private static void chooseItem(String label) {
        AlertDialog dialog = dialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }
}

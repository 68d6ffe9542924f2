/*
 * Runs the main screen's Add flow and the training log page end to end against a HeiaHeiaServer
 * started for each test. The flow goes main screen, optional SelectTrainingEventActivity or
 * SportListActivity, then AddActivity. Each hop follows the same order: the intent the previous
 * screen started is turned into a real activity by open(), results travel back with giveResult(),
 * and backToMain() restarts the main screen. host.runServices() follows every action that hands
 * off work, so the server and the log page reflect it before the asserts. The fields server, host,
 * main and issued are shared by all helpers. Swapping the stored access token to "not-issued"
 * makes the server refuse calls until issued[0] is put back.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.AddActivity;
import net.lantafen.android.heiasports.activities.SelectTrainingEventActivity;
import net.lantafen.android.heiasports.activities.SportListActivity;
import net.lantafen.android.heiasports.content.DatabaseManager;
import net.lantafen.android.heiasports.content.HeiaHeia;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.SportParameter;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvents;
import net.lantafen.android.widgets.FlexibleAdapter;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging a training from the main screen's Add, and the training log page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogTrainingTest {

    private HeiaHeiaServer server;
    private AppHost host;
    private ActivityController<HeiaSportsActivity> main;
    /**
     * Access token and secret issued by the server; issued[0] is the token and issued[1] the
     * secret.
     */
    private String[] issued;

    @Before
    public void signedIn() throws Exception {
        server = new HeiaHeiaServer(0).start();
        // The base URL is set as the heiaheia.server property before AppHost is built and before
        // any screen opens.
        System.setProperty("heiaheia.server", server.getBaseUrl());
        issued = server.issueAccessToken();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("accessToken", issued[0]).putString("tokenSecret", issued[1]).commit();
        host = new AppHost();
    }

    @After
    public void stopServer() {
        server.stop();
        // The app keeps one database open for the process; closing it lets the next test open its own.
        new DatabaseManager();
        DatabaseManager.releaseDatabase();
    }

    /** Launches the main screen as the launcher does; sports and the log's first page come in. */
    private HeiaSportsActivity startMain() {
        // The launch intent makes the main screen start just as the launcher would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The controller is kept in main so later helpers can pause, stop, restart and resume the
        // same activity instance.
        main = Robolectric.buildActivity(HeiaSportsActivity.class, launch).setup();
        host.runServices();
        return main.get();
    }

    private TrainingLogFragment logPage() {
        // Pager pages are looked up by tag; the training log's tag ends with the page_training_log
        // integer.
        return (TrainingLogFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag("MovableFragmentStatePagerAdapter.id."
                        + main.get().getResources().getInteger(R.integer.page_training_log));
    }

    /** Starts the activity that from started and hands it the screen; from is paused meanwhile. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the oldest intent not yet consumed, so a screen that
        // started the wrong activity fails the class check here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras and lets giveResult later match it to
        // the request code.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        host.runServices();
        return activity;
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void giveResult(Activity to, Activity finished) {
        // The result is delivered only once the activity has finished; receiveResult matches
        // finished's intent to the request it was started for.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private AddActivity add() {
        shadowOf(main.get()).clickMenuItem(R.id.menu_add);
        // The main screen is paused and stopped while the form is in front, as on a device.
        main.pause().stop();
        // Valid only when selectSport is unset and nothing is due today. Otherwise Add starts
        // SportListActivity or SelectTrainingEventActivity, as the later tests show, and open's
        // class check fails.
        return open(main.get(), AddActivity.class);
    }

    private void backToMain(Activity finished) {
        giveResult(main.get(), finished);
        // Restarting and resuming after the result is delivered lets the main screen act on the
        // result before runServices completes its reload.
        main.restart().resume();
        host.runServices();
    }

    /** Chooses a sport on the form through the sport list. */
    private void chooseSport(AddActivity add, String name) {
        add.findViewById(R.id.button_add_sport).performClick();
        SportListActivity list = open(add, SportListActivity.class);
        pick(list, name);
        giveResult(add, list);
    }

    private static void pick(SportListActivity sports, String name) {
        // Rows whose wrapped item is not a Sport, such as headers, are skipped; if no sport has
        // the name, nothing is clicked and the later asserts fail instead.
        ListView list = (ListView) sports.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = ((FlexibleAdapter.Item) list.getAdapter().getItem(i)).getItem();
            if (item instanceof Sport && ((Sport) item).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The sport's parameter fields, left column then right. */
    private static EditText parameter(AddActivity add, int column) {
        ViewGroup group = (ViewGroup) add.findViewById(column);
        // Child 1 of the column layout is the first parameter's EditText.
        return (EditText) group.getChildAt(1);
    }

    private static List<TrainingEvent> events(TrainingLogFragment log) {
        // Keeps only TrainingEvent rows, in the order shown, and drops headers and the More row.
        List<TrainingEvent> events = new ArrayList<TrainingEvent>();
        for (FlexibleAdapter.Item item : log.adapter.getItems()) {
            if (item.getItem() instanceof TrainingEvent) {
                events.add((TrainingEvent) item.getItem());
            }
        }
        return events;
    }

    @Test
    public void logTrainingAndSeeItOnTheLogPage() {
        startMain();
        AddActivity add = add();
        chooseSport(add, "Running");
        type(add, R.id.edit_text_add_hours, "1");
        type(add, R.id.edit_text_add_minutes, "5");
        parameter(add, R.id.layout_add_sport_paramters_left).setText("12.5");
        type(add, R.id.edit_text_add_comment, "Hills");
        ((RatingBar) add.findViewById(R.id.rating_bar_add_mood)).setRating(4);
        type(add, R.id.edit_text_add_calories, "700");
        type(add, R.id.edit_text_add_avg_hr, "140");
        type(add, R.id.edit_text_add_max_hr, "171");
        ((CheckBox) add.findViewById(R.id.check_box_add_favourite)).setChecked(true);
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        backToMain(add);

        // Exactly one entry reached the server.
        assertEquals(1, server.trainingLogSize());
        // After the save, the main screen switches to the training log page.
        assertEquals(main.get().getResources().getInteger(R.integer.page_training_log), main.get().getCurrentPageId());
        List<TrainingEvent> events = events(logPage());
        assertEquals(1, events.size());
        TrainingEvent e = events.get(0);
        // Running is sport id 1 on the server.
        assertEquals("1", e.getSportId());
        assertEquals(today(), e.getDate());
        assertEquals("1", e.getDurationH());
        assertEquals("5", e.getDurationM());
        assertEquals("Hills", e.getComment());
        assertEquals(4, e.getMood());
        assertEquals("700", e.getCalories());
        assertEquals("140", e.getAvgHR());
        assertEquals("171", e.getMaxHR());
        assertTrue(e.isFavourite());
        assertEquals("12.5", valueOf(e, "distance"));
        String shown = rowText(logPage().getListView());
        // rowText joins visible texts with '|', so this checks the title with 1 h 5 min shown as
        // 1:05:00, the comment, and the parameter line with 12.5 km in the default metric units.
        assertTrue(shown, shown.contains("Running 1:05:00|Hills|12.5 km | Avg HR 140 | Max HR 171 | 700 kcal"));
    }

    private static void token(String token) {
        // Only the token is replaced and the secret stays, so "not-issued" makes the server refuse
        // and issued[0] restores access.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("accessToken", token).commit();
    }

    private static AlertDialog dialog() {
        // Idling runs the posted show; the latest dialog of any kind is returned and cast, so a
        // dialog that is not an AlertDialog fails here.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the log row showing the event and picks an item of its action mode. */
    private void act(TrainingEvent event, int menuItem) {
        TrainingLogFragment log = logPage();
        for (int i = 0; i < log.adapter.getCount(); i++) {
            // Rows are matched by identity, so event must be the very object the current adapter
            // holds, as returned by events(logPage()).
            if (log.adapter.getItem(i).getItem() == event) {
                // Clicking the row starts the log's action mode, whose menu item is then run
                // directly.
                log.getListView().performItemClick(null, i, i);
                break;
            }
        }
        log.actionMode.getMenu().performIdentifierAction(menuItem, 0);
        host.runServices();
    }

    /** Saves a training while the stand-in refuses the token, then keeps it locally. */
    private void saveRefused(String comment) {
        AddActivity add = add();
        chooseSport(add, "Cycling");
        type(add, R.id.edit_text_add_comment, comment);
        // The token is refused only for the save and is restored before the failure dialog is
        // handled.
        token("not-issued");
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        token(issued[0]);
        AlertDialog failed = dialog();
        assertEquals(add.getString(R.string.oauth_failed_message), shadowOf(failed).getMessage().toString());
        // The positive button keeps the refused entry on the device as a pending entry, as the
        // next test shows.
        press(failed, DialogInterface.BUTTON_POSITIVE);
        host.runServices();
        backToMain(add);
    }

    @Test
    public void refusedSaveCancelledThenSavedAgain() {
        startMain();
        AddActivity add = add();
        chooseSport(add, "Running");
        token("not-issued");
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        token(issued[0]);
        // The negative button leaves the form open, so the second save with a valid token posts
        // the entry and finishes with RESULT_OK.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(add.isFinishing());
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, server.trainingLogSize());
    }

    @Test
    public void failedSaveKeptPendingThenUploadedOrDeleted() throws Exception {
        // One entry logged on the server plus two refused saves gives three rows: the pending
        // entries newest first, then the logged one.
        logged(1, "Tempo");
        startMain();
        saveRefused("Rain");
        Thread.sleep(1000); // pending entries are ordered by their created time, kept to the second
        saveRefused("Wind");
        assertEquals(1, server.trainingLogSize());
        List<TrainingEvent> events = events(logPage());
        assertEquals(3, events.size());
        assertEquals("Wind", events.get(0).getComment());
        assertEquals(TrainingEvent.PENDING, events.get(0).getEventType());
        assertEquals("Rain", events.get(1).getComment());
        assertEquals(TrainingEvent.PENDING, events.get(1).getEventType());
        assertEquals("Tempo", events.get(2).getComment());

        token("not-issued");
        // Saving a pending entry while refused shows the error text, leaves no progress on its row
        // and keeps the list unchanged.
        act(events.get(0), R.id.menu_training_event_pending_save);
        assertEquals(View.VISIBLE, logPage().getView().findViewById(R.id.text_view_training_log).getVisibility());
        assertFalse(logPage().adapter.isShowingProgress(events.get(0).getId()));
        assertEquals(events, events(logPage()));
        token(issued[0]);
        act(events.get(0), R.id.menu_training_event_pending_save);
        // With a valid token the pending Wind is uploaded, so Rain becomes the first pending row;
        // deleting Rain asks for confirmation.
        assertEquals(2, server.trainingLogSize());
        events = events(logPage());
        assertEquals("Rain", events.get(0).getComment());
        assertEquals(TrainingEvent.PENDING, events.get(0).getEventType());
        act(events.get(0), R.id.menu_training_event_pending_delete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        host.runServices();

        // After the refresh, only the uploaded Wind and the original Tempo remain, and both are
        // logged.
        shadowOf(main.get()).clickMenuItem(R.id.menu_training_log_resfresh);
        host.runServices();
        events = events(logPage());
        assertEquals(2, events.size());
        assertEquals("Wind", events.get(0).getComment());
        assertEquals(TrainingEvent.LOGGED, events.get(0).getEventType());
        assertEquals("Tempo", events.get(1).getComment());
        assertEquals(TrainingEvent.LOGGED, events.get(1).getEventType());
    }

    private static String today() {
        // Matches the yyyy-MM-dd form in which TrainingEvent keeps dates; it uses the default time
        // zone, as new Date() does.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A swimming entry of the plan or time table, stored as the app stores them. */
    private static TrainingEvents store(TrainingEvent entry) {
        // The event type chooses the store, and the store is returned so the test can read it back
        // after the screens have acted on it.
        TrainingEvents store = new TrainingEvents(entry.getEventType(), RuntimeEnvironment.getApplication());
        store.save(entry);
        return store;
    }

    private static TrainingEvent entry(int type, String date) {
        TrainingEvent entry = new TrainingEvent();
        entry.setEventType(type);
        // Sport 3 is Swimming, as sportChosenFirstWhenPreferred shows.
        entry.setSportId("3");
        entry.setDate(date);
        return entry;
    }

    private SelectTrainingEventActivity select() {
        shadowOf(main.get()).clickMenuItem(R.id.menu_add);
        main.pause().stop();
        // Used when something is due today: Add opens the selection screen instead of the form.
        return open(main.get(), SelectTrainingEventActivity.class);
    }

    @Test
    public void duePlannedEntryOfferedAndMergedWhenLogged() {
        TrainingEvent planned = entry(TrainingEvent.PLANNED, today());
        planned.setTime("07:30");
        planned.setDurationM("45");
        planned.setComment("Intervals");
        planned.setLocation("Pool");
        SportParameter distance = new SportParameter();
        distance.setName("distance");
        distance.setValue("1500");
        planned.getSportParameters().add(distance);
        TrainingEvents plan = store(planned);
        startMain();

        SelectTrainingEventActivity select = select();
        ListView list = (ListView) select.findViewById(android.R.id.list);
        // Row 2 is the planned entry, and clicking its layout opens the form filled from it.
        assertEquals(3, list.getAdapter().getCount()); // new training, header, the planned entry
        list.getAdapter().getView(2, null, list).findViewById(R.id.layout_select_training_event).performClick();
        AddActivity add = open(select, AddActivity.class);
        assertEquals("45", ((EditText) add.findViewById(R.id.edit_text_add_minutes)).getText().toString());
        assertEquals("1500", parameter(add, R.id.layout_add_sport_paramters_left).getText().toString());
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        giveResult(select, add);
        backToMain(select);

        assertEquals(1, server.trainingLogSize());
        TrainingEvent logged = events(logPage()).get(0);
        assertEquals("3", logged.getSportId());
        assertEquals("45", logged.getDurationM());
        // The location is merged into the logged comment as "Intervals." + blank line + the
        // location label + ": Pool", and the plan entry is removed once logged.
        assertEquals("Intervals.\n\n" + add.getString(R.string.location) + ": Pool", logged.getComment());
        assertEquals("1500", valueOf(logged, "distance"));
        assertEquals(0, plan.get(false).size());
        assertEquals(0, main.get().getTrainingPlanCount());
    }

    /** Entries already on the stand-in, posted as the app posts them. */
    private void logged(int count, String comment) throws Exception {
        // Entries are posted with the same client and credentials the app uses: sport 1, today, 30
        // minutes each.
        HeiaHeia heiaHeia = new HeiaHeia(issued[0], issued[1]);
        for (int i = 0; i < count; i++) {
            TrainingEvent e = new TrainingEvent();
            e.setSportId("1");
            e.setDate(today());
            e.setDurationM("30");
            e.setComment(comment);
            heiaHeia.addTraining(e);
        }
    }

    @Test
    public void moreRowLoadsNextPageAndRefreshReloads() throws Exception {
        logged(11, "Old");
        startMain();
        TrainingLogFragment log = logPage();
        // Eleven entries but a first page of ten; the last adapter row is the More row.
        assertEquals(10, events(log).size());
        ListView list = log.getListView();
        int more = list.getAdapter().getCount() - 1;
        TextView moreText = (TextView) list.getAdapter().getView(more, null, list).findViewById(R.id.text_view_training_list_more);
        assertEquals(main.get().getString(R.string.more), moreText.getText().toString());
        list.performItemClick(null, more, more);
        host.runServices();
        assertEquals(11, events(log).size());

        logged(1, "New");
        shadowOf(main.get()).clickMenuItem(R.id.menu_training_log_resfresh);
        host.runServices();
        // Refresh reloads only the first page, so the list drops back to ten with the newest
        // entry, New, on top.
        assertEquals(10, events(log).size());
        assertEquals("New", events(log).get(0).getComment());
    }

    @Test
    public void copyCommentAndCreateCopyOfLoggedEntry() throws Exception {
        logged(1, "Tempo");
        startMain();
        TrainingEvent entry = events(logPage()).get(0);
        act(entry, R.id.menu_training_copy_comment);
        ClipboardManager clipboard = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Tempo", clipboard.getText().toString());
        assertEquals(main.get().getString(R.string.copied_comment), ShadowToast.getTextOfLatestToast());

        String id = entry.getId();
        act(entry, R.id.menu_training_create_copy);
        // Creating a copy leaves the original's id untouched and starts AddActivity straight from
        // the main screen, so main is paused and stopped here, not through add().
        assertEquals(id, entry.getId());
        main.pause().stop();
        AddActivity add = open(main.get(), AddActivity.class);
        assertEquals("Tempo", ((EditText) add.findViewById(R.id.edit_text_add_comment)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        backToMain(add);
        assertEquals(2, server.trainingLogSize());
        List<TrainingEvent> events = events(logPage());
        assertEquals(2, events.size());
        // Both were created within the same second, so their order on the page is not fixed.
        assertFalse(events.get(0).getId().equals(events.get(1).getId()));
        assertEquals("Tempo", events.get(0).getComment());
        assertEquals("Tempo", events.get(1).getComment());
    }

    @Test
    public void leavingEditedFormAsksSaveCancelOrDiscard() {
        startMain();
        AddActivity add = add();
        // An untouched form closes on Back without asking and reports RESULT_CANCELED.
        add.onBackPressed();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        backToMain(add);

        add = add();
        chooseSport(add, "Gym");
        add.onBackPressed();
        // Once a sport is chosen, Back asks first: neutral keeps the form, negative discards it,
        // and positive (via Up) saves it.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(add.isFinishing());
        add.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        backToMain(add);
        assertEquals(0, server.trainingLogSize());

        add = add();
        chooseSport(add, "Gym");
        shadowOf(add).clickMenuItem(android.R.id.home);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        host.runServices();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, server.trainingLogSize());
    }

    @Test
    public void sportChosenFirstWhenPreferred() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("selectSport", true).commit();
        startMain();
        shadowOf(main.get()).clickMenuItem(R.id.menu_add);
        main.pause().stop();
        SportListActivity sports = open(main.get(), SportListActivity.class);
        pick(sports, "Swimming");
        AddActivity add = open(sports, AddActivity.class);
        assertEquals("Swimming", ((TextView) add.findViewById(R.id.button_add_sport)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        giveResult(sports, add);
        backToMain(sports);
        assertEquals("3", events(logPage()).get(0).getSportId());
    }

    @Test
    public void saveWithoutSportRefused() {
        startMain();
        AddActivity add = add();
        type(add, R.id.edit_text_add_comment, "No sport");
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        // Without a sport the save stops at a toast of the select text plus "!", and nothing
        // reaches the server.
        assertEquals(add.getString(R.string.select) + "!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, server.trainingLogSize());
    }

    @Test
    public void newTrainingFromSelectScreenDatedAheadIsPlannedWithinFreeLimit() {
        TrainingEvents plan = store(entry(TrainingEvent.PLANNED, today()));
        startMain();
        SelectTrainingEventActivity select = select();
        ((ListView) select.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        AddActivity add = open(select, AddActivity.class);
        chooseSport(add, "Gym");
        add.findViewById(R.id.button_add_date).performClick();
        AlertDialog picker = dialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((CalendarView) picker.findViewById(R.id.calendar_view_add)).setDate(tomorrow.getTimeInMillis());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(add.getString(R.string.add_planned_event), add.getTitle().toString());
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(2, plan.get(false).size());
        assertEquals(0, server.trainingLogSize());
    }

    @Test
    public void deletingTheLastDueEntryOpensTheFormAtOnce() {
        TrainingEvents plan = store(entry(TrainingEvent.PLANNED, today()));
        startMain();
        SelectTrainingEventActivity select = select();
        ListView list = (ListView) select.findViewById(android.R.id.list);
        // Deleting the only due entry leaves nothing to choose, so the selection screen starts the
        // form at once, which open checks.
        list.getAdapter().getView(2, null, list).findViewById(R.id.image_view_select_training_delete).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        host.runServices();
        assertEquals(0, plan.get(false).size());
        open(select, AddActivity.class);
    }

    @Test
    public void timeTableEntryLoggedStaysInTimeTable() {
        // Time table entries store the Calendar weekday number as their date, so this entry is due
        // today.
        String weekday = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        TrainingEvent entry = entry(TrainingEvent.IN_TIME_TABLE, weekday);
        entry.setTime("18:00");
        TrainingEvents timeTable = store(entry);
        startMain();
        SelectTrainingEventActivity select = select();
        ListView list = (ListView) select.findViewById(android.R.id.list);
        list.getAdapter().getView(2, null, list).findViewById(R.id.layout_select_training_event).performClick();
        AddActivity add = open(select, AddActivity.class);
        // A time table entry opens the form as an ordinary training, is logged with today's date
        // and stays in the time table.
        assertEquals(add.getString(R.string.add_training), add.getTitle().toString());
        shadowOf(add).clickMenuItem(R.id.menu_save);
        host.runServices();
        giveResult(select, add);
        backToMain(select);
        assertEquals(1, server.trainingLogSize());
        assertEquals(today(), events(logPage()).get(0).getDate());
        assertEquals(1, timeTable.get(false).size());
    }

    @Test
    public void refusedPageShownAndMoreAsksForItAgain() throws Exception {
        logged(11, "Old");
        startMain();
        TrainingLogFragment log = logPage();
        ListView list = log.getListView();
        token("not-issued");
        // The last row is More; with a refused token the error text appears, ending with the OAuth
        // message, and the ten rows stay.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        host.runServices();
        TextView failed = (TextView) log.getView().findViewById(R.id.text_view_training_log);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertTrue(failed.getText().toString().endsWith(main.get().getString(R.string.oauth_failed_message)));
        assertEquals(10, events(log).size());
        token(issued[0]);
        // With a valid token, a second More hides the error and loads the eleventh entry.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        host.runServices();
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(11, events(log).size());
    }

    @Test
    public void formKeptWhenRecreated() {
        startMain();
        shadowOf(main.get()).clickMenuItem(R.id.menu_add);
        // The controller is kept so the form can be recreated, as on a configuration change.
        ActivityController<AddActivity> controller = Robolectric.buildActivity(AddActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        host.runServices();
        chooseSport(controller.get(), "Running");
        parameter(controller.get(), R.id.layout_add_sport_paramters_left).setText("8");
        type(controller.get(), R.id.edit_text_add_minutes, "40");
        // Sport, parameter and minutes survive recreation, and the form still counts as edited, so
        // Back shows the dialog instead of finishing.
        controller.recreate();
        host.runServices();
        AddActivity add = controller.get();
        assertEquals("Running", ((TextView) add.findViewById(R.id.button_add_sport)).getText().toString());
        assertEquals("8", parameter(add, R.id.layout_add_sport_paramters_left).getText().toString());
        assertEquals("40", ((EditText) add.findViewById(R.id.edit_text_add_minutes)).getText().toString());
        add.onBackPressed();
        assertFalse(add.isFinishing());
        assertTrue(dialog().isShowing());
    }

    private static String valueOf(TrainingEvent e, String name) {
        // Returns the first parameter with the name, or null if there is none; parameters are read
        // as Object and cast.
        for (Object p : e.getSportParameters()) {
            if (((SportParameter) p).getName().equals(name)) {
                return ((SportParameter) p).getValue();
            }
        }
        return null;
    }

    /** The texts of the log list's rows as drawn. */
    private static String rowText(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row afresh.
            collect(list.getAdapter().getView(i, null, list), b);
        }
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        // Depth first; invisible TextViews are skipped, but groups are entered whatever their
        // visibility, so text inside a hidden group is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            b.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }
}

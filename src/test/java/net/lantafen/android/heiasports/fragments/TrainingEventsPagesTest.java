/*
 * Exercises the plan and time-table pages of the main screen against a local stub server, with an
 * access token and a sport stored in preferences. Tests seed entries straight into TrainingEvents
 * stores before launching. They then drive the pages through swipes, list clicks, action-mode
 * items and options menus. The AddActivity form is followed by building it from the intent the
 * main screen recorded and passing its result back to the main screen. Reminders are checked
 * through the shadow alarm and notification managers, and the plan limit of ten is checked from
 * each way of adding. formIntent is shared, so save must follow the openForm that set it.
 */
package net.lantafen.android.heiasports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.lantafen.android.heiasports.AppHost;
import net.lantafen.android.heiasports.HeiaSportsActivity;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.AddActivity;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvents;
import net.lantafen.android.heiasports.widgets.TrainingEventAdapter;
import net.lantafen.heiaheia.stub.HeiaHeiaServer;
import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The plan and time-table pages from the main screen, signed in with sports downloaded. */
@RunWith(RobolectricTestRunner.class)
public class TrainingEventsPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's alarm manager; every reminder assertion reads the scheduled alarms
     * through it.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private HeiaHeiaServer server;
    private AppHost host;
    private HeiaSportsActivity main;
    /**
     * Intent of the form most recently opened by openForm; save returns the form's result against
     * it.
     */
    private Intent formIntent;

    @Before
    public void signIn() throws Exception {
        // A fresh stub server serves each test and is stopped in stop().
        server = new HeiaHeiaServer(0).start();
        System.setProperty("heiaheia.server", server.getBaseUrl());
        // Credentials and sportId "1" are stored before each test, and seed gives every entry
        // sport 1 as well.
        String[] token = server.issueAccessToken();
        // the sport the user picked last time
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accessToken", token[0])
                .putString("tokenSecret", token[1]).putString("sportId", "1").commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void launch() {
        // A new AppHost on each launch, so services from an earlier launch are not reused.
        host = new AppHost();
        main = Robolectric.buildActivity(HeiaSportsActivity.class).setup().get();
        host.runServices();
    }

    /** Swipes to a page; signed in, the pages stand in their default order, position = page id. */
    private TrainingEventsFragment page(int pageId) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(pageId, false);
        // Idling lets the pager create the fragment before the tag lookup.
        idle();
        return (TrainingEventsFragment) main.getSupportFragmentManager().findFragmentByTag("MovableFragmentStatePagerAdapter.id." + pageId);
    }

    private static void idle() {
        // Runs only what is queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(Activity activity, int id) {
        // performPanelIdentifierAction returns false when no item handles the id, which fails the
        // test.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
        idle();
    }

    /** The add form the main screen started. */
    private AddActivity openForm() {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later null means
        // nothing else was started.
        formIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), formIntent.getComponent().getClassName());
        // The form is built from the recorded intent, as the system would start it.
        AddActivity add = Robolectric.buildActivity(AddActivity.class, formIntent).setup().get();
        host.runServices();
        return add;
    }

    /** Save in the form, and hand its result back to the main screen as Android would. */
    private void save(AddActivity add) {
        menu(add, R.id.menu_save);
        host.runServices();
        // Save must finish the form; a form kept open, for example by the limit dialog, fails
        // here.
        assertTrue(add.isFinishing());
        // formIntent is the request, so the main screen receives the form's result code and data
        // as its activity result.
        shadowOf(main).receiveResult(formIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        host.runServices();
    }

    private static List<TrainingEvent> rows(TrainingEventsFragment page) {
        List<TrainingEvent> events = new ArrayList<TrainingEvent>();
        for (int i = 0; i < page.adapter.getCount(); i++) {
            // Only ITEM rows hold a TrainingEvent; header rows and other view types are skipped.
            if (page.adapter.getItem(i).getViewType() == TrainingEventAdapter.TrainingItem.ITEM) {
                events.add((TrainingEvent) page.adapter.getItem(i).getItem());
            }
        }
        return events;
    }

    /**
     * Types 2 and 3 match the plan and time-table pages 2 and 3 used by the tests.
     */
    private void seed(int type, String date, String comment, String location, int color, Calendar reminder) {
        TrainingEvent event = new TrainingEvent();
        event.setEventType(type);
        event.setSportId("1");
        event.setDate(date);
        event.setComment(comment);
        event.setLocation(location);
        event.setColor(color);
        // The reminder is active and set to the given moment; a null reminder leaves the entry
        // without one.
        if (reminder != null) {
            TrainingEvent.Reminder r = new TrainingEvent.Reminder();
            r.setActive(true);
            r.setDate(reminder.getTime());
            event.getReminders().add(r);
        }
        TrainingEvents store = new TrainingEvents(type, app);
        store.save(event);
        // The store is released once the single save is done.
        store.release();
    }

    private static Calendar tomorrowEvening() {
        Calendar evening = Calendar.getInstance();
        evening.add(Calendar.DATE, 1);
        // Seconds and milliseconds keep their current values, which does not matter because
        // triggers compares alarms by the minute.
        evening.set(Calendar.HOUR_OF_DAY, 18);
        evening.set(Calendar.MINUTE, 0);
        return evening;
    }

    private static String inDays(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        // %tF gives yyyy-MM-dd, the date form the plan rows are compared in; 0 days is today.
        return String.format("%tF", date);
    }

    private static int position(TrainingEventsFragment page, String comment) {
        for (int i = 0; i < page.adapter.getCount(); i++) {
            Object item = page.adapter.getItem(i).getItem();
            // Returns the first row whose comment matches; header rows hold no TrainingEvent and
            // are passed over.
            if (item instanceof TrainingEvent && ((TrainingEvent) item).getComment().equals(comment)) {
                return i;
            }
        }
        throw new AssertionError("no row " + comment);
    }

    private static void select(TrainingEventsFragment page, String comment) {
        int position = position(page, comment);
        // A click toggles the row's selection, so selecting the same row again deselects it.
        page.getListView().performItemClick(null, position, position);
        idle();
    }

    private static void action(TrainingEventsFragment page, int id) {
        // Throws NullPointerException if no action mode is open, which also fails the test.
        assertTrue(page.actionMode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static List<String> comments(TrainingEventsFragment page) {
        List<String> comments = new ArrayList<String>();
        for (TrainingEvent event : rows(page)) {
            comments.add(event.getComment());
        }
        return comments;
    }

    private static void ok() {
        // Confirms the most recent alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void plannedEntryWithReminderNotifiesWhenItsAlarmFires() {
        launch();
        // Page 2 is the plan.
        TrainingEventsFragment plan = page(2);
        menu(main, R.id.menu_training_plan_add);
        AddActivity add = openForm();
        // the day after tomorrow, from the calendar dialog; remind the evening before
        add.findViewById(R.id.button_add_date).performClick();
        idle();
        Calendar date = Calendar.getInstance();
        // Two days ahead, so the previous-day reminder falls on tomorrow at 18:00.
        date.add(Calendar.DATE, 2);
        ((CalendarView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calendar_view_add)).setDate(date.getTimeInMillis());
        ok();
        ((EditText) add.findViewById(R.id.edit_text_add_comment)).setText("Hill repeats. Six times");
        ((CheckBox) add.findViewById(R.id.check_box_add_reminder_previous_day)).setChecked(true);
        save(add);

        List<TrainingEvent> rows = rows(plan);
        assertEquals(1, rows.size());
        assertEquals(String.format("%tF", date), rows.get(0).getDate());
        // Exactly one alarm, set for 18:00 on the day before the entry.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Calendar evening = (Calendar) date.clone();
        evening.add(Calendar.DATE, -1);
        assertEquals(String.format("%tF 18:00", evening), String.format("%tF %<tR", alarm.triggerAtTime));

        // Firing the alarm posts a notification under the reminder's id, cast to int.
        alarms.fireAlarm(alarm);
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) ((TrainingEvent.Reminder) rows.get(0).getReminders().get(0)).getId());
        assertNotNull(shown);
        // The title is the first sentence of "Hill repeats. Six times". The text ends with the
        // entry's short date, and tapping the notification opens the main screen.
        assertEquals("Hill repeats.", shadowOf(shown).getContentTitle());
        assertTrue(shadowOf(shown).getContentText().toString().endsWith(DateFormat.getDateInstance(DateFormat.SHORT).format(date.getTime())));
        assertEquals(HeiaSportsActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void weeklyTimeTableEntryGetsAWeeklyAlarm() {
        launch();
        // Page 3 is the time table.
        TrainingEventsFragment timeTable = page(3);
        menu(main, R.id.menu_training_time_table_add);
        AddActivity add = openForm();
        // Wednesday, from the day picker; remind on the day at 18:00
        add.findViewById(R.id.button_add_date).performClick();
        idle();
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.number_picker_add_days)).setValue(Calendar.WEDNESDAY);
        ok();
        ((EditText) add.findViewById(R.id.edit_text_add_comment)).setText("Swim");
        ((CheckBox) add.findViewById(R.id.check_box_add_reminder_same_day)).setChecked(true);
        save(add);

        assertEquals(String.valueOf(Calendar.WEDNESDAY), rows(timeTable).get(0).getDate());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Repeats every 7 days. The first trigger falls on a Wednesday at 18:00, after now and
        // within the coming week.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.WEDNESDAY, first.get(Calendar.DAY_OF_WEEK));
        assertEquals("18:00", String.format("%tR", first));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 7);
    }

    /** Edit, create copy and delete on one page, through its action mode. */
    private void editCopyDelete(int pageId, int edit, int copy, int delete) {
        TrainingEventsFragment page = page(pageId);
        select(page, "Tempo");
        action(page, edit);
        AddActivity add = openForm();
        // The edit form opens with the entry's comment filled in.
        assertEquals("Tempo", ((EditText) add.findViewById(R.id.edit_text_add_comment)).getText().toString());
        ((EditText) add.findViewById(R.id.edit_text_add_comment)).setText("Tempo. Longer");
        save(add);
        assertEquals(Arrays.asList("Tempo. Longer"), comments(page));

        select(page, "Tempo. Longer");
        action(page, copy);
        save(openForm());
        assertEquals(Arrays.asList("Tempo. Longer", "Tempo. Longer"), comments(page));
        // The copy is saved as a new entry with its own id.
        assertTrue(!rows(page).get(0).getId().equals(rows(page).get(1).getId()));

        select(page, "Tempo. Longer");
        action(page, delete);
        // Delete asks first. Confirming removes one of the two rows and ends the action mode.
        ok();
        host.runServices();
        assertEquals(1, rows(page).size());
        assertNull(page.actionMode);
    }

    @Test
    public void editCopyAndDeleteOnBothPages() {
        // Type 2 entries carry dates; the type 3 date "2" equals String.valueOf(Calendar.MONDAY).
        seed(2, inDays(3), "Tempo", "", 0, null);
        seed(3, "2", "Tempo", "", 0, null);
        launch();
        editCopyDelete(2, R.id.menu_training_event_planned_edit, R.id.menu_training_event_planned_create_copy,
                R.id.menu_training_event_planned_delete);
        editCopyDelete(3, R.id.menu_training_event_in_time_table_edit, R.id.menu_training_event_in_time_table_create_copy,
                R.id.menu_training_event_in_time_table_delete);
    }

    @Test
    public void timeTableEntryCopiedToThePlanForChosenDates() {
        seed(3, String.valueOf(Calendar.MONDAY), "Swim", "Pool", 0, null);
        launch();
        TrainingEventsFragment timeTable = page(3);
        select(timeTable, "Swim");
        action(timeTable, R.id.menu_training_event_in_time_table_copy_to_plan);
        // the list offers the coming Mondays; choose the first and the third
        ListView dates = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Items 0 and 2 pick the first and the third coming Monday.
        dates.performItemClick(null, 0, 0);
        dates.performItemClick(null, 2, 2);
        ok();
        host.runServices();

        Calendar monday = Calendar.getInstance();
        // Finds the first Monday from today, today included. The third Monday is 14 days later.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DATE, 1);
        }
        List<TrainingEvent> plan = rows(page(2));
        assertEquals(2, plan.size());
        assertEquals(String.format("%tF", monday), plan.get(0).getDate());
        monday.add(Calendar.DATE, 14);
        assertEquals(String.format("%tF", monday), plan.get(1).getDate());
        assertEquals("Pool", plan.get(1).getLocation());
        // The time-table entry stays, and its location, Pool, is copied to the plan entries.
        assertEquals(1, rows(timeTable).size());
    }

    @Test
    public void filterByColourAndLocation() {
        seed(2, inDays(1), "Red", "Park", 0xffff0000, null);
        seed(2, inDays(2), "Gym", "Hall", 0, null);
        seed(2, inDays(3), "Park", "Park", 0, null);
        seed(3, "2", "Weekly", "Hall", 0, null);
        launch();
        TrainingEventsFragment timeTable = page(3);
        TrainingEventsFragment plan = page(2);
        ActionBar bar = main.getSupportActionBar();
        // The action bar lists filters: all, coloured, then one per location.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // All, Coloured, Hall, Park
        assertEquals(4, bar.getNavigationItemCount());
        // Item 1 is the colour filter, and only Red has a non-zero colour. The time table has no
        // match, so its not-found text shows.
        bar.setSelectedNavigationItem(1);
        idle();
        assertEquals(Arrays.asList("Red"), comments(plan));
        assertEquals(0, rows(timeTable).size());
        assertTrue(text(timeTable).isShown());
        assertEquals(main.getString(R.string.training_events_not_found), text(timeTable).getText().toString());

        // Item 3, Park, matches Red and Park, both at location Park.
        bar.setSelectedNavigationItem(3);
        idle();
        assertEquals(Arrays.asList("Red", "Park"), comments(plan));
        // entries hidden by the filter, others shown: no "none found"
        assertFalse(text(plan).isShown());

        // Item 2, Hall, matches Gym on the plan and Weekly in the time table.
        bar.setSelectedNavigationItem(2);
        idle();
        assertEquals(Arrays.asList("Gym"), comments(plan));
        assertEquals(Arrays.asList("Weekly"), comments(timeTable));
    }

    private static TextView text(TrainingEventsFragment page) {
        return (TextView) page.getView().findViewById(R.id.text_view_training_events);
    }

    @Test
    public void atTheLimitTheLimitDialogInsteadOfTheForm() {
        // Ten planned entries fill the plan.
        for (int i = 1; i <= 10; i++) {
            seed(2, inDays(i), "Run " + i, "", 0, null);
        }
        launch();
        page(2);
        menu(main, R.id.menu_training_plan_add);
        // No form was started; the limit dialog fragment shows instead, with its message formatted
        // for 10.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TrainingEventLimitDialogFragment"));
        assertEquals(main.getString(R.string.training_plan_limit_message, 10),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void remindersRegisteredAgainAfterBootAndAtStart() {
        Calendar evening = tomorrowEvening();
        seed(2, inDays(2), "Long run", "", 0, evening);
        seed(3, "2", "Swim", "", 0, evening);
        Calendar past = Calendar.getInstance();
        // The reminder an hour ago gets no alarm, so seeding alone leaves two alarms.
        past.add(Calendar.HOUR_OF_DAY, -1);
        seed(2, inDays(0), "Gym", "", 0, past);
        List<Long> before = triggers();
        assertEquals(2, before.size());
        host = new AppHost();
        // the device restarts: its alarms are gone
        restart();
        // The boot broadcast registers the same trigger minutes again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.runServices();
        assertEquals(before, triggers());

        // the main screen registers them again too, 5 s after it starts
        restart();
        launch();
        // The main looper runs 5 s past launch, when the main screen registers the reminders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.runServices();
        assertEquals(before, triggers());
    }

    private void restart() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private List<Long> triggers() {
        List<Long> triggers = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Triggers are kept to the minute and sorted, so the order in which alarms are
            // registered does not matter.
            triggers.add(alarm.triggerAtTime / 60000);
        }
        Collections.sort(triggers);
        return triggers;
    }

    @Test
    public void timeTableAddStartsOnTheDayScrolledTo() {
        // Six Tuesday entries make the list long enough to scroll past its header.
        for (int i = 1; i <= 6; i++) {
            seed(3, String.valueOf(Calendar.TUESDAY), "Run " + i, "", 0, null);
        }
        launch();
        ListView list = page(3).getListView();
        // scrolled down so that Tuesday's header is above the screen
        list.setSelection(3);
        idle();
        assertEquals(3, list.getFirstVisiblePosition());
        menu(main, R.id.menu_training_time_table_add);
        AddActivity add = openForm();
        // The form gets the day of the section scrolled to, Tuesday, and its date button shows
        // that day's short name.
        assertEquals(Calendar.TUESDAY, formIntent.getIntExtra("net.lantafen.android.heiasports.AddActivity.timeTableDay", 0));
        assertEquals(main.getString(R.string.tue), ((Button) add.findViewById(R.id.button_add_date)).getText().toString());
    }

    @Test
    public void actionItemsAndActionModeFollowTheSelection() {
        seed(3, String.valueOf(Calendar.MONDAY), "Swim", "", 0, null);
        seed(3, String.valueOf(Calendar.MONDAY), "Gym", "", 0, null);
        seed(3, String.valueOf(Calendar.WEDNESDAY), "Run", "", 0, null);
        launch();
        TrainingEventsFragment timeTable = page(3);
        select(timeTable, "Swim");
        // With one row selected, edit, create copy and copy to plan are all visible.
        assertVisible(timeTable, true, true, true);
        // two on one day: one edit form can't take both, but they can go to the plan together
        select(timeTable, "Gym");
        assertVisible(timeTable, false, false, true);
        select(timeTable, "Run");
        // Entries on different days hide all three items.
        assertVisible(timeTable, false, false, false);
        select(timeTable, "Run");
        select(timeTable, "Gym");
        select(timeTable, "Swim");
        // Deselecting every row ends the action mode and empties the selection.
        assertNull(timeTable.actionMode);
        assertTrue(timeTable.adapter.getSelected().isEmpty());

        select(timeTable, "Swim");
        // Switching to another page also ends the action mode and clears the selection.
        page(2);
        assertNull(timeTable.actionMode);
        assertTrue(timeTable.adapter.getSelected().isEmpty());
    }

    private static void assertVisible(TrainingEventsFragment page, boolean edit, boolean copy, boolean copyToPlan) {
        assertEquals(edit, page.actionMode.getMenu().findItem(R.id.menu_training_event_in_time_table_edit).isVisible());
        assertEquals(copy, page.actionMode.getMenu().findItem(R.id.menu_training_event_in_time_table_create_copy).isVisible());
        assertEquals(copyToPlan, page.actionMode.getMenu().findItem(R.id.menu_training_event_in_time_table_copy_to_plan).isVisible());
    }

    @Test
    public void alarmsCancelledWhenTheReminderIsUncheckedOrTheEntryDeleted() {
        Calendar evening = tomorrowEvening();
        seed(2, inDays(2), "Long run", "", 0, evening);
        seed(3, String.valueOf(Calendar.MONDAY), "Swim", "", 0, evening);
        launch();
        // Launching with two reminders leaves two alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());

        TrainingEventsFragment plan = page(2);
        select(plan, "Long run");
        action(plan, R.id.menu_training_event_planned_edit);
        AddActivity add = openForm();
        CheckBox previousDay = (CheckBox) add.findViewById(R.id.check_box_add_reminder_previous_day);
        assertTrue(previousDay.isChecked());
        previousDay.setChecked(false);
        save(add);
        // Unchecking cancels the planned entry's alarm. The one left is the time-table alarm,
        // repeating every 7 days.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.getScheduledAlarms().get(0).interval);

        TrainingEventsFragment timeTable = page(3);
        select(timeTable, "Swim");
        action(timeTable, R.id.menu_training_event_in_time_table_delete);
        ok();
        // Deleting the time-table entry cancels the last alarm.
        host.runServices();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void limitHoldsForCopyToPlanAndCreateCopy() {
        // Nine planned entries leave room for one more.
        for (int i = 1; i <= 9; i++) {
            seed(2, inDays(i), "Run " + i, "", 0, null);
        }
        seed(3, String.valueOf(Calendar.MONDAY), "Swim", "", 0, null);
        launch();
        TrainingEventsFragment timeTable = page(3);
        // room for one more: of two dates chosen, the first is copied, then the limit dialog
        select(timeTable, "Swim");
        action(timeTable, R.id.menu_training_event_in_time_table_copy_to_plan);
        ListView dates = ShadowAlertDialog.getLatestAlertDialog().getListView();
        dates.performItemClick(null, 0, 0);
        dates.performItemClick(null, 1, 1);
        ok();
        host.runServices();
        assertLimitDialog();
        TrainingEventsFragment plan = page(2);
        assertEquals(10, rows(plan).size());
        // lastIndexOf minus indexOf plus one is 1 when the first and last "Swim" sit at the same
        // position. With 10 rows = 9 + 1, exactly one copy was added.
        assertEquals(1, comments(plan).lastIndexOf("Swim") - comments(plan).indexOf("Swim") + 1);

        // full: copy to plan offers no dates, create copy opens no form
        page(3);
        select(timeTable, "Swim");
        // With the plan full, copy to plan shows the limit dialog instead of dates.
        action(timeTable, R.id.menu_training_event_in_time_table_copy_to_plan);
        assertLimitDialog();
        page(2);
        select(plan, "Run 1");
        action(plan, R.id.menu_training_event_planned_create_copy);
        assertLimitDialog();
        // Create copy shows the limit dialog and starts no form.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void assertLimitDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.training_plan_limit_message, 10), shadowOf(dialog).getMessage().toString());
        // Dismissed so the dialog is not left open over the next step.
        dialog.dismiss();
        idle();
    }

    @Test
    public void theFormHoldsThePlanLimitForATrainingDatedAheadButNotForTheTimeTable() {
        // The plan is full before the form opens.
        for (int i = 1; i <= 10; i++) {
            seed(2, inDays(i), "Run " + i, "", 0, null);
        }
        launch();
        TrainingEventsFragment timeTable = page(3);
        menu(main, R.id.menu_training_time_table_add);
        AddActivity add = openForm();
        ((EditText) add.findViewById(R.id.edit_text_add_comment)).setText("Swim");
        // The time-table entry is saved despite the full plan.
        save(add);
        assertEquals(Arrays.asList("Swim"), comments(timeTable));

        // a new training dated ahead becomes a planned one
        menu(main, R.id.menu_add);
        add = openForm();
        add.findViewById(R.id.button_add_date).performClick();
        idle();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 3);
        ((CalendarView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calendar_view_add)).setDate(date.getTimeInMillis());
        ok();
        // Picking a date three days ahead changes the form's title to the planned-entry title.
        assertEquals(main.getString(R.string.add_planned_event), add.getTitle().toString());
        menu(add, R.id.menu_save);
        host.runServices();
        assertEquals(main.getString(R.string.training_plan_limit_message, 10),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Save shows the limit dialog and the form stays open.
        assertFalse(add.isFinishing());
    }
}

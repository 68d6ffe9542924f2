/*
 * Tests TrainingEvents, a store opened for one event type (pending, planned or time table). It
 * saves, reads, lists, deletes and clears events with their sport parameters, track points and
 * reminders. addSport() seeds sport 5, the only sport the tests use. Every store made through
 * events() is recorded so close() can release all of them before the shared database is closed.
 * Reminder alarms are observed through Robolectric's shadow AlarmManager. Dates are computed from
 * the current clock, so the checks hold on any day.
 */
package net.lantafen.android.heiasports.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TrainingEventsTest {

    /**
     * Milliseconds in a day; the L keeps the arithmetic in long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the test list scheduled alarms and read the intents inside their
     * PendingIntents.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final List<TrainingEvents> opened = new ArrayList<>();

    @Before
    public void addSport() {
        ContentValues sport = new ContentValues();
        sport.put("id", "5");
        sport.put("name", "Running");
        // Saving an event marks its sport as logged, which the first test reads back through
        // Sports.
        DatabaseManager.getDatabase(context).insert("sports", null, sport);
        DatabaseManager.releaseDatabase();
    }

    @After
    public void close() {
        for (TrainingEvents events : opened) events.release();
        // DatabaseManager's statics outlive the test's application: make sure nothing stays open.
        new DatabaseManager();
        DatabaseManager.releaseDatabase();
    }

    @Test
    public void savedEventReadsBackWholeAndUpdatesInPlace() {
        TrainingEvents pending = events(TrainingEvent.PENDING);
        TrainingEvent event = event(TrainingEvent.PENDING, day(-1), "Long run. Easy pace");
        event.setDurationM("25");
        event.setFavourite(true);
        event.setSportParameters(list(parameter("distance", "1", "14.2"), parameter("pace", "-1", "6:00")));
        TrackPoint point = new TrackPoint();
        point.setLatitude(60.5);
        point.setLongitude(24.25);
        event.setTrackPoints(list(point));
        // Saving a new event assigns its id on the same object, which getId reads next.
        pending.save(event);
        String id = event.getId();

        TrainingEvent stored = pending.get(id);
        // The created value set by the first save is read back unchanged, along with the other
        // fields.
        assertEquals(Arrays.asList(id, "5", day(-1), "25", "Long run. Easy pace", event.getCreated()),
                Arrays.asList(stored.getId(), stored.getSportId(), stored.getDate(), stored.getDurationM(),
                        stored.getComment(), stored.getCreated()));
        assertTrue(stored.isFavourite());
        SportParameter pace = (SportParameter) stored.getSportParameters().get(1);
        assertEquals(Arrays.asList("pace", "-1", "6:00"), Arrays.asList(pace.getName(), pace.getUnit(), pace.getValue()));
        TrackPoint storedPoint = (TrackPoint) stored.getTrackPoints().get(0);
        assertEquals(24.25, storedPoint.getLongitude(), 0.0);
        // Saving marks the sport as logged today, for the recent sports list.
        Sports sports = new Sports(context);
        // The sport is marked with today's date, not with the event's date of yesterday.
        assertEquals(day(0), sports.latestLogged());
        sports.release();

        // Saving again updates the same row; parameters are replaced, created is kept.
        stored.setComment("Long run");
        stored.setSportParameters(list(parameter("distance", "1", "15")));
        pending.save(stored);
        // Only one pending event is listed, so the second save updated the row instead of adding
        // one.
        assertEquals(1, pending.get(false).size());
        TrainingEvent updated = pending.get(id);
        assertEquals("Long run", updated.getComment());
        assertEquals(event.getCreated(), updated.getCreated());
        assertEquals(1, updated.getSportParameters().size());
        assertEquals("15", ((SportParameter) updated.getSportParameters().get(0)).getValue());
    }

    @Test
    public void listsKeepTypesApartAndFilterPurgeAndOrderByType() {
        TrainingEvents pending = events(TrainingEvent.PENDING);
        pending.save(event(TrainingEvent.PENDING, day(-3), "older"));
        pending.save(event(TrainingEvent.PENDING, day(-1), "newer"));
        // Pending events are listed newest first.
        assertEquals(Arrays.asList("newer", "older"), comments(pending.get(false)));

        // Planned: oldest first, purged on reading once past the keep period; "past" is up to today.
        TrainingEvents planned = events(TrainingEvent.PLANNED);
        // Ten days back is past the keep period, so reading the list purges this event together
        // with its parameters.
        TrainingEvent stale = event(TrainingEvent.PLANNED, day(-10), "stale");
        stale.setSportParameters(list(parameter("distance", "1", "3")));
        planned.save(stale);
        planned.save(event(TrainingEvent.PLANNED, day(3), "ahead"));
        planned.save(event(TrainingEvent.PLANNED, day(-2), "recent"));
        // Planned events are listed oldest first, without the purged one.
        assertEquals(Arrays.asList("recent", "ahead"), comments(planned.get(false)));
        // Looking up a purged id still returns an event object, with no parameters.
        assertTrue(planned.get(stale.getId()).getSportParameters().isEmpty());
        // get(true) keeps only events up to today, so "ahead", three days out, is left out.
        assertEquals(Arrays.asList("recent"), comments(planned.get(true)));

        // Time table: the date is a weekday (0 = any day); "past" is today's weekday or any day.
        TrainingEvents table = events(TrainingEvent.IN_TIME_TABLE);
        // Calendar numbers weekdays 1 (Sunday) to 7 (Saturday), so today % 7 + 1 is tomorrow's
        // weekday and wraps 7 to 1.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        table.save(event(TrainingEvent.IN_TIME_TABLE, String.valueOf(today % 7 + 1), "tomorrow"));
        table.save(event(TrainingEvent.IN_TIME_TABLE, String.valueOf(today), "today"));
        table.save(event(TrainingEvent.IN_TIME_TABLE, "0", "any day"));
        // "any day" (weekday 0) is listed before today's weekday.
        assertEquals(Arrays.asList("any day", "today"), comments(table.get(true)));

        // Reads, deletes and clears never reach another type's events.
        TrainingEvent ahead = (TrainingEvent) planned.get(false).get(1);
        // A pending store asked for a planned event's id returns an event with an empty id rather
        // than null.
        assertEquals("", pending.get(ahead.getId()).getId());
        // Neither this delete nor the clear below may touch planned or time-table rows.
        pending.delete(ahead.getId());
        pending.clear();
        assertTrue(pending.get(false).isEmpty());
        assertEquals(2, planned.get(false).size());
        assertEquals(3, table.get(false).size());
    }

    @Test
    public void remindersAreStoredScheduledAndRemoved() {
        TrainingEvents planned = events(TrainingEvent.PLANNED);
        TrainingEvent event = event(TrainingEvent.PLANNED, day(3), "Tempo run. 8 km");
        // The time of day is carried into the end of the reminder text.
        event.setTime("07:00");
        long now = System.currentTimeMillis();
        // Given out of time order: two active reminders and one inactive one.
        event.setReminders(list(reminder(now + 2 * DAY, true), reminder(now + DAY, true), reminder(now + 3 * DAY, false)));
        planned.save(event);
        // Saving writes the new reminder ids back into the event's Reminder objects, increasing in
        // list order.
        long first = reminderId(event, 0);
        assertTrue(first > 0 && reminderId(event, 1) > first);
        // Only the two active reminders get alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The earliest alarm, now + DAY; its title is the comment through its first full stop, so
        // "Tempo run. 8 km" gives "Tempo run.".
        Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Tempo run.", intent.getStringExtra(TrainingEventReminderReceiver.TITLE));
        assertTrue(intent.getStringExtra(TrainingEventReminderReceiver.TEXT).endsWith(" 07:00"));
        List<?> stored = planned.get(event.getId()).getReminders();
        // The inactive reminder is still stored.
        assertEquals(3, stored.size());
        assertFalse(((TrainingEvent.Reminder) stored.get(2)).isActive());

        // Fewer reminders: rows are reused in order, the rest deleted and their alarms cancelled.
        event.setReminders(list(reminder(now + 2 * DAY, true)));
        planned.save(event);
        // The remaining reminder reuses the first row and keeps its id.
        assertEquals(first, reminderId(event, 0));
        assertEquals(1, planned.get(event.getId()).getReminders().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ((TrainingEvent.Reminder) event.getReminders().get(0)).setActive(false);
        planned.save(event);
        // Saving with the reminder inactive cancels its alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        ((TrainingEvent.Reminder) event.getReminders().get(0)).setActive(true);
        planned.save(event);
        planned.delete(event.getId());
        // Deleting the event cancels its alarm and removes its reminder rows.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(planned.get(event.getId()).getReminders().isEmpty());

        // A time-table reminder repeats weekly from its next weekday and time.
        TrainingEvents table = events(TrainingEvent.IN_TIME_TABLE);
        // For a time-table event, "2" is a weekday number, not a date.
        TrainingEvent weekly = event(TrainingEvent.IN_TIME_TABLE, "2", "Spinning");
        // The reminder's date lies thirty days in the past, yet the alarm must come after now.
        weekly.setReminders(list(reminder(now - 30 * DAY, true)));
        table.save(weekly);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A weekly repeat: the interval is seven days, and the first trigger falls within the next
        // week.
        assertEquals(7 * DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * DAY);
    }

    private TrainingEvents events(int type) {
        TrainingEvents events = new TrainingEvents(type, context);
        opened.add(events);
        return events;
    }

    private static String day(int offset) {
        // Formats in the default time zone, for example offset -1 gives yesterday's date as
        // yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * DAY));
    }

    /** As the add form builds it: the event carries the type of the list it is saved to. */
    private static TrainingEvent event(int type, String date, String comment) {
        TrainingEvent event = new TrainingEvent();
        event.setEventType(type);
        // Every event uses sport 5, which addSport inserts.
        event.setSportId("5");
        event.setDate(date);
        event.setComment(comment);
        return event;
    }

    private static List<String> comments(List<?> events) {
        List<String> comments = new ArrayList<>();
        for (Object e : events) comments.add(((TrainingEvent) e).getComment());
        return comments;
    }

    private static List<Object> list(Object... items) {
        // Copies into an ArrayList so the list can grow, unlike the fixed-size view Arrays.asList
        // returns.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static long reminderId(TrainingEvent event, int index) {
        return ((TrainingEvent.Reminder) event.getReminders().get(index)).getId();
    }

    private static TrainingEvent.Reminder reminder(long time, boolean active) {
        TrainingEvent.Reminder reminder = new TrainingEvent.Reminder();
        // Cuts the time down to a whole minute, for example 90,500 ms becomes 60,000 ms.
        reminder.setDate(new Date(time - time % 60000));
        reminder.setActive(active);
        return reminder;
    }

    private static SportParameter parameter(String name, String unit, String value) {
        SportParameter parameter = new SportParameter();
        parameter.setName(name);
        parameter.setUnit(unit);
        parameter.setValue(value);
        return parameter;
    }
}

/*
 * Stores training events of one event type in SQLite, along with their sport parameters and
 * reminders, which sit in two side tables keyed by event id, and schedules reminder alarms through
 * AlarmManager. Queries and deletes filter on the instance's event type, so instances for
 * different types share the tables without reading each other's rows. get purges old planned
 * events, then loads the parameter and reminder rows into maps keyed by event id and attaches them
 * to each event row. save writes the event, replaces its parameters, reconciles its reminder rows
 * by position and registers or cancels their alarms. backup writes the tables as an XML tree,
 * restore clears the type and reinserts rows from such a file, and release must come last because
 * it drops every held object.
 */
package net.lantafen.android.heiasports.content;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lantafen.xml.XmlNode;
import net.lantafen.xml.XmlParser;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.utilities.Tools;

/**
 * Suppresses the lint warning about SimpleDateFormat being built without an explicit Locale, which
 * the class does with its fixed yyyy-MM-dd and yyyy-MM-dd HH:mm:ss patterns.
 */
@SuppressLint( "SimpleDateFormat" )
public class TrainingEvents {

    private static final String TAG = "TrainingEvents";

    /**
     * The value is concatenated into the SQLite modifier '-N day', so with 6 the purge compares
     * against today's date minus six days.
     */
    private static int KEEP_AFTER_TODAY = 6; // Planned events older than this many days are deleted

    /**
     * Columns read into SportParameter objects by get. Here id is the owning training event's id
     * rather than a row key, which is why get groups rows by it.
     */
    private static final String[] SPORT_PARAMETER_FIELDS = { "id", "name", "unit", "value" };

    /**
     * The same columns plus event_type, used by backup and restore so that a restored row keeps
     * its type tag.
     */
    private static final String[] ALL_SPORT_PARAMETER_FIELDS = { "id", "name", "unit", "value", "event_type" };

    /**
     * Reminder columns read by get. Rows link to their event through training_event_id, while id
     * is the reminder's own key and also the request code of its alarm.
     */
    private static final String[] REMINDER_FIELDS = { "id", "training_event_id", "active", "date" };

    /**
     * The reminder columns plus event_type, for backup and restore.
     */
    private static final String[] ALL_REMINDER_FIELDS = { "id", "training_event_id", "active", "date", "event_type" };

    /**
     * Column list for the training_events table, shared by the queries, backup and restore. Its
     * order sets the order of child tags in each backed-up row, and setTrainingEvent relies on
     * every one of these columns being present in the cursor.
     */
    private static final String[] TRAINING_EVENT_FIELDS = { "id", "sport_id", "date", "time", "durationH", "durationM",
        "durationS", "location", "instructor", "comment", "mood", "calories", "avgHR", "maxHR",
            "favourite", "gpx", "updated", "created", "event_type", "color" };

    /**
     * Event type this instance works on. It is passed as a query argument to restrict reads,
     * deletes and inserts, and it selects behaviour: purging for PLANNED, weekly alarms and
     * weekday dates for IN_TIME_TABLE, descending order for PENDING.
     */
    private int eventType;

    private Context context;

    /**
     * Database handle taken from DatabaseManager in the constructor and handed back in release,
     * after which it is null.
     */
    private SQLiteDatabase db;

    private Sports sports;

    /**
     * Raw map from sport id to Sport, filled lazily by getSport so that building reminder titles
     * does not query the sports table again for each reminder.
     */
    private Map sportsCache;

    private AlarmManager alarmManager;

    /**
     * Acquires the database, a Sports helper and the alarm service. The instance holds all of them
     * until release is called.
     */
    public TrainingEvents(int eventType, Context context) {
        this.eventType = eventType;
        this.context = context;
        db = DatabaseManager.getDatabase(context);
        sports = new Sports(context);
        sportsCache = new HashMap();
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Cancels one alarm by rebuilding the PendingIntent the way registerReminder created it: the
     * same receiver class and the reminder id as request code. PendingIntent matching ignores
     * extras, so the title and text need not be repeated.
     */
    private void cancelReminder(long reminderId) {
        Intent intent = new Intent(context, TrainingEventReminderReceiver.class);
        // The int cast keeps only the low 32 bits of the id. registerReminder uses the same cast,
        // so both sides compute the same request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)reminderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancel the reminders of all training events of this type.
     */
    private void cancelReminders() {
        cancelReminders(null);
    }

    /**
     * Cancel all reminders for a given training event, or for all events if the id is null.
     */
    private void cancelReminders(String trainingEventId) {
        // The selection starts with the type filter. For a single event the id condition is put in
        // front and the args rebuilt, so placeholders and values stay in the same order.
        String selection = "event_type=?";
        String[] args = { String.valueOf(eventType) };
        if (trainingEventId != null) {
            selection = "training_event_id=? AND " + selection;
            args = new String[] { trainingEventId, String.valueOf(eventType) };
        }
        // Only the alarms are cancelled here. The reminder rows themselves are removed by the
        // callers' delete statements that follow.
        Cursor cursor = db.query("training_events_reminders", new String[] { "id" }, selection, args, null, null, "id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            cancelReminder(id);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Purge of stale planned events, run at the start of every get(boolean). For every other type
     * it does nothing.
     */
    private void deleteOldPlanned() {
        if (eventType == TrainingEvent.PLANNED) {
            // date is compared as text against SQLite's date(), which yields yyyy-MM-dd, the
            // format registerReminder parses planned dates with. date('now') is the current UTC
            // date.
            db.delete("training_events",
                    "event_type=? AND date < date('now','-" + KEEP_AFTER_TODAY + " day')",
                            new String[] { String.valueOf(eventType) });
            // Parameter and reminder rows whose event no longer exists are removed next, so these
            // deletes must run after the event delete. The subqueries check ids across all event
            // types.
            db.delete("training_events_sport_parameters",
                    "event_type=? AND id NOT IN (SELECT DISTINCT id FROM training_events)",
                            new String[] { String.valueOf(eventType) });
            db.delete("training_events_reminders",
                    "event_type=? AND training_event_id NOT IN (SELECT DISTINCT id FROM training_events)",
                            new String[] { String.valueOf(eventType) });
        }
    }

    /**
     * Returns a sport from the cache or loads it through Sports. A null result is not cached, so
     * an unknown id is looked up again on every call.
     */
    private Sport getSport(String sportId) {
        if (sportsCache.containsKey(sportId)) {
            return (Sport)sportsCache.get(sportId);
        } else {
            Sport sport = sports.get(sportId);
            if (sport != null) {
                sportsCache.put(sportId, sport);
            }
            return sport;
        }
    }

    /**
     * Register alarm for reminder.
     */
    private void registerReminder(TrainingEvent trainingEvent, int index) {
        // index selects the reminder in the event's list. Callers pass the position they are
        // iterating over.
        TrainingEvent.Reminder reminder = (TrainingEvent.Reminder)trainingEvent.getReminders().get(index);

        // Use the day, hour and minute of the reminder date.
        Calendar reminderCalendar = Calendar.getInstance();
        reminderCalendar.setTime(reminder.getDate());

        Date now = new Date();

        // Timetable reminders repeat weekly, so the reminder is moved onto the current week and
        // pushed forward if that time is already past. Example: a reminder on Tuesday at 18:00
        // with now being Wednesday 10:00. Setting DAY_OF_WEEK gives this week's Tuesday 18:00,
        // which is before now, so one week is added and the first alarm fires next Tuesday.
        if (trainingEvent.getEventType() == TrainingEvent.IN_TIME_TABLE) {
            int dayOfWeek = reminderCalendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == 0) {
                return;
            }

            int hour = reminderCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = reminderCalendar.get(Calendar.MINUTE);

            // Seconds and milliseconds are not reset, so they come from the current time rather
            // than from the reminder.
            reminderCalendar.setTime(now);

            // Use the weekday, hour and minute from the reminder in the current week.
            reminderCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            reminderCalendar.set(Calendar.HOUR_OF_DAY, hour);
            reminderCalendar.set(Calendar.MINUTE, minute);

            // If the date is already in the past, use next week.
            if (reminderCalendar.getTime().before(now)) {
                reminderCalendar.add(Calendar.WEEK_OF_YEAR, 1);
            }
        }

        // Only future times get an alarm. A one-off reminder whose time has passed has its alarm
        // cancelled instead, so saving an old reminder does not trigger it right away.
        if (reminderCalendar.getTime().after(now)) {
            Intent intent = new Intent(context, TrainingEventReminderReceiver.class);
            // The receiver gets the reminder id, plus the title and text built below, under these
            // extra keys.
            intent.putExtra(TrainingEventReminderReceiver.REMINDER_ID, reminder.getId());

            Sport sport = getSport(trainingEvent.getSportId());
            // The title stays empty when the sport cannot be found. Otherwise it is the title part
            // of the event's comment as split for that sport.
            String title = "";
            if (sport != null) {
                title = trainingEvent.getSplittedComment(sport).getTitle();
            }
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            StringBuilder dateFormatted = new StringBuilder();
            // Timetable events store a day number in date, so the text shows its long day name. A
            // non-numeric value is logged and 0 is passed to Tools.getLongDay.
            if (trainingEvent.getEventType() == TrainingEvent.IN_TIME_TABLE) {
                int intDay = 0;
                try {
                    intDay = Integer.parseInt(trainingEvent.getDate());
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid day.");
                }
                dateFormatted.append(Tools.getLongDay(context, intDay));
                dateFormatted.append(" ");
            } else {
                // Other types store yyyy-MM-dd. The text becomes the short weekday name, a space
                // and the locale's short date. On a parse failure only the error is logged and the
                // day part stays empty.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(trainingEvent.getDate());
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    dateFormatted.append(Tools.getShortDay(context, c.get(Calendar.DAY_OF_WEEK)));
                    dateFormatted.append(" ");
                    dateFormatted.append(df.format(date));
                } catch (ParseException e) {
                    Log.e(TAG, "Invalid date.");
                }
            }
            if (trainingEvent.getTime().length() > 0) {
                dateFormatted.append(" ");
                dateFormatted.append(trainingEvent.getTime());
            }
            intent.putExtra(TrainingEventReminderReceiver.TITLE, title);
            intent.putExtra(TrainingEventReminderReceiver.TEXT, dateFormatted.toString());
            // FLAG_CANCEL_CURRENT replaces any pending intent with this request code, so
            // re-registering after an edit carries the new title and text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)reminder.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Timetable reminders repeat every seven times INTERVAL_DAY from the first occurrence,
            // while other reminders fire once. RTC_WAKEUP uses wall-clock time and wakes the
            // device.
            if (trainingEvent.getEventType() == TrainingEvent.IN_TIME_TABLE) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderCalendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY * 7, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, reminderCalendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            cancelReminder(reminder.getId());
        }
    }

    /**
     * Maps one reminder row. active is stored as 1 or 0, and any value other than 1 reads as
     * inactive.
     */
    private void setReminder(Cursor cursor, TrainingEvent.Reminder reminder) {
        reminder.setId(cursor.getLong(cursor.getColumnIndex("id")));
        reminder.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1 ? true : false);
        reminder.setDate(cursor.getString(cursor.getColumnIndex("date")));
    }

    /**
     * The id column is not copied, because get uses it only as the key that groups parameters
     * under their event.
     */
    private void setSportParameter(Cursor cursor, SportParameter sportParameter) {
        sportParameter.setName(cursor.getString(cursor.getColumnIndex("name")));
        sportParameter.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
        sportParameter.setValue(cursor.getString(cursor.getColumnIndex("value")));
    }

    /**
     * Copies one training_events row into the event. favourite is true only for the text 1, and
     * the gpx text is turned into track points by Tools.parseGpx.
     */
    private void setTrainingEvent(TrainingEvent trainingEvent, Cursor cursor) {
        trainingEvent.setId(cursor.getString(cursor.getColumnIndex("id")));
        trainingEvent.setSportId(cursor.getString(cursor.getColumnIndex("sport_id")));
        trainingEvent.setDate(cursor.getString(cursor.getColumnIndex("date")));
        trainingEvent.setTime(cursor.getString(cursor.getColumnIndex("time")));
        trainingEvent.setDurationH(cursor.getString(cursor.getColumnIndex("durationH")));
        trainingEvent.setDurationM(cursor.getString(cursor.getColumnIndex("durationM")));
        trainingEvent.setDurationS(cursor.getString(cursor.getColumnIndex("durationS")));
        trainingEvent.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        trainingEvent.setInstructor(cursor.getString(cursor.getColumnIndex("instructor")));
        trainingEvent.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        trainingEvent.setMood(cursor.getInt(cursor.getColumnIndex("mood")));
        trainingEvent.setCalories(cursor.getString(cursor.getColumnIndex("calories")));
        trainingEvent.setAvgHR(cursor.getString(cursor.getColumnIndex("avgHR")));
        trainingEvent.setMaxHR(cursor.getString(cursor.getColumnIndex("maxHR")));
        trainingEvent.setFavourite(cursor.getString(cursor.getColumnIndex("favourite")).equals("1"));
        trainingEvent.setTrackPoints(Tools.parseGpx(cursor.getString(cursor.getColumnIndex("gpx"))));
        trainingEvent.setUpdated(cursor.getString(cursor.getColumnIndex("updated")));
        trainingEvent.setCreated(cursor.getString(cursor.getColumnIndex("created")));
        trainingEvent.setEventType(cursor.getInt(cursor.getColumnIndex("event_type")));
        trainingEvent.setColor(cursor.getInt(cursor.getColumnIndex("color")));
    }

    /**
     * Backup all training events to XML file.
     */
    public synchronized boolean backup(File file) {
        // Covers only rows of this instance's type. It builds one root node with a child per
        // table, each holding row nodes whose children are named after the columns, and writes the
        // file only after every cursor is closed.
        XmlNode xmlTablesNode = new XmlNode();
        xmlTablesNode.setTagName("training_event_tables");
        {
            // Events are ordered by date, time and creation stamp, so the file lists them
            // chronologically. Because restore applies its row limit in file order, it keeps the
            // earliest events.
            Cursor cursor = db.query("training_events", TRAINING_EVENT_FIELDS, "event_type=?",
                    new String[] { String.valueOf(eventType) }, null, null, "date, time, created");
            cursor.moveToFirst();
            XmlNode trainingEventsNode = new XmlNode();
            trainingEventsNode.setTagName("training_events");
            while (!cursor.isAfterLast()) {
                XmlNode rowNode = new XmlNode();
                rowNode.setTagName("row");
                for (String parameter : TRAINING_EVENT_FIELDS) {
                    XmlNode fieldNode = new XmlNode();
                    fieldNode.setTagName(parameter);
                    fieldNode.setText(cursor.getString(cursor.getColumnIndex(parameter)));
                    rowNode.addChild(fieldNode);
                }
                trainingEventsNode.addChild(rowNode);
                cursor.moveToNext();
            }
            xmlTablesNode.addChild(trainingEventsNode);
            cursor.close();
        }
        {
            Cursor cursor = db.query("training_events_sport_parameters", ALL_SPORT_PARAMETER_FIELDS, "event_type=?",
                    new String[] { String.valueOf(eventType) }, null, null, null);
            cursor.moveToFirst();
            XmlNode parametersNode = new XmlNode();
            parametersNode.setTagName("training_events_sport_parameters");
            while (!cursor.isAfterLast()) {
                XmlNode rowNode = new XmlNode();
                rowNode.setTagName("row");
                for (String parameter : ALL_SPORT_PARAMETER_FIELDS) {
                    XmlNode fieldNode = new XmlNode();
                    fieldNode.setTagName(parameter);
                    fieldNode.setText(cursor.getString(cursor.getColumnIndex(parameter)));
                    rowNode.addChild(fieldNode);
                }
                parametersNode.addChild(rowNode);
                cursor.moveToNext();
            }
            xmlTablesNode.addChild(parametersNode);
            cursor.close();
        }
        // Reminder rows are written only for PLANNED and IN_TIME_TABLE, the same two types for
        // which restore reads them back.
        if (eventType == TrainingEvent.PLANNED || eventType == TrainingEvent.IN_TIME_TABLE) {
            Cursor cursor = db.query("training_events_reminders", ALL_REMINDER_FIELDS, "event_type=?",
                    new String[] { String.valueOf(eventType) }, null, null, null);
            cursor.moveToFirst();
            XmlNode remindersNode = new XmlNode();
            remindersNode.setTagName("training_events_reminders");
            while (!cursor.isAfterLast()) {
                XmlNode rowNode = new XmlNode();
                rowNode.setTagName("row");
                for (String parameter : ALL_REMINDER_FIELDS) {
                    XmlNode fieldNode = new XmlNode();
                    fieldNode.setTagName(parameter);
                    fieldNode.setText(cursor.getString(cursor.getColumnIndex(parameter)));
                    rowNode.addChild(fieldNode);
                }
                remindersNode.addChild(rowNode);
                cursor.moveToNext();
            }
            xmlTablesNode.addChild(remindersNode);
            cursor.close();
        }
        try {
            // FileWriter creates or truncates the file. A failure to open it lands in the
            // IOException branch and returns false.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            writer.print(new String(xmlTablesNode.toBytes()));
            writer.close();
            // PrintWriter keeps write errors to itself; checkError reports them.
            if (writer.checkError()) {
                Log.e(TAG, "Cannot write training events.");
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot write training events.", e);
            return false;
        }
        return true;
    }

    public synchronized void clear() {
        // Alarms are cancelled before the rows go, because cancelReminders reads the reminder ids
        // from the table that is about to be emptied.
        cancelReminders();
        db.delete("training_events", "event_type=?", new String[] { String.valueOf(eventType) });
        db.delete("training_events_sport_parameters", "event_type=?", new String[] { String.valueOf(eventType) });
        db.delete("training_events_reminders", "event_type=?", new String[] { String.valueOf(eventType) });
    }

    public synchronized void delete(String id) {
        // Alarms are cancelled before the deletes, because cancelReminders reads the reminder
        // rows. An id that does not exist simply deletes nothing.
        cancelReminders(id);
        db.delete("training_events", "id =? AND event_type=?", new String[] { id, String.valueOf(eventType) });
        db.delete("training_events_sport_parameters", "id=? AND event_type=?", new String[] { id, String.valueOf(eventType) });
        db.delete("training_events_reminders", "training_event_id=? AND event_type=?", new String[] { id, String.valueOf(eventType) });
    }

    public synchronized void delete(List trainingEvents) {
        // Deletes each event by id through delete(String), one set of statements per event.
        for (Iterator it = trainingEvents.iterator(); it.hasNext(); ) {
            TrainingEvent trainingEvent = (TrainingEvent)it.next();
            delete(trainingEvent.getId());
        }
    }

    /**
     * Returns all events of this type, or with whereDateInPast only those due up to today, each
     * with its sport parameters and reminders attached. The side rows are read first into maps
     * keyed by event id, so three queries cover any number of events.
     */
    public synchronized List get(boolean whereDateInPast) {
        // Runs before any read, so purged planned events and their orphan rows never appear in the
        // result.
        deleteOldPlanned();
        List result = new ArrayList();
        Map sportParameters = new HashMap();
        {
            Cursor cursor = db.query("training_events_sport_parameters", SPORT_PARAMETER_FIELDS, "event_type=?",
                    new String[] { String.valueOf(eventType) }, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                List list = (List)sportParameters.get(id);
                if (list == null) {
                    list = new ArrayList();
                    sportParameters.put(id, list);
                }
                SportParameter sportParameter = new SportParameter();
                setSportParameter(cursor, sportParameter);
                list.add(sportParameter);
                cursor.moveToNext();
            }
            cursor.close();
        }
        Map reminders = new HashMap();
        {
            Cursor cursor = db.query("training_events_reminders", REMINDER_FIELDS, "event_type=?",
                    new String[] { String.valueOf(eventType) }, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex("training_event_id"));
                List list = (List)reminders.get(id);
                if (list == null) {
                    list = new ArrayList();
                    reminders.put(id, list);
                }
                TrainingEvent.Reminder reminder = new TrainingEvent.Reminder();
                setReminder(cursor, reminder);
                list.add(reminder);
                cursor.moveToNext();
            }
            cursor.close();
        }
        String selection = "event_type=?";
        String[] args = { String.valueOf(eventType) };
        Calendar calendar = Calendar.getInstance();
        if (whereDateInPast) {
            // Timetable dates hold a Calendar weekday number, so 'past' means today's weekday or
            // ANY_DAY. Example: on a Wednesday Calendar gives 4, which selects the rows with date
            // 4 plus those with the ANY_DAY value.
            if (eventType == TrainingEvent.IN_TIME_TABLE) {
                args = new String[] { String.valueOf(eventType),
                        String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)), String.valueOf(TrainingEvent.ANY_DAY) };
                selection += " AND (date = ? OR date = ?)";
            } else {
                // A text comparison with SQLite's date('now') keeps events dated today or earlier.
                selection += " AND date <= date('now')";
            }
        }
        // Pending events are listed newest first and every other type oldest first. The same
        // direction applies to all three sort keys.
        String sortDirection = eventType == TrainingEvent.PENDING ? "DESC" : "ASC";
        String orderBy = "date " + sortDirection;
        // When the week starts on Monday, the CASE maps Calendar weekdays so that Monday (2) sorts
        // as 1 and Sunday (1) as 7, putting Sunday at the end, while the stored value 0 stays
        // first. Otherwise the raw numbers already put Sunday first.
        if (eventType == TrainingEvent.IN_TIME_TABLE && calendar.getFirstDayOfWeek() == Calendar.MONDAY) {
            String cases = "CASE date ";
            cases += "WHEN 0 THEN 0 ";
            cases += "WHEN 1 THEN 7 ";
            cases += "WHEN 2 THEN 1 ";
            cases += "WHEN 3 THEN 2 ";
            cases += "WHEN 4 THEN 3 ";
            cases += "WHEN 5 THEN 4 ";
            cases += "WHEN 6 THEN 5 ";
            cases += "WHEN 7 THEN 6 ";
            cases += "END ";
            orderBy = cases + sortDirection;
        }
        orderBy += ", " + "time " + sortDirection;
        orderBy += ", " + "created " + sortDirection;
        Cursor cursor = db.query("training_events", TRAINING_EVENT_FIELDS, selection,
                args, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TrainingEvent trainingEvent = new TrainingEvent();
            setTrainingEvent(trainingEvent, cursor);
            // Events without parameter or reminder rows get fresh empty lists, so events returned
            // here never carry null lists.
            List parameters = (List)sportParameters.get(cursor.getString(cursor.getColumnIndex("id")));
            if (parameters == null) {
                parameters = new ArrayList();
            }
            trainingEvent.setSportParameters(parameters);
            List eventReminders = (List)reminders.get(cursor.getString(cursor.getColumnIndex("id")));
            if (eventReminders == null) {
                eventReminders = new ArrayList();
            }
            trainingEvent.setReminders(eventReminders);
            result.add(trainingEvent);
            cursor.moveToNext();
        }
        cursor.close();
        sportParameters.clear();
        return result;
    }

    public synchronized TrainingEvent get(String id) {
        // Loads one event of this type with its parameters and reminders. If no row matches, a new
        // TrainingEvent is still returned, with empty lists and unchanged fields, so callers
        // cannot detect absence by checking for null.
        TrainingEvent trainingEvent = new TrainingEvent();
        {
            List list = new ArrayList();
            Cursor cursor = db.query("training_events_sport_parameters", SPORT_PARAMETER_FIELDS, "id =? AND event_type=?",
                    new String[] { id, String.valueOf(eventType) }, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SportParameter sportParameter = new SportParameter();
                setSportParameter(cursor, sportParameter);
                list.add(sportParameter);
                cursor.moveToNext();
            }
            cursor.close();
            trainingEvent.setSportParameters(list);
        }
        {
            List list = new ArrayList();
            Cursor cursor = db.query("training_events_reminders", REMINDER_FIELDS, "training_event_id=? AND event_type=?",
                    new String[] { id, String.valueOf(eventType) }, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TrainingEvent.Reminder reminder = new TrainingEvent.Reminder();
                setReminder(cursor, reminder);
                list.add(reminder);
                cursor.moveToNext();
            }
            cursor.close();
            trainingEvent.setReminders(list);
        }
        {
            Cursor cursor = db.query("training_events", TRAINING_EVENT_FIELDS, "id=? AND event_type=?",
                    new String[] { id, String.valueOf(eventType) }, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                setTrainingEvent(trainingEvent, cursor);
            }
            cursor.close();
        }
        return trainingEvent;
    }

    /**
     * Register alarms for all defined reminders.
     */
    public void registerReminders() {
        // Loads every event of this type through get(false), which also purges old planned events,
        // and registers each active reminder by its list position. Inactive reminders are left
        // alone here, whereas save cancels their alarms.
        List trainingEvents = get(false);
        for (Iterator i = trainingEvents.iterator(); i.hasNext(); ) {
            TrainingEvent trainingEvent = (TrainingEvent)i.next();
            for (int j = 0; j < trainingEvent.getReminders().size(); j++) {
                TrainingEvent.Reminder reminder = (TrainingEvent.Reminder)trainingEvent.getReminders().get(j);
                if (reminder.isActive()) {
                    registerReminder(trainingEvent, j);
                }
            }
        }
    }

    public synchronized void release() {
        // Hands back the database, releases the Sports helper and drops every reference. Methods
        // that use these fields would meet null afterwards, so no call may follow.
        DatabaseManager.releaseDatabase();
        db = null;
        sports.release();
        sports = null;
        sportsCache.clear();
        sportsCache = null;
        alarmManager = null;
    }

    /**
     * Restore all training events from XML file.
     */
    public synchronized boolean restore(File file) {
        XmlNode xmlTablesNode;
        // The whole file is parsed before the database is touched, so an unreadable file returns
        // false and leaves the existing rows intact.
        try (InputStream inputStream = new FileInputStream(file)) {
            XmlParser parser = new XmlParser();
            parser.parse(inputStream);
            xmlTablesNode = parser.getRoot();
        } catch (Exception e) {
            Log.e(TAG, "Cannot read training events.", e);
            return false;
        }
        XmlNode trainingEventsNode = xmlTablesNode.findByTagName("training_events");
        // From here the rows and alarms of this type are replaced. clear() runs even when the file
        // has no training_events node, which leaves the type empty.
        clear();
        // Collects the ids of restored events, so that parameter and reminder rows are inserted
        // only for events that were actually restored.
        Set trainingEvents = new HashSet();
        if (trainingEventsNode != null) {
            // A positive limit caps how many rows are inserted, and zero or less means no cap.
            // Example: with a limit of 10 and 15 rows, rows 1 to 10 are inserted and the loop
            // breaks before reading row 11, whose id is therefore not collected.
            int limit = context.getResources().getInteger(R.integer.training_event_limit);
            int index = 0;
            List children = trainingEventsNode.getChildren();
            for (Iterator i = children.iterator(); i.hasNext(); ) {
                if (limit > 0 && index >= limit) {
                    break;
                }
                XmlNode rowNode = (XmlNode)i.next();
                XmlNode idNode = rowNode.findByTagName("id");
                if (idNode != null) {
                    trainingEvents.add(idNode.getText());
                }
                ContentValues values = new ContentValues();
                String[] parameters = TRAINING_EVENT_FIELDS;
                for (int j = 0; j < parameters.length; j++) {
                    String parameter = parameters[j];
                    XmlNode fieldNode = rowNode.findByTagName(parameter);
                    // Every listed column is written, with an empty string for a missing tag. The
                    // id from the file is kept, so the side rows still point at their events.
                    values.put(parameter, (fieldNode != null ? fieldNode.getText() : ""));
                }
                db.insert("training_events", null, values);
                index++;
            }
        }
        XmlNode parametersNode = xmlTablesNode.findByTagName("training_events_sport_parameters");
        if (parametersNode != null) {
            List children = parametersNode.getChildren();
            for (Iterator i = children.iterator(); i.hasNext(); ) {
                XmlNode rowNode = (XmlNode)i.next();
                XmlNode idNode = rowNode.findByTagName("id");
                // Parameter rows link through id, and the reminder rows below link through
                // training_event_id.
                if (idNode != null && trainingEvents.contains(idNode.getText())) {
                    ContentValues values = new ContentValues();
                    String[] parameters = ALL_SPORT_PARAMETER_FIELDS;
                    for (int j = 0; j < parameters.length; j++) {
                        String parameter = parameters[j];
                        XmlNode fieldNode = rowNode.findByTagName(parameter);
                        values.put(parameter, (fieldNode != null ? fieldNode.getText() : ""));
                    }
                    db.insert("training_events_sport_parameters", null, values);
                }
            }
        }
        if (eventType == TrainingEvent.PLANNED || eventType == TrainingEvent.IN_TIME_TABLE) {
            XmlNode remindersNode = xmlTablesNode.findByTagName("training_events_reminders");
            if (remindersNode != null) {
                List children = remindersNode.getChildren();
                for (Iterator i = children.iterator(); i.hasNext(); ) {
                    XmlNode rowNode = (XmlNode)i.next();
                    XmlNode idNode = rowNode.findByTagName("training_event_id");
                    if (idNode != null && trainingEvents.contains(idNode.getText())) {
                        ContentValues values = new ContentValues();
                        String[] parameters = ALL_REMINDER_FIELDS;
                        for (int j = 0; j < parameters.length; j++) {
                            String parameter = parameters[j];
                            XmlNode fieldNode = rowNode.findByTagName(parameter);
                            values.put(parameter, (fieldNode != null ? fieldNode.getText() : ""));
                        }
                        db.insert("training_events_reminders", null, values);
                    }
                }
            }
            // Alarms are rebuilt from the restored rows. Only active reminders whose time is in
            // the future get one.
            registerReminders();
        }
        return true;
    }

    public synchronized void save(List trainingEvents) {
        // Saves each event in turn through save(TrainingEvent).
        for (Iterator i = trainingEvents.iterator(); i.hasNext(); ) {
            TrainingEvent trainingEvent = (TrainingEvent)i.next();
            save(trainingEvent);
        }
    }

    public synchronized void save(TrainingEvent trainingEvent) {
        // Inserts the event when its id is empty and updates it otherwise, then replaces its sport
        // parameters and reconciles its reminders with the stored rows, registering or cancelling
        // each alarm. The event object is changed in place: timestamps, new id and reminder ids.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put("sport_id", trainingEvent.getSportId());
        values.put("date", trainingEvent.getDate());
        values.put("time", trainingEvent.getTime());
        values.put("durationH", trainingEvent.getDurationH());
        values.put("durationM", trainingEvent.getDurationM());
        values.put("durationS", trainingEvent.getDurationS());
        values.put("location", trainingEvent.getLocation());
        values.put("instructor", trainingEvent.getInstructor());
        values.put("comment", trainingEvent.getComment());
        values.put("mood", trainingEvent.getMood());
        values.put("calories", trainingEvent.getCalories());
        values.put("avgHR", trainingEvent.getAvgHR());
        values.put("maxHR", trainingEvent.getMaxHR());
        values.put("favourite", trainingEvent.isFavourite() ? 1 : 0);
        values.put("gpx", Tools.createGpx(trainingEvent.getTrackPoints()));
        // updated is set to now only when it is empty. A non-empty value is kept as given.
        String updated = trainingEvent.getUpdated().length() == 0 ? sdf.format(now) : trainingEvent
                .getUpdated();
        trainingEvent.setUpdated(updated);
        values.put("updated", updated);
        // event_type comes from this instance, not from the event object.
        values.put("event_type", eventType);
        values.put("color", trainingEvent.getColor());
        if (trainingEvent.getId().length() == 0) {
            String created = trainingEvent.getCreated().length() == 0 ? sdf.format(now) : trainingEvent
                    .getCreated();
            values.put("created", created);
            trainingEvent.setCreated(created);
            // The new row id becomes the event id. The parameter and reminder rows below are keyed
            // by it, so the insert must come first.
            long inserted = db.insert("training_events", null, values);
            trainingEvent.setId(String.valueOf(inserted));
        } else {
            // The update matches on id alone, without the event_type filter used by the other
            // statements.
            db.update("training_events", values, "id=?", new String[] { trainingEvent.getId() });
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        sports.logged(trainingEvent.getSportId(), dateFormat.format(new Date()));
        // Parameters are replaced wholesale: the event's old rows are deleted and the current list
        // inserted.
        db.delete("training_events_sport_parameters", "id=? AND event_type=?",
                new String[] { trainingEvent.getId(), String.valueOf(eventType) });
        for (Iterator i = trainingEvent.getSportParameters().iterator(); i.hasNext();) {
            SportParameter sportParameter = (SportParameter)i.next();
            ContentValues valuesParameter = new ContentValues();
            valuesParameter.put("id", trainingEvent.getId());
            valuesParameter.put("name", sportParameter.getName());
            valuesParameter.put("unit", sportParameter.getUnit());
            valuesParameter.put("value", sportParameter.getValue());
            valuesParameter.put("event_type", eventType);
            db.insert("training_events_sport_parameters", null, valuesParameter);
        }
        // Stored reminder ids are read in id order and reused by position. Example: with three
        // stored rows and two reminders in the event, the first two rows are updated and keep
        // their ids, and the third is deleted with its alarm cancelled below. With four reminders,
        // two new rows would be inserted instead.
        Cursor cursor = db.query("training_events_reminders", new String[] { "id" },
                "training_event_id=? AND event_type=?", new String[] { trainingEvent.getId(), String.valueOf(eventType) }, null, null, "id");
        cursor.moveToFirst();
        List reminderIds = new ArrayList();
        while (!cursor.isAfterLast()) {
            String reminderId = cursor.getString(cursor.getColumnIndex("id"));
            reminderIds.add(reminderId);
            cursor.moveToNext();
        }
        cursor.close();
        for (int i = 0; i < trainingEvent.getReminders().size(); i++) {
            ContentValues valuesReminder = new ContentValues();
            valuesReminder.put("training_event_id", trainingEvent.getId());
            valuesReminder.put("event_type", eventType);
            valuesReminder.put("active", ((TrainingEvent.Reminder)trainingEvent.getReminders().get(i)).isActive() ? 1 : 0);
            valuesReminder.put("date", ((TrainingEvent.Reminder)trainingEvent.getReminders().get(i)).getDateString());
            if (i < reminderIds.size()) {
                db.update("training_events_reminders", valuesReminder, "id=? AND event_type=?", new String[] { (String)reminderIds.get(i), String.valueOf(eventType) });
                // The reused id is written back to the reminder, so the alarm below keeps the same
                // request code as before.
                try {
                    ((TrainingEvent.Reminder)trainingEvent.getReminders().get(i)).setId(Long.parseLong((String)reminderIds.get(i)));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid reminder id " + (String)reminderIds.get(i));
                }
            } else {
                long reminderId = db.insert("training_events_reminders", null, valuesReminder);
                ((TrainingEvent.Reminder)trainingEvent.getReminders().get(i)).setId(reminderId);
            }
            // Active reminders are registered, which also cancels the alarm of a past one-off
            // reminder. Inactive reminders have any alarm cancelled.
            if (((TrainingEvent.Reminder)trainingEvent.getReminders().get(i)).isActive()) {
                registerReminder(trainingEvent, i);
            } else {
                cancelReminder(((TrainingEvent.Reminder)trainingEvent.getReminders().get(i)).getId());
            }
        }
        // Stored reminders beyond the length of the event's list are deleted, and their alarms
        // cancelled.
        for (int i = trainingEvent.getReminders().size(); i < reminderIds.size(); i++) {
            db.delete("training_events_reminders", "id =? AND event_type=?", new String[] { (String)reminderIds.get(i), String.valueOf(eventType) });
            try {
                int id = Integer.parseInt((String)reminderIds.get(i));
                cancelReminder(id);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid reminder id " + (String)reminderIds.get(i));
            }
        }
    }
}

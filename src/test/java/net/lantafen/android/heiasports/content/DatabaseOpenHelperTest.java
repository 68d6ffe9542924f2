/*
 * Checks the app's SQLite database under Robolectric. A fresh open through DatabaseManager should
 * yield schema version 4 with seven tables and two example programs, and the same handle should be
 * handed out until the last matching release closes it. A second test builds version 1, 2 and 3
 * databases by hand and opens each one through DatabaseOpenHelper. Each must reach version 4 with
 * the same table set while keeping its existing rows. The shared handle is released after every
 * test, so the next one starts with nothing open.
 */
package net.lantafen.android.heiasports.content;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {

    /**
     * A sorted set, so comparing it with tables() ignores the order in which the tables were
     * created; it holds every app table expected at version 4.
     */
    private static final Set<String> TABLES = new TreeSet<>(Arrays.asList("sports", "sport_parameters",
            "training_programs", "training_program_laps", "training_events",
            "training_events_sport_parameters", "training_events_reminders"));
    /**
     * Listed in id order, which is the order the helper inserts them when it creates the database
     * or upgrades from version 1.
     */
    private static final List<String> EXAMPLES = Arrays.asList("Example: 1 km intervals", "Example: 12 minute test");

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeSharedDatabase() {
        // DatabaseManager's statics outlive the test's application: reset the count and close.
        new DatabaseManager();
        DatabaseManager.releaseDatabase();
    }

    @Test
    public void freshInstallHasSchemaAndExamplesAndSharesOneDatabase() {
        // Opens or creates the database and counts one share; a version of 4 shows the schema was
        // built at the current version.
        SQLiteDatabase db = DatabaseManager.getDatabase(context);
        assertEquals(4, db.getVersion());
        assertEquals(TABLES, tables(db));
        assertEquals(EXAMPLES, programNames(db));

        TrainingPrograms programs = new TrainingPrograms(context);
        // Five programs: the three built-in ones (ids "0", "-1", "-2") come first and the two
        // stored examples follow, so the examples sit at indexes 3 and 4.
        List<TrainingProgram> all = programs.getAll();
        assertEquals(5, all.size());
        // Laps as type/value/repeat.
        TrainingProgram intervals = programs.get(all.get(3).getId());
        assertFalse(intervals.isStopAutomatically());
        // Six laps, each written as type/value/repeat; the helper at the bottom formats them.
        assertEquals("1/10/1 0/1/0 1/3/3 2/2/3 0/1/0 1/10/2", laps(intervals));
        TrainingProgram test = programs.get(all.get(4).getId());
        assertTrue(test.isStopAutomatically());
        assertEquals("1/12/1 1/1/0 2/1/12", laps(test));

        // One handle per process, counted: it closes only with the last release.
        assertSame(db, DatabaseManager.getDatabase(context));
        // Gives back the share the TrainingPrograms instance took, leaving one share for each
        // getDatabase call; only the second of those releases closes the handle.
        programs.release();
        DatabaseManager.releaseDatabase();
        assertTrue(db.isOpen());
        DatabaseManager.releaseDatabase();
        assertFalse(db.isOpen());

        // Reopening an existing database adds no examples again.
        SQLiteDatabase reopened = DatabaseManager.getDatabase(context);
        assertTrue(reopened.isOpen());
        assertEquals(EXAMPLES, programNames(reopened));
    }

    @Test
    public void upgradesFromEachOlderVersion() {
        // One round for each older schema version, checked against version 4 at the end of the
        // round.
        for (int version = 1; version <= 3; version++) {
            // Without this delete, the database a previous round upgraded to version 4 would be
            // reopened and no upgrade would run.
            context.deleteDatabase("heiasports");
            SQLiteDatabase old = context.openOrCreateDatabase("heiasports", Context.MODE_PRIVATE, null);
            // Builds just enough of the old schema for the upgrade steps to run on, plus one sport
            // row that must survive the upgrade.
            old.execSQL("CREATE TABLE sports (id NUMERIC, name TEXT, icon TEXT, logged TEXT DEFAULT NULL)");
            old.execSQL("CREATE TABLE sport_parameters (id NUMERIC, name TEXT, unit TEXT)");
            old.execSQL("INSERT INTO sports (id, name) VALUES (7, 'Running')");
            if (version == 1) {
                // Version 1's cache tables are not in TABLES, so the upgrade must drop them.
                old.execSQL("CREATE TABLE training_cache (id NUMERIC)");
                old.execSQL("CREATE TABLE training_cache_sport_parameters (id NUMERIC)");
            } else {
                // From version 2 on, the program tables exist and hold one program of the user's
                // own, "Mine", which must survive without examples being added next to it.
                old.execSQL("CREATE TABLE training_programs (id INTEGER PRIMARY KEY, name TEXT, stop NUMERIC)");
                old.execSQL("CREATE TABLE training_program_laps (id INTEGER PRIMARY KEY, program_id INTEGER)");
                old.execSQL("INSERT INTO training_programs (name) VALUES ('Mine')");
            }
            if (version == 3) {
                // Version 3 adds the event tables with one event row, which the upgrade must keep.
                old.execSQL("CREATE TABLE training_events (id INTEGER PRIMARY KEY ASC, date TEXT, event_type NUMERIC)");
                old.execSQL("CREATE TABLE training_events_sport_parameters (id INTEGER)");
                old.execSQL("INSERT INTO training_events (date, event_type) VALUES ('2013-05-01', 2)");
            }
            // Writes SQLite's user_version, which SQLiteOpenHelper compares with 4 to decide on an
            // upgrade from this version.
            old.setVersion(version);
            old.close();

            // The helper is used directly, not through DatabaseManager, so the round closes it
            // itself at the end.
            DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            // Prefixes each assertion message, so a failure names the round, for example "from
            // v2".
            String from = "from v" + version;
            assertEquals(from, 4, db.getVersion());
            assertEquals(from, TABLES, tables(db));
            assertEquals(from, 1, count(db, "sports"));
            // Examples come with the v2 tables only, so they are added exactly once.
            assertEquals(from, version == 1 ? EXAMPLES : Arrays.asList("Mine"), programNames(db));
            // A version 1 database gets the examples' nine laps: six for the intervals and three
            // for the 12 minute test, as in the first test's lap strings.
            assertEquals(from, version == 1 ? 9 : 0, count(db, "training_program_laps"));
            assertEquals(from, version == 3 ? 1 : 0, count(db, "training_events"));
            helper.close();
        }
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new TreeSet<>();
        // Skips the table Android adds for locale data and SQLite's AUTOINCREMENT counter table,
        // neither of which is part of the app schema.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    private static List<String> programNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // Ordering by id gives the order of insertion.
        Cursor c = db.rawQuery("SELECT name FROM training_programs ORDER BY id", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    private static long count(SQLiteDatabase db, String table) {
        // Runs a COUNT(*) over the whole table.
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    private static String laps(TrainingProgram program) {
        StringBuilder laps = new StringBuilder();
        for (TrainingProgramLap lap : program.getLaps())
            laps.append(' ').append(lap.getType()).append('/').append(lap.getValueString()).append('/').append(lap.getRepeat());
        // Every lap is appended with a leading space, which trim removes; a program with no laps
        // gives "".
        return laps.toString().trim();
    }
}

/*
 * Tests TrainingPrograms. The built-in ids "0", "-1" and "-2" (no program, distance laps and time
 * laps) take their name and single lap from the units and lap interval preferences. Programs the
 * user saves are stored with their laps. The tests also cover the combined list and the selected
 * program with its fallbacks. Preferences are changed with commit between calls, and gets made
 * after a change reflect it. Each test opens one TrainingPrograms and releases it in close()
 * before the shared database is closed.
 */
package net.lantafen.android.heiasports.content;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrainingProgramsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, which TrainingPrograms is expected to read.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private TrainingPrograms programs;

    @Before
    public void open() {
        programs = new TrainingPrograms(context);
    }

    @After
    public void close() {
        programs.release();
        // DatabaseManager's statics outlive the test's application: make sure nothing stays open.
        new DatabaseManager();
        DatabaseManager.releaseDatabase();
    }

    @Test
    public void builtInProgramsFollowLapPreferencesAndUnits() {
        TrainingProgram none = programs.get("0");
        assertEquals("No training program", none.getName());
        assertTrue(none.getLaps().isEmpty());

        // With no preferences set, distance laps come every 1 km.
        TrainingProgram distance = programs.get("-1");
        assertEquals("Automatic laps every 1 km", distance.getName());
        assertLap(distance, TrainingProgramLap.DISTANCE, 1f);
        TrainingProgram time = programs.get("-2");
        assertEquals("-2", time.getId());
        assertEquals("Automatic laps every 10 min", time.getName());
        assertLap(time, TrainingProgramLap.TIME, 10f);

        // The units preference is re-read on each get; the interval is used as entered.
        prefs.edit().putString("units", "imperial").putString("lapInterval", "2.5")
                .putString("lapIntervalTime", "five").commit();
        distance = programs.get("-1");
        assertEquals("Automatic laps every 2.5 mi", distance.getName());
        assertLap(distance, TrainingProgramLap.DISTANCE, 2.5f);
        // The tracker reads lap distances and speaks figures in miles only when the program says so.
        assertFalse(distance.isMetric());
        // Under imperial units even the no-laps program reports itself as not metric.
        assertFalse(programs.get("0").isMetric());
        time = programs.get("-2");
        assertEquals("Automatic laps every 1 min", time.getName());
        assertLap(time, TrainingProgramLap.TIME, 1f);
    }

    @Test
    public void ownProgramsAreSavedUpdatedListedAndDeleted() {
        TrainingProgram program = new TrainingProgram();
        program.setName("A pyramid");
        program.setStopAutomatically(true);
        // Only the values are set; the lap type is left at its default.
        program.setLaps(laps(400, 800, 1200));
        programs.save(program);
        // Saving assigns the id.
        String id = program.getId();

        TrainingProgram stored = programs.get(id);
        assertEquals("A pyramid", stored.getName());
        assertTrue(stored.isStopAutomatically());
        assertEquals(Arrays.asList(400f, 800f, 1200f), values(stored));
        prefs.edit().putString("units", "imperial").commit();
        assertFalse(programs.get(id).isMetric());

        // Updating keeps the id; surplus laps go, extra laps are added after the kept ones.
        stored.setName("B pyramid");
        stored.setStopAutomatically(false);
        stored.setLaps(laps(200, 300));
        // Shrinking to two laps deletes the third lap's row.
        programs.save(stored);
        assertEquals(Arrays.asList(200f, 300f), values(programs.get(id)));
        stored.setLaps(laps(200, 300, 500, 700));
        // Growing to four appends two laps after the kept ones.
        programs.save(stored);
        TrainingProgram updated = programs.get(id);
        assertEquals("B pyramid", updated.getName());
        assertFalse(updated.isStopAutomatically());
        assertEquals(Arrays.asList(200f, 300f, 500f, 700f), values(updated));

        // Built-in programs first, then the stored ones by name.
        List<String> all = new ArrayList<>();
        for (TrainingProgram p : programs.getAll()) all.add(p.getId() + " " + p.getName());
        // "mi" because units are still imperial from earlier in this test; the list holds three
        // built-in programs, "B pyramid" and the two stored examples, which makes six.
        assertEquals(Arrays.asList("0 No training program", "-1 Automatic laps every 1 mi",
                "-2 Automatic laps every 10 min", id + " B pyramid"), all.subList(0, 4));
        assertEquals(6, all.size());

        programs.delete(id);
        // Deleting leaves five, and none of the program's lap rows remain.
        assertEquals(5, programs.getAll().size());
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(context),
                "training_program_laps", "program_id=?", new String[] { id }));
        // Gives back the share taken by the getDatabase call in the check above.
        DatabaseManager.releaseDatabase();
    }

    @Test
    public void selectionFallsBackAndFollowsDeletes() {
        // With nothing chosen, the selection is the distance-lap program.
        assertEquals("-1", programs.getSelectedId());
        // An old install has only the lap interval: 0 meant no laps at all.
        prefs.edit().putString("lapInterval", "0").commit();
        // A lap interval of "0" selects "0"; any other value, such as "2", selects "-1".
        assertEquals("0", programs.getSelectedId());
        prefs.edit().putString("lapInterval", "2").commit();
        assertEquals("-1", programs.getSelectedId());

        TrainingProgram program = new TrainingProgram();
        program.setName("Hills");
        program.setLaps(laps(300));
        programs.save(program);
        programs.setSelected(program.getId());
        assertEquals(program.getId(), programs.getSelectedId());
        assertEquals("Hills", programs.getSelected().getName());

        programs.setSelected("-2");
        programs.delete(program.getId());
        // Deleting a program that is not selected leaves the selection alone.
        assertEquals("-2", programs.getSelectedId());
        program.setId("0");
        programs.save(program);
        programs.setSelected(program.getId());
        programs.delete(program.getId());
        // Deleting the selected program falls back to "-1", named after the lap interval "2" set
        // above.
        assertEquals("-1", programs.getSelectedId());
        assertEquals("Automatic laps every 2 km", programs.getSelected().getName());
    }

    private static List<TrainingProgramLap> laps(float... values) {
        List<TrainingProgramLap> laps = new ArrayList<>();
        for (float value : values) {
            TrainingProgramLap lap = new TrainingProgramLap();
            lap.setValue(value);
            laps.add(lap);
        }
        return laps;
    }

    private static List<Float> values(TrainingProgram program) {
        List<Float> values = new ArrayList<>();
        for (TrainingProgramLap lap : program.getLaps()) values.add(lap.getValue());
        return values;
    }

    private static void assertLap(TrainingProgram program, int type, float value) {
        assertEquals(1, program.getLaps().size());
        assertEquals(type, program.getLaps().get(0).getType());
        // A delta of 0 demands an exact float match.
        assertEquals(value, program.getLaps().get(0).getValue(), 0f);
    }
}

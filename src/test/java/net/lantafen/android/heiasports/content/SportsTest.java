/*
 * Tests the Sports store over rows written straight into the sports and sport_parameters tables,
 * as the download stores them. The checks cover listing by name, lookup by id with parameters,
 * recording when a sport was logged for the recent-sports list, and clearing rows together with
 * icon files. open() creates the Sports instance first and then seeds the rows through a share of
 * its own, which it releases straight away. The Sports instance keeps its share until close().
 */
package net.lantafen.android.heiasports.content;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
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
public class SportsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Sports sports;

    @Before
    public void open() {
        sports = new Sports(context);
        // Rows as the sports download stores them.
        SQLiteDatabase db = DatabaseManager.getDatabase(context);
        // Ids are inserted out of name order so getAll's ordering by name is actually tested; the
        // icons cover a URL with a query string, a gif and an empty value.
        insert(db, "sports", "id", "2", "name", "Running", "icon", "http://x/icons/2.png?v=3");
        insert(db, "sports", "id", "1", "name", "Cycling", "icon", "http://x/icons/1.gif");
        insert(db, "sports", "id", "3", "name", "Aerobics", "icon", "");
        // Sport 2 gets two parameters, sport 1 one and sport 3 none.
        insert(db, "sport_parameters", "id", "2", "name", "distance", "unit", "1");
        insert(db, "sport_parameters", "id", "1", "name", "distance", "unit", "1");
        insert(db, "sport_parameters", "id", "2", "name", "pace", "unit", "-1");
        DatabaseManager.releaseDatabase();
    }

    @After
    public void close() {
        sports.release();
        // DatabaseManager's statics outlive the test's application: make sure nothing stays open.
        new DatabaseManager();
        DatabaseManager.releaseDatabase();
    }

    @Test
    public void sportsComeByNameWithTheirParameters() {
        assertEquals(Arrays.asList("Aerobics", "Cycling", "Running"), names(sports.getAll()));
        Sport running = sports.get("2");
        assertEquals("Running", running.getName());
        List<?> parameters = running.getParameters();
        assertEquals(2, parameters.size());
        // Parameters keep insertion order: index 1 is "pace", the second one stored for sport 2.
        assertEquals("-1", ((SportParameter) parameters.get(1)).getUnit());
        assertEquals(1, sports.get("1").getParameters().size());
        assertTrue(sports.get("3").getParameters().isEmpty());
        // An id with no row gives null, not an empty Sport.
        assertNull(sports.get("99"));
    }

    @Test
    public void loggedMovesForwardAndFeedsRecentSports() {
        // With nothing logged, the latest date is the empty string and there are no recent sports.
        assertEquals("", sports.latestLogged());
        assertTrue(sports.getRecent().isEmpty());
        sports.logged("1", "2013-05-02");
        // An earlier date does not replace a later one: sport 1 keeps "2013-05-02".
        sports.logged("1", "2013-05-01");
        assertEquals("2013-05-02", sports.latestLogged());
        sports.logged("2", "2013-05-03 10:00:00");
        // A date with a time of day counts as later than the plain dates before it.
        assertEquals("2013-05-03 10:00:00", sports.latestLogged());

        // The most recent ones, as many as the preference allows, listed by name.
        assertEquals(Arrays.asList("Cycling", "Running"), names(sports.getRecent()));
        // A limit of one keeps only the most recently logged sport, sport 2 at "2013-05-03
        // 10:00:00".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recentSports", "1").commit();
        assertEquals(Arrays.asList("Running"), names(sports.getRecent()));
    }

    @Test
    public void clearRemovesSportsAndTheirIconFiles() throws Exception {
        // The icon file names match the sport ids and the extensions in the icon URLs ("2.png"
        // from ".../2.png?v=3"); "notes.txt" matches no sport and must stay.
        for (String name : new String[] { "2.png", "1.gif", "notes.txt" })
            assertTrue(new File(context.getFilesDir(), name).createNewFile());
        sports.clear();
        assertTrue(sports.getAll().isEmpty());
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(context.fileList()));
    }

    private static void insert(SQLiteDatabase db, String table, String... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column and value; an odd count would index past the end of the
        // array.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        db.insert(table, null, values);
    }

    private static List<String> names(List<?> sports) {
        List<String> names = new ArrayList<>();
        for (Object sport : sports) names.add(((Sport) sport).getName());
        return names;
    }
}

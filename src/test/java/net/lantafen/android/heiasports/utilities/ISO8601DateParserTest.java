/*
 * Checks ISO8601DateParser in both directions: parsing UTC and offset times to the same instant,
 * and formatting a Date as whole-second UTC with a trailing Z. The default zone is moved away from
 * UTC during the test and restored afterwards. The parser must also reject a space separator, a
 * missing zone and input that is too short.
 */
package net.lantafen.android.heiasports.utilities;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ISO8601DateParserTest {

    // 2013-05-01T12:30:45Z
    private static final long INSTANT = 1367411445000L;

    @Test
    public void parsesUtcAndOffsetsAndFormatsUtcWhateverTheDefaultZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // A non-UTC default zone shows that neither parsing nor formatting depends on it; the
        // finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(INSTANT, ISO8601DateParser.parse("2013-05-01T12:30:45Z").getTime());
            assertEquals(INSTANT, ISO8601DateParser.parse("2013-05-01T14:30:45+02:00").getTime());
            assertEquals(INSTANT, ISO8601DateParser.parse("2013-05-01T07:30:45-05:00").getTime());
            // Milliseconds are dropped when formatting: 999 ms past the instant still prints as
            // :45Z.
            assertEquals("2013-05-01T12:30:45Z", ISO8601DateParser.toString(new Date(INSTANT + 999)));
            assertEquals(INSTANT, ISO8601DateParser.parse(ISO8601DateParser.toString(new Date(INSTANT))).getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void rejectsOtherShapes() {
        assertThrows(ParseException.class, () -> ISO8601DateParser.parse("2013-05-01 12:30:45Z"));
        assertThrows(ParseException.class, () -> ISO8601DateParser.parse("2013-05-01T12:30:45"));
        assertThrows(ParseException.class, () -> ISO8601DateParser.parse("Z"));
        // Without a "Z", input shorter than an offset fails before parsing.
        assertThrows(StringIndexOutOfBoundsException.class, () -> ISO8601DateParser.parse("2013"));
    }
}

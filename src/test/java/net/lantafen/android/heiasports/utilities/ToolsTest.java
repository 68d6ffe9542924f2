/*
 * Checks the GPX helpers in Tools: createGpx turns track points into a GPX document and parseGpx
 * reads one back into points. A round trip under a German locale and a Helsinki default zone must
 * keep positions and times exactly and elevations to two decimals. A hand-written document with
 * bad points, plus empty, null and malformed input, shows what parsing skips, what it keeps with
 * zero values, and that it returns an empty list instead of failing.
 */
package net.lantafen.android.heiasports.utilities;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lantafen.android.heiasports.content.TrackPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    // 2013-05-01T12:30:45Z
    private static final long T = 1367411445000L;

    private static TrackPoint point(double lat, double lon, double alt, long time) {
        TrackPoint p = new TrackPoint();
        p.setLatitude(lat);
        p.setLongitude(lon);
        p.setAltitude(alt);
        p.setTime(time);
        return p;
    }

    @Test
    public void gpxRoundTripKeepsPositionsTimesAndElevations() {
        Locale savedLocale = Locale.getDefault();
        TimeZone savedZone = TimeZone.getDefault();
        // The German locale uses a decimal comma, so the round trip only passes if numbers are
        // written and read independently of the default locale; the same applies to the zone for
        // times.
        Locale.setDefault(Locale.GERMANY);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Helsinki"));
        try {
            List<TrackPoint> track = Arrays.asList(point(60.1699, 24.9384, 12.5, T),
                    point(60.17, 24.94, 0.0, T + 5000), point(-33.8688, 151.2093, 123.456, T + 10000));
            List<TrackPoint> parsed = Tools.parseGpx(Tools.createGpx(track));
            assertEquals(3, parsed.size());
            for (int i = 0; i < 3; i++) {
                assertEquals(track.get(i).getLatitude(), parsed.get(i).getLatitude(), 0.0);
                assertEquals(track.get(i).getLongitude(), parsed.get(i).getLongitude(), 0.0);
                assertEquals(track.get(i).getTime(), parsed.get(i).getTime());
            }
            // Elevation keeps two decimals; 0.0 means unknown and is not written.
            assertEquals(12.5, parsed.get(0).getAltitude(), 1e-9);
            assertEquals(0.0, parsed.get(1).getAltitude(), 0.0);
            // 123.456 rounds to 123.46 when written.
            assertEquals(123.46, parsed.get(2).getAltitude(), 1e-9);
        } finally {
            Locale.setDefault(savedLocale);
            TimeZone.setDefault(savedZone);
        }
    }

    @Test
    public void parseGpxSkipsBadPointsAndSurvivesBadDocuments() {
        String gpx = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><trk><name>x</name><trkseg>\n"
                + "<trkpt lat=\"61.5\" lon=\"23.75\">\n  <ele>\n 101.5 \n</ele>\n  <time> 2013-05-01T14:30:45+02:00 </time>\n</trkpt>\n"
                + "<trkpt lat=\"61.6\"><ele>1</ele></trkpt>\n"
                + "<trkpt lat=\"61.7\" lon=\"23.8\"><ele>n/a</ele><time>yesterday</time></trkpt>\n"
                + "<trkpt lat=\"north\" lon=\"23.9\"/>\n"
                + "</trkseg></trk></gpx>";
        List<TrackPoint> parsed = Tools.parseGpx(gpx);
        assertEquals(2, parsed.size());
        assertEquals(61.5, parsed.get(0).getLatitude(), 0.0);
        assertEquals(23.75, parsed.get(0).getLongitude(), 0.0);
        assertEquals(101.5, parsed.get(0).getAltitude(), 0.0);
        assertEquals(T, parsed.get(0).getTime());
        assertEquals(61.7, parsed.get(1).getLatitude(), 0.0);
        assertEquals(0.0, parsed.get(1).getAltitude(), 0.0);
        assertEquals(0L, parsed.get(1).getTime());

        // No points produce an empty string, not an empty GPX document.
        assertEquals("", Tools.createGpx(Arrays.<TrackPoint>asList()));
        assertTrue(Tools.parseGpx("").isEmpty());
        assertTrue(Tools.parseGpx(null).isEmpty());
        // An unclosed trkpt makes the document malformed, and parseGpx returns an empty list
        // instead of throwing.
        assertTrue(Tools.parseGpx("<gpx><trkseg><trkpt lat=\"1\" lon=\"2\"></trkseg></gpx>").isEmpty());
        assertTrue(Tools.parseGpx("<gpx><trk/></gpx>").isEmpty());
    }
}

/*
 * Checks how Units converts values stored in metric form (metres, metres per second, degrees
 * Celsius) into the system chosen by the "units" preference and back, and how it labels,
 * classifies and formats them. Each test builds a Units from the Robolectric application context.
 * The chosen system is read when the object is built and again only when updated() is called, so a
 * preference written later has no effect until that call.
 */
package net.lantafen.android.heiasports.content;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    /**
     * Tolerance for float comparisons; the imperial factors are rounded, so for example 10 m/s
     * matches 22.369 mph only to about three decimals.
     */
    private static final float D = 1e-3f;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void metricConvertsKilometresAndSpeedOnly() {
        // With no units preference stored, a new Units is metric.
        Units units = new Units(context);
        assertTrue(units.isMetric());
        // Input is in metres and metres per second: km divides by 1000 (5000 → 5) and km/h
        // multiplies by 3.6 (10 → 36), while m and Celsius pass through unchanged.
        assertEquals(5f, units.convert(Units.km, 5000f), D);
        assertEquals(36f, units.convert(Units.kmh, 10f), D);
        assertEquals(250f, units.convert(Units.m, 250f), D);
        assertEquals(20f, units.convert(Units.celcius, 20f), D);
        assertEquals(5000f, units.convertToMetric(Units.km, 5f), D);
        assertEquals(10f, units.convertToMetric(Units.kmh, 36f), D);
        assertEquals("km", units.getText(Units.km));
        assertEquals("min/km", units.getText(Units.minkm));
    }

    @Test
    public void imperialFollowsThePreference() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("units", "imperial").commit();
        Units units = new Units(context);
        assertFalse(units.isMetric());
        // 1609.344 m is one mile and 3.048 m is ten feet; Fahrenheit is 20 × 9/5 + 32 = 68.
        assertEquals(1f, units.convert(Units.mi, 1609.344f), D);
        assertEquals(10f, units.convert(Units.ft, 3.048f), D);
        assertEquals(22.369f, units.convert(Units.mph, 10f), D);
        assertEquals(68f, units.convert(Units.fahrenheit, 20f), D);
        assertEquals(1609.344f, units.convertToMetric(Units.mi, 1f), D);
        assertEquals(10f, units.convertToMetric(Units.mph, 22.369363f), D);
        assertEquals(20f, units.convertToMetric(Units.fahrenheit, 68f), D);
        assertEquals("mi", units.getText(Units.mi));
        assertEquals("min/mi", units.getText(Units.minmi));
        assertEquals("°F", units.getText(Units.fahrenheit));
        // A unit with no label gets an empty string rather than null.
        assertEquals("", units.getText(Units.unkown));

        // A live object picks up a changed preference only through updated().
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("units", "metric").commit();
        assertEquals(1f, units.convert(Units.mi, 1609.344f), D);
        // The first call notices the switch to metric and returns true; the second finds nothing
        // new and returns false.
        assertTrue(units.updated());
        assertFalse(units.updated());
        // Now metric: 1609.344 m / 1000 = 1.609 km.
        assertEquals(1.609f, units.convert(Units.km, 1609.344f), D);
    }

    @Test
    public void unitKinds() {
        Units units = new Units(context);
        assertTrue(units.isDistance(Units.km) && units.isDistance(Units.m));
        assertFalse(units.isDistance(Units.min) || units.isDistance(Units.kmh) || units.isDistance(Units.minkm));
        assertTrue(units.isSpeed(Units.kmh));
        assertFalse(units.isSpeed(Units.minkm) || units.isSpeed(Units.km));
        assertTrue(units.isDecimal(Units.km) && units.isDecimal(Units.kmh) && units.isDecimal(Units.celcius));
        // Metres, seconds and names Units does not know, such as bpm, are not decimal.
        assertFalse(units.isDecimal(Units.m) || units.isDecimal(Units.s) || units.isDecimal("bpm"));
    }

    @Test
    public void formattingIgnoresTheDeviceLocale() {
        Locale saved = Locale.getDefault();
        // A default German formatter would print 3,14; the expected dot shows that Units formats
        // independently of the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Units units = new Units(context);
            assertEquals("3.14", units.formatDecimal(3.14159));
            // 2.25 is exact in binary, so the expected 2.3 shows that a tie at the last kept digit
            // rounds up, not to even.
            assertEquals("2.3", units.formatDecimal(2.25, 1));
            // Minutes and seconds are padded to two digits; the leading part is not.
            assertEquals("1:02:03", units.formatDuration(1, 2, 3));
            assertEquals("5:07", units.formatDuration(5, 7));
        } finally {
            // The default locale is global to the JVM, so it is restored even when an assert
            // fails.
            Locale.setDefault(saved);
        }
    }
}

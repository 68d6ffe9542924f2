package net.lantafen.android.heiasports.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.InputType;

import java.util.Locale;

import net.lantafen.android.heiasports.R;

/**
 * Units storage and converter class.
 */
@SuppressLint("DefaultLocale")
public class Units {

	// All units
	public static final String minkm = "-1";
	public static final String km = "1";
	public static final String m = "2";
	public static final String min = "3";
	public static final String s = "7";
	public static final String minmi = "-1";
	public static final String mi = "1";
	public static final String ft = "2";
	public static final String kmh = "6";
	public static final String mph = "6";
	public static final String celcius = "9";
	public static final String fahrenheit = "9";
	/**
	 * "8" matches no case below, so it gets the fallback input type, empty text and no conversion.
	 */
	public static final String unkown = "8";

	public static final float MILE_IN_METERS = (float) 1609.344;
	public static final float FOOT_IN_METERS = (float) 0.3048;
	public static final float MPH_IN_MPS = (float) 2.23693629;

	public static final String FORMAT_DECIMAL = "%.2f";
	private static final String FORMAT_DURATION = "%d:%02d:%02d";
	private static final String FORMAT_SHORT_DURATION = "%d:%02d";

	// Context
	private Context context;

	// Current unit.
	private boolean metric;

	/**
	 * Units storage and converter constructor.
	 */
	public Units(Context context) {
		this.context = context;

		// Load units.
		metric = isMetricPrefs();
	}

	/**
	 * @return true if metric units are set in shared preferences.
	 */
	private boolean isMetricPrefs() {
		// A missing preference counts as metric.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("units", "metric").equals("metric");
	}

	/**
	 * Converts a unit from a metric value.
	 * 
	 * @param unit
	 *            unit
	 * @param metricValue
	 *            metric value
	 * @return converted value
	 */
	public float convert(String unit, float metricValue) {
		// Metric base values are metres, metres per second and degrees Celsius. Metres, minutes,
		// seconds and pace ("-1") pass through unchanged.
		if (metric) {
			if (unit.equals(km)) {
				// Example: 5000 m gives 5 km, and 10 m/s times 3.6 gives 36 km/h.
				metricValue /= 1000;
			} else if (unit.equals(kmh)) {
				metricValue *= 3.6F;
			}
		} else {
			if (unit.equals(mi)) {
				// Example: 1609.344 m gives 1 mi, 10 m/s gives about 22.37 mph, and 20 °C gives 68
				// °F.
				metricValue /= MILE_IN_METERS;
			} else if (unit.equals(ft)) {
				metricValue /= FOOT_IN_METERS;
			} else if (unit.equals(mph)) {
				metricValue *= MPH_IN_MPS;
			} else if (unit.equals(fahrenheit)) {
				metricValue = metricValue * (float) 1.8 + 32;
			}
		}
		return metricValue;
	}

	/**
	 * Converts to a unit to a metric value.
	 * 
	 * @param unit
	 *            unit
	 * @param value
	 *            value
	 * @return converted metric value
	 */
	public float convertToMetric(String unit, float value) {
		// This is the inverse of convert(). For example 5 km gives 5000 m and 68 °F gives 20 °C.
		if (metric) {
			if (unit.equals(km)) {
				value *= 1000;
			} else if (unit.equals(kmh)) {
				value /= 3.6F;
			}
		} else {
			if (unit.equals(mi)) {
				value *= MILE_IN_METERS;
			} else if (unit.equals(ft)) {
				value *= FOOT_IN_METERS;
			} else if (unit.equals(mph)) {
				value /= MPH_IN_MPS;
			} else if (unit.equals(fahrenheit)) {
				value = (value - 32) / (float) 1.8;
			}
		}
		return value;
	}

	/**
	 * Formats a decimal with 2 digits.
	 * 
	 * @param decimal
	 *            to format
	 * @return formatted decimal.
	 */
	public String formatDecimal(double decimal) {
		// Locale.US keeps '.' as the decimal separator whatever the device locale is. Example:
		// 3.14159 gives "3.14".
		return String.format(Locale.US, FORMAT_DECIMAL, decimal);
	}

	/**
	 * Formats a decimal with the given number of digits.
	 * 
	 * @param decimal
	 *            to format
	 * @param precision
	 *            number of decimals
	 * @return formatted decimal.
	 */
	public String formatDecimal(double decimal, int precision) {
		// Example: precision 1 builds "%.1f", so 2.25 gives "2.3" and 2.24 gives "2.2".
		return String.format(Locale.US, "%." + precision + "f", decimal);
	}

	/**
	 * Formats a duration.
	 */
	public String formatDuration(int hours, int minutes, int seconds) {
		return String.format(FORMAT_DURATION, hours, minutes, seconds);
	}

	/**
	 * Formats a short duration.
	 */
	public String formatDuration(int minutes, int seconds) {
		return String.format(FORMAT_SHORT_DURATION, minutes, seconds);
	}

	/**
	 * @return input type for decimal, integer, etc.
	 */
	public int getInputType(String unit) {
		// Set input type based on units for edit text to editable.
		int id = 0;
		// A non-numeric code becomes 0 and takes the fallback below.
		try {
			id = Integer.parseInt(unit);
		} catch (NumberFormatException e) {
		}

		int inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		switch (id) {

		case 1:
		case 6:
		case 9:
			// Decimal number (km, miles, km/h, mph, temperature)
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;

		case 2:
		case 3:
		case 7:
			// Integer number (m, ft, min, sec)
			inputType = InputType.TYPE_CLASS_NUMBER;
			break;
		}

		return inputType;
	}

	/**
	 * @return localized text for this unit depending on user preferences.
	 */
	public String getText(String unit) {
		int id = 0;
		try {
			id = Integer.parseInt(unit);
		} catch (NumberFormatException e) {
		}

		String text;
		switch (id) {
		// "-1" is the pace unit, min/km or min/mi.
		case -1:
			text = context.getText(metric ? R.string.minkm : R.string.minmi).toString();
			break;
		case 1:
			text = context.getText(metric ? R.string.km : R.string.mi).toString();
			break;
		case 2:
			text = context.getText(metric ? R.string.m : R.string.ft).toString();
			break;
		case 3:
			text = context.getText(R.string.min).toString();
			break;
		case 6:
			text = context.getText(metric ? R.string.kmh : R.string.mph).toString();
			break;
		case 7:
			text = context.getText(R.string.sec).toString();
			break;
		case 9:
			text = context.getText(metric ? R.string.celcius : R.string.fahrenheit).toString();
			break;
		default:
			// Unknown codes return an empty string, not an error.
			text = "";
			break;
		}
		return text;
	}

	/**
	 * @return true if unit is a decimal unit.
	 */
	public boolean isDecimal(String unit) {
		int id = 0;
		try {
			id = Integer.parseInt(unit);
		} catch (NumberFormatException e) {
		}

		boolean decimal = false;
		switch (id) {

		case 1:
		case 6:
		case 9:
			decimal = true;
			break;
		}

		return decimal;
	}

	/**
	 * @return true if unit is a distance unit.
	 */
	public boolean isDistance(String unit) {
		int id = 0;
		try {
			id = Integer.parseInt(unit);
		} catch (NumberFormatException e) {
		}

		boolean distance = false;
		switch (id) {

		case 1:
		case 2:
			distance = true;
			break;
		}

		return distance;
	}

	/**
	 * @return true if units are metric, false if imperial.
	 */
	public boolean isMetric() {
		return metric;
	}

	/**
	 * @return true if unit is a speed unit.
	 */
	public boolean isSpeed(String unit) {
		int id = 0;
		try {
			id = Integer.parseInt(unit);
		} catch (NumberFormatException e) {
		}

		boolean speed = false;
		switch (id) {

		case 6:
			speed = true;
			break;
		}

		return speed;
	}

	/**
	 * Tells the units object that preferences have been changed and should be
	 * updated.
	 * 
	 * @return true if units changed and false if no change happened.
	 */
	public boolean updated() {
		boolean updated = false;

		// Check current unit that what user has set
		boolean localMetric = isMetricPrefs();
		// Returns true only when the stored preference differs from the cached flag.
		if (localMetric != metric) {
			metric = localMetric;
			updated = true;
		}

		return updated;
	}

}

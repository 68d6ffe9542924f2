/*
 * Static helpers used across the app: string trimming and formatting, localized weekday names,
 * Location to and from JSON, whole-stream reading, and GPX track export and import. createGpx and
 * parseGpx mirror each other through XmlNode trees, with times passing through ISO8601DateParser
 * in UTC at whole seconds, so a round trip keeps coordinates but loses milliseconds. No state is
 * shared beyond the log tag and the SAX driver property that parseGpx sets.
 */
package net.lantafen.android.heiasports.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrackPoint;
import net.lantafen.xml.XmlNode;
import net.lantafen.xml.XmlParser;

/**
 * Allows toUpperCase without a locale in capitalize, which therefore follows the device's default
 * locale.
 */
@SuppressLint("DefaultLocale")
public class Tools {
	private static final String TAG = "Tools";
	/**
	 * Only the first character is uppercased. Strings of length 0 or 1 come back as an unchanged
	 * copy, so "a" stays "a".
	 */
	public static String capitalize(String s) {
		if (s.length() > 1) {
			return s.substring(0, 1).toUpperCase() + s.substring(1);
		}
		return new String(s);
	}
	/**
	 * An empty list gives an empty string. Otherwise the method builds gpx, then trk, then trkseg,
	 * with one trkpt per point in list order.
	 */
	public static String createGpx(List<TrackPoint> list) {
		if (list.size() != 0) {
			XmlNode gpx = new XmlNode();
			gpx.setTagName("gpx");
			// LinkedHashMap keeps these attributes in the order they are put.
			Map<String, String> gpxAttributes = new LinkedHashMap<String, String>();
			gpxAttributes.put("version", "1.1");
			gpxAttributes.put("creator", "HeiaSports");
			gpxAttributes.put("xmlns", "http://www.topografix.com/GPX/1/1");
			gpxAttributes.put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			gpxAttributes.put("xsi:schemaLocation",	"http://www.topografix.com/GPX/1/1 "
					+ "http://www.topografix.com/GPX/1/1/gpx.xsd");
			gpx.setAttributes(gpxAttributes);
			XmlNode trk = new XmlNode();
			trk.setTagName("trk");
			gpx.addChild(trk);
			XmlNode trkseg = new XmlNode();
			trkseg.setTagName("trkseg");
			trk.addChild(trkseg);
			for (TrackPoint item : list) {
				XmlNode trkpt = new XmlNode();
				trkpt.setTagName("trkpt");
				Map<String, String> trkptAttributes = new LinkedHashMap<String, String>();
				// Double.toString always uses a dot, and it switches to exponent form for small
				// values: 0.0001 becomes "1.0E-4".
				trkptAttributes.put("lat", Double.toString(item.getLatitude()));
				trkptAttributes.put("lon", Double.toString(item.getLongitude()));
				trkpt.setAttributes(trkptAttributes);
				XmlNode trktime = new XmlNode();
				// The time is written in UTC at whole seconds, so the milliseconds of getTime()
				// are lost.
				trktime.setText(ISO8601DateParser.toString(new Date(item.getTime())));
				trktime.setTagName("time");
				trkpt.addChild(trktime);
				// An altitude of exactly 0.0 is treated as absent and no ele element is written;
				// parseGpx then leaves that altitude at 0.
				if (item.getAltitude() != 0.0) {
					XmlNode trkelevation = new XmlNode();
					// Locale.US keeps a dot as the decimal separator whatever the device locale;
					// 12.5 becomes "12.50".
					trkelevation.setText(String.format(Locale.US, "%.2f", item.getAltitude()));
					trkelevation.setTagName("ele");
					trkpt.addChild(trkelevation);
				}
				trkseg.addChild(trkpt);
			}
			return gpx.toString();
		}
		return "";
	}
	/**
	 * A Sunday-first calendar ends on Saturday; any other first day, such as Monday, gives Sunday.
	 */
	public static int getLastDayOfWeek(Calendar c) {
		return c.getFirstDayOfWeek() == Calendar.SUNDAY ? Calendar.SATURDAY : Calendar.SUNDAY;
	}
	/**
	 * Maps Calendar.SUNDAY to SATURDAY (1 to 7) to a localized full name and 0 to the any-day
	 * string. Any other value gives an empty string.
	 */
	public static String getLongDay(Context context, int day) {
		String name = "";
		switch (day) {
		case Calendar.SUNDAY:
			name = context.getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			name = context.getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			name = context.getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			name = context.getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			name = context.getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			name = context.getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			name = context.getString(R.string.saturday);
			break;
		case 0:
			name = context.getString(R.string.any_day);
			break;
		}
		return name;
	}
	/**
	 * Uses the same mapping as getLongDay but with abbreviated names. 0 still gives the full
	 * any-day string, and unknown values give an empty string.
	 */
	public static String getShortDay(Context context, int day) {
		String name = "";
		switch (day) {
		case Calendar.SUNDAY:
			name = context.getString(R.string.sun);
			break;
		case Calendar.MONDAY:
			name = context.getString(R.string.mon);
			break;
		case Calendar.TUESDAY:
			name = context.getString(R.string.tue);
			break;
		case Calendar.WEDNESDAY:
			name = context.getString(R.string.wed);
			break;
		case Calendar.THURSDAY:
			name = context.getString(R.string.thu);
			break;
		case Calendar.FRIDAY:
			name = context.getString(R.string.fri);
			break;
		case Calendar.SATURDAY:
			name = context.getString(R.string.sat);
			break;
		case 0:
			name = context.getString(R.string.any_day);
			break;
		}
		return name;
	}
	/**
	 * Reads what locationToJSON writes. Latitude, longitude and time are required; accuracy,
	 * altitude, bearing and speed are set only when present, so has*() answers as before saving.
	 */
	public static android.location.Location jsonToLocation(org.json.JSONObject object, String provider) throws org.json.JSONException {
		// getDouble and getLong throw JSONException when latitude, longitude or time is missing or
		// not numeric.
		android.location.Location location = new android.location.Location(provider);
		location.setLatitude(object.getDouble("latitude"));
		location.setLongitude(object.getDouble("longitude"));
		location.setTime(object.getLong("time"));
		if (object.has("accuracy"))
			location.setAccuracy((float) object.getDouble("accuracy"));
		if (object.has("altitude"))
			location.setAltitude(object.getDouble("altitude"));
		if (object.has("bearing"))
			location.setBearing((float) object.getDouble("bearing"));
		if (object.has("speed"))
			location.setSpeed((float) object.getDouble("speed"));
		return location;
	}
	/**
	 * Optional values the location lacks are left out of the object.
	 */
	public static org.json.JSONObject locationToJSON(android.location.Location location) throws org.json.JSONException {
		org.json.JSONObject object = new org.json.JSONObject();
		object.put("latitude", location.getLatitude());
		object.put("longitude", location.getLongitude());
		object.put("time", location.getTime());
		if (location.hasAccuracy())
			object.put("accuracy", location.getAccuracy());
		if (location.hasAltitude())
			object.put("altitude", location.getAltitude());
		if (location.hasBearing())
			object.put("bearing", location.getBearing());
		if (location.hasSpeed())
			object.put("speed", location.getSpeed());
		return object;
	}
	/**
	 * Reads the whole stream as UTF-8 text and closes it. A read error is logged and gives what
	 * was read before it.
	 */
	public static String readFromStream(InputStream stream) {
		// The bytes are gathered first and decoded once at the end, so a multi-byte character
		// split across two 4096-byte reads stays whole.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			try {
				for (int n; (n = stream.read(buffer)) != -1;)
					bytes.write(buffer, 0, n);
			} finally {
				// The inner finally closes the stream even when a read fails. An IOException from
				// either read or close lands in the outer catch.
				stream.close();
			}
		} catch (java.io.IOException e) {
			Log.e(TAG, "Cannot read the stream.");
		}
		try {
			// Every Java platform must support UTF-8, so the fallback to the platform default
			// charset is not expected to run.
			return bytes.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return bytes.toString();
		}
	}
	/**
	 * Skips leading Character.isWhitespace characters; an empty or all-whitespace string gives "".
	 */
	public static String ltrim(String source) {
		int i = 0;
		while (i < source.length() && Character.isWhitespace(source.charAt(i)))
			i++;
		return source.substring(i);
	}
	/**
	 * Reads what createGpx writes: lat and lon attributes on each trkpt, and time and ele child
	 * elements. Points lacking lat or lon are skipped; a missing or unreadable time or ele leaves
	 * that value 0. On any other failure the error is logged and the points collected so far are
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	public static List<TrackPoint> parseGpx(String gpx) {
		// A null or empty gpx returns this empty list without any parsing.
		List<TrackPoint> trackpoints = new ArrayList<TrackPoint>();
		if (!TextUtils.isEmpty(gpx)) {
			XmlParser parser;
			// org.xml.sax.driver is the system property SAX's XMLReaderFactory reads to choose its
			// parser class, and setting it affects the whole process.
			System.setProperty("org.xml.sax.driver",
					"org.xmlpull.v1.sax2.Driver");
			parser = new XmlParser();
			// getBytes encodes the text with the platform default charset.
			InputStream is = new ByteArrayInputStream(gpx.getBytes());
			try {
				parser.parse(is);
				is.close();
				// Only the children of the trkseg that findByTagName returns are read as points;
				// when no trkseg is found, the list stays empty.
				XmlNode trkseg = parser.getRoot().findByTagName("trkseg");
				if (trkseg != null)
					for (XmlNode trkpt : (List<XmlNode>) trkseg.getChildren()) {
						TrackPoint point = new TrackPoint();
						boolean add = false;
						Map<String, String> attributes = (Map<String, String>) trkpt.getAttributes();
						// If lat parses but lon does not, the latitude is already set but add
						// stays false, so the point is dropped.
						try {
							String lat = attributes.get("lat");
							String lon = attributes.get("lon");
							if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
								point.setLatitude(Double.parseDouble(lat));
								point.setLongitude(Double.parseDouble(lon));
								add = true;
							}
						} catch (NumberFormatException ignore) {}
						// The parser keeps a leaf's text with its whitespace, so it is trimmed.
						XmlNode ele = trkpt.findByTagName("ele");
						if (ele != null && !TextUtils.isEmpty(ele.getText().trim())) {
							try {
								point.setAltitude(Double.parseDouble(ele.getText().trim()));
							} catch (NumberFormatException ignore) {}
						}
						XmlNode time = trkpt.findByTagName("time");
						if (time != null && !TextUtils.isEmpty(time.getText().trim())) {
							// A time shorter than six characters makes ISO8601DateParser.parse
							// throw IndexOutOfBoundsException. That is caught like a
							// ParseException and leaves the time at 0.
							try {
								point.setTime(ISO8601DateParser.parse(time.getText().trim()).getTime());
							} catch (ParseException ignore) {
							} catch (IndexOutOfBoundsException ignore) {}
						}
						if (add)
							trackpoints.add(point);
					}
			} catch (Exception e) {
				Log.e(TAG, "Cannot parse GPX.", e);
			}
		}
		return trackpoints;
	}
	/**
	 * Scans backwards over '0' characters. Stopping on '.' drops the dot as well, while stopping
	 * on any other character keeps that character: "12.500" gives "12.5" and "12.000" gives "12".
	 */
	public static String removeTrailingZeros(String s) {
		int i = s.length() - 1;
		while (i >= 0)
			if (s.charAt(i) == '0')
				i--;
			else {
				if (s.charAt(i) != '.')
					i++;
				break;
			}
		return s.substring(0, i);
	}
	/**
	 * i stops at the last non-whitespace index, or at -1 when every character is whitespace, which
	 * gives "".
	 */
	public static String rtrim(String source) {
		int i = source.length() - 1;
		while (i >= 0 && Character.isWhitespace(source.charAt(i)))
			i--;
		return source.substring(0, i + 1);
	}
	/**
	 * Below Honeycomb (API 11), each item's title is replaced by a copy coloured white from its
	 * first to its last character. On later versions the menu is left untouched.
	 */
	public static void setMenuTextColor(Menu menu) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				SpannableStringBuilder spannableMenuItem = new SpannableStringBuilder();
				spannableMenuItem.append(item.getTitle());
				// Because the span is exclusive at both ends, it does not grow over text later
				// inserted at its edges.
				spannableMenuItem.setSpan(new ForegroundColorSpan(
						Color.WHITE), 0, spannableMenuItem.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item.setTitle(spannableMenuItem);
			}
	}
}

/*
 * Converts between Date and ISO 8601 text at whole-second precision. parse rewrites the trailing
 * zone into "GMT" form so SimpleDateFormat's general zone letter can read it. toString writes UTC
 * time with a "Z" suffix. Each call makes its own formatter.
 */
package net.lantafen.android.heiasports.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class ISO8601DateParser {
	public static Date parse(String input) throws ParseException {
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		if (input.endsWith("Z"))
			input = input.substring(0, input.length() - 1)
				+ "GMT-00:00";
		else {
			// The last six characters are taken as the offset, so a value ending in "+02:00" gets
			// "GMT+02:00" in its place. Input shorter than six characters throws
			// StringIndexOutOfBoundsException.
			int inset = 6;
			String dateTime = input.substring(0, input.length() - inset);
			String offset = input.substring(input.length() - inset, input.length());
			input = dateTime + "GMT" + offset;
		}
		return parser.parse(input);
	}
	public static String toString(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date) + "Z";
	}
}

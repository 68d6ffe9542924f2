package net.lantafen.android.heiasports.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.lantafen.android.heiasports.content.Duration;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.utilities.Tools;

/**
 * A wrapper class to hold the training event of header.
 */
public class TrainingEventAdapter$Header implements Parcelable, Comparable {

	public static final Parcelable.Creator CREATOR
		= new Parcelable.Creator() {
		public TrainingEventAdapter$Header createFromParcel(Parcel in) {
			return new TrainingEventAdapter$Header(in);
		}

		public TrainingEventAdapter$Header[] newArray(int size) {
			return new TrainingEventAdapter$Header[size];
		}
	};

	public static Parcelable.Creator getCreator() {
		return CREATOR;
	}
	/**
	 * Identity is year and value only. Duration is a running total and is left out of equals,
	 * hashCode and compareTo.
	 */
	protected Duration duration;	protected int year;	protected int value;

	/*
	 * Week header: year and week of year. Day header: year -1 and day.
	 * List headers: year Integer.MAX_VALUE and value -1 or -2.
	 */

    public TrainingEventAdapter$Header(int day) {
		value = day;
		year = -1;
		duration = new Duration();
	}

    public TrainingEventAdapter$Header(int year, int value) {
		this.year = year;
		this.value = value;
		duration = new Duration();
	}

    /**
     * Read order must match writeToParcel: year, value, then duration.
     */
    public TrainingEventAdapter$Header(Parcel in) {
		year = in.readInt();
		value = in.readInt();
		duration = (Duration) Duration.CREATOR.createFromParcel(in);
	}

    /**
     * Type 1 events go under the local-events header (MAX_VALUE, -1). Type 3 events keep a day
     * number in their date, parsed as an int. Other events get the year and WEEK_OF_YEAR of the
     * last day of their week. On a parse failure both stay 0.
     */
    public TrainingEventAdapter$Header(TrainingEvent event) {
		if (event.getEventType() == 1) {
			year = Integer.MAX_VALUE;
			value = -1;
		}
		else if (event.getEventType() == 3) {
			year = -1;
			value = Integer.parseInt(event.getDate());
		}
		else {
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();


			try {
				calendar.setTime(dateParser.parse(event.getDate()));
				calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
				year = calendar.get(Calendar.YEAR);
				value = calendar.get(Calendar.WEEK_OF_YEAR);
			} catch (ParseException e) {
				Log.e(TrainingEventAdapter.TAG, "Cannot parse date.", e);
			}
		}

		duration = new Duration();
	}

	public int compareTo(Object another) {
		return compareTo((TrainingEventAdapter$Header) another);
	}

	/**
	 * Orders by year, then value. Day headers (year -1) come first and list headers (year
	 * MAX_VALUE) last, with -2 before -1.
	 */
	public int compareTo(TrainingEventAdapter$Header another) {
		int result = Integer.valueOf(year).compareTo(another.year);

		if (result == 0)
			result = Integer.valueOf(value).compareTo(another.value);

		return result;
	}

	public int describeContents() {
	    return 0;
	}

	public boolean equals(Object obj) {
		boolean result = true;

		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else {
			TrainingEventAdapter$Header other = (TrainingEventAdapter$Header) obj;

			if (value != other.value)
				result = false;
			else if (year != other.year)
				result = false;
		}

		return result;
	}

	public Duration getDuration() {
		return duration;
	}

	public int getValue() {
		return value;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Built from the same fields as equals, so equal headers hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + value;
		result = prime * result + year;

		return result;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(year);
		dest.writeInt(value);
		duration.writeToParcel(dest, flags);
	}
}

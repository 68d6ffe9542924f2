package net.lantafen.android.heiasports.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.lantafen.android.heiasports.utilities.JSONable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A length of time in whole seconds. It is never negative: a span that ends before it starts and a
 * subtraction that would go below zero both give zero.
 */
public class Duration implements Parcelable, JSONable {

  /**
   * Whole seconds. Partial seconds are dropped, so two durations taken within the same second are
   * equal.
   */
  private int time;

  public Duration() {
    time = 0;
  }

  public Duration(Duration another) {
    this.time = another.getTimeInSeconds();
  }

  /**
   * Time between two readings of the same millisecond clock (SystemClock.elapsedRealtime()).
   * For example start 1000 and end 62999 give 1 min 1 s.
   */
  public Duration(long start, long end) {
    time = end > start ? (int) ((end - start) / 1000) : 0;
  }

  /**
   * Duration of a training event from its hour, minute and second texts. An empty or non-numeric
   * part counts as 0, and parts out of range carry over: 0 h 90 min gives 1 h 30 min.
   */
  public Duration(TrainingEvent event) {
    this();
    setTime(parse(event.getDurationH()) * 3600 + parse(event.getDurationM()) * 60
        + parse(event.getDurationS()));
  }

  /**
   * Read order matches writeToParcel.
   */
  private Duration(Parcel parcel) {
    time = parcel.readInt();
  }

  private static int parse(String value) {
    int result = 0;
    if (value != null) {
      try {
        result = Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {}
    }
    return result;
  }

  private void setTime(int time) {
    this.time = time > 0 ? time : 0;
  }

  public void add(Duration another) {
    setTime(time + another.getTimeInSeconds());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Equal when both hold the same number of whole seconds.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    return time == ((Duration) obj).time;
  }

  @Override
  public void fromJSON(JSONObject object) {
    // A missing key or object keeps the current value.
    if (object != null) {
      setTime(object.optInt("time", this.time));
    }
  }

  /**
   * Formatted as h:mm:ss, for example "1:05:09". A zero duration gives "", so callers can leave it
   * out.
   */
  public String getFormatted(Context context) {
    if (isZero())
      return "";
    return new Units(context).formatDuration(getHours(), getMinutes(), getSeconds());
  }

  /**
   * Whole hours, not limited to a day: 25 h stays 25.
   */
  public int getHours() {
    return time / 3600;
  }

  /**
   * Minutes past the hour, 0 to 59.
   */
  public int getMinutes() {
    return time / 60 % 60;
  }

  /**
   * Seconds past the minute, 0 to 59.
   */
  public int getSeconds() {
    return time % 60;
  }

  /**
   * The whole duration in seconds.
   */
  public int getTimeInSeconds() {
    return time;
  }

  @Override
  public int hashCode() {
    return time;
  }

  public boolean isZero() {
    return time == 0;
  }

  /**
   * Subtracting a longer duration gives zero.
   */
  public void subtract(Duration another) {
    setTime(time - another.getTimeInSeconds());
  }

  @Override
  public JSONObject toJSON() {
    JSONObject object = new JSONObject();

    try {
      object.put("time", time);
    } catch (JSONException e) {}

    return object;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(time);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override
    public Duration createFromParcel(Parcel parcel) {
      return new Duration(parcel);
    }

    @Override
    public Duration[] newArray(int size) {
      return new Duration[size];
    }
  };

}

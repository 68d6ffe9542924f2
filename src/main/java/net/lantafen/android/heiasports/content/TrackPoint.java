/*
 * Holds one point of a recorded track and moves it between components in two forms: a Parcel for
 * Android bundles and intents, and a JSON object under the keys latitude, longitude, altitude and
 * time. The parcel constructor must read the four values in the order writeToParcel writes them,
 * and toJSON and fromJSON must use the same keys, or points come back with swapped or stale
 * values.
 */
package net.lantafen.android.heiasports.content;

import android.os.Parcel;
import android.os.Parcelable;

import net.lantafen.android.heiasports.utilities.JSONable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded point of a track: degrees, metres above sea level and UTC milliseconds, as given
 * by android.location.Location. An altitude of 0.0 means unknown (Tools.createGpx writes no ele
 * for it), and so does a time of 0.
 */
public class TrackPoint implements Parcelable, JSONable {

  private double latitude;
  private double longitude;
  private double altitude;
  private long time;

  /**
   * A new point sits at 0,0 with unknown altitude and time until the setters or fromJSON fill it
   * in.
   */
  public TrackPoint() {
    latitude = 0.0;
    longitude = 0.0;
    altitude = 0.0;
    time = 0;
  }

  /**
   * Read order matches writeToParcel.
   */
  private TrackPoint(Parcel parcel) {
    latitude = parcel.readDouble();
    longitude = parcel.readDouble();
    altitude = parcel.readDouble();
    time = parcel.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void fromJSON(JSONObject object) {
    // Missing keys keep the current values.
    if (object != null) {
      // optDouble also keeps the current value when a key holds something that cannot be read as a
      // number.
      this.latitude = object.optDouble("latitude", this.latitude);
      this.longitude = object.optDouble("longitude", this.longitude);
      this.altitude = object.optDouble("altitude", this.altitude);
      this.time = object.optLong("time", this.time);
    }
  }

  public double getAltitude() {
    return altitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public long getTime() {
    return time;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setTime(long time) {
    this.time = time;
  }

  @Override
  public JSONObject toJSON() {
    JSONObject object = new JSONObject();

    // A NaN or infinite double makes put throw; the exception is dropped, so that key and every
    // key after it are left out of the object.
    try {
      object.put("latitude", latitude);
      object.put("longitude", longitude);
      object.put("altitude", altitude);
      object.put("time", time);
    } catch (JSONException e) {}

    return object;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeDouble(latitude);
    parcel.writeDouble(longitude);
    parcel.writeDouble(altitude);
    parcel.writeLong(time);
  }

  /**
   * Parcel and Bundle call this to rebuild points, for example from readTypedList or
   * getParcelableArrayList.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override
    public TrackPoint createFromParcel(Parcel parcel) {
      return new TrackPoint(parcel);
    }

    @Override
    public TrackPoint[] newArray(int size) {
      return new TrackPoint[size];
    }
  };

}

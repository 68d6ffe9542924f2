package net.lantafen.android.heiasports.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.utilities.JSONable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A training program: a name and a list of laps (see TrainingProgramLap).
 */
public class TrainingProgram implements Parcelable, JSONable {

  /**
   * "0" is no program, and also a program not saved yet (TrainingPrograms.save inserts it and sets
   * the new row id). "-1" and "-2" are the automatic distance and time lap programs, built on the
   * fly. Stored programs have the positive row ids of the training_programs table.
   */
  private String id;
  private String name;
  /**
   * The "stop" column: stop the tracker when the last lap is completed.
   */
  private boolean stopAutomatically;
  /**
   * Whether distance lap values are kilometres (true) or miles. It is not stored with the
   * program; TrainingPrograms.get sets it from the units preference.
   */
  private boolean metric;
  private List<TrainingProgramLap> laps;

  public TrainingProgram() {
    id = "0";
    name = "";
    stopAutomatically = false;
    metric = true;
    laps = new ArrayList<TrainingProgramLap>();
  }

  /**
   * Deep copy: the laps are copied too, so editing the copy leaves the original unchanged.
   */
  public TrainingProgram(TrainingProgram another) {
    this.id = another.getId();
    this.name = another.getName();
    this.stopAutomatically = another.isStopAutomatically();
    this.metric = another.isMetric();
    this.laps = new ArrayList<TrainingProgramLap>();
    for (TrainingProgramLap lap : another.getLaps())
      this.laps.add(new TrainingProgramLap(lap));
  }

  /**
   * Read order matches writeToParcel.
   */
  @SuppressWarnings("unchecked")
  private TrainingProgram(Parcel parcel) {
    id = parcel.readString();
    name = parcel.readString();
    stopAutomatically = parcel.readByte() == 1;
    metric = parcel.readByte() == 1;
    laps = new ArrayList<TrainingProgramLap>();
    parcel.readTypedList(laps, TrainingProgramLap.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void fromJSON(JSONObject object) {
    // Missing keys keep the current values. A "laps" array replaces all laps.
    if (object != null) {
      this.id = object.optString("id", this.id);
      this.name = object.optString("name", this.name);
      this.stopAutomatically = object.optBoolean("stopAutomatically", this.stopAutomatically);
      this.metric = object.optBoolean("metric", this.metric);

      JSONArray jsonLaps = object.optJSONArray("laps");
      if (jsonLaps != null) {
        this.laps.clear();
        for (int i = 0; i < jsonLaps.length(); i++) {
          JSONObject jsonLap = jsonLaps.optJSONObject(i);
          if (jsonLap != null) {
            TrainingProgramLap lap = new TrainingProgramLap();
            lap.fromJSON(jsonLap);
            this.laps.add(lap);
          }
        }
      }
    }
  }

  public String getId() {
    return id;
  }

  public List<TrainingProgramLap> getLaps() {
    return laps;
  }

  public String getName() {
    return name;
  }

  public boolean isMetric() {
    return metric;
  }

  /**
   * True for a program stored by the user (a positive id), false for no program, the automatic
   * lap programs and a program not saved yet.
   */
  public boolean isOwn() {
    try {
      return Long.parseLong(id) > 0;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public boolean isStopAutomatically() {
    return stopAutomatically;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * The given list itself is kept, not a copy.
   */
  public void setLaps(List<TrainingProgramLap> laps) {
    this.laps = laps;
  }

  public void setMetric(boolean metric) {
    this.metric = metric;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStopAutomatically(boolean stopAutomatically) {
    this.stopAutomatically = stopAutomatically;
  }

  @Override
  public JSONObject toJSON() {
    JSONObject object = new JSONObject();

    try {
      object.put("id", id);
      object.put("name", name);
      object.put("stopAutomatically", stopAutomatically);
      object.put("metric", metric);
      JSONArray jsonLaps = new JSONArray();
      for (TrainingProgramLap lap : laps)
        jsonLaps.put(lap.toJSON());
      object.put("laps", jsonLaps);
    } catch (JSONException e) {}

    return object;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(id);
    parcel.writeString(name);
    parcel.writeByte((byte) (stopAutomatically ? 1 : 0));
    parcel.writeByte((byte) (metric ? 1 : 0));
    parcel.writeTypedList(laps);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override
    public TrainingProgram createFromParcel(Parcel parcel) {
      return new TrainingProgram(parcel);
    }

    @Override
    public TrainingProgram[] newArray(int size) {
      return new TrainingProgram[size];
    }
  };

}

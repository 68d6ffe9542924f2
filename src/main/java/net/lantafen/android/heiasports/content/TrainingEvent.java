/*
 * Models one training session as plain strings and small ints, plus lists of sport parameters,
 * track points and nested reminders. It moves between three forms: an Android Parcel (the Parcel
 * constructor and writeToParcel must agree field by field), JSON (toJSON and fromJSON share the
 * same keys) and a copy made by the copy constructor. Events sort by type, then by date, time and
 * creation stamp, while equality and hashing rest on id alone. getSplittedComment turns the
 * comment's first sentence into a display title and falls back to the sport name when the comment
 * is empty.
 */
package net.lantafen.android.heiasports.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Log;

import net.lantafen.android.heiasports.utilities.JSONable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class TrainingEvent implements Parcelable, Comparable, JSONable {
  
  /**
   * Title and body pair produced by getSplittedComment. Both parts start as empty strings, so
   * neither getter returns null even when no body is found. The event it was built from is kept in
   * event.
   */
  public class SplittedComment {
    String title;
    String comment;
    
    final TrainingEvent event;
    
    SplittedComment(TrainingEvent event) {
      this.event = event;
      this.title = "";
      this.comment = "";
    }
    
    public String getComment() {
      return comment;
    }
    public String getTitle() {
      return title;
    }
  }
  
  /**
   * Values for eventType. compareTo sorts them in ascending order, so LOGGED events come before
   * PENDING, then PLANNED, then IN_TIME_TABLE ones.
   */
  public static final int IN_TIME_TABLE = 3;
  public static final int PLANNED = 2;
  public static final int PENDING = 1;
  public static final int LOGGED = 0;
  public static final int ANY_DAY = 0;
  
  
  private String id;
  private String sportId;
  /**
   * Date, time, updated and created are kept as strings, and compareTo compares them as text.
   */
  private String date;
  private String time;
  /**
   * Duration is split into hour, minute and second strings. getDuration hands the whole event to
   * Duration for formatting.
   */
  private String durationH;
  private String durationM;
  private String durationS;
  private String location;
  private String instructor;
  private String comment;
  private int mood;
  private String calories;
  private String avgHR;
  private String maxHR;
  private boolean favourite;
  /**
   * Raw lists holding SportParameter, TrackPoint and Reminder objects in that order. toJSON casts
   * each element to that type, and the Parcel code reads them back with those classes' CREATORs.
   */
  private List sportParameters;
  private List trackPoints;
  private String updated;
  private String created;
  private int eventType;
  
  private int color;
  
  private List reminders;

  /**
   * Every string and every list starts empty, so a fresh event serialises without nulls and
   * getSplittedComment can call comment.equals directly.
   */
  public TrainingEvent() {
    id = "";
    sportId = "";
    date = "";
    time = "";
    durationH = "";
    durationM = "";
    durationS = "";
    location = "";
    instructor = "";
    comment = "";
    mood = 0;
    calories = "";
    avgHR = "";
    maxHR = "";
    favourite = false;
    sportParameters = new ArrayList();
    trackPoints = new ArrayList();
    updated = "";
    created = "";
    eventType = LOGGED;
    color = 0;
    reminders = new ArrayList();
  }
  
  /**
   * The strings are duplicated and the lists are new ArrayLists, but the list elements are the
   * same objects as in the source event. Editing a SportParameter or Reminder inside the copy
   * therefore also changes it in the original.
   */
  public TrainingEvent(TrainingEvent event) {
    id = new String(event.getId());
    sportId = new String(event.getSportId());
    date = new String(event.getDate());
    time = new String(event.getTime());
    durationH = new String(event.getDurationH());
    durationM = new String(event.getDurationM());
    durationS = new String(event.getDurationS());
    location = new String(event.getLocation());
    instructor = new String(event.getInstructor());
    comment = new String(event.getComment());
    mood = event.getMood();
    calories = new String(event.getCalories());
    avgHR = new String(event.getAvgHR());
    maxHR = new String(event.getMaxHR());
    favourite = event.isFavourite();
    sportParameters = new ArrayList(event.getSportParameters());
    trackPoints = new ArrayList(event.getTrackPoints());
    updated = new String(event.getUpdated());
    created = new String(event.getCreated());
    eventType = event.getEventType();
    color = event.getColor();
    reminders = new ArrayList(event.getReminders());
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
   * place but not the other shifts every later value.
   */
  private TrainingEvent(Parcel parcel) {
    id = parcel.readString();
    sportId = parcel.readString();
    date = parcel.readString();
    time = parcel.readString();
    durationH = parcel.readString();
    durationM = parcel.readString();
    durationS = parcel.readString();
    location = parcel.readString();
    instructor = parcel.readString();
    comment = parcel.readString();
    mood = parcel.readInt();
    calories = parcel.readString();
    avgHR = parcel.readString();
    maxHR = parcel.readString();
    // The flag travels as a single byte, where 1 means true.
    favourite = parcel.readByte() == 1;
    sportParameters = new ArrayList();
    parcel.readTypedList(sportParameters, SportParameter.CREATOR);
    trackPoints = new ArrayList();
    parcel.readTypedList(trackPoints, TrackPoint.CREATOR);
    updated = parcel.readString();
    created = parcel.readString();
    eventType = parcel.readInt();
    color = parcel.readInt();
    reminders = new ArrayList();
    parcel.readTypedList(reminders, Reminder.CREATOR);
  }

  /**
   * Raw Comparable bridge. Passing any object that isn't a TrainingEvent throws
   * ClassCastException.
   */
  @Override
  public int compareTo(Object object) {
    return compareTo((TrainingEvent) object);
  }
  
  /**
   * Orders by eventType, then by date, time and created, each compared lexicographically as text;
   * the first non-zero difference decides. For example, two LOGGED events on the same date with
   * times "08:00" and "18:30" are ordered by time. id is not consulted here, so two events with
   * different ids can compare as 0 while equals returns false.
   */
  public int compareTo(TrainingEvent another) {
    int result;
    
    if ((result = Integer.valueOf(eventType).compareTo(Integer.valueOf(another.eventType))) != 0)
      return result;
    
    if ((result = date.compareTo(another.date)) != 0)
      return result;
    
    if ((result = time.compareTo(another.time)) != 0)
      return result;
    
    if ((result = created.compareTo(another.created)) != 0)
      return result;
    
    return 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Identity is the id alone. Two events with the same id are equal whatever their other fields
   * hold, and two events whose ids are both null are equal too.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object)
      return true;
    if (object == null)
      return false;
    if (getClass() != object.getClass())
      return false;
    TrainingEvent other = (TrainingEvent) object;
    if (id == null) {
      if (other.id != null)
        return false;
    }
    else if (!id.equals(other.id))
      return false;
    
    return true;
  }

  @Override
  public void fromJSON(JSONObject object) {
    if (object != null) {
      this.id = object.optString("id", this.id);
      this.sportId = object.optString("sportId", this.sportId);
      this.date = object.optString("date", this.date);
      this.time = object.optString("time", this.time);
      this.durationH = object.optString("durationH", this.durationH);
      this.durationM = object.optString("durationM", this.durationM);
      this.durationS = object.optString("durationS", this.durationS);
      this.location = object.optString("location", this.location);
      this.instructor = object.optString("instructor", this.instructor);
      this.comment = object.optString("comment", this.comment);
      this.mood = object.optInt("mood", this.mood);
      this.calories = object.optString("calories", this.calories);
      this.avgHR = object.optString("avgHR", this.avgHR);
      this.maxHR = object.optString("maxHR", this.maxHR);
      this.favourite = object.optBoolean("favourite", this.favourite);
      this.sportParameters.clear();
      // Each array entry becomes a new element. An entry that isn't a JSON object comes back as
      // null from optJSONObject and is handed to fromJSON as is.
      JSONArray jsonSportParameters = object.optJSONArray("sportParameters");
      if (jsonSportParameters != null)
        for (int i=0; i<jsonSportParameters.length(); i++) {
          SportParameter sportParameter = new SportParameter();
          sportParameter.fromJSON(jsonSportParameters.optJSONObject(i));
          this.sportParameters.add(sportParameter);
        }
      this.trackPoints.clear();
      JSONArray jsonTrackPoints = object.optJSONArray("trackPoints");
      if (jsonTrackPoints != null) 
        for (int i=0; i<jsonTrackPoints.length(); i++) {
          TrackPoint trackPoint = new TrackPoint();
          trackPoint.fromJSON(jsonTrackPoints.optJSONObject(i));
          this.trackPoints.add(trackPoint);
        }
      this.updated = object.optString("updated", this.updated);
      this.created = object.optString("created", this.created);
      this.eventType = object.optInt("eventType", this.eventType);
      this.color = object.optInt("color", this.color);
      this.reminders.clear();
      JSONArray jsonReminders = object.optJSONArray("reminders");
      if (jsonReminders != null)
        for (int i=0; i<jsonReminders.length(); i++) {
          // Reminder.fromJSON ignores a null entry, so that slot holds a default reminder: id NEW,
          // inactive, set to the current time.
          Reminder reminder = new Reminder();
          reminder.fromJSON(jsonReminders.optJSONObject(i));
          this.reminders.add(reminder);
        }
    }
  }

  public String getAvgHR() {
    return avgHR;
  }

  public String getCalories() {
    return calories;
  }

  public int getColor() {
    return color;
  }

  public String getComment() {
    return comment;
  }
  
  public String getCreated() {
    return created;
  }
  
  public String getDate() {
    return date;
  }
  
  /**
   * Formatting is left to Duration, which receives this whole event; the context is passed on for
   * localized text.
   */
  public String getDuration(Context context) {
    return new Duration(this).getFormatted(context);
  }
  
  public String getDurationH() {
    return durationH;
  }
  
  public String getDurationM() {
    return durationM;
  }
  
  public String getDurationS() {
    return durationS;
  }
  
  public int getEventType() {
    return eventType;
  }
  
  public String getId() {
    return id;
  }
  
  public String getInstructor() {
    return instructor;
  }
  
  /**
   * Unlike the other getters, this one maps a null field to an empty string.
   */
  public String getLocation() {
    if (location == null)
      return "";
    return location;
  }
  
  public String getMaxHR() {
    return maxHR;
  }
  
  public int getMood() {
    return mood;
  }
  
  public List getReminders() {
    return reminders;
  }
  
  /**
   * The title is the comment's first sentence and the trimmed rest is the body. With an empty
   * comment, the sport's name becomes the title and the body stays empty.
   */
  public SplittedComment getSplittedComment(Sport sport) {
    SplittedComment splittedComment = new SplittedComment(this);
    
    if (comment.equals(""))
      splittedComment.title = sport.getName();
    else {
      // The first sentence of the comment becomes the title, the rest the comment
      Pattern sentenceEnd = Pattern.compile("\\.\\s|\\!|\\?");
      // A sentence ends at a period followed by whitespace, or at any ! or ?. A period inside
      // "v1.2" therefore does not split the text.
      Matcher matcher = sentenceEnd.matcher(comment);
      // Example: in "Easy run. Felt good" the match ". " ends at index 10, giving the title "Easy
      // run." and the body "Felt good". With no match, the whole comment becomes the title.
      int endOfFirstSentence = matcher.find() ? matcher.end() : comment.length();
      splittedComment.title = comment.substring(0, endOfFirstSentence).trim();
      // When the match ends the string, as in "Great!", the body stays empty.
      if (endOfFirstSentence < comment.length())
        splittedComment.comment = comment.substring(endOfFirstSentence).trim();
    }

    return splittedComment;
  }
  
  public String getSportId() {
    return sportId;
  }
  
  public List getSportParameters() {
    return sportParameters;
  }
  
  public String getTime() {
    return time;
  }
  
  public List getTrackPoints() {
    return trackPoints;
  }
  
  public String getUpdated() {
    return updated;
  }

  /**
   * Only id contributes, to stay consistent with equals. A null id hashes as 31.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (id == null ? 0 : id.hashCode());
    return result;
  }
  
  public boolean isFavourite() {
    return favourite;
  }
  
  public void setAvgHR(String avgHR) {
    this.avgHR = avgHR;
  }
  
  public void setCalories(String calories) {
    this.calories = calories;
  }
  
  public void setColor(int color) {
    this.color = color;
  }
  
  public void setComment(String comment) {
    this.comment = comment;
  }
  public void setCreated(String created) {
    this.created = created;
  }
  
  public void setDate(String date) {
    this.date = date;
  }
  
  public void setDurationH(String durationH) {
    this.durationH = durationH;
  }
  
  public void setDurationM(String durationM) {
    this.durationM = durationM;
  }
  
  public void setDurationS(String durationS) {
    this.durationS = durationS;
  }
  
  public void setEventType(int eventType) {
    this.eventType = eventType;
  }
  
  public void setFavourite(boolean favourite) {
    this.favourite = favourite;
  }
  
  public void setId(String id) {
    this.id = id;
  }
  
  public void setInstructor(String instructor) {
    this.instructor = instructor;
  }
  
  public void setLocation(String location) {
    this.location = location;
  }
  
  public void setMaxHR(String maxHR) {
    this.maxHR = maxHR;
  }
  
  public void setMood(int mood) {
    this.mood = mood;
  }
  
  /**
   * Stores the caller's list itself rather than a copy, so later changes to that list show up in
   * this event. The other list setters behave the same way.
   */
  public void setReminders(List reminders) {
    this.reminders = reminders;
  }
  
  public void setSportId(String sportId) {
    this.sportId = sportId;
  }
  
  public void setSportParameters(List sportParameters) {
    this.sportParameters = sportParameters;
  }
  
  public void setTime(String time) {
    this.time = time;
  }
  
  public void setTrackPoints(List trackPoints) {
    this.trackPoints = trackPoints;
  }
  
  public void setUpdated(String updated) {
    this.updated = updated;
  }

  /**
   * Writes every field under the key fromJSON reads. List elements are cast to SportParameter,
   * TrackPoint and Reminder, so a list holding any other type throws ClassCastException. A
   * JSONException is swallowed, and the method returns whatever had been put so far.
   */
  @Override
  public JSONObject toJSON() {
    JSONObject object = new JSONObject();
    
    try {
      object.put("id", this.id);
      object.put("sportId", this.sportId);
      object.put("date", this.date);
      object.put("time", this.time);
      object.put("durationH", this.durationH);
      object.put("durationM", this.durationM);
      object.put("durationS", this.durationS);
      object.put("location", this.location);
      object.put("instructor", this.instructor);
      object.put("comment", this.comment);
      object.put("mood", this.mood);
      object.put("calories", this.calories);
      object.put("avgHR", this.avgHR);
      object.put("maxHR", this.maxHR);
      object.put("favourite", this.favourite);
      JSONArray jsonSportParameter = new JSONArray();
      for (Object sportParameter : this.sportParameters)
        jsonSportParameter.put(((SportParameter)sportParameter).toJSON());
      object.put("sportParameters", jsonSportParameter);
      JSONArray jsonTrackPoint = new JSONArray();
      for (Object trackPoint : this.trackPoints)
        jsonTrackPoint.put(((TrackPoint)trackPoint).toJSON());
      object.put("trackPoints", jsonTrackPoint);
      object.put("updated", this.updated);
      object.put("created", this.created);
      object.put("eventType", this.eventType);
      object.put("color", this.color);
      JSONArray jsonReminder = new JSONArray();
      for (Object reminder : this.reminders)
        jsonReminder.put(((Reminder)reminder).toJSON());
      object.put("reminders", jsonReminder);
    }
    catch (JSONException e) {
    }
    
    return object;
  }

  @Override
  public String toString() {
    return "TrainingEvent [id=" + id + ", sportId=" + sportId + ", date="
        + date + ", time=" + time + ", durationH=" + durationH
        + ", durationM=" + durationM + ", durationS=" + durationS
        + ", location=" + location + ", instructor=" + instructor
        + ", comment=" + comment + ", mood=" + mood + ", calories="
        + calories + ", avgHR=" + avgHR + ", maxHR=" + maxHR + ", favourite="
        + favourite + ", sportParameters=" + sportParameters
        + ", trackPoints=" + trackPoints + ", updated=" + updated
        + ", created=" + created + ", eventType=" + eventType + ", color="
        + color + ", reminders=" + reminders + "]";
  }

  /**
   * This write order is the contract with the private Parcel constructor; keep the two in step.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(id);
    parcel.writeString(sportId);
    parcel.writeString(date);
    parcel.writeString(time);
    parcel.writeString(durationH);
    parcel.writeString(durationM);
    parcel.writeString(durationS);
    parcel.writeString(location);
    parcel.writeString(instructor);
    parcel.writeString(comment);
    parcel.writeInt(mood);
    parcel.writeString(calories);
    parcel.writeString(avgHR);
    parcel.writeString(maxHR);
    parcel.writeByte((byte) (favourite ? 1 : 0));
    parcel.writeTypedList(sportParameters);
    parcel.writeTypedList(trackPoints);
    parcel.writeString(updated);
    parcel.writeString(created);
    parcel.writeInt(eventType);
    parcel.writeInt(color);
    parcel.writeTypedList(reminders);
  }

  /**
   * Rebuilds events through the private Parcel constructor.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override
    public TrainingEvent createFromParcel(Parcel parcel) {
      return new TrainingEvent(parcel);
    }
    @Override
    public TrainingEvent[] newArray(int size) {
      return new TrainingEvent[size];
    }
  };
  
  /**
   * A reminder holds an id that stays NEW (-1) until set, an active flag and a Date. JSON and
   * Parcel both carry the date as epoch milliseconds. The string form uses the pattern yyyy-MM-dd
   * HH:mm in the default time zone.
   */
  public static class Reminder implements Parcelable, JSONable {

    private static final String TAG = "TrainingEvent.Reminder";
    
    public static final long NEW = -1;
    
    private long id;
    private boolean active;
    private Date date;
    
    /**
     * Each reminder owns its formatter, so instances don't share one mutable SimpleDateFormat.
     * getDateString and setDate(String) both use it, which keeps the string form at minute
     * precision.
     */
    private SimpleDateFormat df;
    
    public Reminder() {
      id = NEW;
      df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      active = false;
      date = new Date();
    }
    
    Reminder(Parcel parcel) {
      // Runs the default constructor first so that df is set, then overwrites the fields in the
      // order writeToParcel wrote them.
      this();
      id = parcel.readLong();
      active = parcel.readByte() == 1;
      date = new Date(parcel.readLong());
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void fromJSON(JSONObject object) {
      if (object != null) {
        this.id = object.optLong("id", id);
        this.active = object.optBoolean("active", this.active);
        // The date arrives as epoch milliseconds. A missing key keeps the current date.
        this.date = new Date(object.optLong("date", date.getTime()));
      }
    }

    public Date getDate() {
      return date;
    }
    
    /**
     * Formats the date to minute precision, so any seconds are dropped.
     */
    public String getDateString() {
      return df.format(date);
    }

    public long getId() {
      return id;
    }

    public boolean isActive() {
      return active;
    }
    
    public void setActive(boolean active) {
      this.active = active;
    }

    /**
     * Parses the yyyy-MM-dd HH:mm form. On a ParseException the date becomes the current time and
     * the rejected input is logged.
     */
    public void setDate(String dateString) {
      try {
        date = df.parse(dateString);
      } catch (ParseException e) {
        date = new Date();
        Log.e(TAG, "Invalid reminder date: " + dateString);
      }
    }
    
    public void setDate(Date date) {
      this.date = date;
    }

    public void setId(long id) {
      this.id = id;
    }

    @Override
    public JSONObject toJSON() {
      JSONObject object = new JSONObject();
      try {
        object.put("id", this.id);
        object.put("active", this.active);
        // Stored as epoch milliseconds to match what fromJSON reads.
        object.put("date", this.date.getTime());
      } catch (JSONException e) {}
      return object;
    }

    @Override
    public String toString() {
      return "Reminder [id=" + id + ", active=" + active + ", date=" + df.format(date) + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeLong(id);
      parcel.writeByte((byte) (active ? 1 : 0));
      parcel.writeLong(date.getTime());
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
      @Override
      public Reminder createFromParcel(Parcel parcel) {
        return new Reminder(parcel);
      }
      @Override
      public Reminder[] newArray(int size) {
        return new Reminder[size];
      }
    };
    
  }
  
}

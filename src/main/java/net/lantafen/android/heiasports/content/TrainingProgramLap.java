/*
 * Describes one step of a training program: a distance in km, a time in minutes, or an instruction
 * to repeat earlier laps. Each lap has three fields, serialised in the same way to Parcel and to
 * JSON. The repeat field has two meanings. For DISTANCE and TIME laps it holds the role (NORMAL,
 * WARM_UP, COOL_DOWN or RECOVERY). For REPEAT laps it holds how many times to repeat.
 * getDescrition builds localized text from all three fields.
 */
package net.lantafen.android.heiasports.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.utilities.JSONable;
import net.lantafen.android.heiasports.utilities.Tools;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class TrainingProgramLap implements Parcelable, JSONable {

  public static final int DISTANCE = 0;
  public static final int TIME = 1;
  
  /**
   * These role values are stored in repeat, not in type. COOL_DOWN shares the value 2 with the
   * type REPEAT, but the two are compared against different fields.
   */
  public static final int NORMAL = 0;
  public static final int WARM_UP = 1;
  public static final int REPEAT = 2;
  public static final int COOL_DOWN = 2;
  public static final int RECOVERY = 3;
  
  private int type;
  private float value;
  private int repeat;
  
  /**
   * The default lap is 1 km in the normal role.
   */
  public TrainingProgramLap() {
    type = DISTANCE;
    value = (float) 1.0;
    repeat = NORMAL;
  }
 
  public TrainingProgramLap(TrainingProgramLap another) {
    this.type = another.getType();
    this.value = another.getValue();
    this.repeat = another.getRepeat();
  }

  private TrainingProgramLap(Parcel parcel) {
    type = parcel.readInt();
    value = parcel.readFloat();
    repeat = parcel.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void fromJSON(JSONObject object) {
    if (object != null) {
      this.type = object.optInt("type", this.type);
      this.value = (float) object.optDouble("value", this.value);
      this.repeat = object.optInt("repeat", this.repeat);
    }
  }

  /**
   * Distance laps read as value plus the km unit plus a role label, and time laps as m:ss plus the
   * min unit plus a label. REPEAT laps read as resource words around value and repeat. Any other
   * type gives an empty string.
   */
  public String getDescrition(Context context) {
    String label = "";
    
    // Only distance and time laps can get a role label, because the is* checks require one of
    // those types.
    if (isWarmUp())
      label = " " + context.getString(R.string.warm_up);
    else if (isRecovery())
      label = " " + context.getString(R.string.recovery);
    else if (isCoolDown())
      label = " " + context.getString(R.string.cool_down);
    
    String result;
    
    switch (type) {
    case DISTANCE:
      Units units = new Units(context);
      result = getValueString() + " " + units.getText(Units.km) + label;
      break;
    case TIME:
      units = new Units(context);
      
      // Show the fractional part of the value as seconds (m:ss)
      String valueString = getValueString();
      // Example: value 2.5 gives "2.5", whose fraction 0.5 times 60 rounds to 30, producing
      // "2:30". Likewise 1.25 becomes "1:15". Whole values such as 3 print as "3" with no point
      // and are left unchanged.
      int i = valueString.indexOf(".");
      if (i != -1) {
        float m = 0;
        try { m = Float.parseFloat("0." + valueString.substring(i + 1)); } catch (NumberFormatException e) {}
        valueString = String.format("%s:%02d", valueString.substring(0, i), Math.round(m * 60));
      }

      result = valueString + " " + units.getText(Units.min) + label;
      break;
    // Here value is the number of previous laps to repeat, and repeat is how many times to repeat
    // them.
    case REPEAT:
      result = Tools.capitalize(context.getString(R.string.repeat)) + " " +
               getValueString() + " " + context.getString(R.string.previous) + " " +
               repeat + " " + context.getString(R.string.times);
      break;
    default:
      result = "";
      break;
    }
    
    return result;
  }
  
  public int getRepeat() {
    return repeat;
  }
  
  public String getRepeatString() {
    return String.valueOf(repeat);
  }

  public int getType() {
    return type;
  }

  public float getValue() {
    return value;
  }

  public String getValueString() {
    // Whole values print without decimals, so 3.0 shows as "3". Other values use the float's own
    // text, so 2.5 shows as "2.5".
    return value % 1 == 0 ? String.valueOf((int) value) : String.valueOf(value);
  }

  /**
   * The role checks apply only to DISTANCE and TIME laps, so a REPEAT lap with a count of 2 is
   * never treated as a cool-down.
   */
  public boolean isCoolDown() {
    return (type == DISTANCE || type == TIME) && repeat == COOL_DOWN;
  }

  public boolean isNormal() {
    return (type == DISTANCE || type == TIME) && repeat == NORMAL;
  }
  
  public boolean isRecovery() {
    return (type == DISTANCE || type == TIME) && repeat == RECOVERY;
  }

  public boolean isWarmUp() {
    return (type == DISTANCE || type == TIME) && repeat == WARM_UP;
  }
 
  public void setRepeat(int repeat) {
    this.repeat = repeat;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setValue(float value) {
    this.value = value;
  }
  
  @Override
  public JSONObject toJSON() {
    JSONObject object = new JSONObject();
    
    try {
      object.put("type", type);
      object.put("value", value);
      object.put("repeat", repeat);
    } catch (JSONException e) {}
    
    return object;
  }
  
  @Override
  public String toString() {
    return "TrainingProgramLap [type=" + type + ", value=" + value
        + ", repeat=" + repeat + "]";
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(type);
    parcel.writeFloat(value);
    parcel.writeInt(repeat);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override
    public TrainingProgramLap createFromParcel(Parcel parcel) {
      return new TrainingProgramLap(parcel);
    }

    @Override
    public TrainingProgramLap[] newArray(int size) {
      return new TrainingProgramLap[size];
    }
  };
 
}

/*
 * Represents one named measurement of a sport (unit, name, value), which can travel as a
 * Parcelable and convert to and from JSON through JSONable. Sports keep a list of these as the
 * parameters a sport defines, with name and unit filled. getUnit(Sport) uses that list to find a
 * unit when this parameter has none of its own. equals and hashCode use the name only, so
 * parameters with the same name count as equal whatever their unit or value.
 */
package net.lantafen.android.heiasports.content;

import android.os.Parcel;
import android.os.Parcelable;

import net.lantafen.android.heiasports.utilities.JSONable;
import net.lantafen.android.heiasports.utilities.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class SportParameter implements Parcelable, JSONable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public SportParameter createFromParcel(Parcel source) {
			return new SportParameter(source);
		}

		public SportParameter[] newArray(int size) {
			return new SportParameter[size];
		}
	};

	private String unit;

	private String name;

	private String value;

	public SportParameter() {
		this.unit = "";
		this.name = "";
		this.value = "";
	}

	/**
	 * Reads unit, name, value in the same order writeToParcel writes them.
	 */
	SportParameter(Parcel source) {
		this.unit = source.readString();
		this.name = source.readString();
		this.value = source.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the name decides equality; unit and value are ignored.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (this.getClass() != obj.getClass()) {
			return false;
		}
		SportParameter other = (SportParameter) obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}

	/**
	 * Each key that is missing keeps the current field value, because it is passed as the default.
	 * For example, {"value":"5"} changes only the value. A null object changes nothing.
	 */
	public void fromJSON(final JSONObject json) {
		if (json != null) {
			this.unit = json.optString("unit", this.unit);
			this.name = json.optString("name", this.name);
			this.value = json.optString("value", this.value);
		}
	}

	public String getName() {
		return this.name;
	}

	public String getNameCapitalized() {
		return Tools.capitalize(this.name);
	}

	public String getUnit() {
		return this.unit;
	}

	/**
	 * Returns this parameter's own unit if it is non-empty. Otherwise it looks up the first
	 * parameter of the sport with the same name and takes its unit. For example, with an empty
	 * unit and name "distance", and a sport holding {name "distance", unit "km"}, the result is
	 * "km". If no name matches, the result is "". The sport's list elements are cast to
	 * SportParameter.
	 */
	public String getUnit(final Sport sport) {
		if (this.unit.length() > 0) {
			return this.unit;
		}
		for (final Object param : sport.getParameters()) {
			final SportParameter parameter = (SportParameter) param;
			if (this.name.equals(parameter.getName())) {
				return parameter.getUnit();
			}
		}
		return "";
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		return result;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setUnit(final String unit) {
		this.unit = unit;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * Any JSONException is swallowed, so the caller gets whatever keys were put before the
	 * failure.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("unit", this.unit);
			json.put("name", this.name);
			json.put("value", this.value);
		} catch (JSONException ex) {
		}
		return json;
	}

	@Override
	public String toString() {
		return "SportParameters [unit=" + this.unit + ", name=" + this.name
				+ ", value=" + this.value + "]";
	}

	/**
	 * The field order here is the contract that the parcel constructor depends on.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.unit);
		dest.writeString(this.name);
		dest.writeString(this.value);
	}

}

/*
 * Holds one sport (id, name, icon URL and a list of SportParameter) so it can be passed between
 * Android components as a Parcelable and sorted for display. The parcel constructor reads the
 * fields in the same order that writeToParcel writes them: id, name, icon, then the typed
 * parameter list. equals and hashCode look only at the id, while compareTo orders by name. A
 * default-constructed sport has empty id and name, so isValid stays false until both are set.
 */
package net.lantafen.android.heiasports.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Sport implements Parcelable, Comparable<Sport> {

	/**
	 * Android uses this to rebuild a Sport from a parcel; it hands the parcel to the
	 * package-private constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Sport createFromParcel(Parcel source) {
			return new Sport(source);
		}

		public Sport[] newArray(int size) {
			return new Sport[size];
		}
	};

	private String id;

	private String name;

	private String icon;

	private List parameters;

	public Sport() {
		this.id = "";
		this.name = "";
		this.icon = "";
		this.parameters = new ArrayList();
	}

	/**
	 * The reads must match the write order in writeToParcel exactly, or values land in the wrong
	 * fields. The list is created first because readTypedList fills an existing list.
	 */
	@SuppressWarnings("unchecked")
	Sport(Parcel source) {
		this.id = source.readString();
		this.name = source.readString();
		this.icon = source.readString();
		this.parameters = new ArrayList();
		source.readTypedList(parameters, SportParameter.CREATOR);
	}

	/**
	 * Orders by name only, so Collections.sort gives an alphabetical list, and two sports with the
	 * same name compare as 0 even when their ids differ.
	 */
	public int compareTo(final Sport another) {
		return this.name.compareTo(another.getName());
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Identity is the id alone, so the same id with a different name or icon still counts as
	 * equal.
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
		Sport other = (Sport) obj;
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * Builds a file name from the id plus the URL's extension, with any query removed. For
	 * example, id "7" with icon "icons/run.png?s=3" gives ".png?s=3", which is cut at "?" to
	 * ".png", so the result is "7.png". With no dot in the icon, the result is just the id.
	 */
	public String getIconName() {
		String ext = "";
		int pos = this.icon.lastIndexOf(".");
		if (pos != -1) {
			ext = this.icon.substring(pos);
		}
		pos = ext.lastIndexOf("?");
		if (pos != -1) {
			ext = ext.substring(0, pos);
		}
		return this.id + ext;
	}

	public String getIconURL() {
		return this.icon;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change this sport.
	 */
	@SuppressWarnings("unchecked")
	public List getParameters() {
		return this.parameters;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	/**
	 * A sport needs both a non-empty id and a non-empty name.
	 */
	public boolean isValid() {
		return !(this.id.equals("") || this.name.equals(""));
	}

	public void setIconURL(final String icon) {
		this.icon = icon;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public void setParameters(final List parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return "Sport [id=" + this.id + ", name=" + this.name + ", icon="
				+ this.icon + ", parameters=" + this.parameters + "]";
	}

	/**
	 * Write order (id, name, icon, parameters) is the contract the parcel constructor reads back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.icon);
		dest.writeTypedList(this.parameters);
	}

}

/*
 * Value object for one training log filter: a type constant (all, colored or location) and a
 * string value. Equality and hashing cover both fields, so filters built separately compare equal.
 */
package net.lantafen.android.heiasports.activities;

/**
 * Holds data about a training log filter
 * 
 */
class FilterItem {

	/**
	 * No filter
	 */
	public static final int ALL = 0;
	/**
	 * Color filter
	 */
	public static final int COLORED = 1;
	/**
	 * Location filter
	 */
	public static final int LOCATION = 2;
	
	private int type;
	private String value;
	
	/**
	 * Constructor when no value is needed
	 */
	public FilterItem(int type) {
		this.type = type;
		// The one-argument form uses an empty value, so FilterItem(ALL) equals FilterItem(ALL,
		// "").
		this.value = "";
	}
	
	/**
	 * Constructor 
	 */
	public FilterItem(int type, String value) {
		this(type);
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FilterItem other = (FilterItem) obj;
		if (type != other.type)
			return false;
		// A null value, possible through the two-argument constructor, equals only another null
		// value.
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
	
	@Override
	public int hashCode() {
		// Combines type and value the same way equals compares them, so equal items hash alike; a
		// null value contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
}

/*
 * Contract for objects that fill themselves from a JSONObject and write themselves back out as
 * one.
 */
package net.lantafen.android.heiasports.utilities;

import org.json.JSONObject;

public interface JSONable {
	public void fromJSON(JSONObject object);
	public JSONObject toJSON();
}

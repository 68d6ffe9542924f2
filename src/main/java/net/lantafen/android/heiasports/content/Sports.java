/*
 * Reads and writes sports in two SQLite tables from DatabaseManager: "sports" (id, name, icon,
 * plus a logged mark for recent use) and "sport_parameters" (one row per sport id and parameter
 * name and unit). Reads first load every matching parameter row into a map keyed by sport id, then
 * build each Sport from a sports row and attach its list from that map. Public methods are
 * synchronized on the instance, so one instance serializes its database use. release hands the
 * database back and nulls the field, so no other method may be called afterwards.
 */
package net.lantafen.android.heiasports.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lantafen.android.heiasports.services.SportsService;

public class Sports {

	private Context context;

	private SQLiteDatabase db;

	public Sports(final Context context) {
		this.context = context;
		this.db = DatabaseManager.getDatabase(context);
	}

	/**
	 * A null id selects every sport ordered by name; otherwise only the row with that id is
	 * returned. Parameters are loaded first with the same filter.
	 */
	private List getSportList(final String id) {
		List sports = new ArrayList();
		Map allParameters = this.getSportParameters(id);
		String where = null;
		String[] whereArgs = null;
		if (id != null) {
			where = "id=?";
			whereArgs = new String[] { id };
		}
		Cursor c = this.db
				.query("sports", new String[] { "id", "name", "icon" }, where,
						whereArgs, null, null, "name");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Sport sport = new Sport();
			this.setSport(c, sport, allParameters);
			sports.add(sport);
			c.moveToNext();
		}
		c.close();
		return sports;
	}

	private Map getSportParameters() {
		return this.getSportParameters(null);
	}

	@SuppressWarnings("unchecked")
	private Map getSportParameters(final String id) {
		Map allParameters = new HashMap();
		List parameters = null;
		String where = null;
		String[] whereArgs = null;
		if (id != null) {
			where = "id=?";
			whereArgs = new String[] { id };
		}
		Cursor c = this.db
				.query("sport_parameters", new String[] { "id", "name", "unit" },
						where, whereArgs, null, null, "id");
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// the map comes back empty.
		c.moveToFirst();
		String parameterId = "-1";
		while (!c.isAfterLast()) {
			String currId = c.getString(c.getColumnIndex("id"));
			if (!currId.equals(parameterId)) {
				parameterId = currId;
				parameters = new ArrayList();
				allParameters.put(parameterId, parameters);
			}
			SportParameter parameter = new SportParameter();
			parameter.setName(c.getString(c.getColumnIndex("name")));
			parameter.setUnit(c.getString(c.getColumnIndex("unit")));
			parameters.add(parameter);
			c.moveToNext();
		}
		c.close();
		return allParameters;
	}

	/**
	 * A sport with no parameter rows keeps the empty list it got from the Sport constructor.
	 */
	private void setSport(final Cursor c, final Sport sport, final Map allParameters) {
		sport.setId(c.getString(c.getColumnIndex("id")));
		sport.setName(c.getString(c.getColumnIndex("name")));
		sport.setIconURL(c.getString(c.getColumnIndex("icon")));
		List parameters = (List) allParameters.get(sport.getId());
		if (parameters != null) {
			sport.setParameters(parameters);
		}
	}

	/**
	 * Stores a downloaded sport and its parameters. The logged mark starts NULL.
	 */
	public synchronized void add(final Sport sport) {
		// Stores only name and unit for each parameter; the parameter value is not stored. Insert
		// results are not checked.
		ContentValues values = new ContentValues();
		values.put("id", sport.getId());
		values.put("name", sport.getName());
		values.put("icon", sport.getIconURL());
		this.db.insert("sports", null, values);
		for (Object param : sport.getParameters()) {
			SportParameter parameter = (SportParameter) param;
			values = new ContentValues();
			values.put("id", sport.getId());
			values.put("name", parameter.getName());
			values.put("unit", parameter.getUnit());
			this.db.insert("sport_parameters", null, values);
		}
	}

	/**
	 * Resets the downloaded flag in the default preferences, empties both tables, and deletes app
	 * files whose names start with a digit.
	 */
	public synchronized void clear() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		SportsService.clearSportsDownloaded(sharedPrefs);
		this.db.delete("sports", null, new String[] {});
		this.db.delete("sport_parameters", null, new String[] {});
		String[] files = this.context.fileList();
		for (String file : files) {
			if (file.matches("\\d+.*")) {
				this.context.deleteFile(file);
			}
		}
	}

	public synchronized void clearLogged() {
		// Drops every recent-use mark, so getRecent returns nothing until logged is called again.
		this.db.execSQL("UPDATE sports SET logged=NULL", new String[] {});
	}

	/**
	 * Clears only marks that compare greater than the given value in SQLite; null or empty input
	 * does nothing.
	 */
	public synchronized void clearLoggedBefore(final String value) {
		if ((value != null) && !value.equals("")) {
			this.db.execSQL("UPDATE sports SET logged=NULL WHERE logged>?",
					new String[] { value });
		}
	}

	/**
	 * Returns the first matching sport, or null when the id is unknown.
	 */
	public synchronized Sport get(final String id) {
		List list = this.getSportList(id);
		return (list.size() > 0) ? (Sport) list.get(0) : null;
	}

	public synchronized List getAll() {
		return this.getSportList(null);
	}

	/**
	 * Takes the sports with the latest logged marks, up to the count in the "recentSports"
	 * preference (default "20"), then sorts them by name. So the 20 most recently logged sports
	 * are shown alphabetically, not by recency.
	 */
	public synchronized List getRecent() {
		List sports = new ArrayList();
		Map allParameters = this.getSportParameters();
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		Cursor c = this.db.query("sports", new String[] { "id", "name", "icon" },
				"logged IS NOT NULL", null, null, null, "logged DESC",
				sharedPrefs.getString("recentSports", "20"));
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Sport sport = new Sport();
			this.setSport(c, sport, allParameters);
			sports.add(sport);
			c.moveToNext();
		}
		c.close();
		Collections.sort(sports);
		return sports;
	}

	/**
	 * MAX over the column is NULL when no sport has a mark, and that case returns "".
	 */
	public synchronized String latestLogged() {
		String latest = "";
		Cursor c = this.db.rawQuery(
				"SELECT MAX(logged) AS latestLogged FROM sports",
				new String[] {});
		c.moveToFirst();
		final int col = c.getColumnIndex("latestLogged");
		if (!c.isNull(col)) {
			latest = c.getString(col);
		}
		c.close();
		return latest;
	}

	/**
	 * Only moves a mark forward: the row updates when its mark is NULL or smaller than value. With
	 * "5" already stored, a call with "3" changes nothing, and a call with "7" replaces it.
	 */
	public synchronized void logged(final String id, final String value) {
		this.db.execSQL("UPDATE sports SET logged=? WHERE id=? AND "
				+ "(logged IS NULL OR logged < ?)", new String[] { value, id,
				value });
	}

	/**
	 * After this the db field is null, so this instance must not be used again.
	 */
	public synchronized void release() {
		DatabaseManager.releaseDatabase();
		this.db = null;
	}

}

package net.lantafen.android.heiasports.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import net.lantafen.xml.XmlNode;
import net.lantafen.xml.XmlParser;
import net.lantafen.android.heiasports.R;

/**
 * Training programs storage class to save, load, select and manage training programs.
 */
public class TrainingPrograms {
	// Log tag.
	private final static String TAG = "TrainingPrograms";

	// Context
	private Context context;

	// Training program database.
	private SQLiteDatabase db;

	// Preferences
	private SharedPreferences prefs;

	// Units
	private Units units;

	// Training program and training program lap table fields
	private final static String[] TRAINING_PROGRAM_FIELDS = { "id", "name", "stop" };
	/**
	 * Loading a lap reads only these columns, because the owning program and the row order are
	 * already known from the query.
	 */
	private final static String[] TRAINING_PROGRAM_LAP_FIELDS = { "type", "value", "repeat" };
	/**
	 * Backup and restore carry the row id and program_id as well, so restored laps still point at
	 * their restored programs.
	 */
	private final static String[] ALL_TRAINING_PROGRAM_LAP_FIELDS = { "id", "program_id", "type", "value", "repeat" };

	/**
	 * Training programs constructor.
	 */
	public TrainingPrograms(Context context) {
		// The shared database from DatabaseManager is given back by release().
		this(context, DatabaseManager.getDatabase(context));
	}

	/**
	 * Training programs constructor.
	 */
	public TrainingPrograms(Context context, SQLiteDatabase db) {
		this.context = context;

		// Current preferences
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Database for training programs
		this.db = db;

		// Units
		this.units = new Units(context);
	}

	/**
	 * Returns a training program for the specified id.
	 */
	private TrainingProgram get(String trainingProgramId, boolean refreshUnits) {
		TrainingProgram trainingProgram;
		// Re-reads the units preference only on request, so getAll() refreshes once for its three
		// built-in programs and not once per program.
		if (refreshUnits) {
			units.updated();
		}
		trainingProgram = new TrainingProgram();
		trainingProgram.setMetric(units.isMetric());

		// "0", "-1" and "-2" are reserved ids that never touch the database: no program, automatic
		// distance laps and automatic time laps.
		if (trainingProgramId.equals("0")) {
			// No training program.
			trainingProgram.setName(context.getString(R.string.no_training_program));
		} else if (trainingProgramId.equals("-1") || trainingProgramId.equals("-2")) {
			// For the default training programs, we construct them on the fly.
			trainingProgram.setId(trainingProgramId);
			List<TrainingProgramLap> trainingProgramLaps = new ArrayList<TrainingProgramLap>();

			TrainingProgramLap lap = new TrainingProgramLap();
			String lapValue;
			String lapUnit;
			if (trainingProgramId.equals("-1")) {
				// The value is taken from the preference as entered and is not converted to metres
				// or seconds.
				lap.setType(TrainingProgramLap.DISTANCE);
				lapUnit = units.getText(Units.km);
				lapValue = prefs.getString("lapInterval", "1");
			} else {
				lap.setType(TrainingProgramLap.TIME);
				lapUnit = units.getText(Units.min);
				lapValue = prefs.getString("lapIntervalTime", "10");
			}
			float lapValueFloat;
			try {
				lapValueFloat = Float.parseFloat(lapValue);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Invalid lap interval.");
				lapValue = "1";
				lapValueFloat = 1;
			}
			lap.setValue(lapValueFloat);
			// With the defaults this formats the automatic_laps string with "1" and the km or mi
			// text, or with "10" and the min text.
			trainingProgram.setName(String.format(context.getString(R.string.automatic_laps), lapValue, lapUnit));
			trainingProgramLaps.add(lap);
			trainingProgram.setLaps(trainingProgramLaps);
		} else {
			Cursor cursor = db.query("training_programs", TRAINING_PROGRAM_FIELDS, "id=?",
					new String[] { trainingProgramId }, null, null, null);
			cursor.moveToFirst();

			// An unknown id returns an empty program with no id, name or laps.
			if (!cursor.isAfterLast()) {
				trainingProgram.setId(cursor.getString(cursor.getColumnIndex("id")));
				trainingProgram.setName(cursor.getString(cursor.getColumnIndex("name")));
				trainingProgram.setStopAutomatically(cursor.getInt(cursor.getColumnIndex("stop")) == 1);
				cursor.close();

				cursor = db.query("training_program_laps", TRAINING_PROGRAM_LAP_FIELDS, "program_id=?",
						new String[] { trainingProgramId }, null, null, "id");
				cursor.moveToFirst();

				List<TrainingProgramLap> trainingProgramLaps = new ArrayList<TrainingProgramLap>();
				while (!cursor.isAfterLast()) {
					TrainingProgramLap lap = new TrainingProgramLap();
					lap.setType(cursor.getInt(cursor.getColumnIndex("type")));
					lap.setValue(cursor.getFloat(cursor.getColumnIndex("value")));
					lap.setRepeat(cursor.getInt(cursor.getColumnIndex("repeat")));
					trainingProgramLaps.add(lap);
					cursor.moveToNext();
				}
				trainingProgram.setLaps(trainingProgramLaps);
			}
			// Closes the lap cursor, or the program cursor if no program row matched.
			cursor.close();
		}
		return trainingProgram;
	}

	/**
	 * Creates a backup of all trainings programs.
	 */
	public synchronized boolean backup(File file) {
		// Only a write failure makes this false; the queries themselves are not checked.
		boolean ok = true;

		XmlNode rootNode = new XmlNode();
		rootNode.setTagName("training_program_tables");

		// Training programs
		Cursor cursor = db.query("training_programs", TRAINING_PROGRAM_FIELDS, null, null, null, null, "name");
		cursor.moveToFirst();

		// Process all training program rows.
		XmlNode trainingProgramsNode = new XmlNode();
		trainingProgramsNode.setTagName("training_programs");
		while (!cursor.isAfterLast()) {
			XmlNode rowNode = new XmlNode();
			rowNode.setTagName("row");
			for (String field : TRAINING_PROGRAM_FIELDS) {
				XmlNode fieldNode = new XmlNode();
				fieldNode.setTagName(field);
				// Every column is written as text, and restore() inserts it back as text.
				fieldNode.setText(cursor.getString(cursor.getColumnIndex(field)));
				rowNode.addChild(fieldNode);
			}
			trainingProgramsNode.addChild(rowNode);
			cursor.moveToNext();
		}
		rootNode.addChild(trainingProgramsNode);
		cursor.close();

		// Training program laps
		cursor = db.query("training_program_laps", ALL_TRAINING_PROGRAM_LAP_FIELDS, null, null, null, null, "id");
		cursor.moveToFirst();

		// Process all training program lap rows.
		XmlNode trainingProgramLapsNode = new XmlNode();
		trainingProgramLapsNode.setTagName("training_program_laps");
		while (!cursor.isAfterLast()) {
			XmlNode rowNode = new XmlNode();
			rowNode.setTagName("row");
			for (String field : ALL_TRAINING_PROGRAM_LAP_FIELDS) {
				XmlNode fieldNode = new XmlNode();
				fieldNode.setTagName(field);
				fieldNode.setText(cursor.getString(cursor.getColumnIndex(field)));
				rowNode.addChild(fieldNode);
			}
			trainingProgramLapsNode.addChild(rowNode);
			cursor.moveToNext();
		}
		rootNode.addChild(trainingProgramLapsNode);
		cursor.close();

		// Write XML training program file.
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.print(new String(rootNode.toBytes()));
			pw.close();
			// PrintWriter keeps write errors to itself; checkError reports them.
			if (pw.checkError()) {
				Log.e(TAG, "Cannot write training programs.");
				ok = false;
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot write training programs.", e);
			ok = false;
		}
		return ok;
	}

	/**
	 * Deletes a training program with the specified id.
	 */
	public synchronized void delete(String trainingProgramId) {
		// The selection falls back to automatic distance laps first, so it never points at a
		// deleted program.
		if (trainingProgramId.equals(getSelectedId())) {
			setSelected("-1");
		}
		db.delete("training_programs", "id =?", new String[] { trainingProgramId });
		// Laps are removed by program_id because no other step deletes them.
		db.delete("training_program_laps", "program_id =?", new String[] { trainingProgramId });
	}

	/**
	 * @return the training program for the specified id.
	 */
	public synchronized TrainingProgram get(String id) {
		return get(id, true);
	}

	/**
	 * @return all training programs including default.
	 */
	public synchronized List<TrainingProgram> getAll() {
		// The list holds the three built-in programs first, then stored programs by name.
		List<TrainingProgram> trainingPrograms = new ArrayList<TrainingProgram>();

		// Default programs.
		trainingPrograms.add(get("0", true));
		trainingPrograms.add(get("-1", false));
		trainingPrograms.add(get("-2", false));

		// Get list of saved training programs
		Cursor trainingProgramCursor = db.query("training_programs", TRAINING_PROGRAM_FIELDS, null, null, null, null,
				"name");
		trainingProgramCursor.moveToFirst();

		// Loop through training programs
		while (!trainingProgramCursor.isAfterLast()) {
			// Stored programs are listed without laps; call get(id) to load them.
			TrainingProgram trainingProgram = new TrainingProgram();
			trainingProgram.setId(trainingProgramCursor.getString(trainingProgramCursor.getColumnIndex("id")));
			trainingProgram.setName(trainingProgramCursor.getString(trainingProgramCursor.getColumnIndex("name")));
			trainingProgram.setStopAutomatically(trainingProgramCursor.getInt(trainingProgramCursor
					.getColumnIndex("stop")) == 1);
			trainingPrograms.add(trainingProgram);
			trainingProgramCursor.moveToNext();
		}
		trainingProgramCursor.close();
		return trainingPrograms;
	}

	/**
	 * @return currently selected training program.
	 */
	public synchronized TrainingProgram getSelected() {
		return get(getSelectedId());
	}

	/**
	 * @return currently selected training program id.
	 */
	public synchronized String getSelectedId() {
		// Fall back to the lap interval preference when no training program is stored.
		if (prefs.contains("lapInterval") && !prefs.contains("trainingProgram")) {
			return prefs.getString("lapInterval", "1.0").equals("0") ? "0" : "-1";
		} else {
			return prefs.getString("trainingProgram", "-1");
		}
	}

	/**
	 * Releases all resources from this object.
	 */
	public synchronized void release() {
		DatabaseManager.releaseDatabase();
		// This object must not be used after release, because every database call would hit a null
		// reference.
		db = null;
	}

	/**
	 * Restores a backup of all training programs.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean restore(File file) {
		boolean ok = true;
		XmlNode rootNode;
		try (InputStream is = new FileInputStream(file)) {
			XmlParser xmlParser = new XmlParser();
			xmlParser.parse(is);
			rootNode = xmlParser.getRoot();
		} catch (Exception e) {
			Log.e(TAG, "Cannot read training programs.", e);
			// A file that cannot be read or parsed leaves both tables untouched.
			return false;
		}

		// Purge all training programs tables from previous data.
		XmlNode trainingProgramsNode = rootNode.findByTagName("training_programs");
		if (trainingProgramsNode != null) {
			db.delete("training_programs", null, null);

			// Process all training program rows.
			for (XmlNode rowNode : (List<XmlNode>) trainingProgramsNode.getChildren()) {

				// Insert data.
				ContentValues contentValues = new ContentValues();
				for (String field : TRAINING_PROGRAM_FIELDS) {
					XmlNode fieldNode = rowNode.findByTagName(field);
					// A field missing from a row is stored as an empty string.
					contentValues.put(field, fieldNode != null ? fieldNode.getText() : "");
				}
				db.insert("training_programs", null, contentValues);
			}
		}

		// Purge all training program lap tables from previous data.
		XmlNode trainingProgramLapsNode = rootNode.findByTagName("training_program_laps");
		if (trainingProgramLapsNode != null) {
			db.delete("training_program_laps", null, null);

			// Process all training program lap rows.
			for (XmlNode rowNode : (List<XmlNode>) trainingProgramLapsNode.getChildren()) {

				// Insert data.
				ContentValues contentValues = new ContentValues();
				for (String field : ALL_TRAINING_PROGRAM_LAP_FIELDS) {
					XmlNode fieldNode = rowNode.findByTagName(field);
					contentValues.put(field, fieldNode != null ? fieldNode.getText() : "");
				}
				db.insert("training_program_laps", null, contentValues);
			}
		}
		// Once parsing succeeds this is always true.
		return ok;
	}

	/**
	 * Saves a training program.
	 */
	public synchronized void save(TrainingProgram trainingProgram) {
		// Save training program.
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", trainingProgram.getName());
		contentValues.put("stop", trainingProgram.isStopAutomatically() ? 1 : 0);

		// Id "0" marks a program that is not stored yet, and the insert's row id becomes its id.
		if (trainingProgram.getId().equals("0")) {
			// Insert new program.
			trainingProgram.setId(String.valueOf(db.insert("training_programs", null, contentValues)));
		} else {
			// Update training program.
			db.update("training_programs", contentValues, "id =?", new String[] { trainingProgram.getId() });
		}

		// Save lap profile.
		Cursor trainingProgramLapCursor = db.query("training_program_laps", new String[] { "id" }, "program_id=?",
				new String[] { trainingProgram.getId() }, null, null, "id");
		trainingProgramLapCursor.moveToFirst();

		// Old laps.
		List<String> oldIds = new ArrayList<String>();
		while (!trainingProgramLapCursor.isAfterLast()) {
			oldIds.add(trainingProgramLapCursor.getString(trainingProgramLapCursor.getColumnIndex("id")));
			trainingProgramLapCursor.moveToNext();
		}
		trainingProgramLapCursor.close();

		for (int i = 0; i < trainingProgram.getLaps().size(); ++i) {
			contentValues = new ContentValues();
			contentValues.put("program_id", trainingProgram.getId());
			contentValues.put("type", trainingProgram.getLaps().get(i).getType());
			contentValues.put("value", trainingProgram.getLaps().get(i).getValue());
			contentValues.put("repeat", trainingProgram.getLaps().get(i).getRepeat());
			// Example: with 3 old rows and 5 laps, 3 rows are updated and 2 are inserted with
			// higher ids. With 5 old rows and 2 laps, 2 are updated and the loop below deletes 3.
			if (i < oldIds.size()) {
				db.update("training_program_laps", contentValues, "id =?", new String[] { oldIds.get(i) });
			} else {
				db.insert("training_program_laps", null, contentValues);
			}
		}

		// Delete old laps.
		for (int i = trainingProgram.getLaps().size(); i < oldIds.size(); ++i) {
			db.delete("training_program_laps", "id =?", new String[] { oldIds.get(i) });
		}
	}

	/**
	 * Selects a training program.
	 */
	public synchronized void setSelected(String trainingProgramId) {

		// Update selected program in preferences.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("trainingProgram", trainingProgramId);
		// commit() writes synchronously, so getSelectedId() sees the new id straight after.
		editor.commit();
	}
}

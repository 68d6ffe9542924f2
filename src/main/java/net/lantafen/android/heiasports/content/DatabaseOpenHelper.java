/*
 * Creates and migrates the app's SQLite schema, currently at version 4, in the database named
 * heiasports. A fresh install runs every createVnTables step in order. An upgrade enters the
 * switch at the old version and falls through all later steps, so each step has to stay after the
 * one it builds on. The v2 step also seeds two example training programs through TrainingPrograms,
 * using the stored context for their names, so the program and lap tables must exist before those
 * saves run.
 */
package net.lantafen.android.heiasports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;

class DatabaseOpenHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DatabaseOpenHelperManager.DatabaseOpenHelper";

	/**
	 * Kept for string resources and for the TrainingPrograms object used during table creation.
	 */
	private Context context;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; a new step needs
	 * a case before default and a call in onCreate.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "heiasports";
	
	private static final String INDEX_PREFIX = "index_";	
	
	DatabaseOpenHelper(Context passedContext) {
		super(passedContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = passedContext;
	}
	
	// Update
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through so every later step is applied
		switch(oldVersion) {
	 	 	// From version 1 the two cache tables are dropped before the v2 tables are made. For
	 	 	// example, an upgrade from version 2 runs only createV3Tables and then createV4Tables.
	 	 	case 1:
	 	 		// From v1 to vX update		
	 	 		this.dropV1Tables(db);
	 	 		this.createV2Tables(db);
	 	 	case 2:
	 	 		// From v2 to vX update	 	 		
	 	 		this.createV3Tables(db);	 	 		
	 	 	case 3:
	 	 		// From v3 to vX update	 	 		
	 	 		this.createV4Tables(db);	 	 		
	 	 	// Version 4 or any unknown version changes nothing.
	 	 	default:
	 	 		// From vX to vX update
	 	 }
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a downgrade to version 1 does anything: it recreates the two cache tables dropped
		// in the v1 upgrade and leaves newer tables in place.
		if(newVersion == 1) {
			this.createDroppedV1Tables(db);
		}
	}
	
	// Create
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Order matters because createV2Tables indexes the v1 sports tables and writes into its
		// own program tables.
		this.createV1Tables(db);
		this.createV2Tables(db);
		this.createV3Tables(db);
		this.createV4Tables(db);
	}	
	
	// CREATE v1
	
	private void createV1Tables(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(DatabaseManager.SPORTS_TABLE);
		// id is NUMERIC with no key, so duplicate ids are not rejected.
		builder.append(" (id NUMERIC, name TEXT, icon TEXT, logged TEXT DEFAULT NULL);");
		db.execSQL(builder.toString());
		builder.setLength(0);
		builder.append("CREATE TABLE ");
		builder.append(DatabaseManager.SPORT_PARAMETERS_TABLE);
		builder.append(" (id NUMERIC, name TEXT, unit TEXT);");
		db.execSQL(builder.toString());
	}
	
	/**
	 * The cache table names are spelled out here because their constants in DatabaseManager are
	 * private.
	 */
	private void createDroppedV1Tables(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append("training_cache");
		builder.append(" (id NUMERIC, sport_id NUMERIC, date TEXT, durationH NUMERIC, ");		
		builder.append("durationM NUMERIC, durationS NUMERIC, comment TEXT, mood NUMERIC, ");
		builder.append("calories TEXT, avgHR TEXT, maxHR TEXT, favourite NUMERIC, gpx TEXT, ");
		builder.append("updated TEXT, created TEXT, cache_type NUMERIC);");		
		db.execSQL(builder.toString());
		builder.setLength(0);
		builder.append("CREATE TABLE ");
		builder.append("training_cache_sport_parameters");
		builder.append(" (id NUMERIC, name TEXT, unit TEXT, value TEXT, cache_type NUMERIC);");
		db.execSQL(builder.toString());    			
	}	
	
	private void dropV1Tables(SQLiteDatabase db) {
		// DROP TABLE has no IF EXISTS, so a missing table throws and stops the upgrade.
		db.execSQL("DROP TABLE " + "training_cache" + ";");
		db.execSQL("DROP TABLE " + "training_cache_sport_parameters" + ";");		
	}	
	
	// CREATE v2
	
	private void createV2Tables(SQLiteDatabase db) {	
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(DatabaseManager.TRAINING_PROGRAMS_TABLE);
		// INTEGER PRIMARY KEY makes id the rowid, so SQLite assigns it on insert; stop defaults to
		// 0.
		builder.append(" (id INTEGER PRIMARY KEY ASC, name TEXT, stop NUMERIC DEFAULT 0);");
		db.execSQL(builder.toString());		
		builder.setLength(0);
		builder.append("CREATE TABLE ");
		builder.append(DatabaseManager.TRAINING_PROGRAM_LAPS_TABLE);
		builder.append(" (id INTEGER PRIMARY KEY ASC, program_id INTEGER, type NUMERIC, value NUMERIC, repeat NUMERIC);");
		db.execSQL(builder.toString());			
		// Each index is named INDEX_PREFIX plus the table name, for example index_sports.
		db.execSQL("CREATE INDEX " + INDEX_PREFIX + DatabaseManager.SPORTS_TABLE + " ON " + DatabaseManager.SPORTS_TABLE + " (id, name, logged);");
		db.execSQL("CREATE INDEX " + INDEX_PREFIX + DatabaseManager.SPORT_PARAMETERS_TABLE + " ON " + DatabaseManager.SPORT_PARAMETERS_TABLE + " (id);");
		db.execSQL("CREATE INDEX " + INDEX_PREFIX + DatabaseManager.TRAINING_PROGRAM_LAPS_TABLE + " ON " + DatabaseManager.TRAINING_PROGRAM_LAPS_TABLE + " (program_id);");
		// Add example programs
		TrainingPrograms trainingPrograms = new TrainingPrograms(this.context, db);
		// First example program, with automatic stop off: a TIME lap of 10 marked WARM_UP, a
		// DISTANCE lap of 1, a TIME lap of 3 marked RECOVERY, a REPEAT lap with value 2 and repeat
		// 3, a DISTANCE lap of 1 and a TIME lap of 10 marked COOL_DOWN.
		TrainingProgram trainingProgram = new TrainingProgram();
		trainingProgram.setName(this.context.getString(R.string.training_example));
		trainingProgram.setStopAutomatically(false);
		List<TrainingProgramLap> laps = new ArrayList<TrainingProgramLap>();
		TrainingProgramLap trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.TIME);
		trainingProgramLap.setValue(10);
		trainingProgramLap.setRepeat(TrainingProgramLap.WARM_UP);
		laps.add(trainingProgramLap);
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.DISTANCE);
		trainingProgramLap.setValue(1);
		laps.add(trainingProgramLap);
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.TIME);
		trainingProgramLap.setValue(3);
		trainingProgramLap.setRepeat(TrainingProgramLap.RECOVERY);
		laps.add(trainingProgramLap);
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.REPEAT);
		trainingProgramLap.setValue(2);
		trainingProgramLap.setRepeat(3);
		laps.add(trainingProgramLap);	
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.DISTANCE);
		trainingProgramLap.setValue(1);
		laps.add(trainingProgramLap);	
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.TIME);
		trainingProgramLap.setRepeat(TrainingProgramLap.COOL_DOWN);
		trainingProgramLap.setValue(10);		
		laps.add(trainingProgramLap);
		trainingProgram.setLaps(laps);		
		trainingPrograms.save(trainingProgram);
		// Second example program, with automatic stop on: a TIME lap of 12 marked WARM_UP, a TIME
		// lap of 1, and a REPEAT lap with value 1 and repeat 12.
		trainingProgram = new TrainingProgram();
		trainingProgram.setName(this.context.getString(R.string.training_example_test));
		trainingProgram.setStopAutomatically(true);
		laps = new ArrayList<TrainingProgramLap>();
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.TIME);
		trainingProgramLap.setValue(12);
		trainingProgramLap.setRepeat(TrainingProgramLap.WARM_UP);
		laps.add(trainingProgramLap);
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.TIME);
		trainingProgramLap.setValue(1);
		laps.add(trainingProgramLap);
		trainingProgramLap = new TrainingProgramLap();
		trainingProgramLap.setType(TrainingProgramLap.REPEAT);
		trainingProgramLap.setValue(1);
		trainingProgramLap.setRepeat(12);
		laps.add(trainingProgramLap);	
		trainingProgram.setLaps(laps);		
		trainingPrograms.save(trainingProgram);		
	}	
	
	// CREATE v3 Events
	
	private void createV3Tables(SQLiteDatabase db) {	
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(DatabaseManager.TRAINING_EVENTS_TABLE);
		builder.append(" (id INTEGER PRIMARY KEY ASC, sport_id NUMERIC, date TEXT, time TEXT, ");
		builder.append("durationH NUMERIC, durationM NUMERIC, durationS NUMERIC, location TEXT, ");
		builder.append("instructor TEXT, comment TEXT, mood NUMERIC, ");
		builder.append("calories TEXT, avgHR TEXT, maxHR TEXT, favourite NUMERIC, gpx TEXT, ");
		// color defaults to 0; event_type also appears in the parameter table and in both indexes
		// alongside id.
		builder.append("updated TEXT, created TEXT, event_type NUMERIC, color INTEGER DEFAULT 0);");		
		db.execSQL(builder.toString());
		builder.setLength(0);
		builder.append("CREATE TABLE ");
		builder.append(DatabaseManager.TRAINING_EVENTS_SPORT_PARAMETERS_TABLE);
		// id is not a key here, so one event id can have several parameter rows.
		builder.append(" (id INTEGER, name TEXT, unit TEXT, value TEXT, event_type NUMERIC);");
		db.execSQL(builder.toString());    			
		// Indexes
		db.execSQL("CREATE INDEX " + INDEX_PREFIX + DatabaseManager.TRAINING_EVENTS_TABLE + " ON " + DatabaseManager.TRAINING_EVENTS_TABLE + " (id, date, time, updated, created, event_type);");
		db.execSQL("CREATE INDEX " + INDEX_PREFIX + DatabaseManager.TRAINING_EVENTS_SPORT_PARAMETERS_TABLE + " ON " + DatabaseManager.TRAINING_EVENTS_SPORT_PARAMETERS_TABLE + " (id, event_type);");		
	}	
	
	// CREATE v4 Reminders
	
	private void createV4Tables(SQLiteDatabase db) {	
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(DatabaseManager.TRAINING_EVENTS_REMINDERS_TABLE);
		// training_event_id has no declared type, so SQLite keeps each value with whatever type it
		// was stored as.
		builder.append(" (id INTEGER PRIMARY KEY ASC, training_event_id, event_type NUMERIC, active INTEGER, date TEXT);");		
		db.execSQL(builder.toString());
		// Index
		db.execSQL("CREATE INDEX " + INDEX_PREFIX + DatabaseManager.TRAINING_EVENTS_REMINDERS_TABLE + " ON " + DatabaseManager.TRAINING_EVENTS_REMINDERS_TABLE + " (id, training_event_id, event_type);");
	}		

}

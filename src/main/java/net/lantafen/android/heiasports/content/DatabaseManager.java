/*
 * Shares one writable SQLite database across the app with a usage count. getDatabase opens the
 * database and helper on first use and counts each caller; releaseDatabase drops one count and
 * closes both when the count reaches zero. Calls must be paired, and after a close the next
 * getDatabase opens the database again.
 */
package net.lantafen.android.heiasports.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseManager {
	
	private static final String TAG = "DatabaseManager";
	private static volatile SQLiteDatabase db;
	private static volatile DatabaseOpenHelper helper;
	private static int instanceCount = 0;
	
    public static final String SPORTS_TABLE = "sports";
    public static final String SPORT_PARAMETERS_TABLE = "sport_parameters";
    private static final String TRAINING_CACHE_TABLE = "training_cache";
    private static final String TRAINING_CACHE_SPORT_PARAMETERS_TABLE = "training_cache_sport_parameters";
    public static final String TRAINING_PROGRAMS_TABLE = "training_programs";
    public static final String TRAINING_PROGRAM_LAPS_TABLE = "training_program_laps";
    public static final String TRAINING_EVENTS_TABLE = "training_events";
    public static final String TRAINING_EVENTS_SPORT_PARAMETERS_TABLE = "training_events_sport_parameters";
    public static final String TRAINING_EVENTS_REMINDERS_TABLE = "training_events_reminders";
	
	// Shared database
    
    public DatabaseManager() {
    	instanceCount = 0;
    }
	
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		if(helper == null) {
			helper = new DatabaseOpenHelper(context);
			db = helper.getWritableDatabase();
		}
		// Counted even when the database is already open; for example, two gets followed by one
		// release leave the count at 1 and the database open.
		instanceCount++;
		return db;
	}
	
	public static synchronized void releaseDatabase() {
		instanceCount--;
		// The less-than-or-equal test also catches extra releases, and the count is then reset to
		// 0 so it never stays negative.
		if(instanceCount <= 0) {
			if(db != null) {
				try {
					db.close();
				} catch(Exception ex) { Log.e(TAG, "Cannot close database.", ex);	} 
				db = null;
			} else {
				Log.e(TAG, "Database null when releasing database.");
			}
			if(helper != null) {
				try {
					helper.close();
				} catch(Exception ex) { Log.e(TAG, "Cannot close database helper.", ex); }
				helper = null;
			} else {
				Log.e(TAG, "Database open helper null when releasing database.");
			}
			instanceCount = 0;
		}	
	}
	
}

/*
 * Carries out one backup, restore or update request per intent and answers the sender's
 * ResultReceiver with a single result. onHandleIntent checks the extras, then hands the requested
 * part numbers to backup or restore. Each of those loops over the parts, maps each one to its file
 * through FILES and handles it: preferences are written or read here, while programs and events go
 * through a TrainingPrograms or TrainingEvents instance that is released after use. Once the
 * action is done, the storage state and the file times are read again, so the result shows the
 * files as they are after the action.
 */
package net.lantafen.android.heiasports.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lantafen.android.heiasports.content.TrainingEvents;
import net.lantafen.android.heiasports.content.TrainingPrograms;

/**
 * Backs up the preferences, training programs, training plan and time table into files on
 * external storage and restores them. Every result carries the external storage state, the
 * backup directory and the time stamps of the available backups (0 when there is none).
 */
public class BackupService extends IntentService {
    /**
     * Codes sent in EXTRA_ACTION. ACTION_UPDATE touches no files and only reports the current
     * storage state and backup times.
     */
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_BACKUP = 2;
    public static final int ACTION_RESTORE = 3;

    /**
     * A failed code means the storage or list check failed or at least one part failed; the other
     * parts in the list are still processed.
     */
    public static final int RESULT_UPDATED = 1;
    public static final int RESULT_BACKUP_DONE = 2;
    public static final int RESULT_RESTORE_DONE = 3;
    public static final int RESULT_BACKUP_FAILED = 4;
    public static final int RESULT_RESTORE_FAILED = 5;

    /** Backup parts, the values of R.array.backup_values. */
    public static final int BACKUP_PREFERENCES = 1;
    /**
     * The part number is also the index into FILES, so part 2 maps to training_programs.xml. Parts
     * 3 and 4 become event types 2 and 3 through backup - 1.
     */
    public static final int BACKUP_TRAINING_PROGRAMS = 2;
    public static final int BACKUP_TRAINING_PLAN = 3;
    public static final int BACKUP_TRAINING_TIME_TABLE = 4;

    public static final String EXTRA_ACTION = "net.lantafen.android.heiasports.BackupService.EXTRA_ACTION";
    public static final String EXTRA_RESULT_RECEIVER = "net.lantafen.android.heiasports.BackupService.EXTRA_RESULT_RECEIVER";
    /**
     * An Integer ArrayList of part numbers; if it is missing, backup and restore return false
     * before touching any file.
     */
    public static final String EXTRA_BACKUPS = "net.lantafen.android.heiasports.BackupService.EXTRA_BACKUPS";

    private static final String TAG = "BackupService";

    /** Backup file names, indexed by backup part. */
    private static final String[] FILES = { null, "preferences.bak", "training_programs.xml",
            "training_plan.xml", "training_time_table.xml" };

    public BackupService() {
        super("BackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Without the receiver no result could be sent, so a bad intent is only logged.
        if (extras == null || !extras.containsKey(EXTRA_RESULT_RECEIVER) || !extras.containsKey(EXTRA_ACTION)) {
            Log.e(TAG, "You did not pass proper extras with the Intent.");
            return;
        }

        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        // The directory is built for every action, including update, so that its path can be
        // reported.
        File directory = new File(Environment.getExternalStorageDirectory(), "HeiaSports");

        int resultCode;
        switch (extras.getInt(EXTRA_ACTION)) {
            case ACTION_UPDATE:
                resultCode = RESULT_UPDATED;
                break;
            case ACTION_BACKUP:
                resultCode = backup(directory, extras.getIntegerArrayList(EXTRA_BACKUPS))
                        ? RESULT_BACKUP_DONE : RESULT_BACKUP_FAILED;
                break;
            case ACTION_RESTORE:
                resultCode = restore(directory, extras.getIntegerArrayList(EXTRA_BACKUPS))
                        ? RESULT_RESTORE_DONE : RESULT_RESTORE_FAILED;
                break;
            // An unknown action sends nothing, so the caller gets no answer.
            default:
                Log.e(TAG, "Invalid action.");
                return;
        }

        Bundle outData = new Bundle();
        int state = getExternalStorageState();
        outData.putInt("EXTERNAL_STORAGE_STATE", state);
        outData.putString("BACKUP_DIRECTORY", directory.getAbsolutePath());
        // lastModified() gives 0 for a missing file, which means no backup.
        if ((state & 1) == 1) {
            outData.putLong("BACKUP_PREFERENCES", new File(directory, FILES[BACKUP_PREFERENCES]).lastModified());
            outData.putLong("BACKUP_TRAINING_PROGRAMS", new File(directory, FILES[BACKUP_TRAINING_PROGRAMS]).lastModified());
            outData.putLong("BACKUP_TRAINING_PLAN", new File(directory, FILES[BACKUP_TRAINING_PLAN]).lastModified());
            outData.putLong("BACKUP_TRAINING_TIME_TABLE", new File(directory, FILES[BACKUP_TRAINING_TIME_TABLE]).lastModified());
        }
        receiver.send(resultCode, outData);
    }

    /**
     * @return bit 1 set when external storage is readable, bit 2 when it is writeable.
     */
    private int getExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Mounted gives both bits, 1 | 2 = 3; read-only gives only bit 1.
            return 3;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 1;
        }
        return 0;
    }

    private boolean backup(File directory, List<Integer> backups) {
        // Backup needs bit 2. A read-only mount gives 1 & 2 = 0 and fails here, as does a
        // directory that neither exists nor can be created.
        if (backups == null || (getExternalStorageState() & 2) != 2
                || !(directory.isDirectory() || directory.mkdirs())) {
            return false;
        }
        boolean ok = true;
        for (Integer backup : backups) {
            // Parts must be between 1 and 4, the indexes of FILES that have names.
            File file = new File(directory, FILES[backup]);
            switch (backup) {
                case BACKUP_PREFERENCES:
                    // &= keeps the loop going after a failure, so the result is false if any part
                    // failed, while the later parts are still backed up.
                    ok &= backupPreferences(file);
                    break;
                case BACKUP_TRAINING_PROGRAMS: {
                    TrainingPrograms programs = new TrainingPrograms(this);
                    ok &= programs.backup(file);
                    // Each part gets its own instance, released right after its single call.
                    programs.release();
                    break;
                }
                case BACKUP_TRAINING_PLAN:
                case BACKUP_TRAINING_TIME_TABLE: {
                    // Event type 2 is the training plan, 3 the time table.
                    TrainingEvents events = new TrainingEvents(backup - 1, this);
                    ok &= events.backup(file);
                    events.release();
                    break;
                }
            }
        }
        return ok;
    }

    private boolean restore(File directory, List<Integer> backups) {
        // Restore needs only the readable bit and creates no directory; a missing file makes only
        // its own part fail.
        if (backups == null || (getExternalStorageState() & 1) != 1) {
            return false;
        }
        boolean ok = true;
        for (Integer backup : backups) {
            File file = new File(directory, FILES[backup]);
            switch (backup) {
                case BACKUP_PREFERENCES:
                    ok &= restorePreferences(file);
                    break;
                case BACKUP_TRAINING_PROGRAMS: {
                    TrainingPrograms programs = new TrainingPrograms(this);
                    ok &= programs.restore(file);
                    programs.release();
                    break;
                }
                case BACKUP_TRAINING_PLAN:
                case BACKUP_TRAINING_TIME_TABLE: {
                    TrainingEvents events = new TrainingEvents(backup - 1, this);
                    ok &= events.restore(file);
                    events.release();
                    break;
                }
            }
        }
        // The main screen reloads its plan and time table, and the preference screen its values.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("restored", true);
        // commit writes synchronously, so the flag is stored before onHandleIntent sends the
        // result.
        editor.commit();
        return ok;
    }

    /**
     * Writes all preferences as a serialized map.
     */
    private boolean backupPreferences(File file) {
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file))) {
            // The map is wrapped in a HashMap so that writeObject gets a Serializable type,
            // whatever Map getAll returns.
            output.writeObject(new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(this).getAll()));
        } catch (Exception e) {
            Log.e(TAG, "Cannot write preferences.", e);
            return false;
        }
        return true;
    }

    /**
     * Puts the backed-up preferences over the current ones.
     */
    @SuppressWarnings("unchecked")
    private boolean restorePreferences(File file) {
        Map<String, Object> values;
        // Both streams are closed by try-with-resources, in reverse order, even when reading
        // fails.
        try (FileInputStream in = new FileInputStream(file); ObjectInputStream input = new ObjectInputStream(in)) {
            // The cast is unchecked; the file is expected to hold the map written by
            // backupPreferences.
            values = (Map<String, Object>) input.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Cannot read preferences.", e);
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Values are put over the current ones, and keys missing from the backup keep their
        // current values. A value of any type other than the five handled here, such as a string
        // set, is skipped.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // Returns false if the preferences could not be saved, which marks the part as failed in
        // restore.
        return editor.commit();
    }
}

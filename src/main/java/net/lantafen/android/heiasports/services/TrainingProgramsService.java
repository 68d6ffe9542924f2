/*
 * Handles training-program requests on the IntentService worker thread. Each Intent's extras must
 * carry both an action code and a ResultReceiver. A TrainingPrograms store is opened per request,
 * and the result or a bare acknowledgement goes back through the receiver. Besides reading one or
 * all programs, the store keeps a selected program id, which saving also updates; the store is
 * released after the switch.
 */
package net.lantafen.android.heiasports.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.TrainingPrograms;

public class TrainingProgramsService extends IntentService {
    public static final int ACTION_GET = 1;
    public static final int ACTION_GET_ALL = 2;
    public static final int ACTION_GET_SELECTED_ID = 3;
    public static final int ACTION_SET_SELECTED = 4;
    public static final int ACTION_SAVE = 5;
    public static final int ACTION_DELETE = 6;

    public static final int RESULT_TRAINING_PROGRAM = 1;
    public static final int RESULT_TRAINING_PROGRAM_LIST = 2;
    public static final int RESULT_SELECTED_ID = 3;
    public static final int RESULT_SELECTED_SET = 4;
    public static final int RESULT_SAVED = 5;
    public static final int RESULT_DELETED = 6;

    public static final String EXTRA_ACTION = "net.lantafen.android.heiasports.TrainingProgramsService.ACTION";
    public static final String EXTRA_RESULT_RECEIVER = "net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_ID = "net.lantafen.android.heiasports.TrainingProgramsService.ID";
    public static final String EXTRA_TRAINING_PROGRAM = "net.lantafen.android.heiasports.TrainingProgramsService.TRAINING_PROGRAM";

    private static final String TAG = "TrainingProgramsService";

    public TrainingProgramsService() {
        super("TrainingProgramsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Every case calls receiver.send without a null check, so the receiver key is required up
        // front along with the action.
        if(extras == null || !extras.containsKey(EXTRA_RESULT_RECEIVER) || !extras.containsKey(EXTRA_ACTION)) {
            Log.e(TAG, "You did not pass proper extras with the Intent.");
            return;
        }

        // Opened only after validation, so the early return above leaves nothing to release.
        TrainingPrograms programs = new TrainingPrograms(this);

        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);

        // Needed before getParcelable can rebuild a TrainingProgram in the save case.
        extras.setClassLoader(getClassLoader());

        // An unknown action falls to default, which only logs; the store is still released
        // afterwards.
        switch (extras.getInt(EXTRA_ACTION)) {
            case ACTION_GET: {
                Bundle outData = new Bundle();
                // The selected id is always included in the reply and doubles as the fallback
                // lookup key when no EXTRA_ID is given.
                outData.putString("RESULT_SELECTED_ID", programs.getSelectedId());

                TrainingProgram program;
                if(extras.containsKey(EXTRA_ID)) {
                    program = programs.get(extras.getString(EXTRA_ID));
                } else {
                    program = programs.get(outData.getString("RESULT_SELECTED_ID"));
                }

                outData.putParcelable("RESULT_TRAINING_PROGRAM", program);
                receiver.send(RESULT_TRAINING_PROGRAM, outData);
                break;
            }

            case ACTION_GET_ALL: {
                Bundle outData = new Bundle();

                List<TrainingProgram> programList = programs.getAll();
                outData.putParcelableArrayList("RESULT_TRAINING_PROGRAM_LIST", new ArrayList<>(programList));

                outData.putString("RESULT_SELECTED_ID", programs.getSelectedId());

                receiver.send(RESULT_TRAINING_PROGRAM_LIST, outData);
                break;
            }

            case ACTION_GET_SELECTED_ID: {
                Bundle outData = new Bundle();
                outData.putString("RESULT_SELECTED_ID", programs.getSelectedId());
                receiver.send(RESULT_SELECTED_ID, outData);
                break;
            }

            case ACTION_SET_SELECTED: {
                if(extras.containsKey(EXTRA_ID)) {
                    programs.setSelected(extras.getString(EXTRA_ID));
                    // Acknowledgements send a null Bundle, so receivers of RESULT_SELECTED_SET,
                    // RESULT_SAVED and RESULT_DELETED get no data.
                    receiver.send(RESULT_SELECTED_SET, null);
                } else {
                    Log.e(TAG, "Invalid id.");
                }
                break;
            }

            case ACTION_SAVE: {
                if(extras.containsKey(EXTRA_TRAINING_PROGRAM)) {
                    TrainingProgram program = extras.getParcelable(EXTRA_TRAINING_PROGRAM);
                    programs.save(program);
                    // Saving also makes the saved program the selected one, so a following
                    // ACTION_GET without EXTRA_ID returns it.
                    programs.setSelected(program.getId());
                    receiver.send(RESULT_SAVED, null);
                } else {
                    Log.e(TAG, "Invalid training program.");
                }
                break;
            }

            case ACTION_DELETE: {
                if(extras.containsKey(EXTRA_ID)) {
                    // Deleting leaves the stored selection untouched here, even when the deleted
                    // id was the selected one.
                    programs.delete(extras.getString(EXTRA_ID));
                    receiver.send(RESULT_DELETED, null);
                } else {
                    Log.e(TAG, "Invalid id.");
                }
                break;
            }

            default: {
                Log.e(TAG, "Invalid action.");
            }
        }

        programs.release();
    }
}

/*
 * Talks to the HeiaHeia web service on the IntentService worker thread for intents that carry a
 * ResultReceiver and an action. ACTION_GET fetches one page of the training log, and ACTION_SAVE
 * adds one training event; both read their credentials from the default shared preferences. For
 * page 1, locally pending events are put ahead of the fetched log, and a successful save deletes
 * the matching pending event from the local store. Each outcome goes back as RESULT_TRAINING_LOG,
 * RESULT_SAVED or RESULT_FAILED with a bundle that echoes the action.
 */
package net.lantafen.android.heiasports.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.HeiaHeia;
import net.lantafen.android.heiasports.content.Sports;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvents;

public class HeiaHeiaService extends IntentService {

    private static final String TAG = "HeiaHeiaService";
    /**
     * Keys of the incoming intent extras. The result bundles use their own "RESULT_..." keys.
     */
    public static final String EXTRA_TRAINING_EVENT = "net.lantafen.android.heiasports.HeiaHeiaService.TRAINING";
    public static final String EXTRA_PAGE = "net.lantafen.android.heiasports.HeiaHeiaService.PAGE";
    public static final String EXTRA_RESULT_RECEIVER = "net.lantafen.android.heiasports.HeiaHeiaService.EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_ACTION = "net.lantafen.android.heiasports.HeiaHeiaService.ACTION";
    public static final int RESULT_TRAINING_LOG = 1;
    public static final int RESULT_SAVED = 2;
    public static final int RESULT_FAILED = 3;
    /**
     * Values of EXTRA_ACTION. Any other value matches no case, and no result is sent.
     */
    public static final int ACTION_GET = 1;
    public static final int ACTION_SAVE = 2;

    /**
     * The name given to the superclass names the worker thread that runs onHandleIntent.
     */
    public HeiaHeiaService() {
        super("HeiaHeiaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null
                && extras.containsKey(EXTRA_RESULT_RECEIVER)
                && extras.containsKey(EXTRA_ACTION)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The class loader must be set before getParcelable so that the app's own Parcelable
            // types, such as the ResultReceiver and TrainingEvent extras, can be unmarshalled.
            extras.setClassLoader(getClassLoader());
            ResultReceiver resultReceiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
            int action = extras.getInt(EXTRA_ACTION);
            switch (action) {
                case ACTION_GET:
                    List<TrainingEvent> list = null;
                    boolean oauthFailed = false;
                    HeiaHeia heiaHeia = new HeiaHeia(preferences.getString("accessToken", ""),
                            preferences.getString("tokenSecret", ""));
                    Sports sports = new Sports(this);
                    // Page 1 is the default and is the only page that loads the pending local
                    // events.
                    int page = extras.getInt(EXTRA_PAGE, 1);
                    List<TrainingEvent> cache = null;
                    if (page == 1) {
                        TrainingEvents trainingEvents = new TrainingEvents(TrainingEvent.PENDING, this);
                        cache = trainingEvents.get(false);
                        trainingEvents.release();
                    }
                    try {
                        // Every fetched event updates its sport's entry in Sports, as the save
                        // path does for a saved event.
                        list = heiaHeia.getTrainingLog(page);
                        for (TrainingEvent e : list) {
                            sports.logged(e.getSportId(), e.getCreated());
                        }
                    } catch (HeiaHeia.HeiaHeiaException e) {
                        Log.e(TAG, "Cannot get training log.", e);
                        oauthFailed = e.isOAuthFailed();
                    }
                    // A null list marks a failed fetch. The failure bundle still carries the
                    // page-1 pending events, if any, along with the page number and a title and
                    // message for the error.
                    if (list == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("RESULT_FAILED_TITLE", getString(R.string.loading_failed_title));
                        // The message separates an OAuth rejection from other communication
                        // errors, using the flag taken from the exception.
                        bundle.putString("RESULT_FAILED_MESSAGE", getString(oauthFailed ? R.string.oauth_failed_message : R.string.communication_failed_message));
                        if (cache != null)
                            bundle.putParcelableArrayList("RESULT_TRAINING_LOG", new ArrayList(cache));
                        bundle.putInt("RESULT_PAGE", page);
                        bundle.putInt("RESULT_ACTION", action);
                        resultReceiver.send(RESULT_FAILED, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        ArrayList trainingLog = new ArrayList();
                        // Example: on page 1 with 2 pending events and 20 fetched ones, the result
                        // has 22 entries, with the pending ones first.
                        if (cache != null && cache.size() > 0)
                            trainingLog.addAll(cache);
                        trainingLog.addAll(list);
                        bundle.putParcelableArrayList("RESULT_TRAINING_LOG", trainingLog);
                        bundle.putInt("RESULT_ACTION", action);
                        resultReceiver.send(RESULT_TRAINING_LOG, bundle);
                    }
                    sports.release();
                    break;
                case ACTION_SAVE:
                    TrainingEvent trainingEvent = null;
                    boolean oauthFailedOnSave = false;
                    HeiaHeia heiaHeiaOnSave = new HeiaHeia(preferences.getString("accessToken", ""),
                            preferences.getString("tokenSecret", ""));
                    String trainingEventId = "";
                    int trainingEventType = 0;
                    try {
                        // The id and type are read before addTraining, so the result can name the
                        // local event and decide on deletion from the event as it was sent.
                        TrainingEvent t = extras.getParcelable(EXTRA_TRAINING_EVENT);
                        trainingEventId = t.getId();
                        trainingEventType = t.getEventType();
                        trainingEvent = heiaHeiaOnSave.addTraining(t);
                    } catch (HeiaHeia.HeiaHeiaException e) {
                        Log.e(TAG, "Cannot add training.", e);
                        oauthFailedOnSave = e.isOAuthFailed();
                    }
                    if (trainingEvent == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("RESULT_FAILED_TITLE", getString(R.string.saving_failed_title));
                        bundle.putString("RESULT_FAILED_MESSAGE", getString(oauthFailedOnSave ? R.string.oauth_failed_message : R.string.communication_failed_message));
                        // On failure, the bundle returns the event taken from the extras, not the
                        // null result.
                        bundle.putParcelable("RESULT_TRAINING_EVENT", extras.getParcelable(EXTRA_TRAINING_EVENT));
                        bundle.putInt("RESULT_ACTION", action);
                        bundle.putString("RESULT_ID", trainingEventId);
                        resultReceiver.send(RESULT_FAILED, bundle);
                    } else {
                        if (trainingEventType == TrainingEvent.PENDING && trainingEventId.length() > 0) { // internal, temp.
                            // events need to be removed from database
                            TrainingEvents trainingEvents = new TrainingEvents(TrainingEvent.PENDING, this);
                            trainingEvents.delete(trainingEventId);
                        }

                        // update last used
                        Sports sport = new Sports(this);
                        sport.logged(trainingEvent.getSportId(), trainingEvent.getCreated());
                        sport.release();

                        // RESULT_ID carries the local id that was sent, so the receiver can match
                        // the saved event to its local entry.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("RESULT_TRAINING_EVENT", trainingEvent);
                        bundle.putInt("RESULT_ACTION", action);
                        bundle.putString("RESULT_ID", trainingEventId);
                        resultReceiver.send(RESULT_SAVED, bundle);
                    }
                    break;
            }
        } else {
            Log.e(TAG, "You did not pass proper extras with the Intent.");
        }

    }
}

/*
 * Runs training-event requests on the IntentService worker thread, one Intent at a time. Each
 * Intent names an action code in its extras. onHandleIntent opens a TrainingEvents store for the
 * event type that action concerns, then reads, saves or deletes through it. When a ResultReceiver
 * was supplied, it replies with a Bundle under short literal keys and a RESULT_ code. Reminder
 * registration needs no receiver and covers both planned and time-table events; each store the
 * method opens is released once its work is done.
 */
package net.lantafen.android.heiasports.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingEvents;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 * @see IntentService
 */
public class TrainingEventsService extends IntentService {
    /**
     * Action codes callers put under EXTRA_ACTION; onHandleIntent switches on these values, and 0
     * matches none of them.
     */
    public static final int ACTION_GET_PENDING = 1;
    public static final int ACTION_GET_PLANNED = 2;
    public static final int ACTION_GET_TIME_TABLE = 3;
    public static final int ACTION_GET_PLANNED_AND_TIME_TABLE = 4;

    public static final int ACTION_SAVE = 5;
    public static final int ACTION_SAVE_MULTIPLE = 6;
    public static final int ACTION_DELETE = 7;
    public static final int ACTION_REGISTER_REMINDERS = 8;

    /**
     * Codes passed to ResultReceiver.send. Their numbers equal the matching ACTION_ codes, but
     * they are separate constants and the two sets should be kept in step.
     */
    public static final int RESULT_PENDING_TRAINING_EVENTS = 1;
    public static final int RESULT_TRAINING_PLAN = 2;
    public static final int RESULT_TRAINING_TIME_TABLE = 3;
    public static final int RESULT_TRAINING_PLAN_AND_TIME_TABLE = 4;

    public static final int RESULT_SAVED = 5;
    public static final int RESULT_SAVED_MULTIPLE = 6;
    public static final int RESULT_DELETED = 7;

    /**
     * Keys for extras set by callers on the request Intent; reply Bundles use different literal
     * keys such as "RESULT_TRAINING_PLAN" and "TRAINING_EVENTS".
     */
    public static final String EXTRA_ACTION = "net.lantafen.android.heiasports.TrainingEventsService.ACTION";
    public static final String EXTRA_RESULT_RECEIVER = "net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_UNTIL_NOW = "net.lantafen.android.heiasports.TrainingEventsService.UNTIL_NOW";
    public static final String EXTRA_TRAINING_EVENT = "net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENT";
    public static final String EXTRA_TRAINING_EVENTS = "net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENTS";

    /**
     * Tag used when logging.
     */
    private static final String TAG = "TrainingEventsService";

    /**
     * Sets name of service.
     */
    public TrainingEventsService() {
        super("TrainingEventsService");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // getInt returns 0 both when extras lack EXTRA_ACTION and when it is stored as 0, so the
        // containsKey test below is what rejects a missing action; a stored 0 reaches the switch
        // and matches no case.
        int action = extras != null ? extras.getInt(EXTRA_ACTION) : 0;
        // Checked first so reminder registration works with no receiver and no other extras. Each
        // store is released straight after use because none of them is held in trainingEvents.
        if (action == ACTION_REGISTER_REMINDERS) {
            TrainingEvents trainingPlan = new TrainingEvents(TrainingEvent.PLANNED, this);
            trainingPlan.registerReminders();
            trainingPlan.release();
            TrainingEvents timeTable = new TrainingEvents(TrainingEvent.IN_TIME_TABLE, this);
            timeTable.registerReminders();
            timeTable.release();
        } else if(extras == null || !extras.containsKey(EXTRA_ACTION)) {
            Log.e(TAG, "You did not pass proper extras with the Intent.");
            return;
        } else {
            // The Bundle needs the app's class loader before getParcelable can rebuild app-defined
            // Parcelables such as TrainingEvent.
            extras.setClassLoader(getClassLoader());
            ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
            // Defaults to false when absent; it is passed to TrainingEvents.get for every reply
            // that reads events back.
            boolean untilNow = extras.getBoolean(EXTRA_UNTIL_NOW, false);

            // Holds the store opened by whichever case runs, so the single release after the
            // switch covers it. It stays null when no case opens a store, for example an unknown
            // action or a missing event.
            TrainingEvents trainingEvents = null;
            switch (action) {
                case ACTION_GET_PENDING: {
                    trainingEvents = new TrainingEvents(TrainingEvent.PENDING, this);
                    // The store is opened even with no receiver; nothing is read then, but it is
                    // still released after the switch.
                    if (receiver != null) {
                        Bundle outData = new Bundle();
                        List<TrainingEvent> data = trainingEvents.get(untilNow);
                        // putParcelableArrayList needs an ArrayList, while get returns a List, so
                        // the result is copied.
                        outData.putParcelableArrayList("RESULT_PENDING_TRAINING_EVENTS", new ArrayList<>(data));
                        receiver.send(RESULT_PENDING_TRAINING_EVENTS, outData);
                    }
                    break;
                }

                case ACTION_GET_PLANNED: {
                    trainingEvents = new TrainingEvents(TrainingEvent.PLANNED, this);
                    if (receiver != null) {
                        Bundle outData = new Bundle();

                        List<TrainingEvent> data = trainingEvents.get(untilNow);
                        outData.putParcelableArrayList("RESULT_TRAINING_PLAN", new ArrayList<>(data));

                        receiver.send(RESULT_TRAINING_PLAN, outData);
                    }
                    break;
                }

                case ACTION_GET_TIME_TABLE: {
                    trainingEvents = new TrainingEvents(TrainingEvent.IN_TIME_TABLE, this);
                    if (receiver != null) {
                        Bundle outData = new Bundle();

                        List<TrainingEvent> data = trainingEvents.get(untilNow);
                        outData.putParcelableArrayList("RESULT_TRAINING_TIME_TABLE", new ArrayList<>(data));

                        receiver.send(RESULT_TRAINING_TIME_TABLE, outData);
                    }
                    break;
                }

                case ACTION_GET_PLANNED_AND_TIME_TABLE: {
                    // With no receiver this case opens no store and does nothing.
                    if (receiver != null) {
                        Bundle outData = new Bundle();

                        // get events from the planner
                        TrainingEvents trainingPlan = new TrainingEvents(TrainingEvent.PLANNED, this);
                        // The plan honours untilNow, but the time-table events below are always
                        // fetched with false.
                        List<TrainingEvent> planEvents = trainingPlan.get(untilNow);
                        outData.putParcelableArrayList("RESULT_TRAINING_PLAN", new ArrayList<>(planEvents));
                        // Released here because trainingEvents is reused for the time-table store,
                        // and only that one reaches the shared release at the end.
                        trainingPlan.release();

                        // add events from the time table
                        trainingEvents = new TrainingEvents(TrainingEvent.IN_TIME_TABLE, this);
                        List<TrainingEvent> timeTableEvents = trainingEvents.get(false);
                        outData.putParcelableArrayList("RESULT_TRAINING_TIME_TABLE", new ArrayList<>(timeTableEvents));

                        receiver.send(RESULT_TRAINING_PLAN_AND_TIME_TABLE, outData);
                    }
                    break;
                }

                case ACTION_SAVE: {
                    TrainingEvent trainingEvent = extras.getParcelable(EXTRA_TRAINING_EVENT);
                    if (trainingEvent != null) {
                        // The store is chosen by the event's own type, so the save goes to the
                        // list for that type. The reply then echoes the same object back.
                        trainingEvents = new TrainingEvents(trainingEvent.getEventType(), this);
                        trainingEvents.save(trainingEvent);

                        if (receiver != null) {
                            Bundle outData = new Bundle();
                            outData.putParcelable("RESULT_TRAINING_EVENT", trainingEvent);
                            receiver.send(RESULT_SAVED, outData);
                        }
                    } else {
                        Log.e(TAG, "TrainingEvent is not included in the intent.");
                    }

                    break;
                }

                case ACTION_SAVE_MULTIPLE: {
                    ArrayList<TrainingEvent> eventList = extras.getParcelableArrayList(EXTRA_TRAINING_EVENTS);
                    // A missing or empty list is only logged. The whole list is saved through the
                    // store for the first event's type.
                    if(eventList != null && eventList.size() > 0) {
                        trainingEvents = new TrainingEvents(eventList.get(0).getEventType(), this);
                        trainingEvents.save(eventList);

                        if (receiver != null) {
                            Bundle outData = new Bundle();
                            outData.putInt("TRAINING_EVENT_TYPE", eventList.get(0).getEventType());
                            // The reply carries every event of that type read back from the store,
                            // not only the ones just saved.
                            outData.putParcelableArrayList("TRAINING_EVENTS", new ArrayList<>(trainingEvents.get(untilNow)));
                            receiver.send(RESULT_SAVED_MULTIPLE, outData);
                        }
                    } else {
                        Log.e(TAG, "Training events are not included in the intent.");
                    }

                    break;
                }

                case ACTION_DELETE: {
                    TrainingEvent trainingEvent = extras.getParcelable(EXTRA_TRAINING_EVENT);
                    ArrayList<TrainingEvent> eventList = extras.getParcelableArrayList(EXTRA_TRAINING_EVENTS);
                    // A single event takes precedence. If both extras are present, only that event
                    // is deleted by id and the list is ignored.
                    if (trainingEvent != null || (eventList != null && eventList.size() > 0)) {
                        int eventType;
                        if(trainingEvent != null) {
                            eventType = trainingEvent.getEventType();
                            trainingEvents = new TrainingEvents(eventType, this);
                            trainingEvents.delete(trainingEvent.getId());
                        } else {
                            eventType = eventList.get(0).getEventType();
                            trainingEvents = new TrainingEvents(eventType, this);
                            trainingEvents.delete(eventList);
                        }

                        if (receiver != null) {
                            Bundle outData = new Bundle();
                            outData.putInt("TRAINING_EVENT_TYPE", eventType);
                            // As with saving, the reply holds the remaining events of that type
                            // after the delete.
                            outData.putParcelableArrayList("TRAINING_EVENTS", new ArrayList<>(trainingEvents.get(untilNow)));
                            receiver.send(RESULT_DELETED, outData);
                        }
                    } else {
                        Log.e(TAG, "TrainingEvent or TrainingEventList is not included in the intent.");
                    }

                    break;
                }
            }

            if (trainingEvents != null) {
                trainingEvents.release();
            }
        }
    }
}

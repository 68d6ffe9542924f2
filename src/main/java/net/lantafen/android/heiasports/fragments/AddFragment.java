/*
 * Fills a form from an optional training event passed in the activity's intent, lets the user pick
 * sport, date, times, colour and reminders, and hands the built event to a background service to
 * save. onViewCreated seeds the date, time and reminder fields from saved state, the intent or the
 * passed event; updateDate and updateEventType then decide from the date and the convert box
 * whether the form describes a logged training, a planned event or a time table entry, and show
 * the matching fields. Sports arrive asynchronously through SportsResponder, after which
 * updateSport builds one input per sport parameter. Logged trainings go to HeiaHeiaService and the
 * other kinds to TrainingEventsService; a started mark per action is checked before each launch so
 * a second save is not sent while one is pending, and a saved event is returned to the calling
 * activity. The nested listeners and dialogs write straight into the fragment's package-visible
 * fields and set edited on user changes.
 */
package net.lantafen.android.heiasports.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.SportListActivity;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.SportParameter;
import net.lantafen.android.heiasports.content.TrackPoint;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.HeiaHeiaService;
import net.lantafen.android.heiasports.services.SportsService;
import net.lantafen.android.heiasports.services.TrainingEventsService;
import net.lantafen.android.heiasports.utilities.Tools;
import net.simonvt.numberpicker.NumberPicker;

/**
 * Form for adding a training, a planned event or a time table entry.
 */ 
@SuppressLint("SimpleDateFormat")
public class AddFragment extends SherlockFragment {
    /**
     * Set to true by the listener classes below, the pickers and the sport selection. Prefills run
     * before their listeners are attached or while the text listener is removed, so they leave it
     * false. Read through isEdited and carried across recreation by onSaveInstanceState.
     */
    protected boolean edited;
    /**
     * The kind the form currently represents: TrainingEvent.LOGGED, PLANNED or IN_TIME_TABLE.
     * updateEventType overwrites it from the date and the convert box, and addTraining uses it to
     * pick the save service and the date layout. Several methods read the intent's "eventType"
     * extra into a local of the same name, which hides this field.
     */
    private int eventType;
    private SharedPreferences prefs;
    /**
     * Pixel size of 40 density-independent units, computed in onCreate; used as the bounds of the
     * sport icon and as the minimum height of each colour swatch.
     */
    private int iconSize;
    /**
     * Sport id to Sport, filled by setSports. Set to null in onDestroy, which is why updateSport
     * checks it before use.
     */
    private Map sports;
    /**
     * Parameter name to the EditText that updateSport created for it. Rebuilt on each successful
     * updateSport and read when saving the event and when saving instance state.
     */
    private Map spEditTexts;
    /**
     * The three responders are each rebuilt from savedInstanceState in onCreate, attached in
     * onResume, detached in onPause and written back in onSaveInstanceState. Their started marks
     * keep a service action from being sent twice.
     */
    private HeiaHeiaResponder heiaHeiaResponder;
    /**
     * Package-visible because SavingFailedDialogFragment launches its local save through this
     * responder.
     */
    TrainingEventsResponder trainingEventsResponder;
    private SportsResponder sportsResponder;
    /**
     * One instance shared by every EditText of the form; setTextListeners adds and removes this
     * same object.
     */
    private TextWatcher textListener = new TextListener(this);
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CheckedListener(this);
    private Button sport;
    private Button date;
    private Button time;
    private Button reminderPreviousDayTime;
    private Button reminderSameDayTime;
    private Button reminderFreeDayDate;
    private Button reminderFreeDayTime;
    private Spinner color;
    /**
     * The event passed in the intent when editing or converting, or null for a new entry. Its id,
     * track points and reminders are reused when saving.
     */
    private TrainingEvent trainingEvent;
    /**
     * Parses a planned event's "yyyy-MM-dd" date, the same layout addTraining writes for dated
     * events.
     */
    private SimpleDateFormat dateParser;
    private static final String TAG = "AddFragment";
    /**
     * Request code for the sport list; onActivityResult reacts only to this code.
     */
    private static final int SELECT_SPORT = 0;
    /**
     * Event date in Calendar terms: month is zero-based, and for a time table entry year and month
     * are 0 while day holds a Calendar.DAY_OF_WEEK value or TrainingEvent.ANY_DAY. hour and minute
     * are -1 while no time is set.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    /**
     * Reminder times; only the free-day reminder has its own date, which follows the same year,
     * month and day conventions as the event date.
     */
    int reminderSameDayHour;
    int reminderSameDayMinute;
    int reminderPreviousDayHour;
    int reminderPreviousDayMinute;
    int reminderFreeDayYear;
    int reminderFreeDayMonth;
    int reminderFreeDayDay;
    int reminderFreeDayHour;
    int reminderFreeDayMinute;
    /**
     * Colour values from training_event_colors; spinner positions are indices into this array.
     */
    int colors[];
    
    /**
     * Build a training event from the UI and save it.
     */
    private void addTraining(String sportId) {
        // getView is null before onCreateView and after the view is destroyed; then nothing is
        // built or saved.
        View view = getView();
        
        if (view != null) {
            String value;
            TrainingEvent te = new TrainingEvent();
            te.setSportId(sportId);
            
            if (eventType == TrainingEvent.IN_TIME_TABLE) {
                // A time table entry stores only its weekday number, so day 3 is written as "3";
                // onViewCreated reads it back with Integer.parseInt.
                te.setDate(String.valueOf(day));
            } else {
                // Calendar months start at 0, hence month + 1: month 2 and day 5 give "-03-05"
                // after the year. dateParser reads this layout back for planned events.
                te.setDate(String.format("%d-%02d-%02d", year, month + 1, day));
            }
            
            // -1 marks no time chosen, so the event then has no time set at all.
            if (hour != -1) {
                te.setTime(String.format("%02d:%02d", hour, minute));
            }
            
            EditText eh = (EditText) view.findViewById(R.id.edit_text_add_hours);
            if (!eh.getText().equals("")) {
                te.setDurationH(eh.getText().toString());
            }
            
            EditText em = (EditText) view.findViewById(R.id.edit_text_add_minutes);
            if (!em.getText().equals("")) {
                te.setDurationM(em.getText().toString());
            }
            
            EditText es = (EditText) view.findViewById(R.id.edit_text_add_seconds);
            if (!es.getText().equals("")) {
                te.setDurationS(es.getText().toString());
            }
            
            RatingBar mood = (RatingBar) view.findViewById(R.id.rating_bar_add_mood);            
            // Rounds half stars up, so a rating of 2.5 is stored as mood 3.
            te.setMood((int) Math.ceil(mood.getRating()));
            
            EditText et = (EditText) view.findViewById(R.id.edit_text_add_comment);
            if (!et.getText().equals("")) {
                value = et.getText().toString().trim();
                te.setComment(value);
            }
            
            EditText el = (EditText) view.findViewById(R.id.edit_text_add_location);            
            if (!el.getText().equals("")) {
                value = el.getText().toString().trim();
                te.setLocation(value);
            }
            
            // Works because ColorAdapter lists colors in array order, so the selected position is
            // also the array index.
            te.setColor(colors[color.getSelectedItemPosition()]);
            
            EditText ei = (EditText) view.findViewById(R.id.edit_text_add_instructor);
            if (!ei.getText().equals("")) {
                value = ei.getText().toString().trim();
                te.setInstructor(value);
            }
            
            EditText ecal = (EditText) view.findViewById(R.id.edit_text_add_calories);
            if (!ecal.getText().equals("")) {
                te.setCalories(ecal.getText().toString());
            }
            
            EditText eavg = (EditText) view.findViewById(R.id.edit_text_add_avg_hr);
            if (!eavg.getText().equals("")) {
                te.setAvgHR(eavg.getText().toString());
            }
            
            EditText emax = (EditText) view.findViewById(R.id.edit_text_add_max_hr);
            if (!emax.getText().equals("")) {
                te.setMaxHR(emax.getText().toString());
            }
            
            CheckBox cGpx = (CheckBox) view.findViewById(R.id.check_box_add_gpx);
            // The track is carried over only from an edited event and only while the GPX box stays
            // ticked; unticking it saves the event without its track.
            if (trainingEvent != null && cGpx.isChecked()) {
                te.setTrackPoints(trainingEvent.getTrackPoints());
            }
            
            CheckBox cf = (CheckBox) view.findViewById(R.id.check_box_add_favourite);
            te.setFavourite(cf.isChecked());
 
            // Every field built by updateSport is sent, even an empty one, with the parameter name
            // as its name; the order follows the HashMap iteration, not the screen.
            List sportParameters = new ArrayList();
            Iterator i = spEditTexts.keySet().iterator();
            SportParameter sp;
            
            while (i.hasNext()) {
                String name = (String) i.next();
                sp = new SportParameter();
                sp.setName(name);
                sp.setValue(((EditText) spEditTexts.get(name)).getText().toString());                
                sportParameters.add(sp);
            }
            te.setSportParameters(sportParameters); 
            
            // Reminders are positional: index 0 is the previous-day reminder, 1 the same-day one
            // and 2 the free-day one. setTime and onViewCreated read them back by these indices,
            // so the order of the three adds below must stay as it is.
            List reminders = new ArrayList();
            TrainingEvent.Reminder reminder = new TrainingEvent.Reminder();
            Calendar c = Calendar.getInstance();
            boolean hasDay = true;
            
            // For a time table entry the calendar stays in the current week and only its weekday,
            // hour and minute are replaced; for a dated event the whole date and reminder time are
            // set. Seconds and milliseconds keep the values Calendar.getInstance gave.
            if (eventType == TrainingEvent.IN_TIME_TABLE) {
                // With no fixed weekday there is nothing to remind about, so all three reminders
                // below are saved inactive whatever their boxes say.
                if (day == TrainingEvent.ANY_DAY) {
                    hasDay = false;
                }
                c.set(Calendar.DAY_OF_WEEK, day);
                c.set(Calendar.HOUR_OF_DAY, reminderPreviousDayHour);
                c.set(Calendar.MINUTE, reminderPreviousDayMinute);
            } else {
                c.set(year, month, day, reminderPreviousDayHour, reminderPreviousDayMinute);
            }
            // Calendar.add carries into month and year, so a previous-day reminder for the 1st at
            // 18:00 lands on the last day of the month before at 18:00.
            c.add(Calendar.DAY_OF_MONTH, -1);
      
            CheckBox crp = (CheckBox) view.findViewById(R.id.check_box_add_reminder_previous_day);
            reminder.setActive(hasDay && crp.isChecked());
            reminder.setDate(c.getTime());
            reminders.add(reminder);
            
            reminder = new TrainingEvent.Reminder();
      
            if (eventType == TrainingEvent.IN_TIME_TABLE) {
                // c was moved back a day for the previous-day reminder; resetting it to now makes
                // the weekday set below relative to the current week again instead of to that
                // shifted date.
                c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.DAY_OF_WEEK, day);
                c.set(Calendar.HOUR_OF_DAY, reminderSameDayHour);
                c.set(Calendar.MINUTE, reminderSameDayMinute);
            } else {
                c.set(year, month, day, reminderSameDayHour, reminderSameDayMinute);
            }
            
            CheckBox crs = (CheckBox) view.findViewById(R.id.check_box_add_reminder_same_day);
            reminder.setActive(hasDay && crs.isChecked());
            reminder.setDate(c.getTime());
            reminders.add(reminder);
            
            reminder = new TrainingEvent.Reminder();
            
            if (eventType == TrainingEvent.IN_TIME_TABLE) {
                c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.DAY_OF_WEEK, reminderFreeDayDay);
                c.set(Calendar.HOUR_OF_DAY, reminderFreeDayHour);
                c.set(Calendar.MINUTE, reminderFreeDayMinute);
            } else {
                // The free-day reminder takes its own date fields rather than the event date, so
                // it can fall on any chosen day.
                c.set(reminderFreeDayYear, reminderFreeDayMonth, reminderFreeDayDay, reminderFreeDayHour, reminderFreeDayMinute);
            }
            
            CheckBox crf = (CheckBox) view.findViewById(R.id.check_box_add_reminder_free_day);
            reminder.setActive(hasDay && crf.isChecked());
            reminder.setDate(c.getTime());
            reminders.add(reminder);
            te.setReminders(reminders);
            te.setEventType(eventType);
            
            Intent intent;
            
            // Switches on the field last set by updateEventType, not on the intent extra.
            switch (eventType) {
            case TrainingEvent.LOGGED:
                // ACTION_SAVE is marked as started only after the service has been launched. While it
                // stays marked, further save presses are ignored.
                if (!heiaHeiaResponder.isStarted(HeiaHeiaService.ACTION_SAVE)) {
                    // The tag must match the one HeiaHeiaResponder uses to find and dismiss this
                    // dialog when saving fails.
                    ProgressDialogFragment f = 
                            ProgressDialogFragment.newInstance(getText(R.string.saving));
                    f.show(getFragmentManager(), "AddFragment.ProgressDialogFragment");
                    
                    intent = new Intent(getActivity(), HeiaHeiaService.class);
                    intent.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.EXTRA_RESULT_RECEIVER",
                            heiaHeiaResponder.getResultReceiver());
                    intent.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.ACTION", HeiaHeiaService.ACTION_SAVE);
                    intent.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.TRAINING", te);
                    getActivity().startService(intent);
                    heiaHeiaResponder.setStarted(HeiaHeiaService.ACTION_SAVE);
                }
                
                // Delete training event if it comes from the plan.
                if (isTrainingEventPlanned()) {
                    // Converting a planned event into a training removes the plan entry. The
                    // delete is sent without a result receiver, and whether or not the save above
                    // was launched on this press.
                    intent = new Intent(getActivity(), TrainingEventsService.class);
                    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION", TrainingEventsService.ACTION_DELETE);                        
                    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENT",
                            trainingEvent);                    
                    getActivity().startService(intent);
                }
                break;
            case TrainingEvent.PLANNED:
            case TrainingEvent.IN_TIME_TABLE:                
                if (!trainingEventsResponder.isStarted(TrainingEventsService.ACTION_SAVE)) {
                    // An edited event keeps its id; the limit check below treats an empty id as a
                    // new event, so edits are never blocked by the limit.
                    if (trainingEvent != null) {
                        te.setId(trainingEvent.getId());
                    }
                    
                    // Training plan limit? (MainActivity checks the time table's own count.)
                    if (eventType == 2 && te.getId().length() == 0) {
                        // A limit of 0 or less turns the check off. The count defaults to the
                        // limit itself, so a caller that passes no count is blocked: with a limit
                        // of 10 and no extra, 10 >= 10 shows the dialog and saves nothing.
                        int trainingEventLimit = getResources().getInteger(R.integer.training_event_limit);
                    
                        if (trainingEventLimit > 0) {
                            int trainingPlanCount = getActivity().getIntent().getIntExtra(
                                    "net.lantafen.android.heiasports.HeiaSportsActivity.trainingPlanCount",
                                    trainingEventLimit);
                            
                            if (trainingPlanCount >= trainingEventLimit){
                                // Show training event limit dialog.
                                TrainingEventLimitDialogFragment f = 
                                        TrainingEventLimitDialogFragment.newInstance(2);
                                f.show(getFragmentManager(), "TrainingEventLimitDialogFragment");
                                // Returning before setStarted leaves ACTION_SAVE unmarked, so
                                // saving can be tried again after the dialog.
                                return;
                            }
                        }                       
                    }

                    // Planned and time table entries share this path; the event type set on te
                    // above tells them apart.
                    intent = new Intent(getActivity(), TrainingEventsService.class);
                    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
                            trainingEventsResponder.getResultReceiver());
                    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION", TrainingEventsService.ACTION_SAVE);                        
                    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENT", te);
                    getActivity().startService(intent);
                    trainingEventsResponder.setStarted(TrainingEventsService.ACTION_SAVE);
                }
            }
        }
    }
    
    /**
     * Add listeners to monitor changes to EditTexts.
     */
    private void addTextListeners() {
        // Does nothing before the view exists or after it is gone.
        ViewGroup v = (ViewGroup) getView();
        
        if (v != null) {
            setTextListeners(v, false);
        }
    }
    
    /**
     * Hide fields depending on sport and event type.
     */
    private void hideFields(boolean hide) {        
        // hide is true for planned and time table entries and false for a logged training;
        // updateEventType is the caller that decides.
        View view = getView();
        
        if (view != null) {            
            // The log-only fields, mood, calories and heart rate, favourite and seconds, are shown
            // only for a logged training.
            int visibilityRating = hide ? View.GONE : View.VISIBLE;
 
            view.findViewById(R.id.text_view_add_mood).setVisibility(visibilityRating);
            view.findViewById(R.id.rating_bar_add_mood).setVisibility(visibilityRating);
            view.findViewById(R.id.layout_add_calories_hr).setVisibility(visibilityRating);
            view.findViewById(R.id.check_box_add_favourite).setVisibility(visibilityRating);
            view.findViewById(R.id.edit_text_add_seconds).setVisibility(visibilityRating);
            
            // The GPX box and the map are toggled only for events with a track; otherwise they
            // keep the visibility the layout gives them.
            if (trainingEvent != null && trainingEvent.getTrackPoints().size() > 0) {
                view.findViewById(R.id.check_box_add_gpx).setVisibility(visibilityRating);
                view.findViewById(R.id.layout_add_map).setVisibility(visibilityRating);
            }

            // Planning fields take the opposite visibility: time, location, instructor and colour
            // appear only for planned and time table entries.
            int visibilityTime = hide ? View.VISIBLE : View.GONE;
            
            view.findViewById(R.id.button_add_time).setVisibility(visibilityTime);
            view.findViewById(R.id.text_view_add_location).setVisibility(visibilityTime);
            view.findViewById(R.id.edit_text_add_location).setVisibility(visibilityTime);
            view.findViewById(R.id.text_view_add_instructor).setVisibility(visibilityTime);
            view.findViewById(R.id.edit_text_add_instructor).setVisibility(visibilityTime);
            view.findViewById(R.id.text_view_add_color).setVisibility(visibilityTime);
            view.findViewById(R.id.spinner_add_color).setVisibility(visibilityTime);
            
            // A time table entry on any day has no date to remind on, so the reminder section
            // stays hidden, matching addTraining, which saves those reminders inactive.
            if (eventType == TrainingEvent.IN_TIME_TABLE && day == TrainingEvent.ANY_DAY) {
                visibilityTime = View.GONE;
            }
            
            view.findViewById(R.id.view_add_reminder_divider).setVisibility(visibilityTime);
            view.findViewById(R.id.layout_add_reminder_previous_day).setVisibility(visibilityTime);
            view.findViewById(R.id.layout_add_reminder_same_day).setVisibility(visibilityTime);
            view.findViewById(R.id.layout_add_reminder_free_day).setVisibility(visibilityTime);
        }
    }
    
    /**
     * True when editing a time table entry that the caller did not ask to convert into a training
     * through the convertToTrainingEvent intent extra.
     */
    final boolean isTrainingEventInTimeTableAndNotConverted() {
        return trainingEvent != null && 
                trainingEvent.getEventType() == TrainingEvent.IN_TIME_TABLE &&
                !getActivity().getIntent().getBooleanExtra(
                        "net.lantafen.android.heiasports.AddActivity.convertToTrainingEvent", false);
    }
        
    /**
     * Is training event planned?
     * @return True if training event is planned.
     */
    private boolean isTrainingEventPlanned() {
        // Unlike the variant below, this ignores the convert extra; it is used to load a planned
        // event's date and to delete the plan entry once the training is logged.
        return trainingEvent != null && trainingEvent.getEventType() == TrainingEvent.PLANNED;    
    }
    
    /**
     * Is planned training event and not converted to an incoming training yet?
     * @return True if true.
     */
    private boolean isTrainingEventPlannedAndNotConverted() {
        return trainingEvent != null &&
                trainingEvent.getEventType() == TrainingEvent.PLANNED &&
                !getActivity().getIntent().getBooleanExtra(
                        "net.lantafen.android.heiasports.AddActivity.convertToTrainingEvent", false);
    }
     
    /**
     * Remove listeners to monitor changes to EditTexts.
     */  
    private void removeTextListeners() {
        ViewGroup v = (ViewGroup) getView();
        
        if (v != null) {
            setTextListeners(v, true);
        }
    }   
    
    /**
     * Indexes sports by id, so a later sport with the same id replaces an earlier one. The list is
     * cast unchecked to Sport.
     */
    final void setSports(List sportList) {
        for (Sport sport : (List<Sport>) sportList) {
            sports.put(sport.getId(), sport);
        }
    }
    
    /**
     * Adds or removes the TextChangedListener of all EditTexts in a view hierarchy.
     * @param v ViewGroup with possible childs implementing EditText.
     */
    private void setTextListeners(ViewGroup v, boolean remove) {
        // Walks the hierarchy depth first, so EditTexts nested in layouts at any depth are
        // reached; an EditText is handled as a leaf and not searched further.
        View child;

        for (int i = 0; i < v.getChildCount(); i++) {
            child = v.getChildAt(i);
            
            if (child instanceof EditText) {
                if (remove) {
                    ((EditText) child).removeTextChangedListener(textListener);                    
                } else {
                    ((EditText) child).addTextChangedListener(textListener);
                }
            } else if (child instanceof ViewGroup) {
                setTextListeners((ViewGroup) child, remove);
            }
        }
    }
    
    /**
     * Copies the edited event's time and reminder settings into the fields and the reminder check
     * boxes. It must run before updateTime turns these fields into button labels, and it sets the
     * boxes before any check box listener is attached, so edited stays false.
     */
    private void setTime() {
        // A time without exactly one colon, or an empty one, leaves hour and minute unchanged,
        // which in onViewCreated means -1; a non-numeric part sets both to -1.
        String time[] = trainingEvent.getTime().split(":");
        CheckBox checkBox;
    
        if (time.length == 2) {
            try {
                hour = Integer.parseInt(time[0]);
                minute = Integer.parseInt(time[1]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid time.");
                hour = -1;
                minute = -1;
            }
        }
        
        Calendar calendar;
        View view = getView();
        
        if (view != null) {
            // Reminders are read by position (0 previous day, 1 same day, 2 free day) and only
            // those present are applied; only hours and minutes are taken here, the free-day date
            // is handled in onViewCreated.
            if (trainingEvent.getReminders().size() > 0) {
                checkBox = (CheckBox) view.findViewById(R.id.check_box_add_reminder_previous_day);
                checkBox.setChecked(((TrainingEvent.Reminder) trainingEvent.getReminders().get(0)).isActive());
                calendar = Calendar.getInstance();
                calendar.setTime(((TrainingEvent.Reminder) trainingEvent.getReminders().get(0)).getDate());
                reminderPreviousDayHour = calendar.get(Calendar.HOUR_OF_DAY);
                reminderPreviousDayMinute = calendar.get(Calendar.MINUTE);
        
                if (trainingEvent.getReminders().size() > 1) {
                    checkBox = (CheckBox) view.findViewById(R.id.check_box_add_reminder_same_day);
                    checkBox.setChecked(((TrainingEvent.Reminder) trainingEvent.getReminders().get(1)).isActive());
                    calendar.setTime(((TrainingEvent.Reminder) trainingEvent.getReminders().get(1)).getDate());
                    reminderSameDayHour = calendar.get(Calendar.HOUR_OF_DAY);
                    reminderSameDayMinute = calendar.get(Calendar.MINUTE);
          
                    if (trainingEvent.getReminders().size() > 2) {
                        checkBox = (CheckBox) view.findViewById(R.id.check_box_add_reminder_free_day);
                        checkBox.setChecked(((TrainingEvent.Reminder) trainingEvent.getReminders().get(2)).isActive());
                        calendar.setTime(((TrainingEvent.Reminder) trainingEvent.getReminders().get(2)).getDate());
                        reminderFreeDayHour = calendar.get(Calendar.HOUR_OF_DAY);
                        reminderFreeDayMinute = calendar.get(Calendar.MINUTE);
                    }
                }
            }
        }
    }
    
    /**
     * Refreshes the date button and then re-decides the event type, since a date after now turns
     * the form into a planned event. Does nothing while day is -1.
     */
    final void updateDate() {
        if (day != -1) {
            Calendar calendar = Calendar.getInstance();
            updateDate(calendar, date, year, month, day, false);
            updateEventType(calendar);
        }
    }
    
    /**
     * When withoutWeekday is true, the weekday prefix is left out, and only the locale's short date
     * is shown.
     */
    private void updateDate(Calendar calendar, Button button, int year, int month, int day, boolean withoutWeekday) {        
        // For a time table entry the calendar is not shown: day already holds a weekday number and
        // is displayed as its short name.
        calendar.set(year, month, day);
        // The intent's requested type, read into a local that hides the field of the same name.
        int eventType = getActivity().getIntent().getIntExtra(
                "net.lantafen.android.heiasports.AddActivity.eventType", TrainingEvent.LOGGED);        
        boolean timeTableNotConverted = isTrainingEventInTimeTableAndNotConverted();
        
        if (timeTableNotConverted || eventType == TrainingEvent.IN_TIME_TABLE) {
            button.setText(Tools.getShortDay(getActivity(), day));
        } else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            StringBuilder b = new StringBuilder();
            if (!withoutWeekday) b.append(
                    Tools.getShortDay(getActivity(), calendar.get(Calendar.DAY_OF_WEEK))).append(" ");
            button.setText(b.append(df.format(calendar.getTime())).toString());
        }
    }
    
    /**
     * Used when only the convert box changed; rebuilds the calendar from the current date fields
     * without touching the date button.
     */
    final void updateEventType() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        updateEventType(calendar);
    }
    
    /**
     * Decides which of the three kinds the form describes and sets eventType, the title and the
     * visible fields to match.
     */
    private void updateEventType(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        View view = getView();
        
        if (view != null) {
            CheckBox cc = (CheckBox) view.findViewById(R.id.check_box_add_convert_to_training_event);
            int eventType = getActivity().getIntent().getIntExtra(
                    "net.lantafen.android.heiasports.AddActivity.eventType", TrainingEvent.LOGGED);            
            
            // The convert box is offered only for a planned event, passed in or requested, whose
            // date is not after now; when hidden it is also unticked so it cannot keep forcing a
            // conversion.
            if (!calendar.after(now) &&
                    (isTrainingEventPlannedAndNotConverted() || eventType == TrainingEvent.PLANNED)) {
                cc.setVisibility(View.VISIBLE);
            } else {
                cc.setVisibility(View.GONE);
                cc.setChecked(false);
            }
            
            // A date after now always makes a planned event. Otherwise the form is a training or
            // time table entry if the box is ticked or the event was never a planned one. For a
            // time table entry year and month are 0, so the calendar lies far in the past and this
            // branch is taken.
            if (!calendar.after(now) && 
                    (cc.isChecked() || (!isTrainingEventPlannedAndNotConverted() &&
                                        !(eventType == TrainingEvent.PLANNED)))) {
                // A completed training or a time table entry.
                if (isTrainingEventInTimeTableAndNotConverted() || eventType == TrainingEvent.IN_TIME_TABLE) {
                    this.eventType = TrainingEvent.IN_TIME_TABLE;
                    // A non-empty id means an existing entry is being edited, which selects the
                    // edit title instead of the add title.
                    getSherlockActivity().setTitle(trainingEvent != null && trainingEvent.getId().length() > 0 ?
                            R.string.edit_event_in_time_table : R.string.add_to_time_table);
                    hideFields(true);
                } else {
                    this.eventType = TrainingEvent.LOGGED;
                    getSherlockActivity().setTitle(R.string.add_training);
                    hideFields(false);
                }
            } else {
                // A planned training event.
                this.eventType = TrainingEvent.PLANNED;
                getSherlockActivity().setTitle(trainingEvent != null && trainingEvent.getId().length() > 0 ?
                        R.string.edit_planned_event : R.string.add_planned_event);
                hideFields(true);
            }
        }
    }
  
    /**
     * Guarded by the event day, like updateDate; the weekday prefix is left out of the free-day
     * button text.
     */
    final void updateReminderFreeDayDate() {
        if (day != -1) {
            Calendar calendar = Calendar.getInstance();
            updateDate(
                    calendar, reminderFreeDayDate, reminderFreeDayYear, reminderFreeDayMonth, reminderFreeDayDay, true);
        }
    }
    
    /**
     * Add sport name and parameters if the name of the selected sport can be found in
     * SharedPreferences.
     */
    final void updateSport() {
        // Stays true unless a valid sport is found; the button then falls back to the select
        // prompt.
        boolean error = true;
        View view = getView();
           
        if (sports != null && view != null) {
            // Removing the text listener first keeps the prefilled parameter values below from
            // marking the form edited; it is added back at the end, after the new fields exist.
            removeTextListeners();
            // Set from an edited event in onViewCreated; an empty value means no sport chosen and
            // goes straight to the error path.
            String id = prefs.getString("sportId", "");
            
            if (!id.equals("")) {
                Sport sport = (Sport) sports.get(id);
                
                // An unknown id or a sport whose isValid is false is logged and ends on the error
                // path.
                if (sport != null && sport.isValid()) {
                    error = false;
                    this.sport.setText(sport.getName());
                    
                    // Add icon.
                    if (!sport.getIconName().equals("")) {           
                        // The icon is read by name from the app's private files; any failure while
                        // opening or decoding it shows the default icon at the same size.
                        try {
                            FileInputStream fis = 
                                    getActivity().openFileInput(sport.getIconName());
                            BufferedInputStream bis = new BufferedInputStream(fis);
                            BitmapDrawable bd = 
                                    new BitmapDrawable(getResources(), BitmapFactory.decodeStream(bis));
                            bd.setBounds(new Rect(0, 0, iconSize, iconSize));
                            bis.close();
                            this.sport.setCompoundDrawables(bd, null, null, null);                 
                        } catch (Exception e) {
                            Log.e(TAG, "Cannot find icon " + sport.getIconName() + " for sport " + sport.getName() + ".");
                            Drawable icon = getResources().getDrawable(R.drawable.default_sport_icon);
                            icon.setBounds(new Rect(0, 0, iconSize, iconSize));                            
                            this.sport.setCompoundDrawables(icon, null, null, null);
                        }
                    } else {
                        Log.e(TAG, "Icon not defined.");
                    }
                    
                    // Both columns are rebuilt from scratch on each call, and spEditTexts is
                    // cleared with them so it names only the fields now on screen.
                    LinearLayout layoutLeft = (LinearLayout) view.findViewById(R.id.layout_add_sport_paramters_left);
                    LinearLayout layoutRight = (LinearLayout) view.findViewById(R.id.layout_add_sport_paramters_right);
                    layoutLeft.removeAllViews();
                    layoutRight.removeAllViews();
                    spEditTexts.clear();
                    boolean left = true;
                    
                    Units units = new Units(getActivity());
                    
                    for (Object object : sport.getParameters()) {
                        SportParameter parameter = (SportParameter) object;
                        // Parameters alternate between the two columns: first, third and fifth on
                        // the left, the others on the right.
                        LinearLayout layout = left ? layoutLeft : layoutRight;
                        
                        TextView textView = new TextView(getActivity());
                        String text = parameter.getNameCapitalized();
                        String unit = units.getText(parameter.getUnit());
                        
                        // Labels read "Name (unit)" when the unit has text, otherwise just the
                        // name.
                        if (!unit.equals("")) {
                            text += " (" + unit + ")";
                        }
                        
                        textView.setText(text);
                        layout.addView(textView);
                        EditText editText = new EditText(getActivity());
                        editText.setInputType(units.getInputType(parameter.getUnit()));
                        
                        // Decimal units get AddDigitsKeyListener, which accepts unsigned numbers
                        // with a decimal point.
                        if (units.isDecimal(parameter.getUnit())) {
                            editText.setKeyListener(new AddDigitsKeyListener());                            
                        }
                        
                        editText.setWidth(0);
                        layout.addView(editText);
                        spEditTexts.put(parameter.getName(), editText);
                        left = !left;
                        
                        if (trainingEvent != null) {
                            // Prefills from the edited event's parameter found by indexOf, so the
                            // match follows SportParameter's equals.
                            int i = trainingEvent.getSportParameters().indexOf(parameter);
                            
                            if (i != -1) {
                                SportParameter param = (SportParameter) trainingEvent.getSportParameters().get(i);
                                text = param.getValue();

                                // A stored distance whose unit is "2" is first converted to the
                                // sport's unit; text that is not a number is left as stored.
                                if (param.getName().equals("distance") &&
                                        param.getUnit().equals("2")) {
                                    try {
                                        text = Float.toString(units.convert(parameter.getUnit(), Float.parseFloat(text)));
                                    } catch (NumberFormatException e) {}
                                }
                                
                                // Decimal values are formatted to two places with a dot separator
                                // whatever the device locale, so 3.14159 becomes "3.14" before
                                // Tools strips trailing zeros. Unparseable text is kept as it is.
                                if (units.isDecimal(parameter.getUnit())) {
                                    try {
                                        text = Tools.removeTrailingZeros(String.format(Locale.US, "%.2f", Float.parseFloat(text)));
                                        
                                    } catch (NumberFormatException e) {}
                                }
                                
                                editText.setText(text);
                            }                            
                        }
                    }
                } else
                    Log.e(TAG, "Cannot find sport.");
            }
            
            // Resets the button to the prompt and removes the icon left by any earlier sport.
            if (error) {
                this.sport.setText(R.string.select);
                this.sport.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            
            addTextListeners();
        }
    }
    
    /**
     * Refreshes all four time buttons together; the time picker calls this after changing any one
     * of them.
     */
    final void updateTime() {
        updateTime(time, hour, minute);
        updateTime(reminderPreviousDayTime, reminderPreviousDayHour, reminderPreviousDayMinute);
        updateTime(reminderSameDayTime, reminderSameDayHour, reminderSameDayMinute);
        updateTime(reminderFreeDayTime, reminderFreeDayHour, reminderFreeDayMinute);
    }
    
    private void updateTime(Button button, int hour, int minute) {
        // -1 means no time chosen and shows the placeholder; otherwise two-digit hours and
        // minutes, so 7 and 5 show as "07:05".
        if (hour == -1) {
            button.setText(getText(R.string.time));
        } else {
            button.setText(String.format("%02d:%02d", hour, minute));
        }
    }

    /**
     * A sport must be chosen, because its id is read from the "sportId" preference.
     * heiaHeiaResponder is null after onDestroy, and the isStarted(ACTION_SAVE) check is applied here for
     * every event type.
     */
    public void addTraining() {
        String id = prefs.getString("sportId", "");

        if (!id.equals("")) {
            // A save already marked running makes the call do nothing, so repeated menu presses
            // are ignored.
            if (heiaHeiaResponder != null) {
                if (!heiaHeiaResponder.isStarted(HeiaHeiaService.ACTION_SAVE)) {
                    addTraining(id);
                }
            }
        } else {
            // Without a sport nothing is saved; the toast repeats the select prompt with an
            // exclamation mark.
            Toast.makeText(getActivity(), getText(R.string.select) + "!", Toast.LENGTH_LONG).show();
        }
    } 
    
    /**
     * Has the form been edited?
     * @return True if the form has been edited.
     */
    public boolean isEdited() {
        return edited;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the sport list counts; the chosen sport is then re-read
        // from preferences by updateSport.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_SPORT) {
            edited = true;
            updateSport();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());        
        float density = getResources().getDisplayMetrics().density;
        
        // A non-positive density would give a zero or negative icon size, so 1 is used instead.
        // With density 1.5, iconSize becomes 60 pixels.
        if (density <= 0.0) {
            Log.w(TAG, "Invalid density.");
            density = 1.0f;
        }
        
        iconSize = Math.round(density * 40.0f);
        // Restores the last decided type; updateEventType may change it again once the view is
        // built.
        eventType = savedInstanceState != null ? savedInstanceState.getInt("eventType") : TrainingEvent.LOGGED;
        spEditTexts = new HashMap();
        sports = new HashMap();
        sportsResponder = new SportsResponder(savedInstanceState);
        
        // Sports saved in onSaveInstanceState are reused; otherwise they are fetched unless a
        // fetch is still marked started, and the list arrives in SportsResponder.onSports.
        if (savedInstanceState != null && savedInstanceState.containsKey("sports")) {            
            setSports(savedInstanceState.getParcelableArrayList("sports"));
            
        } else if (!sportsResponder.isStarted(SportsService.ACTION_GET_SPORTS)) {
            Intent intent = new Intent(getActivity(), SportsService.class);
            intent.putExtra("net.lantafen.android.heiasports.SportsService.EXTRA_RESULT_RECEIVER",
                    sportsResponder.getResultReceiver());
            intent.putExtra("net.lantafen.android.heiasports.SportsService.ACTION", SportsService.ACTION_GET_SPORTS);
            // ACTION_GET_SPORTS is marked as started before the service is launched. A later onCreate that
            // finds it still running does not send it again.
            sportsResponder.setStarted(SportsService.ACTION_GET_SPORTS);
            getActivity().startService(intent); 
        }
        
        heiaHeiaResponder = new HeiaHeiaResponder(savedInstanceState);
        trainingEventsResponder = new TrainingEventsResponder(savedInstanceState);
        dateParser = new SimpleDateFormat("yyyy-MM-dd");
        // Loaded here, before onViewCreated builds the colour spinner and its adapter, which read
        // this array.
        colors = getResources().getIntArray(R.array.training_event_colors);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item of this menu is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.add, menu);
        Tools.setMenuTextColor(menu);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.add_form, container, false);
        v.requestTransparentRegion(v);
        return v;
    }
 
    @Override
    public void onDestroy() {
        // The text listener is detached first. sports becomes null so a late updateSport does
        // nothing, and a null heiaHeiaResponder makes addTraining() a no-op.
        removeTextListeners();
        sports.clear();
        sports = null;        
        heiaHeiaResponder = null;
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;

        switch (item.getItemId()) {
        case R.id.menu_save:
            addTraining();
            value = true;
            break;
        default:
            value = super.onOptionsItemSelected(item);
        }
        
        return value;
   }
 
    @Override
    public void onPause() {
        // isFinishing is passed on to each responder's detach.
        sportsResponder.detach(getActivity().isFinishing());
        heiaHeiaResponder.detach(getActivity().isFinishing());
        trainingEventsResponder.detach(getActivity().isFinishing());
        super.onPause();
    }    

    @Override
    public void onResume() {
        // Makes this fragment the owner that the responders return through getOwner when a result
        // arrives.
        sportsResponder.attach(this);
        heiaHeiaResponder.attach(this);
        trainingEventsResponder.attach(this);
        super.onResume();
    }
        
    @Override
    public void onSaveInstanceState(Bundle outState) {
        sportsResponder.saveState(outState);
        heiaHeiaResponder.saveState(outState);
        trainingEventsResponder.saveState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
        outState.putInt("hour", hour);
        outState.putInt("minute", minute);
        outState.putInt("reminderPreviousDayHour", reminderPreviousDayHour);
        outState.putInt("reminderPreviousDayMinute", reminderPreviousDayMinute);
        outState.putInt("reminderSameDayHour", reminderSameDayHour);
        outState.putInt("reminderSameDayMinute", reminderSameDayMinute);
        outState.putInt("reminderFreeDayYear", reminderFreeDayYear);
        outState.putInt("reminderFreeDayMonth", reminderFreeDayMonth);
        outState.putInt("reminderFreeDayDay", reminderFreeDayDay);
        outState.putInt("reminderFreeDayHour", reminderFreeDayHour);
        outState.putInt("reminderFreeDayMinute", reminderFreeDayMinute);
        outState.putInt("eventType", eventType);
        outState.putBoolean("edited", edited);
        
        // Sports are kept only once loaded; an empty map leaves the key out, and onCreate then
        // fetches them again.
        if (!sports.isEmpty()) {
            outState.putParcelableArrayList("sports", new ArrayList(sports.values()));
        }

        // Each parameter field's text is stored under its parameter name at the top level of the
        // bundle; onViewCreated reads it back after updateSport has rebuilt the fields.
        Iterator i = spEditTexts.keySet().iterator();
            
        while (i.hasNext()) {
            String name = (String) i.next();
            outState.putString(name, ((EditText) spEditTexts.get(name)).getText().toString());
        }  
        super.onSaveInstanceState(outState);
    }
  
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {    
        // Each picker button gets a listener holding this fragment, which writes the picked value
        // straight into its fields.
        sport = (Button) v.findViewById(R.id.button_add_sport);
        sport.setOnClickListener(new SportClickListener(this));
                
        date = (Button) v.findViewById(R.id.button_add_date);
        date.setOnClickListener(new DateClickListener(this));
        time = (Button) v.findViewById(R.id.button_add_time);
        time.setOnClickListener(new TimeClickListener(this));        
        color = (Spinner) v.findViewById(R.id.spinner_add_color);        
        color.setPrompt(getText(R.string.color));
        color.setAdapter(new ColorAdapter(this));
        reminderPreviousDayTime = (Button) v.findViewById(R.id.button_add_reminder_previous_day);
        reminderPreviousDayTime.setOnClickListener(new ReminderPreviousDayClickListener(this));
        reminderSameDayTime = (Button) v.findViewById(R.id.button_add_reminder_same_day);        
        reminderSameDayTime.setOnClickListener(new ReminderSameDayClickListener(this));
        reminderFreeDayDate = (Button) v.findViewById(R.id.button_add_reminder_free_day_date);
        reminderFreeDayDate.setOnClickListener(new ReminderFreeDayDateClickListener(this));
        reminderFreeDayTime = (Button) v.findViewById(R.id.button_add_reminder_free_day_time);
        reminderFreeDayTime.setOnClickListener(new ReminderFreeDayTimeClickListener(this));
        trainingEvent = null;
        Intent intent = getActivity().getIntent();
        
        // The class loader is set on the extras so the TrainingEvent parcelable can be rebuilt.
        if (intent.hasExtra("net.lantafen.android.heiasports.TrainingEvent")) {
            Bundle b = intent.getExtras();
            b.setClassLoader(getActivity().getClassLoader());
            trainingEvent = (TrainingEvent) b.getParcelable("net.lantafen.android.heiasports.TrainingEvent");

            // Storing the event's sport id in shared preferences makes updateSport show that
            // sport.
            if (!trainingEvent.getSportId().equals("")) {
                SharedPreferences.Editor sp = prefs.edit();
                sp.putString("sportId", trainingEvent.getSportId());
                sp.commit();
            }
                
            // The duration fields get the text listener right after being prefilled, so the
            // prefill does not mark the form edited.
            EditText eh = (EditText) v.findViewById(R.id.edit_text_add_hours);
            eh.setText(trainingEvent.getDurationH());                        
            eh.addTextChangedListener(textListener);
            EditText em = (EditText) v.findViewById(R.id.edit_text_add_minutes);            
            em.setText(trainingEvent.getDurationM());             
            em.addTextChangedListener(textListener);
            EditText es = (EditText) v.findViewById(R.id.edit_text_add_seconds);
            es.setText(trainingEvent.getDurationS()); 
            es.addTextChangedListener(textListener);
            RatingBar rb = (RatingBar) v.findViewById(R.id.rating_bar_add_mood);
            rb.setRating(trainingEvent.getMood());            
            rb.setOnRatingBarChangeListener(new MoodChangeListener(this));
            EditText ec = (EditText) v.findViewById(R.id.edit_text_add_comment);
            ec.setText(trainingEvent.getComment());
            EditText el = (EditText) v.findViewById(R.id.edit_text_add_location);
            el.setText(trainingEvent.getLocation());
            EditText ei = (EditText) v.findViewById(R.id.edit_text_add_instructor);
            ei.setText(trainingEvent.getInstructor());
            EditText ecal = (EditText) v.findViewById(R.id.edit_text_add_calories);
            ecal.setText(trainingEvent.getCalories());
            EditText eavg = (EditText) v.findViewById(R.id.edit_text_add_avg_hr);
            eavg.setText(trainingEvent.getAvgHR());
            EditText emax = (EditText) v.findViewById(R.id.edit_text_add_max_hr);
            emax.setText(trainingEvent.getMaxHR());

            // The GPX box appears, ticked, only when the event has a track.
            if (trainingEvent.getTrackPoints().size() > 0) {
                CheckBox cGpx = (CheckBox) v.findViewById(R.id.check_box_add_gpx);
                cGpx.setVisibility(View.VISIBLE);
                cGpx.setChecked(true);
                cGpx.setOnCheckedChangeListener(checkBoxListener);
            }
            
            CheckBox cf = (CheckBox) v.findViewById(R.id.check_box_add_favourite);
            cf.setChecked(trainingEvent.isFavourite());
            
            // Looks for the event's colour; when none matches, i ends at colors.length and the
            // listener starts from position 0, where the spinner stays. Passing the index lets
            // ColorSelectedListener ignore the spinner's first report.
            int i;
            for (i = 0; i < colors.length; i++) {
                if (trainingEvent.getColor() == colors[i]) {
                    color.setSelection(i);
                    break;
                }
            }
            
            int selected = i < colors.length ? i : 0;
            color.setOnItemSelectedListener(new ColorSelectedListener(this, selected));
        }
        
        int eventType =
                intent.getIntExtra("net.lantafen.android.heiasports.AddActivity.eventType", TrainingEvent.LOGGED);

        // The convert box listener is wired only when the form starts as a planned event.
        if (isTrainingEventPlannedAndNotConverted() || eventType == TrainingEvent.PLANNED) {
            CheckBox cc = (CheckBox) v.findViewById(R.id.check_box_add_convert_to_training_event);
            cc.setOnCheckedChangeListener(new ConvertCheckedListener(this));
        }
        
        Calendar now = Calendar.getInstance();
        Calendar calendar;
        int defYear;
        int defMonth;
        int defDay;
        // Defaults: no event time, all reminders at 18:00 and the form unedited. Saved state
        // overrides them below.
        hour = -1;
        minute = -1;
        reminderPreviousDayHour = 18;
        reminderPreviousDayMinute = 0;
        reminderSameDayHour = 18;
        reminderSameDayMinute = 0;
        reminderFreeDayHour = 18;
        reminderFreeDayMinute = 0;
        edited = false;
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year");
            month = savedInstanceState.getInt("month");
            day = savedInstanceState.getInt("day");
            hour = savedInstanceState.getInt("hour");
            minute = savedInstanceState.getInt("minute");
            reminderPreviousDayHour = savedInstanceState.getInt("reminderPreviousDayHour");
            reminderPreviousDayMinute = savedInstanceState.getInt("reminderPreviousDayMinute");
            reminderSameDayHour = savedInstanceState.getInt("reminderSameDayHour");
            reminderSameDayMinute = savedInstanceState.getInt("reminderSameDayMinute");
            reminderFreeDayYear = savedInstanceState.getInt("reminderFreeDayYear");
            reminderFreeDayMonth = savedInstanceState.getInt("reminderFreeDayMonth");
            reminderFreeDayDay = savedInstanceState.getInt("reminderFreeDayDay");
            reminderFreeDayHour = savedInstanceState.getInt("reminderFreeDayHour");
            reminderFreeDayMinute = savedInstanceState.getInt("reminderFreeDayMinute");
            edited = savedInstanceState.getBoolean("edited");
            // Sports restored in onCreate let updateSport rebuild the parameter fields here, so
            // the saved texts have fields to land in.
            updateSport();
            Iterator i = spEditTexts.keySet().iterator();
            
            while (i.hasNext()) {
                String name = (String) i.next();
                if (savedInstanceState.containsKey(name)) {
                    ((EditText) spEditTexts.get(name)).setText(savedInstanceState.getString(name));
                }
            }
        } else if (eventType == TrainingEvent.PLANNED) {
            calendar = Calendar.getInstance();
            defYear = intent.getIntExtra("net.lantafen.android.heiasports.AddActivity.year",
                    calendar.get(Calendar.YEAR));
            defMonth = intent.getIntExtra("net.lantafen.android.heiasports.AddActivity.month",
                    calendar.get(Calendar.MONTH));
            defDay = intent.getIntExtra("net.lantafen.android.heiasports.AddActivity.day",
                    calendar.get(Calendar.DAY_OF_MONTH));
            // A planned event opens on the date from the intent, or on today when the intent has
            // none.
            calendar.set(defYear, defMonth, defDay);
            
            // A date in the past is replaced by the current date.
            if (calendar.before(now)) {
                // Today itself is kept: the calendar was created after now and carries the current
                // time of day, so it is not before now.
                calendar.setTime(now.getTime());
            }
           
            year = reminderFreeDayYear = calendar.get(Calendar.YEAR);
            month = reminderFreeDayMonth = calendar.get(Calendar.MONTH);
            day = reminderFreeDayDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (eventType == TrainingEvent.IN_TIME_TABLE ||
                isTrainingEventInTimeTableAndNotConverted()) {
            calendar = Calendar.getInstance();
            
            // Time table entries have no year or month; only the weekday is kept in day.
            year = reminderFreeDayYear = 0;
            month = reminderFreeDayMonth = 0;
            
            if (trainingEvent != null) {
                try {
                    // The stored date of a time table entry is its weekday number; if it is not a
                    // number, the intent's timeTableDay or today's weekday is used.
                    day = reminderFreeDayDay = Integer.parseInt(trainingEvent.getDate());
                } catch (NumberFormatException e) {
                    day = reminderFreeDayDay = intent.getIntExtra(
                            "net.lantafen.android.heiasports.AddActivity.timeTableDay",
                            calendar.get(Calendar.DAY_OF_WEEK));
                }

                // Only the weekday of the free-day reminder's saved date is kept.
                if (trainingEvent.getReminders().size() > 2) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(((TrainingEvent.Reminder) trainingEvent.getReminders().get(2)).getDate());
                    reminderFreeDayDay = c.get(Calendar.DAY_OF_WEEK);
                }
                
                setTime();
            } else {
                day = reminderFreeDayDay = intent.getIntExtra(
                        "net.lantafen.android.heiasports.AddActivity.timeTableDay",
                        calendar.get(Calendar.DAY_OF_WEEK));
            }
        } else {
            // A logged training: today's date, or the date of the planned event being converted.
            calendar = Calendar.getInstance();
      
            /*
             * If the training event comes from a planned event, use its date.
             * Otherwise, today's date is used.
             */
           
            if (isTrainingEventPlanned()) {
                try {
                    // A parse failure leaves today's date in place.
                    calendar.setTime(dateParser.parse(trainingEvent.getDate()));
                } catch (ParseException e) {
                    Log.e(TAG, "Invalid date.");
                }
                 
                setTime();
            }
            
            year = reminderFreeDayYear = calendar.get(Calendar.YEAR);
            month = reminderFreeDayMonth = calendar.get(Calendar.MONTH);
            day = reminderFreeDayDay = calendar.get(Calendar.DAY_OF_MONTH);
            
            // A planned event's saved free-day reminder supplies its own date; otherwise the
            // reminder defaults to the event date.
            if (isTrainingEventPlanned() && trainingEvent.getReminders().size() > 2) {
                Calendar c = Calendar.getInstance();
                c.setTime(((TrainingEvent.Reminder) trainingEvent.getReminders().get(2)).getDate());
                reminderFreeDayYear = c.get(Calendar.YEAR);
                reminderFreeDayMonth = c.get(Calendar.MONTH);
                reminderFreeDayDay = c.get(Calendar.DAY_OF_MONTH);
            }
        }
        
        // updateDate also runs updateEventType, which sets the title and the visible fields from
        // the date just chosen, so it has to follow the date setup above.
        updateDate();
        updateTime();
        updateReminderFreeDayDate();
        
        // Add gpx data.
        if (trainingEvent != null && trainingEvent.getTrackPoints().size() > 0) {
            // The map shows the event's track inside layout_add_map.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            MapFragment map = MapFragment.newInstance(trainingEvent.getTrackPoints());
            transaction.add(R.id.layout_add_map, map);
            transaction.commit();
        }

        // Applies the saved parameter texts once more, after the date, time and map setup above.
        if (savedInstanceState != null) {
            Iterator i = spEditTexts.keySet().iterator();
            
            while (i.hasNext()) {
                String name = (String) i.next();
                if (savedInstanceState.containsKey(name)) {
                    ((EditText) spEditTexts.get(name)).setText(savedInstanceState.getString(name));
                }
            }
        }
        
        ((CheckBox) v.findViewById(R.id.check_box_add_favourite)).setOnCheckedChangeListener(checkBoxListener);
        ((CheckBox) v.findViewById(R.id.check_box_add_reminder_previous_day)).setOnCheckedChangeListener(checkBoxListener);
        ((CheckBox) v.findViewById(R.id.check_box_add_reminder_same_day)).setOnCheckedChangeListener(checkBoxListener);
        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * Key listener of the decimal sport parameter fields: digits and one decimal point, no sign.
     */
    static class AddDigitsKeyListener extends DigitsKeyListener {
        public AddDigitsKeyListener() {
            // false forbids a sign and true allows a decimal point.
            super(false, true);
        }
    }

    /**
     * Marks the form edited when a check box changes.
     */
    static class CheckedListener implements CompoundButton.OnCheckedChangeListener {
        final AddFragment fragment;

        public CheckedListener(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any change counts, whatever the new checked state.
            fragment.edited = true;
        }
    }

    /**
     * Items of the colour spinner: one swatch for each of training_event_colors, so a position is
     * an index into AddFragment.colors.
     */
    static class ColorAdapter extends BaseAdapter {
        final AddFragment fragment;

        public ColorAdapter(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // One swatch per colour.
            return fragment.colors.length;
        }

        @Override
        public Object getItem(int position) {
            return fragment.colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Reused views already have their height; only new ones need it set.
            if (view == null) {
                view = new View(parent.getContext());
                view.setMinimumHeight(fragment.iconSize);
            }

            view.setBackgroundColor(fragment.colors[position]);
            return view;
        }
    }

    /**
     * Marks the form edited when a colour other than the one last selected is chosen; the spinner
     * reports its first selection by itself.
     */
    static class ColorSelectedListener implements AdapterView.OnItemSelectedListener {
        final AddFragment fragment;
        private int selected;

        public ColorSelectedListener(AddFragment fragment, int selected) {
            this.fragment = fragment;
            this.selected = selected;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != selected) {
                selected = position;
                fragment.edited = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Converting a planned event to a training changes the event type and the fields shown.
     */
    static class ConvertCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final AddFragment fragment;

        public ConvertCheckedListener(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            fragment.edited = true;
            // Re-runs the type decision with the box's new state.
            fragment.updateEventType();
        }
    }

    /**
     * Picks the event's date from a calendar (add_calendar_view), or for a time table entry its
     * weekday (add_day_picker), where 0 is any day.
     */
    static class DateClickListener implements View.OnClickListener {
        final AddFragment fragment;

        public DateClickListener(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // firstDay 0 includes TrainingEvent.ANY_DAY among the weekdays offered.
            showPicker(fragment.year, fragment.month, fragment.day, 0);
        }

        /**
         * Takes the picked date. month is zero-based; for a time table entry day is a DAY_OF_WEEK
         * value.
         */
        void onDate(int year, int month, int day) {
            fragment.year = year;
            fragment.month = month;
            fragment.day = day;
            fragment.updateDate();
        }

        /**
         * firstDay is the first weekday offered for a time table entry.
         */
        final void showPicker(final int year, final int month, int day, int firstDay) {
            Activity activity = fragment.getActivity();
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view;
            DialogInterface.OnClickListener listener;

            if (fragment.eventType == TrainingEvent.IN_TIME_TABLE) {
                view = inflater.inflate(R.layout.add_day_picker, null);
                final NumberPicker days = (NumberPicker) view.findViewById(R.id.number_picker_add_days);
                // One name per value from firstDay to 7: firstDay 0 gives 8 names for values 0 to
                // 7 and firstDay 1 gives 7. setDisplayedValues needs exactly maxValue - minValue +
                // 1 entries.
                String[] names = new String[8 - firstDay];

                for (int i = firstDay; i <= 7; i++) {
                    names[i - firstDay] = Tools.getLongDay(activity, i);
                }

                days.setMinValue(firstDay);
                days.setMaxValue(7);
                days.setDisplayedValues(names);
                // day must lie within firstDay to 7 for the picker to show it.
                days.setValue(day);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.edited = true;
                        // year and month pass through unchanged; only the weekday comes from the
                        // picker.
                        onDate(year, month, days.getValue());
                    }
                };
            } else {
                view = inflater.inflate(R.layout.add_calendar_view, null);
                final CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar_view_add);
                Calendar calendar = Calendar.getInstance();
                // Opens on the current date; on OK the whole date is read back from the view's
                // milliseconds.
                calendar.set(year, month, day);
                calendarView.setDate(calendar.getTimeInMillis());
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(calendarView.getDate());
                        fragment.edited = true;
                        onDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                    }
                };
            }

            // Cancel just closes the dialog and leaves the fields unchanged.
            new AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Handles HeiaHeiaService results for AddFragment: a saved training goes back to the calling
     * activity; after a failure the training can be saved locally as a pending one.
     */
    static class HeiaHeiaResponder extends Responder {
        public static final String TAG = "AddFragment.HeiaHeiaResponder";

        public HeiaHeiaResponder(Bundle savedInstanceState) {
            super(savedInstanceState);
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public void onResult(int resultCode, Bundle resultData) {
            AddFragment fragment = (AddFragment) getOwner();
            if (fragment != null) {
                // Set so the TrainingEvent parcelables in the result can be rebuilt.
                resultData.setClassLoader(TrainingEvent.class.getClassLoader());
                // Allows saving again.
                clearStarted(HeiaHeiaService.ACTION_SAVE);
                // The started mark is cleared before the switch, so any result code re-enables
                // saving.
                switch (resultCode) {
                    // Saved
                    case HeiaHeiaService.RESULT_SAVED:
                        // The saved event goes back to the calling activity under the same extra
                        // key the form reads, and the activity closes.
                        Intent intent = new Intent();
                        intent.putExtra("net.lantafen.android.heiasports.TrainingEvent",
                                (Parcelable) resultData.getParcelable("RESULT_TRAINING_EVENT"));
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                        break;
                    // Failed
                    case HeiaHeiaService.RESULT_FAILED:
                        // Found by the tag addTraining used when it showed the dialog.
                        ProgressDialogFragment progress = (ProgressDialogFragment) fragment.getFragmentManager()
                                .findFragmentByTag("AddFragment.ProgressDialogFragment");
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Passes the failed event so the dialog can hand it to
                        // TrainingEventsService.
                        SavingFailedDialogFragment.newInstance(resultData.getString("RESULT_FAILED_TITLE"),
                                resultData.getString("RESULT_FAILED_MESSAGE"),
                                (TrainingEvent) resultData.getParcelable("RESULT_TRAINING_EVENT"))
                                .show(fragment.getFragmentManager(), SavingFailedDialogFragment.TAG);
                        break;
                }
            } else {
                Log.e(TAG, "Add fragment is not attached.");
            }
        }
    }

    /**
     * Static map preview of an event's track, built from its arguments so it can be recreated.
     */
    public static class MapFragment extends SherlockMapFragment {
        private static final String TAG = "AddFragment.MapFragment";
        private static final int FAKE_MARGIN = 24;
        private static final int TRACK_PADDING = 24;
        private static final long ANIMATION_DURATION = 2000L;

        /**
         * Reads the "track" list that newInstance put into the arguments.
         */
        private List<LatLng> getPoints() {
            List<LatLng> points = new ArrayList<LatLng>();
            Bundle args = getArguments();
            for (TrackPoint point : args.<TrackPoint>getParcelableArrayList("track")) {
                points.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            return points;
        }

        public static AddFragment.MapFragment newInstance(List<TrackPoint> track) {
            // Sets a process-wide system property before the fragment is built.
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

            AddFragment.MapFragment fragment = new AddFragment.MapFragment();
            Bundle args = new Bundle();
            // Copied into an ArrayList because Bundle.putParcelableArrayList takes only that type.
            ArrayList<TrackPoint> points = new ArrayList<TrackPoint>(track);
            args.putParcelableArrayList("track", points);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setPreventParentScrolling(false);
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Below Jelly Bean the map is wrapped: a white strip of 24 density-independent units
            // sits across the top, and a white overlay fades out over two seconds and is then
            // removed. Children added later draw above earlier ones.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                View topSpacer = new View(getActivity());
                int topSpacerHeight = (int) (getResources().getDisplayMetrics().density * FAKE_MARGIN);
                topSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topSpacerHeight));
                topSpacer.setBackgroundColor(getResources().getColor(android.R.color.white));

                final View overlay = new View(getActivity());
                overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                overlay.setBackgroundColor(getResources().getColor(android.R.color.white));

                FrameLayout layout = new FrameLayout(getActivity());
                layout.addView(view);
                layout.addView(topSpacer);
                layout.addView(overlay);
                // Fades the overlay from fully opaque to invisible.
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(ANIMATION_DURATION);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        overlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                overlay.startAnimation(animation);

                return layout;
            } else {
                return view;
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // getMap can return null; then nothing is drawn and only a warning is logged.
            final GoogleMap map = getMap();
            if (map != null) {
                // Leave room at the top of the map.
                int paddingTop = Math.abs((int) (getResources().getDisplayMetrics().density * TRACK_PADDING));
                // 24 units of top padding: with density 2 that is 48 pixels.
                map.setPadding(0, paddingTop, 0, 0);

                // Disable UI controls
                UiSettings settings = map.getUiSettings();
                // All gestures and controls are switched off, so the map acts as a still picture.
                settings.setCompassEnabled(false);
                settings.setRotateGesturesEnabled(false);
                settings.setTiltGesturesEnabled(false);
                settings.setMyLocationButtonEnabled(false);
                settings.setScrollGesturesEnabled(false);
                settings.setZoomGesturesEnabled(false);
                settings.setZoomControlsEnabled(false);

                final List<LatLng> points = getPoints();
                LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                for (final LatLng point : points) {
                    boundsBuilder.include(point);
                }
                // LatLngBounds.Builder.build fails without at least one point; AddFragment creates
                // this fragment only for events with track points.
                final LatLngBounds bounds = boundsBuilder.build();

                // Set bounds only after the map layout change has been completed.
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // newLatLngBounds with padding needs a laid-out map, so the first camera
                        // change is taken as the signal; the listener removes itself so the camera
                        // is moved once.
                        if (isAdded()) {
                            map.setOnCameraChangeListener(null);
                            // Below Jelly Bean the padding is doubled to clear the white strip: at
                            // density 2 that is 96 pixels instead of 48.
                            int padding = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? 2 * TRACK_PADDING : TRACK_PADDING)
                                    * (int) getResources().getDisplayMetrics().density;
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                        }
                    }
                });

                // The track is drawn as a red line through all points in order.
                PolylineOptions trackOptions = new PolylineOptions().color(getResources().getColor(R.color.red)).addAll(points);
                map.addPolyline(trackOptions);

                // One marker at the first point and a second at the last point when there are at
                // least two; both are centred on their point.
                if (points.size() > 0) {
                    MarkerOptions startMarkerOptions = new MarkerOptions().position(points.get(0)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker));
                    map.addMarker(startMarkerOptions);

                    if (points.size() > 1) {
                        MarkerOptions finishMarkerOptions = new MarkerOptions().position(points.get(points.size() - 1)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker));
                        map.addMarker(finishMarkerOptions);
                    }
                }
            } else {
                Log.w(TAG, "Map is not available in onViewCreated.");
            }
        }
    }

    /**
     * Marks the form edited when the user changes the mood.
     */
    static class MoodChangeListener implements RatingBar.OnRatingBarChangeListener {
        final AddFragment fragment;

        public MoodChangeListener(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // fromUser filters out the setRating call in onViewCreated.
            if (fromUser) {
                fragment.edited = true;
            }
        }
    }

    /**
     * Spinner dialog shown while a training is sent to HeiaHeiaService.
     */
    public static class ProgressDialogFragment extends SherlockDialogFragment {
        public static final String TAG = "AddFragment.ProgressDialogFragment";

        public static AddFragment.ProgressDialogFragment newInstance(CharSequence message) {
            AddFragment.ProgressDialogFragment fragment = new AddFragment.ProgressDialogFragment();
            Bundle args = new Bundle();
            // The message is kept in the arguments so the dialog can be rebuilt after recreation.
            args.putCharSequence("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Not cancelable, so it stays until HeiaHeiaResponder dismisses it or the activity
            // finishes.
            setCancelable(false);

            Bundle args = getArguments();
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(args.getCharSequence("message"));
            return dialog;
        }

    }

    /**
     * Picks the free-day reminder's date, or for a time table entry its weekday.
     */
    static class ReminderFreeDayDateClickListener extends DateClickListener {
        public ReminderFreeDayDateClickListener(AddFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(View view) {
            // firstDay 1 leaves TrainingEvent.ANY_DAY out, since a reminder needs a real weekday.
            showPicker(fragment.reminderFreeDayYear, fragment.reminderFreeDayMonth, fragment.reminderFreeDayDay, 1);
        }

        @Override
        void onDate(int year, int month, int day) {
            // Writes the reminder's own date fields instead of the event date.
            fragment.reminderFreeDayYear = year;
            fragment.reminderFreeDayMonth = month;
            fragment.reminderFreeDayDay = day;
            fragment.updateReminderFreeDayDate();
        }
    }

    static class ReminderFreeDayTimeClickListener extends TimeClickListener {
        public ReminderFreeDayTimeClickListener(AddFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(View view) {
            // REMINDER_FREE_DAY routes the picked time to the free-day reminder fields.
            show(fragment.reminderFreeDayHour, fragment.reminderFreeDayMinute, TimePickerDialogFragment.REMINDER_FREE_DAY);
        }
    }

    static class ReminderPreviousDayClickListener extends TimeClickListener {
        public ReminderPreviousDayClickListener(AddFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(View view) {
            // REMINDER_PREVIOUS_DAY routes the picked time to the previous-day reminder fields.
            show(fragment.reminderPreviousDayHour, fragment.reminderPreviousDayMinute, TimePickerDialogFragment.REMINDER_PREVIOUS_DAY);
        }
    }

    static class ReminderSameDayClickListener extends TimeClickListener {
        public ReminderSameDayClickListener(AddFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(View view) {
            // REMINDER_SAME_DAY routes the picked time to the same-day reminder fields.
            show(fragment.reminderSameDayHour, fragment.reminderSameDayMinute, TimePickerDialogFragment.REMINDER_SAME_DAY);
        }
    }

    /**
     * Offered after a save fails. The positive button hands the event to TrainingEventsService with
     * ACTION_SAVE.
     */
    public static class SavingFailedDialogFragment extends SherlockDialogFragment {
        public static final String TAG = "AddFragment.SavingFailedDialogFragment";

        public static AddFragment.SavingFailedDialogFragment newInstance(String title, String message, TrainingEvent trainingEvent) {
            AddFragment.SavingFailedDialogFragment dialog = new AddFragment.SavingFailedDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putParcelable("trainingEvent", trainingEvent);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            args.setClassLoader(getActivity().getClassLoader());

            final TrainingEvent trainingEvent = (TrainingEvent) args.getParcelable("trainingEvent");
            // The event sent to the service always carries event type PENDING, whatever type it had when
            // passed in.
            trainingEvent.setEventType(TrainingEvent.PENDING);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(getText(R.string.save_locally), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Looks up the form by its fragment id; without it, or while a save is
                            // marked started, the button only closes the dialog.
                            AddFragment addFragment = ((AddFragment) getFragmentManager()
                                    .findFragmentById(R.id.fragment_add));
                            // ACTION_SAVE is started at most once at a time. TrainingEventsResponder
                            // clears the flag when the RESULT_SAVED result arrives.
                            if (addFragment != null && !addFragment.trainingEventsResponder.isStarted(TrainingEventsService.ACTION_SAVE)) {
                                Intent serviceIntent = new Intent(getActivity(), TrainingEventsService.class);
                                serviceIntent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
                                        addFragment.trainingEventsResponder.getResultReceiver());
                                serviceIntent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION", TrainingEventsService.ACTION_SAVE);
                                serviceIntent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENT", trainingEvent);
                                getActivity().startService(serviceIntent);
                                addFragment.trainingEventsResponder.setStarted(TrainingEventsService.ACTION_SAVE);
                            }
                        }
                    })
                    .setNegativeButton(getText(R.string.cancel), null)
                    .create();
        }
    }

    /**
     * Opens the sport list; onActivityResult then shows the sport it stored in "sportId".
     */
    static class SportClickListener implements View.OnClickListener {
        final AddFragment fragment;

        public SportClickListener(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Started on the fragment so the result comes to this fragment's onActivityResult.
            fragment.startActivityForResult(new Intent(fragment.getActivity(), SportListActivity.class), SELECT_SPORT);
        }
    }

    /**
     * Delivers the fetched sports to the form and shows the chosen sport with its parameter
     * fields.
     */
    static class SportsResponder extends net.lantafen.android.heiasports.content.SportsResponder {
        public static final String TAG = "AddFragment.SportsResponder";

        public SportsResponder(Bundle savedInstanceState) {
            super(savedInstanceState);
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        @Override
        protected void onSports(List sports, net.lantafen.android.heiasports.content.SportsResponder.SportListType sportListType) {
            // When there is no owner, the sports are not applied.
            AddFragment fragment = (AddFragment) getOwner();
            if (fragment != null) {
                fragment.setSports(sports);
                fragment.updateSport();
            }
        }
    }

    /**
     * Marks the form edited when the text of a field changes.
     */
    static class TextListener implements TextWatcher {
        final AddFragment fragment;

        public TextListener(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the after-change callback is used; any text change counts.
            fragment.edited = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Picks the event's time; the reminder listeners below pick their own times.
     */
    static class TimeClickListener implements View.OnClickListener {
        final AddFragment fragment;

        public TimeClickListener(AddFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // EVENT routes the picked time to the event's hour and minute.
            show(fragment.hour, fragment.minute, TimePickerDialogFragment.EVENT);
        }

        final void show(int hour, int minute, int target) {
            // All time pickers share one fragment tag.
            TimePickerDialogFragment.newInstance(hour, minute, target)
                    .show(fragment.getFragmentManager(), TimePickerDialogFragment.TAG);
        }
    }

    /**
     * Hour and minute picker whose OK button writes into the AddFragment found by id; target says
     * which of the four times it sets.
     */
    public static class TimePickerDialogFragment extends SherlockDialogFragment {
        public static final String TAG = "AddFragment.TimePickerDialogFragment";

        public static final int EVENT = 0;
        public static final int REMINDER_PREVIOUS_DAY = 1;
        public static final int REMINDER_SAME_DAY = 2;
        public static final int REMINDER_FREE_DAY = 3;

        public static AddFragment.TimePickerDialogFragment newInstance(int hour, int minute, int target) {
            AddFragment.TimePickerDialogFragment dialog = new AddFragment.TimePickerDialogFragment();
            Bundle args = new Bundle();
            args.putInt("hour", hour);
            args.putInt("minute", minute);
            args.putInt("target", target);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.add_time_picker, null);
            Bundle args = getArguments();

            NumberPicker hoursNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_add_hours);
            hoursNumberPicker.setMinValue(0);
            hoursNumberPicker.setMaxValue(23);
            int hour = args.getInt("hour");
            // No time (-1) opens on 18:00, like the reminder defaults.
            hoursNumberPicker.setValue(hour != -1 ? hour : 18);

            NumberPicker minutesNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_add_minutes);
            final String[] displayedValues = getResources().getStringArray(R.array.add_minute_values);
            minutesNumberPicker.setMinValue(0);
            minutesNumberPicker.setMaxValue(displayedValues.length - 1);
            minutesNumberPicker.setDisplayedValues(displayedValues);
            int minute = args.getInt("minute");
            // Searches the minute labels for the two-digit form of minute; binarySearch needs the
            // labels sorted, which zero-padded labels in numeric order are. A minute not among
            // them leaves the picker on its first label.
            int minuteIndex = Arrays.binarySearch(displayedValues, String.format("%02d", minute != -1 ? minute : 0));
            if (minuteIndex >= 0) {
                minutesNumberPicker.setValue(minuteIndex);
            }

            final int target = args.getInt("target");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getText(R.string.time))
                    .setView(view)
                    .setInverseBackgroundForced(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddFragment addFragment = ((AddFragment) getFragmentManager()
                                    .findFragmentById(R.id.fragment_add));
                            if (addFragment != null) {
                                int hourValue = ((NumberPicker) view.findViewById(R.id.number_picker_add_hours)).getValue();
                                NumberPicker minutesNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_add_minutes);
                                int minuteValue;
                                try {
                                    // The minute is the number in the selected label, not the
                                    // picker's index.
                                    minuteValue = Integer.parseInt(displayedValues[minutesNumberPicker.getValue()]);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "Invalid minut value.");
                                    minuteValue = 0;
                                }

                                switch (target) {
                                    case REMINDER_PREVIOUS_DAY:
                                        addFragment.reminderPreviousDayHour = hourValue;
                                        addFragment.reminderPreviousDayMinute = minuteValue;
                                        break;
                                    case REMINDER_SAME_DAY:
                                        addFragment.reminderSameDayHour = hourValue;
                                        addFragment.reminderSameDayMinute = minuteValue;
                                        break;
                                    case REMINDER_FREE_DAY:
                                        addFragment.reminderFreeDayHour = hourValue;
                                        addFragment.reminderFreeDayMinute = minuteValue;
                                        break;
                                    case EVENT:
                                    // Any other target sets the event time.
                                    default:
                                        addFragment.hour = hourValue;
                                        addFragment.minute = minuteValue;
                                        break;
                                }
                                // The form is marked edited even when the same time is picked
                                // again.
                                addFragment.edited = true;

                                addFragment.updateTime();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Receives TrainingEventsService results for saves launched by addTraining and by the
     * saving-failed dialog.
     */
    static class TrainingEventsResponder extends Responder {
        public static final String TAG = "AddFragment.TrainingEventsResponder";

        public TrainingEventsResponder(Bundle savedInstanceState) {
            super(savedInstanceState);
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public void onResult(int resultCode, Bundle resultData) {
            AddFragment fragment = (AddFragment) getOwner();
            if (fragment != null) {
                // Set so the TrainingEvent parcelables in the result can be rebuilt.
                resultData.setClassLoader(TrainingEvent.class.getClassLoader());
                switch (resultCode) {
                    // Only RESULT_SAVED clears the started mark; the saved event goes back to the
                    // caller and the activity closes.
                    case TrainingEventsService.RESULT_SAVED:
                        clearStarted(TrainingEventsService.ACTION_SAVE);
                        Intent intent = new Intent();
                        intent.putExtra("net.lantafen.android.heiasports.TrainingEvent",
                                (Parcelable) resultData.getParcelable("RESULT_TRAINING_EVENT"));
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                        break;
                    default:
                        // Ignore.
                        break;
                }
            } else {
                Log.e(TAG, "Add fragment is not attached.");
            }
        }
    }
}

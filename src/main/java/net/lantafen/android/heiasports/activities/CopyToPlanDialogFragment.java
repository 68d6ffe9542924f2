/*
 * Offers a multiple-choice list of future dates to copy training events onto. newInstance stores
 * the events in the fragment arguments, and onCreateDialog reads them back. The first event's date
 * field decides between consecutive days and the same weekday in consecutive weeks, and each entry
 * gets a display label plus an ISO date. Checked indices collect in a shared list through
 * CopyToPlanItemClickListener, and CopyToPlanClickListener reads that list together with the dates
 * array when OK is pressed.
 */
package net.lantafen.android.heiasports.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.utilities.Tools;

/**
 * Asks to copy training event to plan
 * 
 */
public class CopyToPlanDialogFragment extends SherlockDialogFragment {

	/** Fragment tag */
	public static final String TAG = "MainActivity.CopyToPlanDialogFragment";
	
    /**
     * Returns a new instance
     */
    public static CopyToPlanDialogFragment newInstance(ArrayList trainingEvents) {
    	CopyToPlanDialogFragment f = new CopyToPlanDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("trainingEvents", trainingEvents);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Bundle args = getArguments();
    	// Setting the activity's class loader lets the parcelable TrainingEvent objects be
    	// recreated from the bundle.
    	args.setClassLoader(getActivity().getClassLoader());
    	ArrayList trainingEvents = args.getParcelableArrayList("trainingEvents");
    	String title = getString(R.string.copy_to_plan);
    	int numDays = MainActivity.COPY_TO_ANY_DAY_DAYS;
    	int numWeeks = MainActivity.COPY_TO_PLAN_WEEKS;
    	int numIterations;
    	String[] items;
    	Calendar calendar = Calendar.getInstance();
    	boolean dailyEvent = false;
    	if (trainingEvents != null && trainingEvents.size() > 0) {
    		TrainingEvent trainingEvent = (TrainingEvent) trainingEvents.get(0);
    		// A date field equal to "0" selects the daily list; any other value is read as a
    		// Calendar day-of-week number.
    		dailyEvent = trainingEvent.getDate().equals(String.valueOf(0));
    		if (!dailyEvent) {
    			int dayOfWeek;
    			try {
    				dayOfWeek = Integer.parseInt(trainingEvent.getDate());
    			} catch (NumberFormatException e) {
    				// A date that is not a number falls back to today's weekday, so the weekly
    				// list starts today.
    				dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);    
    			}
    			// Steps forward one day at a time until the weekday matches. On a Wednesday with
    			// dayOfWeek Calendar.FRIDAY (6) it advances two days; a value outside 1 to 7 never
    			// matches and leaves the calendar eight days ahead.
    			for (int i = 0; i < 8; i++) {
    				if (calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
    					break;
    				}
    				calendar.add(Calendar.DATE, 1);
    			}
    		} else {
    			calendar.get(Calendar.DAY_OF_WEEK);
    		}
    	} else {
    		// With no events, a weekly list starting today is still built.
    		Log.e("MainActivity.CopyToPlanDialogFragment", "Training event is null");
    	}
    	// Daily lists get COPY_TO_ANY_DAY_DAYS entries and weekly lists get COPY_TO_PLAN_WEEKS
    	// entries.
    	if (dailyEvent) {
    		items = new String[numDays];
    		numIterations = numDays;
    	} else {
    		items = new String[numWeeks];
    		numIterations = numWeeks;
    	}	
    	// Kept parallel to items, so an index checked in the list maps directly to its ISO date.
    	final String[] dates = new String[items.length]; 
    	final List selectedItems = new ArrayList();
    	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    	SimpleDateFormat dateFormatIso8601 = new SimpleDateFormat("yyyy-MM-dd");
    	for (int i = 0; i < numIterations; i++) {
    		// Each label shows the week of year, the short weekday name and the locale's short
    		// date format.
    		items[i] = getString(R.string.week) + " " + calendar.get(Calendar.WEEK_OF_YEAR) + " " 
    				+ Tools.getShortDay(getActivity(), calendar.get(Calendar.DAY_OF_WEEK)) + " " 
    				+ dateFormat.format(calendar.getTime());
    		dates[i] = dateFormatIso8601.format(calendar.getTime());
    		// Advances one day for daily lists or one week for weekly lists, so weekly entries all
    		// fall on the same weekday.
    		calendar.add(dailyEvent ? Calendar.DATE : Calendar.WEEK_OF_YEAR, 1);
    	}
    	// Both listeners share selectedItems; passing null as the checked array starts every box
    	// unchecked.
    	Dialog dialog = new AlertDialog.Builder(getActivity())
    		.setTitle(title)
    		.setMultiChoiceItems(items, null, new CopyToPlanItemClickListener(this, selectedItems))
	        .setPositiveButton(getText(R.string.ok), new CopyToPlanClickListener(this, trainingEvents, selectedItems, dates))
	        .setNegativeButton(getText(R.string.cancel), null)
	        .create();
        return dialog;
    }
}

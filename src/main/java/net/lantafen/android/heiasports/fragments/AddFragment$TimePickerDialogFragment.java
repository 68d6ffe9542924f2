package net.lantafen.android.heiasports.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Arrays;

import net.simonvt.numberpicker.NumberPicker;
import net.lantafen.android.heiasports.R;

/**
 * Hour and minute picker whose target decides which AddFragment time fields receive the result.
 */
public class AddFragment$TimePickerDialogFragment extends SherlockDialogFragment {
    public static final String TAG = "AddFragment.TimePickerDialogFragment";

    /**
     * Any target other than the three reminders is treated as EVENT.
     */
    public static final int EVENT = 0;
    public static final int REMINDER_PREVIOUS_DAY = 1;
    public static final int REMINDER_SAME_DAY = 2;
    public static final int REMINDER_FREE_DAY = 3;

    public static AddFragment$TimePickerDialogFragment newInstance(int hour, int minute, int target) {
        AddFragment$TimePickerDialogFragment dialog = new AddFragment$TimePickerDialogFragment();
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
        // A null parent is fine because AlertDialog supplies the container.
        final View view = inflater.inflate(R.layout.add_time_picker, null);
        Bundle args = getArguments();

        NumberPicker hoursNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_add_hours);
        hoursNumberPicker.setMinValue(0);
        hoursNumberPicker.setMaxValue(23);
        int hour = args.getInt("hour");
        // -1 means no time set, and the picker then starts at 18:00.
        hoursNumberPicker.setValue(hour != -1 ? hour : 18);

        NumberPicker minutesNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_add_minutes);
        final String[] displayedValues = getResources().getStringArray(R.array.add_minute_values);
        minutesNumberPicker.setMinValue(0);
        // The picker value is an index into displayedValues, not a minute.
        minutesNumberPicker.setMaxValue(displayedValues.length - 1);
        minutesNumberPicker.setDisplayedValues(displayedValues);
        int minute = args.getInt("minute");
        // binarySearch needs add_minute_values sorted as strings and zero-padded, e.g. minute 5 is
        // looked up as "05". A minute missing from the array leaves the picker at index 0.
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
                                // Converts the chosen label back to minutes. A non-numeric label
                                // is logged and stored as 0.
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
                                default:
                                    addFragment.hour = hourValue;
                                    addFragment.minute = minuteValue;
                                    break;
                            }
                            // Marks the form as changed before the display is refreshed.
                            addFragment.edited = true;

                            addFragment.updateTime();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

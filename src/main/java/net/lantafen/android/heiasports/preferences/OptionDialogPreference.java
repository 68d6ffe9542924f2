/*
 * Stores the dialog's outcome as a boolean under the preference key, true on a positive close and
 * false otherwise, and confirms the sign-out and clear-sports actions with a toast.
 */
package net.lantafen.android.heiasports.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import net.lantafen.android.heiasports.R;

public class OptionDialogPreference extends DialogPreference {

	public OptionDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OptionDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		persistBoolean(positiveResult);
		if (positiveResult) {
			// Only the keys signOut and clearSports show a confirmation; any other key is just
			// persisted.
			if (getKey().equals("signOut")) {
				Toast.makeText(getContext(), R.string.sign_out_done, Toast.LENGTH_SHORT).show();
			} else if (getKey().equals("clearSports")) {
				Toast.makeText(getContext(), R.string.clear_sports_done, Toast.LENGTH_SHORT).show();
			}
		}
	}

}

/*
 * Hosts the add-training fragment and guards leaving it. The back key and the action bar's up
 * button both go through showSaveDialog. If the fragment has edits, or cannot be found, a dialog
 * that cannot be cancelled offers save, cancel or discard. Otherwise the activity finishes with
 * RESULT_CANCELED. Saving is passed to AddFragment.addTraining, and the save button itself does
 * not finish the activity.
 */
package net.lantafen.android.heiasports.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.fragments.AddFragment;

public class AddActivity extends SherlockFragmentActivity {

	protected static final String TAG = "AddActivity";

	@Override
	public void onBackPressed() {
		showSaveDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.add);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			showSaveDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showSaveDialog() {
		AddFragment add = (AddFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_add);
		// A missing fragment is treated as edited, so the user is asked instead of losing input
		// without warning.
		if (add == null || add.isEdited()) {
			DialogFragment dialog = SaveDialogFragment.newInstance();
			dialog.show(getSupportFragmentManager(), SaveDialogFragment.TAG);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Static with a no-argument factory, so the fragment manager can recreate it after a
	 * configuration change.
	 */
	public static class SaveDialogFragment extends SherlockDialogFragment {
		public static final String TAG = "AddActivity.SaveDialogFragment";

		public static SaveDialogFragment newInstance() {
			return new SaveDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Back and touches outside the dialog do not dismiss it; one of the three buttons must
			// be chosen.
			setCancelable(false);
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.save_training))
					.setPositiveButton(getText(R.string.save), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The fragment is looked up when the button is clicked, not held, so
							// the current instance is found even after recreation.
							final AddFragment add = (AddFragment) getFragmentManager()
									.findFragmentById(R.id.fragment_add);
							if (add != null) {
								add.addTraining();
							}
						}
					}).setNeutralButton(R.string.cancel, null)
					.setNegativeButton(getText(R.string.discard_changes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Discarding leaves the screen with RESULT_CANCELED, the same result
							// as leaving without edits.
							getActivity().setResult(RESULT_CANCELED);
							getActivity().finish();
						}
					}).create();
			return dialog;
		}
	}
}

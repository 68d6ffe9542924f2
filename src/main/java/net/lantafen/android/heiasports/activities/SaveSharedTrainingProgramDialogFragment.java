package net.lantafen.android.heiasports.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.TrainingProgram;

/**
 * Asks to save a training program received over Bluetooth to the training programs.
 */
public class SaveSharedTrainingProgramDialogFragment extends SherlockDialogFragment {

	/** Fragment tag */
	public static final String TAG = "MainActivity.SaveSharedTrainingProgramDialogFragment";

	/**
	 * Returns a new instance
	 */
	public static SaveSharedTrainingProgramDialogFragment newInstance(TrainingProgram trainingProgram) {
		SaveSharedTrainingProgramDialogFragment f = new SaveSharedTrainingProgramDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable("trainingProgram", trainingProgram);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The class loader must be set so the parcelled program can be rebuilt.
		args.setClassLoader(getActivity().getClassLoader());
		final TrainingProgram trainingProgram = args.getParcelable("trainingProgram");
		return new AlertDialog.Builder(getActivity())
			.setTitle(getText(R.string.training_program_received_title))
			.setMessage(getString(R.string.training_program_received_message, trainingProgram.getName()))
			.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity activity = (MainActivity) getActivity();
					// The received program has id "0", so it is stored as a new program.
					if (activity != null) {
						activity.saveTrainingProgram(trainingProgram);
					} else {
						Log.e(TAG, "Cannot save received training program, activity is null");
					}
				}
			})
			.setNegativeButton(getText(R.string.cancel), null)
			.create();
	}
}

/*
 * Hosts the page list fragment and guards leaving it. Back and the action bar's up button both go
 * through showSaveDialog. If the fragment has edits, or cannot be found, a dialog that cannot be
 * cancelled offers save, cancel or discard. Otherwise the activity finishes with RESULT_CANCELED.
 * Saving is passed to PageFragment.save, and the save button does not finish the activity itself.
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
import net.lantafen.android.heiasports.fragments.PageFragment;

public class PageActivity extends SherlockFragmentActivity {

	private static final String TAG = "PageActivity";

	@Override
	public void onBackPressed() {
		showSaveDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.pages);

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
		PageFragment pages = (PageFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_page_list);
		// A missing fragment counts as edited, so the user is asked rather than having changes
		// dropped without warning.
		if (pages == null || pages.isEdited()) {
			DialogFragment dialog = SaveDialogFragment.newInstance();
			dialog.show(getSupportFragmentManager(), SaveDialogFragment.TAG);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Static with a no-argument factory, so the fragment manager can rebuild it after a
	 * configuration change.
	 */
	public static class SaveDialogFragment extends SherlockDialogFragment {
		public static final String TAG = "PageActivity.SaveDialogFragment";

		public static SaveDialogFragment newInstance() {
			return new SaveDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Back and touches outside the dialog do not dismiss it; one button must be pressed.
			setCancelable(false);
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.save_pages))
					.setPositiveButton(getText(R.string.save), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The fragment is looked up at click time, so the current instance is
							// used even after recreation.
							final PageFragment pages = (PageFragment) getFragmentManager()
									.findFragmentById(R.id.fragment_page_list);
							if (pages != null) {
								pages.save();
							}
						}
					}).setNeutralButton(R.string.cancel, null)
					.setNegativeButton(getText(R.string.discard_changes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Discarding leaves with RESULT_CANCELED, as when there were no edits.
							getActivity().setResult(RESULT_CANCELED);
							getActivity().finish();
						}
					}).create();
			return dialog;
		}
	}
}

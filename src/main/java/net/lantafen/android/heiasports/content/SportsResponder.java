/*
 * Turns results from SportsService into UI for an owning activity or fragment. It hands the full
 * and recent sport lists to subclasses through onSports and manages progress, failure and paused
 * dialogs on the owner's FragmentManager. The static state keeps the last result code across all
 * instances, so a progress result opens a progress dialog only when the previous result was not
 * also progress. On failure the responder is stored in the static sportsResponder so the retry
 * button can restart the service with its result receiver. Either button then sets that reference
 * back to null.
 */
package net.lantafen.android.heiasports.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.services.SportsService;

public abstract class SportsResponder extends Responder {

	public static final String TAG = "SportsResponder";

	/**
	 * Set only when a failure dialog is shown, and read by its retry button; it is null otherwise.
	 */
	static SportsResponder sportsResponder = null;

	/**
	 * Last result code seen by any instance, written at the end of each attached onResult.
	 */
	private static int state;

	public SportsResponder(final Bundle bundle) {
		super(bundle);
	}

	/**
	 * Called with the full list as ALL, and then, if the service sent one, a second time with the
	 * recent list as RECENT.
	 */
	protected abstract void onSports(final List sports,
			final SportListType listType);

	/**
	 * Needs an attached FragmentActivity or Fragment owner; otherwise it logs and ignores the
	 * result, and the static state is not updated.
	 */
	@Override
	protected void onResult(final int state, final Bundle resultData) {
		Object owner = this.getOwner();
		if (owner != null) {
			FragmentManager fm = null;
			if (owner instanceof FragmentActivity) {
				fm = ((FragmentActivity) owner).getSupportFragmentManager();
			} else if (owner instanceof Fragment) {
				fm = ((Fragment) owner).getFragmentManager();
			} else {
				Log.e(this.getTag(), "Invalid attached owner");
				return;
			}
			if (resultData != null) {
				// Sets the class loader so the Sport parcelables in the bundle can be
				// unmarshalled.
				resultData.setClassLoader(Sport.class.getClassLoader());
			}
			// Any result other than progress ends the current download phase, so an open progress
			// dialog is dismissed first.
			if (state != SportsService.RESULT_PROGRESS) {
				ProgressDialogFragment progressDialog = (ProgressDialogFragment) fm
						.findFragmentByTag(ProgressDialogFragment.TAG);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			if (state == SportsService.RESULT_SPORTS) {

				// Sports
				// ------
				this.onSports(resultData.getParcelableArrayList("RESULT_SPORT_LIST"),
						SportListType.ALL);

				// Followed by recent sports
				if (resultData.containsKey("RESULT_RECENT_SPORT_LIST")) {
					// The started mark for the sports action is cleared before the recent list is
					// delivered. Without a recent list, it is cleared right after the full list.
					this.clearStarted(SportsService.ACTION_GET_SPORTS);
					this.onSports(
							resultData.getParcelableArrayList("RESULT_RECENT_SPORT_LIST"),
							SportListType.RECENT);
				} else {
					this.clearStarted(SportsService.ACTION_GET_SPORTS);
				}

			} else if (state == SportsService.RESULT_PROGRESS) {

				// Started
				// -------
				ProgressDialogFragment progressDialog = (ProgressDialogFragment) fm
						.findFragmentByTag(ProgressDialogFragment.TAG);
				// Opens a dialog only on the first progress result in a row. Once it has been
				// dismissed during the same run, further progress results do not reopen it.
				if (progressDialog == null) {
					if (SportsResponder.state != state) {
						progressDialog = ProgressDialogFragment.newInstance();
						progressDialog.show(fm, ProgressDialogFragment.TAG);
					}
				} else {
					// The first counted progress switches the bar from indeterminate and sets its
					// maximum once; later results only move it. For example, PROGRESS_MAX 40 and
					// then PROGRESS 10 show 10 of 40.
					if (resultData.containsKey("PROGRESS")) {
						if (progressDialog.progressBar.isIndeterminate()) {
							progressDialog.progressBar.setIndeterminate(false);
							progressDialog.progressBar.setMax(
									resultData.getInt("PROGRESS_MAX"));
						}
						progressDialog.progressBar.setProgress(
								resultData.getInt("PROGRESS"));
					}
				}

			} else if (state == SportsService.RESULT_FAILED) {

				// Failed
				// ------
				// The failed request is over, so a later getSports starts a new one.
				this.clearStarted(SportsService.ACTION_GET_SPORTS);
				// Kept so the retry button can reuse this responder's result receiver after the
				// dialog is shown.
				SportsResponder.sportsResponder = this;
				FailedDialogFragment.newInstance(
						resultData.getBoolean("OAUTH_FAILED")).show(
								fm, FailedDialogFragment.TAG);

			} else if (state == SportsService.RESULT_PAUSED) {

				// Paused
				// ------
				PausedDialogFragment.newInstance().show(fm,
						PausedDialogFragment.TAG);

			}
			// Remembered so the next progress result can tell whether a progress dialog was
			// already opened.
			SportsResponder.state = state;
		} else {
			Log.e(this.getTag(), "SportsResponder owner is not attached.");
		}
	}

	/**
	 * Failure dialog whose message depends on the oAuthFailed argument. It reads the static
	 * sportsResponder, which onResult sets before showing it.
	 */
	public static class FailedDialogFragment extends SherlockDialogFragment {

		public static final String TAG = "SportsResponder.FailedDialogFragment";

		public static FailedDialogFragment newInstance(final boolean oAuthFailed) {
			FailedDialogFragment frag = new FailedDialogFragment();
			Bundle args = new Bundle();
			args.putBoolean("oAuthFailed", oAuthFailed);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			Bundle args = this.getArguments();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.getActivity());
			builder.setTitle(R.string.loading_sports_failed_title)
					.setMessage(
							args.getBoolean("oAuthFailed") ? R.string.oauth_failed_message
									: R.string.communication_failed_message)
					.setPositiveButton(R.string.try_again,
							new DialogInterface.OnClickListener() {
								// Reopens the progress dialog if it is missing, then restarts the
								// service with the stored responder's receiver. It drops the
								// static reference last, so the reference is still there while the
								// intent is built.
								public void onClick(final DialogInterface dialog,
										final int id) {
									FragmentManager fm = FailedDialogFragment.this
											.getFragmentManager();
									ProgressDialogFragment progressDialog = (ProgressDialogFragment) fm
											.findFragmentByTag(ProgressDialogFragment.TAG);
									if (progressDialog == null) {
										progressDialog = ProgressDialogFragment
												.newInstance();
										progressDialog.show(fm,
												ProgressDialogFragment.TAG);
									}
									Intent intent = new Intent(
											FailedDialogFragment.this.getActivity(),
											SportsService.class);
									intent.putExtra(
											SportsService.EXTRA_RESULT_RECEIVER,
											SportsResponder.sportsResponder
													.getResultReceiver());
									// Restarts the sports load. The responder is marked
									// started before the service is launched.
									intent.putExtra(SportsService.EXTRA_ACTION,
											SportsService.ACTION_GET_SPORTS);
									SportsResponder.sportsResponder
											.setStarted(SportsService.ACTION_GET_SPORTS);
									FailedDialogFragment.this.getActivity()
											.startService(intent);
									SportsResponder.sportsResponder = null;
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									// Cancelling only drops the stored responder; no new request
									// is made.
									SportsResponder.sportsResponder = null;
								}
							});
			// Not cancelable, so the dialog closes only through a button, and each button resets
			// sportsResponder.
			this.setCancelable(false);
			return builder.create();
		}

	}

	/**
	 * Shown when the service reports a pause. Continue resumes the download under a progress
	 * dialog; cancel stops it.
	 */
	public static class PausedDialogFragment extends SherlockDialogFragment {

		public static final String TAG = "SportsResponder.PausedDialogFragment";

		public static PausedDialogFragment newInstance() {
			return new PausedDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.getActivity());
			builder.setTitle(R.string.loading_sports_paused)
					.setPositiveButton(R.string.cont,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									// Dismisses itself first, then makes sure a progress dialog
									// exists before resuming, so progress results have a bar to
									// update.
									PausedDialogFragment.this.dismiss();
									FragmentManager fm = PausedDialogFragment.this
											.getFragmentManager();
									ProgressDialogFragment progressDialog = (ProgressDialogFragment) fm
											.findFragmentByTag(ProgressDialogFragment.TAG);
									if (progressDialog == null) {
										progressDialog = ProgressDialogFragment
												.newInstance();
										progressDialog.show(fm,
												ProgressDialogFragment.TAG);
									}
									SportsService.resumeDownload();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									PausedDialogFragment.this.dismiss();
									SportsService.cancelDownload();
								}
							});
			this.setCancelable(false);
			return builder.create();
		}

	}

	public static class ProgressDialogFragment extends SherlockDialogFragment {

		/**
		 * Download progress dialog; onResult finds it by TAG and updates its bar directly.
		 */
		public static final String TAG = "SportsResponder.ProgressDialogFragment";

		/**
		 * Assigned in onCreateDialog, so it is null until the dialog has been created.
		 */
		ProgressBar progressBar;

		public static ProgressDialogFragment newInstance() {
			return new ProgressDialogFragment();
		}

		@Override
		public void onCancel(final DialogInterface dialog) {
			// Cancelling the dialog, for example with the back key, pauses the download through
			// SportsService.pauseDownload.
			SportsService.pauseDownload();
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			LayoutInflater inflater = LayoutInflater
					.from(this.getActivity());
			View dialogView = inflater.inflate(R.layout.sports_download,
					(ViewGroup) this.getActivity().findViewById(
							R.id.layout_sports_download));
			this.progressBar = (ProgressBar) dialogView
					.findViewById(R.id.progress_bar_sports_download);
			// Starts indeterminate; onResult switches it to a counted bar on the first result that
			// carries PROGRESS.
			this.progressBar.setIndeterminate(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setInverseBackgroundForced(true);
			builder.setView(dialogView);
			builder.setTitle(this.getText(R.string.loading_sports));
			return builder.create();
		}

	}

	/**
	 * Tells onSports whether it got the full sport list or the recent list.
	 */
	public enum SportListType {

		ALL, RECENT

	}

}

package net.lantafen.android.heiasports.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockListFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.services.BackupService;

/**
 * {@code BackupFragment} is a {@code ListFragment} implementation that allows selecting if user would
 * like to make backup or restore from one. The external storage state, backup directory and available
 * backups are set using {@link #setExternalStorageState(Bundle)}, {@link #setBackupDirectory(Bundle)}
 * and {@link #setBackups(Bundle)}. Until they are set, backup and restore options are displayed disabled.
 * 
 */
public class BackupFragment extends SherlockListFragment {
	/** Global tag for debugging. */
	private static final String TAG = "BackupFragment";
	/** List adapter for backup selection. */
	BackupAdapter adapter;
	/** Backup responder instance to be auto-attached on start. */
	BackupResponder backupResponder;
	/** Backup time stamp for preferences. */
	private long backupPreferences;
	/** Backup time stamp for training programs. */
	private long backupTrainingPrograms;
	/** Backup time stamp for training plan. */
	private long backupTrainingPlan;
	/** Backup time stamp for training time table. */
	private long backupTrainingTimeTable;
	/** State of external storage: bit 1 is set when readable, bit 2 when writeable. */
	int externalStorageState;
	/** The backup directory where backups are stored. */
	private String backupDirectory;
	
	/**
	 * Check whether a backup is available.
	 * 
	 * @param backup The backup value from {@code R.array.backup_values}.
	 * @return Returns {@code true} if backup is available, {@code false} otherwise.
	 */
	final boolean hasBackup(final int backup) {
		boolean backupAvailable = false;
		
		switch (backup) {
			case BackupService.BACKUP_PREFERENCES:
				// A time stamp of 0 means no backup. Values other than 1 to 4 are never available.
				backupAvailable = backupPreferences != 0;
				break;
			case BackupService.BACKUP_TRAINING_PROGRAMS:
				backupAvailable = backupTrainingPrograms != 0;
				break;
			case BackupService.BACKUP_TRAINING_PLAN:
				backupAvailable = backupTrainingPlan != 0;
				break;
			case BackupService.BACKUP_TRAINING_TIME_TABLE:
				backupAvailable = backupTrainingTimeTable != 0;
				break;
			default:
				backupAvailable = false;
				break;
		}		
		
		return backupAvailable;
	}
	
	/**
	 * Check whether any backup is available.
	 * 
	 * @return Returns {@code true} if any backup is available, {@code false} otherwise.
	 */
	final boolean hasBackups() {
		return backupPreferences != 0 || backupTrainingPrograms != 0 || backupTrainingPlan != 0 || backupTrainingTimeTable != 0;
	}
	
	/**
	 * Set the backup root directory. This parameter is optional.
	 * 
	 * @param bundle The input {@code Bundle}.
	 */
	final void setBackupDirectory(final Bundle bundle) {
		backupDirectory = bundle.getString("BACKUP_DIRECTORY");
		// Bundle.getString gives null for a missing key; an empty string here makes
		// setBackupInformation() skip the directory line.
		if (backupDirectory == null)
			backupDirectory = new String();
	}
	
	/**
	 * Set backup information on view.
	 */
	final void setBackupInformation() {
		final View view = getView();
		// getView() is null before onCreateView() and after the view is destroyed. The text is
		// then left unchanged.
		if (view != null) {
			final TextView textView = (TextView) view.findViewById(R.id.text_view_backup_list);
			final StringBuilder builder = new StringBuilder();
			
			// State 3 is readable and writeable. State 1 adds the not-writeable line but still
			// lists backups. States 0 and 2 show only the not-readable line, with no backups and
			// no directory.
			if ((externalStorageState & 1) != 1) {
				builder.append(getText(R.string.external_storage_not_readable));
				builder.append("\n");
			} else {
				if ((externalStorageState & 2) != 2) { 
					builder.append(getText(R.string.external_storage_not_writeable));
					builder.append("\n");
				}			

				final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
				if (hasBackups()) {
					builder.append(getText(R.string.available_backups));
					builder.append("\n");

					// hasBackups() tests for non-zero, but entries are listed only when greater
					// than zero. A negative time stamp therefore counts as available without being
					// listed.
					if (backupPreferences > 0) {
						builder.append("- ");
						builder.append(dateFormat.format(new Date(backupPreferences)));
						builder.append(" ");
						builder.append(getText(R.string.preferences));
						builder.append("\n");
					}

					if (backupTrainingPrograms > 0) {
						builder.append("- ");
						builder.append(dateFormat.format(new Date(backupTrainingPrograms)));
						builder.append(" ");
						builder.append(getText(R.string.training_programs));
						builder.append("\n");
					}

					if (backupTrainingPlan > 0) {
						builder.append("- ");
						builder.append(dateFormat.format(new Date(backupTrainingPlan)));
						builder.append(" ");
						builder.append(getText(R.string.training_plan));
						builder.append("\n");
					}

					if (backupTrainingTimeTable > 0) {
						builder.append("- ");
						builder.append(dateFormat.format(new Date(backupTrainingTimeTable)));
						builder.append(" ");
						builder.append(getText(R.string.training_time_table));
						builder.append("\n");
					}
				} else {						
					builder.append(getText(R.string.no_backups));
					builder.append("\n");
				}
				
				if (backupDirectory.length() > 0) {
					builder.append("\n");
					builder.append(getText(R.string.backup_directory));
					builder.append(" ");
					builder.append(backupDirectory);
				}
			}
			
			textView.setText(builder);
		}
	}
	
	/**
	 * Set available backup information.
	 * 
	 * @param bundle The output {@code Bundle} from the backup service.
	 */
	final void setBackups(final Bundle bundle) {
		// Bundle.getLong gives 0 for a missing key, which hasBackup() treats as no backup.
		backupPreferences = bundle.getLong("BACKUP_PREFERENCES");
		backupTrainingPrograms = bundle.getLong("BACKUP_TRAINING_PROGRAMS");
		backupTrainingPlan = bundle.getLong("BACKUP_TRAINING_PLAN");
		backupTrainingTimeTable = bundle.getLong("BACKUP_TRAINING_TIME_TABLE");
	}
	
	/**
	 * Set the external storage state.
	 * 
	 * @param bundle The input {@code Bundle}.
	 */
	final void setExternalStorageState(final Bundle bundle) {
		// A missing key gives 0, meaning neither readable nor writeable.
		externalStorageState = bundle.getInt("EXTERNAL_STORAGE_STATE");
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		backupResponder = new BackupResponder(savedInstanceState);
		
		// ACTION_UPDATE requests an update of the available backups.
		if (backupResponder != null && !backupResponder.isStarted(BackupService.ACTION_UPDATE)) {
			// The spinner is hidden in onResult for any result code.
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			final Intent intent = new Intent(getActivity(), BackupService.class);
			intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_RESULT_RECEIVER", backupResponder.getResultReceiver());
			intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_ACTION", BackupService.ACTION_UPDATE);
			// The action is marked started before startService, so it is marked by the time
			// onResult clears it with clearStarted(ACTION_UPDATE).
			backupResponder.setStarted(BackupService.ACTION_UPDATE);
			getActivity().startService(intent);
		}
		
		// These are reset after the request is sent; they are set again only when onResult
		// delivers a result. Until then isEnabled() sees state 0, and both options stay disabled.
		backupPreferences = 0;
		backupTrainingPrograms = 0;
		backupTrainingPlan = 0;
		backupTrainingTimeTable = 0;
		externalStorageState = 0;
		backupDirectory = new String();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.backup_list, container, false);
		
		adapter = new BackupAdapter(this);		
		setListAdapter(adapter);
		
		return view;
	}
	
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		switch (adapter.getItem(position)) {
			case BackupAdapter.BACKUP:
				BackupDialogFragment.newInstance().show(getFragmentManager(), BackupDialogFragment.TAG);
				break;
			case BackupAdapter.RESTORE:
				RestoreDialogFragment.newInstance().show(getFragmentManager(), RestoreDialogFragment.TAG);
				break;
		}
	}
	
	@Override
	public void onPause() {
		// Tells the responder whether the activity is finishing rather than only being recreated.
		backupResponder.detach(getActivity().isFinishing());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Makes this fragment the owner that onResult obtains through getOwner().
		backupResponder.attach(this);
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		backupResponder.saveState(outState);
		// After this the saved Bundle always holds at least one entry. The key is not read
		// anywhere in this class.
		if (outState.isEmpty())
			outState.putBoolean("bug:fix", true);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * {@code BackupAdapter} provides an implementation of {@code BaseAdapter} suitable for backup fragment
	 * to display backup options.
	 * 
	 */
	public static class BackupAdapter extends BaseAdapter {
		/** Backup constant. */
		public static final int BACKUP											= 0;
		/** Restore constant. */
		public static final int RESTORE											= BACKUP + 1;
		
		/** Backup fragment. */
		final BackupFragment fragment;
		/** The array of list items. */
		private int[] mItems													= new int[] {BACKUP, RESTORE};
		
		/**
		 * Constructor.
		 */
		public BackupAdapter(final BackupFragment fragment) {
			super();
			
			this.fragment = fragment;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return mItems.length;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Integer getItem(final int position) {
			return mItems[position];
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(final int position) {
			// The item id is the option constant itself, 0 for backup and 1 for restore.
			return getItem(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once
				// per inflated row.
				convertView = LayoutInflater.from(fragment.getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(android.R.id.text1);
				holder.message = (TextView) convertView.findViewById(android.R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			switch (getItem(position)) {
				case BACKUP:
					holder.title.setText(R.string.backup_title);
					holder.message.setText(R.string.backup_message);
					break;
				case RESTORE:
					holder.title.setText(R.string.restore_title);
					holder.message.setText(R.string.restore_message);
					break;
			}
					
			return convertView;
		}
		
		@Override
		public boolean isEnabled(final int position) {
			boolean enabled = false;
			
			// Both options require writeable external storage (bit 2).
			switch (getItem(position)) {
				case BACKUP:
					enabled = (fragment.externalStorageState & 2) == 2;
					break;
				case RESTORE:
					// Restore also needs at least one non-zero time stamp.
					enabled = fragment.hasBackups() && (fragment.externalStorageState & 2) == 2;  
					break;
			}
			
			return enabled;		
		}
	}

	/**
	 * {@code BackupDialogFragment} is a dialog fragment responsible for backup operations. It lets the
	 * user select the backups to make and starts the backup service for them.
	 * 
	 */
	public static class BackupDialogFragment extends SherlockDialogFragment {
		/** Unique tag. */
		public static final String TAG = "BackupFragment.BackupDialogFragment";
		
		/**
		 * Create a new {@code BackupDialogFragment} instance.
		 * 
		 * @return The new {@code BackupDialogFragment} instance.
		 */
		public static BackupDialogFragment newInstance() {
			return new BackupDialogFragment();
		}
		
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final int[] BACKUP_VALUES = getResources().getIntArray(R.array.backup_values);		
			final boolean[] BACKUP_SELECTION = new boolean[BACKUP_VALUES.length];
			final List<Integer> BACKUP_PERFORM = new ArrayList<Integer>();
			
			for (int i = 0; i < BACKUP_VALUES.length; ++i) {
				BACKUP_SELECTION[i] = true;
				// BACKUP_PERFORM holds positions into BACKUP_VALUES, not the values themselves.
				// All items start checked, so every position is added. Its order follows the
				// clicks; for four items, unchecking and rechecking 1 gives [0, 2, 3, 1].
				BACKUP_PERFORM.add(i);
			}
			
			return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.backup_title)
				.setMultiChoiceItems(R.array.backup_options, BACKUP_SELECTION, new DialogInterface.OnMultiChoiceClickListener() {				
					@Override
					public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
						if (isChecked)
							BACKUP_PERFORM.add(which);
						else
							BACKUP_PERFORM.remove((Integer) which);
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				   	public void onClick(final DialogInterface dialog, final int whichButton) {
				   		// Get backup fragment.
						final BackupFragment fragment = (BackupFragment) getFragmentManager().findFragmentById(R.id.fragment_backup_list);
						// ACTION_BACKUP performs the backup.
						if (fragment != null && fragment.backupResponder != null && !fragment.backupResponder.isStarted(BackupService.ACTION_BACKUP)) {
							// Start the backup service.
							getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
							final Intent intent = new Intent(getActivity(), BackupService.class);
							intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_RESULT_RECEIVER", fragment.backupResponder.getResultReceiver());
							intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_ACTION", BackupService.ACTION_BACKUP);
							// Save backup options.
							ArrayList<Integer> mBackups = new ArrayList<Integer>();
							for (Integer index: BACKUP_PERFORM)
								mBackups.add(BACKUP_VALUES[index]);
							intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_BACKUPS", mBackups);
							// Marked started before the service runs; RESULT_BACKUP_DONE and
							// RESULT_BACKUP_FAILED clear it.
							fragment.backupResponder.setStarted(BackupService.ACTION_BACKUP);
							getActivity().startService(intent);
						} 
					}
				})
				.setNegativeButton(R.string.cancel, null)
			.create();
		}
	}

	/**
	 * {@code BackupResponder} implements {@code Responder} class for communicating with
	 * {@code BackupService}. It performs actions based upon results.
	 * 
	 */
	public static class BackupResponder extends Responder {
		/** Unique tag. */
		public static final String TAG = "BackupFragment.BackupResponder";
		
		/**
		 * Constructor.
		 * 
		 * @param savedInstanceState The {@code Bundle}.
		 */
		public BackupResponder(final Bundle savedInstanceState) {
			super(savedInstanceState);
		}
		
		@Override
		public String getTag() {
			return BackupResponder.TAG;
		}

		@Override
		public void onResult(final int resultCode, final Bundle data) {		
			final BackupFragment fragment = (BackupFragment) getOwner();
			if (fragment != null) {
				// Set progress to inactive.
				fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				// Storage state and backup directory are refreshed from every result, whatever its
				// code.
				fragment.setExternalStorageState(data);
				fragment.setBackupDirectory(data);
				if (resultCode == BackupService.RESULT_UPDATED) {
					// The failed results clear the action they report on, as the done results do.
					// Only RESULT_UPDATED and RESULT_BACKUP_DONE reload the time stamps, so a
					// failed backup keeps the previous ones.
					clearStarted(BackupService.ACTION_UPDATE);
					fragment.setBackups(data);
				} else if (resultCode == BackupService.RESULT_BACKUP_DONE) {
					clearStarted(BackupService.ACTION_BACKUP);
					Toast.makeText(fragment.getActivity(), R.string.backup_completed, Toast.LENGTH_LONG).show();
					fragment.setBackups(data);
				} else if (resultCode == BackupService.RESULT_BACKUP_FAILED) {
					clearStarted(BackupService.ACTION_BACKUP);
					Toast.makeText(fragment.getActivity(), R.string.backup_failed, Toast.LENGTH_LONG).show();
				} else if (resultCode == BackupService.RESULT_RESTORE_DONE) {
					clearStarted(BackupService.ACTION_RESTORE);
					Toast.makeText(fragment.getActivity(), R.string.restoring_completed, Toast.LENGTH_LONG).show();
				} else if (resultCode == BackupService.RESULT_RESTORE_FAILED) {
					clearStarted(BackupService.ACTION_RESTORE);
					Toast.makeText(fragment.getActivity(), R.string.restoring_failed, Toast.LENGTH_LONG).show();
				}
				// The text and the adapter are refreshed after every result, so isEnabled() is
				// evaluated again against the new storage state and time stamps.
				fragment.setBackupInformation();
				fragment.adapter.notifyDataSetChanged();
			} else {
				Log.e(BackupResponder.TAG, "Backup fragment is not atached.");
			}
		}
	}

	/**
	 * {@code RestoreDialogFragment} is a dialog fragment responsible for restore operations. It offers the
	 * backups available in {@code BackupFragment} and starts the backup service to restore the selected ones.
	 * 
	 */
	public static class RestoreDialogFragment extends SherlockDialogFragment {
		/** Unique tag. */
		public static final String TAG = "BackupFragment.RestoreDialogFragment";
			
		/**
		 * Create a new {@code RestoreDialogFragment} instance.
		 * 
		 * @return The new {@code RestoreDialogFragment} instance.
		 */
		public static RestoreDialogFragment newInstance() {
			return new RestoreDialogFragment();
		}
		
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final BackupFragment fragment = (BackupFragment) getFragmentManager().findFragmentById(R.id.fragment_backup_list);
					
			// Prepare available backup options based on backup content originating from the interface of
			// <code>BackupFragment</code>. Store title and value of available backup options to be used for
			// selecting options which will be restored.
			final List<Integer> mBACKUP_VALUES = new ArrayList<Integer>();
			final List<String> mBACKUP_OPTIONS = new ArrayList<String>();
			// When the list fragment is not found, both lists stay empty and the dialog has no
			// options. The OK button then does nothing, since fragment is null.
			if (fragment != null) {
				String[] BACKUP_OPTIONS = getResources().getStringArray(R.array.backup_options);
				int[] BACKUP_VALUES = getResources().getIntArray(R.array.backup_values);
				// Add available backup options.
				for (int i = 0; i < BACKUP_OPTIONS.length; ++i) {
					// hasBackup() takes a value from backup_values, not a position. Only options
					// with a non-zero time stamp are offered, added to both lists at the same
					// index.
					if (fragment.hasBackup(BACKUP_VALUES[i])) {
						mBACKUP_VALUES.add(BACKUP_VALUES[i]);
						mBACKUP_OPTIONS.add(BACKUP_OPTIONS[i]);
					}
				}
			}
			
			// Compile the list of item which will be restored when clicking on positive button. All backups
			// are selected by default.
			final boolean[] BACKUP_SELECTION = new boolean[mBACKUP_VALUES.size()];
			final List<Integer> BACKUP_PERFORM = new ArrayList<Integer>();
			
			for (int i = 0; i < BACKUP_SELECTION.length; ++i) {
				BACKUP_SELECTION[i] = true;
				// Positions here refer to the filtered lists. If only values 3 and 4 are
				// available, mBACKUP_VALUES is [3, 4] and position 1 restores value 4.
				BACKUP_PERFORM.add(i);
			}
			
			return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.restore_title)
				.setMultiChoiceItems(mBACKUP_OPTIONS.toArray(new String[mBACKUP_OPTIONS.size()]), BACKUP_SELECTION, new DialogInterface.OnMultiChoiceClickListener() {				
					@Override
					public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
						if (isChecked)
							BACKUP_PERFORM.add(which);
						else
							BACKUP_PERFORM.remove((Integer) which);
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				   	public void onClick(final DialogInterface dialog, final int whichButton) {
						// ACTION_RESTORE performs the restore.
				   		if (fragment != null && fragment.backupResponder != null && !fragment.backupResponder.isStarted(BackupService.ACTION_RESTORE)) {
				   			// Start the backup service.
							getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
							final Intent intent = new Intent(getActivity(), BackupService.class);
							intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_RESULT_RECEIVER", fragment.backupResponder.getResultReceiver());
							intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_ACTION", BackupService.ACTION_RESTORE);
							// Save backup options.
							ArrayList<Integer> mBackups = new ArrayList<Integer>();
							for (Integer index: BACKUP_PERFORM)
								mBackups.add(mBACKUP_VALUES.get(index));
							intent.putExtra("net.lantafen.android.heiasports.BackupService.EXTRA_BACKUPS", mBackups);
							// Marked started before the service runs; RESULT_RESTORE_DONE and
							// RESULT_RESTORE_FAILED clear it.
							fragment.backupResponder.setStarted(BackupService.ACTION_RESTORE);
							getActivity().startService(intent);
				   		}
				   	}
				})
				.setNegativeButton(R.string.cancel, null)
			.create();
		}
	}

	/**
	 * {@code ViewHolder} maintains implementation of the holding pattern. It holds references to the views
	 * which will be repeatedly used.  
	 *
	 */
	static class ViewHolder {
		/** The {@code View} object holding the title text. */
	    public TextView title;
	    /** The {@code View} object holding the message text. */
	    public TextView message;
	}
}

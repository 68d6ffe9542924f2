/*
 * Shows the user's training programs in a list, lets them mark one as selected, pick lap intervals
 * in dialogs, and open a program for editing. Requests go to TrainingProgramsService as intents
 * that carry the responder's result receiver. The responder records which actions are in flight,
 * so repeated requests are skipped, and hands results back to the fragment attached in onResume
 * and detached in onPause. The adapter builds header and program rows, and ListItemListener
 * instances on those rows drive selection and navigation. The shared selected id is written by the
 * listener and the responder and read by the adapter to draw radio icons.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.TrainingProgramActivity;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.TrainingProgramsService;
import net.lantafen.android.heiasports.utilities.Tools;
import net.lantafen.android.widgets.FlexibleAdapter;

public class TrainingProgramsFragment extends SherlockListFragment {

	/**
	 * Request code for add and edit launches; onActivityResult reloads the list only for this
	 * code.
	 */
	private static final int EDIT_TRAINING_PROGRAM = 0;
	/**
	 * Serves two roles: the result code this screen's activity sets when it finishes after a
	 * selection, and a pseudo-action in the responder's started set. Its value -1 equals
	 * Activity.RESULT_OK, so any edit activity returning RESULT_OK triggers a reload.
	 */
	private static final int FINISH = -1;
	
	@SuppressWarnings("unused")
	private final String TAG = "TrainingProgramsFragment";

	TrainingProgramsAdapter adapter;
	
	/**
	 * Id of the selected program; onCreate starts it as an empty string so the adapter's equals
	 * checks have a non-null receiver before the first result arrives.
	 */
	String selected;
	
	TrainingProgramsResponder trainingProgramsResponder;
	
	/**
	 * Returns early while a get-all request is still pending. The flag is set before the service
	 * starts and is cleared only in the responder's onResult, so calls made in the meantime send
	 * nothing.
	 */
	final void getTrainingPrograms() {
		if (trainingProgramsResponder != null) {
			if (!trainingProgramsResponder.isStarted(TrainingProgramsService.ACTION_GET_ALL)) {
				final Intent intent = new Intent(getActivity(), TrainingProgramsService.class);
				intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER", trainingProgramsResponder.getResultReceiver());
				intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION", TrainingProgramsService.ACTION_GET_ALL);
				trainingProgramsResponder.setStarted(TrainingProgramsService.ACTION_GET_ALL);
				getActivity().startService(intent);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getTrainingPrograms();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == FINISH) {
			if (requestCode == EDIT_TRAINING_PROGRAM) {
				getTrainingPrograms();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		selected = new String();
		// The responder is given the saved bundle, which pairs with saveState in
		// onSaveInstanceState.
		trainingProgramsResponder = new TrainingProgramsResponder(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.training_programs, menu);
		
		Tools.setMenuTextColor(menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.training_programs_list, container, false);
		
		// A new adapter is made with each view; the responder later fills it through
		// fragment.adapter.
		adapter = new TrainingProgramsAdapter(this);
		setListAdapter(adapter);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add_training_program) {
			// If no activity class resolves, nothing is launched, but the menu item still counts
			// as handled.
			final Class<?> trainingProgramActivity = TrainingProgramActivity.getTrainingProgramActivityClass(getActivity().getPackageName());
			if (trainingProgramActivity != null) {
				startActivityForResult(new Intent(getActivity(), trainingProgramActivity), EDIT_TRAINING_PROGRAM);
			}
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		// Detaching before super and attaching in onResume bounds the window in which results
		// reach this fragment; results arriving while detached find no owner and are only logged.
		trainingProgramsResponder.detach(getActivity().isFinishing());
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		trainingProgramsResponder.attach(this);
		
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		trainingProgramsResponder.saveState(outState);
		// Keeps the saved state from being empty
		if (outState.isEmpty()) {
			outState.putBoolean("bug:fix", true);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Caches a recycled row's subviews in the view's tag, so getView looks them up once per
	 * inflated row.
	 */
	static class ItemHolder {
	    
		public View divider;
		
		public TextView name;
	    
	    public ImageView preferences;
	    
	}
	
	/**
	 * Single-choice dialog that stores the lap interval by distance or by time in default shared
	 * preferences; the type comes from the arguments set by newInstance.
	 */
	public static class ListDialogFragment extends SherlockDialogFragment {

		public static final String TAG = "TrainingProgramsFragment.ListDialogFragment";
		
		public static final int DISTANCE = 0;
		public static final int TIME = 1;
		
		SharedPreferences prefs;
		
		public static ListDialogFragment newInstance(int type) {
			final ListDialogFragment instance = new ListDialogFragment();
			final Bundle arguments = new Bundle();
			arguments.putInt("type", type);
			instance.setArguments(arguments);
			
			return instance;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			final Resources r = getResources();

			final Units units = new Units(getActivity());
			// Any type other than TIME is handled as distance.
			final int type = getArguments().getInt("type");
			
			final String[] values;
			
			if (type == TIME) {
				values = r.getStringArray(R.array.lap_interval_time_values);
			}
			else {
				values = r.getStringArray(R.array.lap_interval_values);
			}
			
			final String[] items = new String[values.length];
			String selected = null;
			// Stays -1 when the stored value is not in the array, and the dialog then opens with
			// no item checked.
			int selectedIndex = -1;
			
			if (type == TIME) {
				// These defaults are preselected only if they appear in the matching string array.
				selected = prefs.getString("lapIntervalTime", "10");
			}
			else {
				selected = prefs.getString("lapInterval", "1");
			}
			
			for (int i = 0; i < values.length; i++) {
				if (type == TIME) {
					// Labels pair each raw value with a unit; for example "5" in time mode becomes
					// "5 " followed by the minutes text, while values[] keeps the raw string that
					// is stored.
					items[i] = values[i] + " " + units.getText(Units.min);
				}
				else {
					items[i] = values[i] + " " + units.getText(Units.km);
				}
				
				if (values[i].equals(selected)) {
					selectedIndex = i;
				}
			}
			
			b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dismiss();
				}
				
			});
			b.setTitle(getString(R.string.lap_interval_title));
			
			// The click index id points into items, which runs parallel to values, so values[id]
			// is the raw value behind the tapped label.
			b.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dismiss();
					
					final SharedPreferences.Editor edit = prefs.edit();
					
					if (type == TIME) {
						edit.putString("lapIntervalTime", values[id]);
					}
					else {
						edit.putString("lapInterval", values[id]);
					}
					
					// The preference is committed before the list reloads. If no fragment is found
					// under that id, the list is not refreshed.
					edit.commit();
					
					final TrainingProgramsFragment fragment = (TrainingProgramsFragment) getFragmentManager().findFragmentById(R.id.fragment_training_programs);
					if (fragment != null) {
						fragment.getTrainingPrograms();
					}
				}
				
			});
			
			return b.create();
		}

	}
	
	/**
	 * Holds the adapter position captured at bind time; getView creates a new listener on each
	 * bind because recycled rows change position.
	 */
	static class ListItemListener implements View.OnClickListener {
		
		private ListItemType type;
		private int position;
		private TrainingProgramsAdapter adapter;
		final TrainingProgramsFragment fragment;
		
		public ListItemListener(TrainingProgramsFragment fragment, TrainingProgramsAdapter adapter, ListItemType type, int position) {
			this.fragment = fragment;
			this.adapter = adapter;
			this.type = type;
			this.position = position;
		}
		
		/**
		 * Updates selected and redraws at once, before the service confirms. If a set-selected
		 * request is already pending, the whole update is skipped. When finish is true, FINISH is
		 * marked so the responder closes the activity once the service replies.
		 */
		private void setSelected(TrainingProgram trainingProgram, boolean finish) {
			if (fragment.trainingProgramsResponder != null) {
				if (!fragment.trainingProgramsResponder.isStarted(TrainingProgramsService.ACTION_SET_SELECTED)) {
					fragment.selected = trainingProgram.getId();
					adapter.notifyDataSetChanged();
					final Intent intent = new Intent(fragment.getActivity(), TrainingProgramsService.class);
					intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER", fragment.trainingProgramsResponder.getResultReceiver());
					intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION", TrainingProgramsService.ACTION_SET_SELECTED);
					intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ID", fragment.selected);
					fragment.trainingProgramsResponder.setStarted(TrainingProgramsService.ACTION_SET_SELECTED);
					if (finish) {
						fragment.trainingProgramsResponder.setStarted(FINISH);	
					}
					fragment.getActivity().startService(intent);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// A tap on the name selects the program and leads to the activity finishing. A tap on
			// the preferences icon selects without finishing, then position 1 opens the distance
			// dialog, position 2 the time dialog, and higher positions the edit activity.
			// Positions count adapter rows, header included.
			final TrainingProgram trainingProgram = (TrainingProgram) adapter.getItem(position).getItem();
			if (type == ListItemType.NAME) {
				setSelected(trainingProgram, true);
			}
			else {
				setSelected(trainingProgram, false);
				
				if (position == 1) {
					ListDialogFragment.newInstance(ListDialogFragment.DISTANCE).show(fragment.getFragmentManager(), ListDialogFragment.TAG);
				}
				else if (position == 2) {
					ListDialogFragment.newInstance(ListDialogFragment.TIME).show(fragment.getFragmentManager(), ListDialogFragment.TAG);
				}
				else if (position != 0) {
					final Class<?> trainingProgramActivity = TrainingProgramActivity.getTrainingProgramActivityClass(fragment.getActivity().getPackageName());
					if (trainingProgramActivity != null) {
						final Intent intent = new Intent(fragment.getActivity(), trainingProgramActivity);
						intent.putExtra("net.lantafen.android.heiasports.TrainingProgram.id", trainingProgram.getId());
						fragment.startActivityForResult(intent, TrainingProgramsFragment.EDIT_TRAINING_PROGRAM);
					}
				}				
			}
		}
		
	}
	
	/**
	 * Tells the listener which part of the row was tapped.
	 */
	enum ListItemType {
		
		NAME,
		PREFERENCES
		
	}
	
	/**
	 * An adapter row that is either a disabled header or an enabled program. The parcel holds an
	 * int view type, a byte for enabled, and the program only for ITEM rows; the Parcel
	 * constructor must read in the same order writeToParcel writes.
	 */
	public static class TrainingProgramItem extends FlexibleAdapter.Item implements Parcelable {

		public static final int HEADER = 0;
		public static final int ITEM = 1;
		
		public static final Parcelable.Creator<TrainingProgramItem> CREATOR = new Parcelable.Creator<TrainingProgramItem>() {
			
	        public TrainingProgramItem createFromParcel(Parcel in) {
	            return new TrainingProgramItem(in);
	        }

	        public TrainingProgramItem[] newArray(int size) {
	            return new TrainingProgramItem[size];
	        }
	    };
		
		public TrainingProgramItem() {
			viewType = HEADER;
			enabled = false;
			item = null;
		}
		
		public TrainingProgramItem(Parcel in) {
			viewType = in.readInt();
			enabled = in.readByte() == 1;
			
			// Header rows have nothing more in the parcel, so item is left unset.
			switch (viewType) {
				case ITEM :
					item = TrainingProgram.CREATOR.createFromParcel(in);
					break;
			}
		}
		
		public TrainingProgramItem(TrainingProgram trainingProgram) {
			viewType = ITEM;
			enabled = true;
			item = trainingProgram;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(viewType);
			dest.writeByte((byte)(enabled ? 1 : 0));
			
			switch (viewType) {
				case ITEM :
					((TrainingProgram)item).writeToParcel(dest, flags);
					break;
			}
		}
		
	}
	
	static class TrainingProgramsAdapter extends FlexibleAdapter {
		
		final TrainingProgramsFragment fragment;
		
		@Override
		public boolean areAllItemsEnabled() {
		    // Returning false makes ListView ask each row whether it is enabled instead of
		    // treating every row as clickable.
		    return false;
		}
		
		/**
		 * Adapter index of the selected program after set(), or -1; the responder passes it to
		 * ListView.setSelection to scroll.
		 */
		private int selectedPosition = -1;
		
		public TrainingProgramsAdapter(TrainingProgramsFragment fragment) {
			this.fragment = fragment;
		}
		
		public int getSelectedPosition() {
			return selectedPosition;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FlexibleAdapter.Item item = getItem(position);
		
			// Header rows have no bound data, so a recycled header view is returned unchanged.
			if (item.getViewType() == TrainingProgramItem.HEADER) {
				if (convertView == null) {
					convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.training_programs_list_header, parent, false);
				}
			}
			else {
				ItemHolder holder;
				
				if (convertView == null) {
					convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.training_programs_list_item, parent, false);
					
				    holder = new ItemHolder();
				    
				    holder.name = (TextView) convertView.findViewById(R.id.text_view_training_programs_list_item);
				    holder.divider = convertView.findViewById(R.id.view_training_programs_list_item);
				    holder.preferences = (ImageView) convertView.findViewById(R.id.image_view_training_programs_list_item);
				    
				    convertView.setTag(holder);
				}
				else {
				    holder = (ItemHolder) convertView.getTag();
				}
				
				final TrainingProgram trainingProgram = (TrainingProgram) item.getItem();
				
				holder.name.setText(trainingProgram.getName());
				holder.name.setOnClickListener(new ListItemListener(fragment, this, ListItemType.NAME, position));
				
				holder.divider.setClickable(true);
				// The first row hides the divider and preferences icon and stretches the name to
				// full width. The else branch restores visibility, the listener and wrap-content
				// width, because a recycled view may have been row 0 before.
				if (position == 0) {
					holder.divider.setVisibility(View.GONE);
					holder.preferences.setOnClickListener(null);
					holder.preferences.setVisibility(View.GONE);
					
					final ViewGroup.LayoutParams params = holder.name.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				else {
					holder.divider.setVisibility(View.VISIBLE);
					holder.preferences.setOnClickListener(new ListItemListener(fragment, this, ListItemType.PREFERENCES, position));
					holder.preferences.setVisibility(View.VISIBLE);
				
					final ViewGroup.LayoutParams params = holder.name.getLayoutParams();
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
		
				// Only the row whose id matches selected gets the checked radio icon.
				if (fragment.selected.equals(trainingProgram.getId())) {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_radio_on, 0, 0, 0);
				}
				else {
					holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_radio_off, 0, 0, 0);
				}
			}
			
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		/**
		 * Adds one header just before the first program whose isOwn is true; if no program is own,
		 * there is no header. For example, [A, B own, C own] with B selected gives [A, header, B,
		 * C] and selectedPosition 2, because the index is read from items.size() before B is
		 * added.
		 */
		public void set(List<TrainingProgram> trainingPrograms) {
			items.clear();
			
			selectedPosition = -1;
			
			boolean header = false;
			
			for (final TrainingProgram trainingProgram : trainingPrograms) {
				if (!header) {
					if (trainingProgram.isOwn()) {
						items.add(new TrainingProgramItem());
						header = true;
					}
				}
				if (fragment.selected.equals(trainingProgram.getId())) {
					selectedPosition = items.size();
				}
				items.add(new TrainingProgramItem(trainingProgram));	
			}
			
			notifyDataSetChanged();
		}
		
	}
	
	public static class TrainingProgramsResponder extends Responder {

		public static final String TAG = "TrainingProgramsFragment.TrainingProgramsResponder";
		
		public TrainingProgramsResponder(Bundle savedInstanceState) {
			super(savedInstanceState);
		}

		@Override
		public String getTag() {
			return TAG;
		}
		
		@Override
		public void onResult(int action, Bundle data) {
			final TrainingProgramsFragment fragment = (TrainingProgramsFragment) getOwner();
			
			if (fragment != null) {
				if (data != null) {
					// Lets the bundle unparcel TrainingProgram objects with the app's class
					// loader.
					data.setClassLoader(TrainingProgram.class.getClassLoader());
				}
				
				if (action == TrainingProgramsService.ACTION_GET_ALL) {
					final List<TrainingProgram> trainingPrograms = new ArrayList<TrainingProgram>();
					for (final Parcelable parcelable : data.getParcelableArrayList("RESULT_TRAINING_PROGRAM_LIST")) {
						trainingPrograms.add((TrainingProgram) parcelable);
					}
					
					// Must come before adapter.set, which compares each id with selected to work
					// out selectedPosition.
					fragment.selected = data.getString("RESULT_SELECTED_ID");
					fragment.adapter.set(trainingPrograms);
					
					final View view = fragment.getView();
					// The view may not exist when the result arrives; scrolling is then skipped,
					// but the adapter is still updated.
					if (view != null) {
						final ListView listView = (ListView) view.findViewById(android.R.id.list);
						listView.setSelection(fragment.adapter.getSelectedPosition());
					}
					
					// Clearing the flag lets the next getTrainingPrograms call send a new request.
					clearStarted(TrainingProgramsService.ACTION_GET_ALL);
				}
				else if (action == TrainingProgramsService.ACTION_SET_SELECTED) {
					// Set only by name taps; the activity returns FINISH to its caller, which that
					// caller's onActivityResult can use to reload.
					if (isStarted(FINISH)) {
						fragment.getActivity().setResult(FINISH);
						fragment.getActivity().finish();
						clearStarted(FINISH);
					}
					
					clearStarted(TrainingProgramsService.ACTION_SET_SELECTED);
				}
			}
			else {
				Log.e(TAG, "Training programs fragment is not attached.");
			}
		}

	}
	
}

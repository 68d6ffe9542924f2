/*
 * Edits one training program in a drag-sort list. onActivityCreated either asks
 * TrainingProgramsService for the program by id or starts on a new one, and show() puts the
 * program into the name field, the checkboxes and the list. The name watcher, the checkboxes, the
 * drag listener, the remove icons and the lap dialog all change trainingProgram directly and set
 * edited, which the activity reads through isEdited. save() and the delete item send requests to
 * the same service, and TrainingProgramResponder hands each reply to its owner fragment, which
 * shows the loaded program or finishes the activity. trainingProgram, edited and the responder's
 * started actions go into the instance state, so a recreated fragment keeps its edits and does not
 * send a pending request again.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.TrainingProgramActivity;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.TrainingProgramLap;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.TrainingProgramsService;
import net.lantafen.android.heiasports.utilities.BluetoothHost;
import net.lantafen.android.heiasports.utilities.Tools;

/**
 * The training program editor that TrainingProgramActivity hosts: the program named by the
 * activity's "net.lantafen.android.heiasports.TrainingProgram.id" extra, or a new one without it.
 * Its name, "stop automatically" and laps are edited in memory; whether the edits are saved is the
 * activity's checkEdited, which Back, Up and Save all lead to (isEdited and save are for it).
 */
public class TrainingProgramFragment extends SherlockListFragment {

	private static final String TAG = "TrainingProgramFragment";

	/**
	 * Created in onCreateView; it reads the laps straight from trainingProgram, so it shows
	 * nothing until the program is loaded.
	 */
	TrainingProgramAdapter adapter;
	
	/**
	 * Only ever set to true in this class, apart from being restored in onCreate.
	 */
	boolean edited;
	
	/**
	 * Null until the service has loaded the program.
	 */
	TrainingProgram trainingProgram;
	
	/**
	 * Made in onCreate from the saved state; it receives the service's results and records which
	 * actions are in flight.
	 */
	TrainingProgramResponder trainingProgramResponder;
	
	EditText name;
	
	CheckBox stop;
	
	/**
	 * Read only when save() builds its request; show() hides it for a program that isn't stored.
	 */
	CheckBox saveAsNew;
	
	public boolean isEdited() {
		return edited;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Skips the request when the program came back from the saved state, or when a get started
		// before recreation is still pending, so the service is asked only once.
		if (trainingProgram == null && !trainingProgramResponder.isStarted(TrainingProgramsService.ACTION_GET)) {
			final String id = getActivity().getIntent().getStringExtra("net.lantafen.android.heiasports.TrainingProgram.id");
			if (id != null) {
				final Intent intent = new Intent(getActivity(), TrainingProgramsService.class);
				intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER", trainingProgramResponder.getResultReceiver());
				intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION", TrainingProgramsService.ACTION_GET);
				intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ID", id);
				// Marked before the service starts, so a recreation in between still sees the
				// request as pending.
				trainingProgramResponder.setStarted(TrainingProgramsService.ACTION_GET);
				getActivity().startService(intent);
			}
			else {
				// Without an id there is nothing to load, and the editor works on the new program
				// at once.
				trainingProgram = new TrainingProgram();
			}
		}
		
		// Fills the views at once when the program is already present; while the load is pending
		// it does nothing, and the responder calls it later.
		show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The program being edited and the edited flag survive recreation.
		if (savedInstanceState != null) {
			// The parcel holds a class of this app, so the bundle needs that class loader to read
			// it back.
			savedInstanceState.setClassLoader(TrainingProgram.class.getClassLoader());
			trainingProgram = savedInstanceState.getParcelable("trainingProgram");
			edited = savedInstanceState.getBoolean("edited");
		}
		// Gets the same bundle its saveState wrote into, or null on a first start.
		trainingProgramResponder = new TrainingProgramResponder(savedInstanceState);
		
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.training_program, menu);
		
		Tools.setMenuTextColor(menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.training_program_list, container, false);
		
		name = (EditText) view.findViewById(R.id.edit_text_training_program_name);
		stop = (CheckBox) view.findViewById(R.id.check_box_training_program_stop);
		saveAsNew = (CheckBox) view.findViewById(R.id.check_box_training_program_new);
		
		// show() sets the same values, so only the user's changes count as edits.
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (trainingProgram != null && !s.toString().equals(trainingProgram.getName())) {
					trainingProgram.setName(s.toString());
					edited = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
		});
		stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (trainingProgram != null && isChecked != trainingProgram.isStopAutomatically()) {
					trainingProgram.setStopAutomatically(isChecked);
					edited = true;
				}
			}
			
		});
		saveAsNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any toggle counts as an edit, so checking the box and unchecking it again still
				// leaves the program marked as edited.
				edited = true;
			}
			
		});
		
		// The layout's list must be a DragSortListView with the standard list id, which
		// setListAdapter also relies on.
		final DragSortListView list = (DragSortListView) view.findViewById(android.R.id.list);
		list.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				// from and to are list positions, which are also lap indexes because the rows are
				// the laps in order.
				adapter.moveItem(from, to);
			}
			
		});
		// Made after the views exist and before onActivityCreated calls show(), which needs both.
		adapter = new TrainingProgramAdapter(this);
		setListAdapter(adapter);
		
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Until the program is loaded, every item falls through to the default handling.
		if (trainingProgram != null) {
			switch (item.getItemId()) {
				case R.id.menu_save_training_program :
					// Saving is the edition's choice: its checkEdited saves or discards the edits
					// and leaves the screen.
					((TrainingProgramActivity) getActivity()).checkEdited();
					return true;
				case R.id.menu_new_training_program_lap :
					// -1 asks the dialog for a new lap added at the end.
					LapDialogFragment.newInstance(-1).show(getFragmentManager(), LapDialogFragment.TAG);
					return true;
				case R.id.menu_delete_training_program :
					// A program not stored yet has nothing to delete and is just left.
					if (trainingProgram.isOwn()) {
						// A second press while a delete is still pending is ignored.
						if (!trainingProgramResponder.isStarted(TrainingProgramsService.ACTION_DELETE)) {
							final Intent intent = new Intent(getActivity(), TrainingProgramsService.class);
							intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER", trainingProgramResponder.getResultReceiver());
							intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION", TrainingProgramsService.ACTION_DELETE);
							intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ID", trainingProgram.getId());
							trainingProgramResponder.setStarted(TrainingProgramsService.ACTION_DELETE);
							getActivity().startService(intent);
						}
					}
					else {
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
					}
					return true;
				case R.id.menu_share_training_program :
					// The hosting activity must implement BluetoothHost; on a device without a
					// Bluetooth adapter nothing happens, and the item still counts as handled.
					BluetoothHost host = (BluetoothHost) getActivity();
					if (host.getBluetoothAdapter() != null) {
						if (host.getBluetoothAdapter().isEnabled()) {
							// The dialog gets a new TrainingProgram built from the edited one, not
							// the editor's own object.
							ShareDialogFragment.newInstance(new TrainingProgram(trainingProgram)).show(getFragmentManager(), ShareDialogFragment.TAG);
						} else {
							// With Bluetooth off, the user is only asked to turn it on; the share
							// dialog is not opened in that case.
							startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
						}
					}
					return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		// Detach here and attach in onResume bracket the resumed state; whether the activity is
		// finishing is passed along.
		trainingProgramResponder.detach(getActivity().isFinishing());
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Attaching on each resume points the responder at the current fragment instance, also
		// after recreation.
		trainingProgramResponder.attach(this);
		
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// May be null while the load is pending; onCreate then restores null, and
		// onActivityCreated relies on the started mark instead.
		outState.putParcelable("trainingProgram", trainingProgram);
		outState.putBoolean("edited", edited);
		trainingProgramResponder.saveState(outState);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Stores the program through the service after checking its name, laps and repeats; the
	 * activity finishes with RESULT_OK when it is stored. With "save as new" checked a stored
	 * program is stored as a new one and the original stays as it was.
	 */
	public void save() {
		// There is nothing to save before the program is loaded, and a pending save is not sent
		// twice.
		if (trainingProgram == null || trainingProgramResponder.isStarted(TrainingProgramsService.ACTION_SAVE)) {
			return;
		}
		
		CharSequence title = null;
		CharSequence message = null;
		final List<TrainingProgramLap> laps = trainingProgram.getLaps();
		
		// A name made only of spaces counts as missing.
		if (trainingProgram.getName().trim().length() == 0) {
			title = getText(R.string.name_missing_title);
			message = getText(R.string.name_missing_message);
		}
		else if (laps.isEmpty()) {
			// With no laps only a title is set; the message stays null.
			title = getText(R.string.laps_missing_title);
		}
		else {
			// A repeat lap repeats 1 to i of the i laps before it.
			for (int i = 0; i < laps.size(); i++) {
				final TrainingProgramLap lap = laps.get(i);
				// Example: with the laps distance, time, repeat, the repeat at i = 2 may have the
				// value 1 or 2, while the value 3 or a count of 0 makes it invalid. Later laps are
				// still checked, and any invalid one leads to the same message.
				if (lap.getType() == TrainingProgramLap.REPEAT && (lap.getValue() < 1 || lap.getValue() > i || lap.getRepeat() < 1)) {
					title = getText(R.string.invalid_repeat_title);
					message = getText(R.string.invalid_repeat_message);
				}
			}
		}
		
		if (title != null) {
			// The dialog takes the place of the save; the edits stay in memory and edited is
			// unchanged.
			MessageDialogFragment.newInstance(title, message).show(getFragmentManager(), MessageDialogFragment.TAG);
		}
		else {
			final TrainingProgram program = new TrainingProgram(trainingProgram);
			if (saveAsNew.isChecked()) {
				// Only the program built for sending gets this id; trainingProgram itself keeps
				// its own.
				program.setId("0");
			}
			final Intent intent = new Intent(getActivity(), TrainingProgramsService.class);
			intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER", trainingProgramResponder.getResultReceiver());
			intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION", TrainingProgramsService.ACTION_SAVE);
			intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.TRAINING_PROGRAM", program);
			trainingProgramResponder.setStarted(TrainingProgramsService.ACTION_SAVE);
			getActivity().startService(intent);
		}
	}
	
	/**
	 * Puts the loaded program into the views. "Save as new" is offered only for a stored program.
	 */
	final void show() {
		if (trainingProgram != null) {
			name.setText(trainingProgram.getName());
			stop.setChecked(trainingProgram.isStopAutomatically());
			saveAsNew.setVisibility(trainingProgram.isOwn() ? View.VISIBLE : View.GONE);
			// The adapter reads trainingProgram directly, so this redraw is all it needs to show a
			// newly loaded program.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps a row's views so that findViewById runs only when the row is inflated.
	 */
	static class ItemHolder {
		
		public TextView description;
		
		public View upDownDivider;
		
		public View removeDivider;
		
		public View remove;
		
	}
	
	/**
	 * A tap on a lap's description edits it, one on its remove icon removes it.
	 */
	static class LapListener implements View.OnClickListener {
		
		final TrainingProgramFragment fragment;
		/**
		 * The row's position when it was bound; getView makes new listeners on each bind, so it
		 * stays current.
		 */
		private final int position;
		private final boolean remove;
		
		LapListener(TrainingProgramFragment fragment, int position, boolean remove) {
			this.fragment = fragment;
			this.position = position;
			this.remove = remove;
		}

		@Override
		public void onClick(View v) {
			if (remove) {
				fragment.adapter.remove(position);
			}
			else {
				LapDialogFragment.newInstance(position).show(fragment.getFragmentManager(), LapDialogFragment.TAG);
			}
		}
		
	}
	
	/**
	 * The rows are the laps of the program itself, so every change is an edit of the program.
	 */
	static class TrainingProgramAdapter extends BaseAdapter {
		
		final TrainingProgramFragment fragment;
		
		public TrainingProgramAdapter(TrainingProgramFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			// Zero while the program is not loaded, so the list stays empty until show() redraws
			// it.
			return fragment.trainingProgram != null ? fragment.trainingProgram.getLaps().size() : 0;
		}

		@Override
		public TrainingProgramLap getItem(int position) {
			// Called only for rows that exist, and rows exist only once the program is loaded.
			return fragment.trainingProgram.getLaps().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so a lap's id changes when it is moved or when a lap before
			// it is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.training_program_list_item, parent, false);
				
				holder = new ItemHolder();
				holder.upDownDivider = convertView.findViewById(R.id.view_training_program_list_item_up_down);
				holder.description = (TextView) convertView.findViewById(R.id.text_view_training_program_list_item);
				holder.removeDivider = convertView.findViewById(R.id.view_training_program_list_item_remove);
				holder.remove = convertView.findViewById(R.id.image_view_training_program_list_item_remove);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			holder.upDownDivider.setClickable(true);
			holder.removeDivider.setClickable(true);
			holder.description.setText(getItem(position).getDescrition(fragment.getActivity()));
			// Listeners are made on every bind, so a recycled row acts on the lap it shows now.
			holder.description.setOnClickListener(new LapListener(fragment, position, false));
			holder.remove.setOnClickListener(new LapListener(fragment, position, true));
			
			return convertView;
		}
		
		/**
		 * Warm-up laps stay before the other laps and cool-down laps after them: a move that would
		 * take a lap past one the wrong way is refused with a message.
		 */
		public void moveItem(int from, int to) {
			final List<TrainingProgramLap> laps = fragment.trainingProgram.getLaps();
			final TrainingProgramLap lap = laps.get(from);
			
			// Example with the laps warm-up, normal, normal, cool-down: moving the normal lap at 1
			// to 0 checks i = 0 with first as the moved lap and second as the warm-up, which would
			// then follow a lap that is not a warm-up, so the move is refused. Moving the
			// cool-down at 3 to 1 is refused at i = 1, because it would come before a normal lap.
			for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
				// The laps between from and to are passed; after the move first comes before second.
				final TrainingProgramLap first = from < to ? laps.get(i) : lap;
				final TrainingProgramLap second = from < to ? lap : laps.get(i);
				if (i != from && ((second.isWarmUp() && !first.isWarmUp()) || (first.isCoolDown() && !second.isCoolDown()))) {
					// The text depends on whether the moved lap itself is a warm-up or cool-down,
					// or only passes one.
					Toast.makeText(fragment.getActivity(), lap.isWarmUp() || lap.isCoolDown() ? R.string.cannot_move_warm_up_or_cooldown : R.string.cannot_move_past_warm_up_or_cooldown, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// Removing first and then inserting at to puts the lap at index to in both directions;
			// for example a, b, c moved from 0 to 2 gives b, c, a.
			laps.add(to, laps.remove(from));
			fragment.edited = true;
			notifyDataSetChanged();
		}
		
		public void remove(int position) {
			// position must be a valid lap index; the tapped row supplies it.
			fragment.trainingProgram.getLaps().remove(position);
			fragment.edited = true;
			notifyDataSetChanged();
		}
		
		/**
		 * Position -1 adds the lap at the end.
		 */
		public void set(int position, TrainingProgramLap lap) {
			if (position == -1) {
				fragment.trainingProgram.getLaps().add(lap);
			}
			else {
				fragment.trainingProgram.getLaps().set(position, lap);
			}
			fragment.edited = true;
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Edits a lap, or a new one for position -1: its type (distance, time or repeat), its value
	 * (kilometres or miles, minutes, or the number of previous laps to repeat) and its role
	 * (normal, warm-up, cool-down or recovery, in the order of their constants) or how many times
	 * a repeat runs. A number that can't be read keeps the value it had.
	 */
	public static class LapDialogFragment extends SherlockDialogFragment {
		
		public static final String TAG = "TrainingProgramFragment.LapDialogFragment";
		
		public static LapDialogFragment newInstance(int position) {
			final LapDialogFragment instance = new LapDialogFragment();
			final Bundle arguments = new Bundle();
			arguments.putInt("position", position);
			instance.setArguments(arguments);
			
			return instance;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The editor must be in the activity's layout under this id; on OK the lap is handed
			// to its adapter.
			final TrainingProgramFragment fragment = (TrainingProgramFragment) getFragmentManager().findFragmentById(R.id.fragment_training_program);
			final int position = getArguments().getInt("position");
			// An existing lap is edited on a new TrainingProgramLap made from the row's lap, and
			// the program's list only receives it through adapter.set on OK.
			final TrainingProgramLap lap = position == -1 ? new TrainingProgramLap() : new TrainingProgramLap(fragment.adapter.getItem(position));
			final Units units = new Units(getActivity());
			
			final Spinner type = new Spinner(getActivity());
			// Spinner positions are used as lap type constants by setSelection, the listener and
			// setType, so these items must stay in the order of those constants.
			type.setAdapter(newAdapter(getString(R.string.distance), getString(R.string.time), Tools.capitalize(getString(R.string.repeat))));
			type.setSelection(lap.getType());
			final EditText value = new EditText(getActivity());
			value.setText(lap.getValueString());
			final Spinner role = new Spinner(getActivity());
			// For distance and time laps, setRepeat stores the selected role position.
			role.setAdapter(newAdapter(getString(R.string.new_lap), Tools.capitalize(getString(R.string.warm_up)), Tools.capitalize(getString(R.string.cool_down)), Tools.capitalize(getString(R.string.recovery))));
			final EditText times = new EditText(getActivity());
			times.setInputType(InputType.TYPE_CLASS_NUMBER);
			times.setHint(R.string.times);
			// The repeat field holds the count for a repeat lap and the role for any other lap, so
			// only one of the two views is filled from it.
			if (lap.getType() == TrainingProgramLap.REPEAT) {
				times.setText(lap.getRepeatString());
			}
			else {
				role.setSelection(lap.getRepeat());
			}
			
			// Spinner reports its first selection once it is laid out, so this sets the hints and
			// visibility for the lap's starting type, and again whenever the user changes the
			// type.
			type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
					if (selected == TrainingProgramLap.REPEAT) {
						// Whole numbers only, because the value of a repeat is a count of previous
						// laps.
						value.setInputType(InputType.TYPE_CLASS_NUMBER);
						value.setHint(R.string.previous);
					}
					else {
						value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						value.setHint(units.getText(selected == TrainingProgramLap.DISTANCE ? Units.km : Units.min));
					}
					role.setVisibility(selected == TrainingProgramLap.REPEAT ? View.GONE : View.VISIBLE);
					times.setVisibility(selected == TrainingProgramLap.REPEAT ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
			
			final LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(type);
			layout.addView(value);
			layout.addView(role);
			layout.addView(times);
			
			return new AlertDialog.Builder(getActivity())
				.setTitle(position == -1 ? getString(R.string.new_training_program_lap) : lap.getDescrition(getActivity()))
				.setView(layout)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Kept before setType so that a failed count below can tell whether the
						// lap was already a repeat.
						final int oldType = lap.getType();
						lap.setType(type.getSelectedItemPosition());
						try {
							lap.setValue(Float.parseFloat(value.getText().toString()));
						} catch (NumberFormatException e) {
							Log.e(TAG, "Invalid lap value.");
						}
						if (lap.getType() == TrainingProgramLap.REPEAT) {
							try {
								// Example: a distance lap with the role warm-up that becomes a
								// repeat with the count left empty gets count 1, not the warm-up's
								// role number; a lap that was already a repeat keeps its count.
								lap.setRepeat(Integer.parseInt(times.getText().toString()));
							} catch (NumberFormatException e) {
								Log.e(TAG, "Invalid repeat count.");
								// A former distance or time lap's role is no count.
								if (oldType != TrainingProgramLap.REPEAT) {
									lap.setRepeat(1);
								}
							}
						}
						else {
							// When a repeat is switched back to distance or time, its count is
							// replaced by the chosen role.
							lap.setRepeat(role.getSelectedItemPosition());
						}
						// For position -1 this adds the lap at the end; the adapter also marks the
						// program edited and redraws the list.
						fragment.adapter.set(position, lap);
					}
					
				})
				.create();
		}
		
		private ArrayAdapter<String> newAdapter(String... items) {
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			return adapter;
		}
		
	}
	
	/**
	 * Carries TrainingProgramsService results back to its owner fragment and records which actions
	 * are in flight. isStarted, setStarted and saveState are what keep a request from being sent
	 * twice, also across recreation.
	 */
	public static class TrainingProgramResponder extends Responder {

		public static final String TAG = "TrainingProgramFragment.TrainingProgramResponder";
		
		public TrainingProgramResponder(Bundle savedInstanceState) {
			super(savedInstanceState);
		}

		@Override
		public String getTag() {
			return TAG;
		}
		
		/**
		 * Action 1 brings the program to edit; after action 5 (saved) or 6 (deleted) the activity
		 * finishes with RESULT_OK, so the program list reloads.
		 */
		@Override
		public void onResult(int action, Bundle data) {
			// Null when no fragment is the owner; the result is then only logged, and its started
			// mark stays set.
			final TrainingProgramFragment fragment = (TrainingProgramFragment) getOwner();
			
			if (fragment != null) {
				if (action == TrainingProgramsService.ACTION_GET) {
					// As in onCreate, the parcel needs this app's class loader.
					data.setClassLoader(TrainingProgram.class.getClassLoader());
					fragment.trainingProgram = data.getParcelable("RESULT_TRAINING_PROGRAM");
					fragment.show();
				}
				else {
					fragment.getActivity().setResult(Activity.RESULT_OK);
					fragment.getActivity().finish();
				}
				
				// Cleared only after a fragment has handled the result, which lets the same action
				// be started again.
				clearStarted(action);
			}
			else {
				Log.e(TAG, "Training program fragment is not attached.");
			}
		}
		
	}
	
}

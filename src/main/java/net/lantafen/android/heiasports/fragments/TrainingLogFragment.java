/*
 * Shows the user's training log as a paged list, grouped under headers, fetched one page at a time
 * through HeiaHeiaService and merged into a sorted adapter. The fragment starts the service with
 * an Intent that carries the responder's result receiver. HeiaHeiaResponder.onResult then feeds
 * each result back into the adapter, the progress views and the failure text. The page field and
 * the responder's started flags are shared state: every shown path that starts a download first
 * checks that none is running. Fetching begins once MainActivity delivers sports, a trailing
 * "more" row asks for the next page, and a refresh clears the list back to page 1. Tapping a row
 * selects it and opens an action mode whose actions depend on whether the event is pending.
 */
package net.lantafen.android.heiasports.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lantafen.android.content.BitmapCacheManager;
import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.MainActivity;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.services.HeiaHeiaService;
import net.lantafen.android.heiasports.utilities.Tools;
import net.lantafen.android.heiasports.widgets.TrainingEventAdapter;

/**
 * Covers the pattern-only SimpleDateFormat built in TrainingItemComparator.
 */
@SuppressLint("SimpleDateFormat")
public class TrainingLogFragment extends SherlockListFragment
{
	private static final String TAG = "TrainingLogFragment";

	/**
	 * Non-null only while a contextual action bar is open; each callback's onDestroyActionMode
	 * sets it back to null, so it also serves as the "mode is showing" flag.
	 */
	ActionMode         actionMode;
	TrainingLogAdapter adapter;
	/**
	 * Text for the failure banner; an empty string means there is nothing to show. It is saved and
	 * restored so onActivityCreated can show it again after recreation.
	 */
	String             failedMessage;
	HeiaHeiaResponder  heiaHeiaResponder;
	/**
	 * Last log page requested. 0 means nothing has been requested yet or a refresh just ran; 1 or
	 * more is the page sent to the service. It survives recreation under the "page" key.
	 */
	int                page;
	/**
	 * This fragment's index in MainActivity's pager, compared with the selected page so the action
	 * mode ends when the user moves to another page.
	 */
	int                pageId;

	private BitmapCacheManager.BitmapCache bitmapCache;
	private MainActivity.PageListener      pageListener;
	private MainActivity.SportListener     sportListener;
	private Units                          units;

	/**
	 * Sports keyed by id, shared by reference with the adapter so rows see sports that
	 * sportListener adds later.
	 */
	Map    sports;

	public TrainingLogFragment() { super(); }

	/**
	 * Fetches page 1 only when nothing has been fetched yet (page below 1) and no download is
	 * running. Once page 1 is requested, page stays at least 1, so later sports updates start no
	 * new first-page download.
	 */
	final void getTrainingLog()
	{
		if (heiaHeiaResponder != null && !heiaHeiaResponder.isStarted(HeiaHeiaService.ACTION_GET) && page < 1) {
			page = 1;
			startHeiaHeiaService();
		}
	}

	/**
	 * Clearing the text as well as hiding the view keeps onActivityCreated from showing the banner
	 * again after recreation.
	 */
	final void hideFailedMessage()
	{
		failedMessage = "";
		View view     = getView();
		if (view != null) {
			View message = view.findViewById(R.id.text_view_training_log);
			message.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides both spinners, the full-list one and the one in the trailing "more" row, and brings
	 * back the "more" label. The null checks cover the "more" row not being on screen.
	 */
	final void hideProgress()
	{
		View view = getView();
		if (view != null) {
			View progress = view.findViewById(R.id.progress_bar_training_log);
			if (progress != null) progress.setVisibility(View.GONE);
			progress = view.findViewById(R.id.progress_bar_training_list_more);
			if (progress != null) progress.setVisibility(View.GONE);
			View text = view.findViewById(R.id.text_view_training_list_more);
			if (text != null) text.setVisibility(View.VISIBLE);
		}
	}

	final void showFailedMessage()
	{
		View view = getView();
		if (view != null) {
			TextView message = (TextView) view.findViewById(R.id.text_view_training_log);
			message.setVisibility(View.VISIBLE);
			message.setText(failedMessage);
		}
	}

	/**
	 * Mirrors hideProgress and also clears any failure, so a new attempt starts without the old
	 * message.
	 */
	private void showProgress()
	{
		View view = getView();
		if (view != null) {
			hideFailedMessage();
			View text = view.findViewById(R.id.text_view_training_list_more);
			if (text != null) text.setVisibility(View.GONE);
			View progress = view.findViewById(R.id.progress_bar_training_log);
			if (progress != null) progress.setVisibility(View.VISIBLE);
			progress = view.findViewById(R.id.progress_bar_training_list_more);
			if (progress != null) progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each request carries the responder's result receiver, so HeiaHeiaService reports back to
	 * HeiaHeiaResponder.onResult, together with the current page.
	 */
	private void startHeiaHeiaService()
	{
		if (heiaHeiaResponder != null) {
			showProgress();
			Intent service = new Intent(getActivity(), HeiaHeiaService.class);
			service.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.EXTRA_RESULT_RECEIVER", heiaHeiaResponder.getResultReceiver());
			// ACTION_GET downloads a page of the training log
			service.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.ACTION", HeiaHeiaService.ACTION_GET);
			service.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.PAGE", page);
			// Marked started before the service starts, so isStarted(ACTION_GET) already holds when getView
			// and onActivityCreated check it.
			heiaHeiaResponder.setStarted(HeiaHeiaService.ACTION_GET);
			getActivity().startService(service);
		}
	}

	/**
	 * Restores the visible state after recreation. A running download takes precedence, and a
	 * stored failure is shown only when no download is running. It relies on onCreate having set
	 * heiaHeiaResponder and failedMessage.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if (heiaHeiaResponder.isStarted(HeiaHeiaService.ACTION_GET)) {
			showProgress();
		}
		else if (failedMessage.length() > 0) {
			showFailedMessage();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		// 0 on first creation, so getTrainingLog fetches page 1 once sports arrive.
		page             = savedInstanceState != null ? savedInstanceState.getInt("page") : 0;
		pageId           = getResources().getInteger(R.integer.page_training_log);
		// Ends the action mode when another pager page is selected, so the selection does not stay
		// active off screen.
		pageListener     = new MainActivity.PageListener()
		{
            @Override
            public void onPageSelected(int index)
            {
                if (index != pageId && actionMode != null) {
                    actionMode.finish();
                }
            }
		};
		// Receives MainActivity's sports and fills the shared map. It then redraws the rows so
		// they pick the sports up, and only then requests the first log page.
		sportListener    = new MainActivity.SportListener()
		{
			@Override
			public void onSports(List sportList)
			{
				for (Iterator<Sport> i = sportList.iterator(); i.hasNext(); ) {
					Sport sport = i.next();
					sports.put(sport.getId(), sport);
				}
				adapter.notifyDataSetChanged();
				getTrainingLog();
			}
		};
		units            = new Units(getActivity());
		// Paired with releaseBitmapCache in onDestroy.
		bitmapCache      = BitmapCacheManager.getBitmapCache();
		failedMessage    = savedInstanceState != null && savedInstanceState.containsKey("failedMessage") ? savedInstanceState.getString("failedMessage") : "";
		// The responder is given the bundle its own saveState wrote in onSaveInstanceState.
		heiaHeiaResponder = new HeiaHeiaResponder(savedInstanceState);
		sports           = new HashMap<String, Sport>();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	inflater.inflate(R.menu.training_log, menu);
		Tools.setMenuTextColor(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The adapter is rebuilt with each new view and restores its state, including the
        // selection checked below. A restored selection reopens TrainingLogActionMode.
        View view = inflater.inflate(R.layout.training_log, container, false);
        adapter = new TrainingLogAdapter(getActivity(), bitmapCache, sports, units, heiaHeiaResponder);
		adapter.restoreState(savedInstanceState);
		setListAdapter(adapter);
		if (!adapter.getSelected().isEmpty() && actionMode == null) {
			actionMode = getSherlockActivity().startActionMode(new TrainingLogActionMode(this));
		}
        TextView failedMessage = (TextView) view.findViewById(R.id.text_view_training_log);
        // Tapping the failure banner dismisses it.
        failedMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideFailedMessage();
            }
        });
        return view;
    }

	@Override
	public void onDestroy()
	{
		// Ends any open action mode, then drops the cache, responder and sports map.
		// releaseBitmapCache balances getBitmapCache from onCreate.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
		BitmapCacheManager.releaseBitmapCache();
		bitmapCache       = null;
		heiaHeiaResponder = null;
		sports.clear();
		sports = null;
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id)
	{
		// An empty adapter ignores every tap, including one on the "more" row, because isEmpty
		// counts only real items.
		if (!adapter.isEmpty()) {
			// When not pendingOnly the last row is "more", ignored while a download runs. page is
			// raised to at least 1 before the increment, so after a refresh (page 0) the first tap
			// requests page 2; page 1 comes from getTrainingLog.
			if (!adapter.pendingOnly && position == adapter.getCount() - 1) {
				if (!heiaHeiaResponder.isStarted(HeiaHeiaService.ACTION_GET)) {
					if (page < 1) {
						page = 1;
					}
					page++;
					startHeiaHeiaService();
				}
			}
			else if (position < adapter.getCount()) {
				// Tapping the row that is already selected turns the selection off and closes the
				// action mode.
				if (adapter.isSelected(position)) {
					if (actionMode != null) {
						actionMode.finish();
						actionMode = null;
					}
					adapter.clearSelected();
				}
				else {
					// Only one row is selected at a time. The action mode type follows the tapped
					// event's type, and a mode is started only when none is open yet.
					adapter.setSingleSelected(position);
					if (actionMode == null) {
						TrainingEvent trainingEvent = (TrainingEvent) adapter.getItem(position).getItem();
						if (trainingEvent.getEventType() == TrainingEvent.PENDING) {
							actionMode = getSherlockActivity().startActionMode(new PendingActionMode(this));
						}
						else {
							actionMode = getSherlockActivity().startActionMode(new TrainingLogActionMode(this));
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.menu_training_log_resfresh:
				// Ignored while a download runs. Clearing also resets pendingOnly, so the "more"
				// row returns, and page 0 lets getTrainingLog request page 1 again.
				if (heiaHeiaResponder != null && !heiaHeiaResponder.isStarted(HeiaHeiaService.ACTION_GET)) {
					page = 0;
					adapter.clear();
					getTrainingLog();
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
			}
		return handled;

    }

	@Override
	public void onPause()
	{
		// attach in onResume makes this fragment the owner that onResult reaches through getOwner.
		// Here it is detached, passing on whether the activity is finishing.
		heiaHeiaResponder.detach(getActivity().isFinishing());
		super.onPause();
	}

	@Override
	public void onResume()
	{
		heiaHeiaResponder.attach(this);
		MainActivity mainActivity = (MainActivity) getActivity();
		// Redraws when the unit settings changed while the fragment was away, so rows use the new
		// units.
		if (units.updated()) {
			adapter.notifyDataSetChanged();
		}
		// Events added on other screens are merged here, sorted into place.
		List added = mainActivity.getAddedTrainingEvents();
		if (added.size() > 0) {
			// Adapter sorts items
			adapter.addAndSort(added);
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These keys are read back in onCreate; the adapter and the responder store their own
		// state.
		outState.putInt("page", page);
		outState.putString("failedMessage", failedMessage);
		adapter.saveState(outState);
		heiaHeiaResponder.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		// Listeners are registered here and removed in onStop, so sports and page events arrive
		// only while the fragment is started.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.addSportListener(sportListener);
		mainActivity.addPageListener(pageListener);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.removeSportListener(sportListener);
		mainActivity.removePageListener(pageListener);
		super.onStop();
	}


    /**
     * Asks for confirmation before deleting one training event. The event travels in the arguments
     * bundle, so the dialog can be rebuilt after recreation.
     */
    public static class DeleteDialogFragment extends SherlockDialogFragment
    {
        public static final String TAG = "TrainingLogFragment.DeleteDialogFragment";

        public DeleteDialogFragment() {}

        public static DeleteDialogFragment newInstance(TrainingEvent trainingEvent)
        {
            DeleteDialogFragment  dialogFragment = new DeleteDialogFragment();
            Bundle                arguments      = new Bundle();
            arguments.putParcelable("trainingEvent", trainingEvent);
            dialogFragment.setArguments(arguments);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle                 arguments     = getArguments();
            // Set so the bundle can unparcel TrainingEvent, an app class.
            arguments.setClassLoader(getActivity().getClassLoader());
            final TrainingEvent    trainingEvent = arguments.getParcelable("trainingEvent");
            String                 title         = getString(R.string.delete_training_event_title);
            String                 message       = getString(R.string.delete_training_event_message);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                 .setTitle(title)
                                 .setMessage(message)
                                 .setPositiveButton(
                                     getText(R.string.ok),
                                     new DialogInterface.OnClickListener()
                                     {
                                         public void onClick(DialogInterface dialog, int whichButton)
                                         {
                                             // On OK the activity deletes the event. If the log
                                             // fragment still exists, the event is also dropped
                                             // from its list at once.
                                             MainActivity activity = (MainActivity) getActivity();
                                             if (activity != null) {
                                                 if (trainingEvent != null) {
                                                     List trainingEvents = new ArrayList<TrainingEvent>();
                                                     trainingEvents.add(trainingEvent);
                                                     activity.deleteTrainingEvents(trainingEvents);

                                                     FragmentManager    fm       = getFragmentManager();
                                                     // The log fragment is looked up by the pager's tag
                                                     // prefix plus the page index, rather than through a
                                                     // held reference.
                                                     final String       TAG      = "MovableFragmentStatePagerAdapter.id." + getResources().getInteger(R.integer.page_training_log);
                                                     TrainingLogFragment fragment = (TrainingLogFragment) fm.findFragmentByTag(TAG);
                                                     if (fragment != null) {
                                                         fragment.adapter.remove(trainingEvent);
                                                     }
                                                 }
                                                 else {
                                                     Log.e(TAG, "Cannot delete null training event");
                                                 }
                                             }
                                             else {
                                                 Log.e(TAG, "Cannot delete training events, activity is null");
                                             }
                                         }
                                     }
                                 )
                                .setNegativeButton(getText(R.string.cancel), null)
                                .create();

            return dialog;
        }
    }

	/**
	 * Receives HeiaHeiaService results and routes them to the fragment attached as owner; getTag
	 * names it to Responder.
	 */
	static class HeiaHeiaResponder extends Responder
	{
		public static final String TAG = "TrainingLogFragment.HeiaHeiaResponder";

		public HeiaHeiaResponder(Bundle savedInstanceState) { super(savedInstanceState); }

		@Override
		public String getTag() { return TAG; }

		@Override
		public void onResult(int resultCode, Bundle resultData)
		{
			// A result without RESULT_ACTION is treated as a download. The started flag is cleared
			// before the owner check, so a result that arrives while detached still frees the
			// action for a new request.
			int                 action = resultData.getInt("RESULT_ACTION", HeiaHeiaService.ACTION_GET);
			clearStarted(action);
			TrainingLogFragment fragment = (TrainingLogFragment) getOwner();
			if (fragment != null) {
				fragment.hideProgress();
				switch (resultCode) {
					// Request failed
					case HeiaHeiaService.RESULT_FAILED:
						fragment.failedMessage = resultData.getString("RESULT_FAILED_TITLE") + "\n\n" + resultData.getString("RESULT_FAILED_MESSAGE");
						if (action == HeiaHeiaService.ACTION_GET) {
							// On a failed download, page steps back to the failed page minus one,
							// never below 1. For example, RESULT_PAGE 3 gives page 2, and the next
							// "more" tap raises it to 3 again. Events returned with the failure
							// are still added.
							fragment.page = resultData.getInt("RESULT_PAGE", 1) - 1;
							if (fragment.page < 1) {
								fragment.page = 1;
							}
							if (resultData.containsKey("RESULT_TRAINING_LOG")) {
								ArrayList trainingEvents = resultData.getParcelableArrayList("RESULT_TRAINING_LOG");
								fragment.adapter.add(trainingEvents);
							}
						}
						else {
							// A failed save only needs its row spinner hidden; the pending event
							// stays in the list.
							if (action == HeiaHeiaService.ACTION_SAVE) {
								fragment.adapter.hideProgress(resultData.getString("RESULT_ID"));
							}
						}
						fragment.showFailedMessage();
						break;
					// Pending training saved
					case HeiaHeiaService.RESULT_SAVED:
						// The saved version replaces the pending one: its row is removed by id and
						// the returned event is inserted in sorted position.
						fragment.adapter.hideProgress(resultData.getString("RESULT_ID"));
						fragment.adapter.remove(resultData.getString("RESULT_ID"));
						List trainingEvents = new ArrayList<TrainingEvent>();
						trainingEvents.add(resultData.getParcelable("RESULT_TRAINING_EVENT"));
						// Adapter sorts items
						fragment.adapter.addAndSort(trainingEvents);
						break;
					// Training log page downloaded
					case HeiaHeiaService.RESULT_TRAINING_LOG:
						// Reuses the local declared in the case above, since all cases of a switch
						// share one scope.
						trainingEvents = resultData.getParcelableArrayList("RESULT_TRAINING_LOG");
						if (trainingEvents != null) {
							fragment.adapter.add(trainingEvents);
						}
						break;
				}
			}
			else {
				Log.e(TAG, "Training log fragment is not attached.");
			}
		}
    }

    /**
     * Action mode for a selected pending event: it saves the event through the service or deletes
     * it after confirmation. Every path finishes the mode, which clears the selection.
     */
    static class PendingActionMode implements ActionMode.Callback
    {
        final TrainingLogFragment fragment;

        public PendingActionMode(TrainingLogFragment f) { fragment = f; }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            if (!fragment.adapter.getSelected().isEmpty()) {
                TrainingEvent trainingEvent = (TrainingEvent) fragment.adapter.getItem(fragment.adapter.getSelected().get(0)).getItem();
                int           itemId        = item.getItemId();
                if (itemId == R.id.menu_training_event_pending_save) {
					// Skips the request while this event's save already shows progress, so
					// repeated taps start only one save.
					if (!fragment.adapter.isShowingProgress(trainingEvent.getId())) {
						fragment.adapter.showProgress(trainingEvent.getId());
						Intent service = new Intent(fragment.getActivity(), HeiaHeiaService.class);
						service.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.EXTRA_RESULT_RECEIVER", fragment.heiaHeiaResponder.getResultReceiver());
						// ACTION_SAVE saves a pending training event
						service.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.ACTION", HeiaHeiaService.ACTION_SAVE);
						service.putExtra("net.lantafen.android.heiasports.HeiaHeiaService.TRAINING", trainingEvent);
						fragment.getActivity().startService(service);
					}
                    mode.finish();
                    return true;
                }
                else if (itemId == R.id.menu_training_event_pending_delete) {
                    DeleteDialogFragment dialogFragment = DeleteDialogFragment.newInstance(trainingEvent);
                    dialogFragment.show(fragment.getFragmentManager(), DeleteDialogFragment.TAG);
                    mode.finish();
                    return true;
                }
            }
            mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.training_event_pending, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Runs whenever the mode ends, whether by an action, a row tap or a page change, and
            // clears both the field and the selection.
            fragment.actionMode = null;
            fragment.adapter.clearSelected();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
    }

    /**
     * Action mode for a saved event: copy its comment to the clipboard or open the add screen with
     * a duplicate.
     */
    static class TrainingLogActionMode implements ActionMode.Callback
    {
        final TrainingLogFragment fragment;

        public TrainingLogActionMode(TrainingLogFragment f) { fragment = f; }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            if (!fragment.adapter.getSelected().isEmpty()) {
                TrainingEvent trainingEvent = (TrainingEvent) fragment.adapter.getItem(fragment.adapter.getSelected().get(0)).getItem();
                int itemId = item.getItemId();
                // Uses the text-only android.text.ClipboardManager.
                if (itemId == R.id.menu_training_copy_comment) {
                    ((ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(trainingEvent.getComment());
                    Toast.makeText(fragment.getActivity(), R.string.copied_comment, Toast.LENGTH_SHORT).show();
                    mode.finish();
                    return true;
                }
                if (itemId == R.id.menu_training_create_copy) {
                    // Opens the add activity with a copy of the event
                    ((MainActivity) fragment.getActivity()).startAddActivity(MainActivity.COPY_TRAINING_EVENT, new TrainingEvent(trainingEvent));
                    mode.finish();
                    return true;
                }
            }
            mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.training_event, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            fragment.actionMode = null;
            fragment.adapter.clearSelected();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
    }

	/**
	 * Extends TrainingEventAdapter with a trailing "more" row, which is left out when pendingOnly
	 * is set. On removal it also tidies the leading header.
	 */
	static class TrainingLogAdapter extends TrainingEventAdapter
	{
		private Responder                            responder;

		/**
		 * One shared row object, returned by getItem for the last position.
		 */
		private TrainingEventAdapter.TrainingItem    more;
		/**
		 * True when every event the adapter knows is pending, or when there are none; in that case
		 * no "more" row is appended.
		 */
		boolean                                      pendingOnly;

		public TrainingLogAdapter(Context context, BitmapCacheManager.BitmapCache bitmapCache, Map sports, Units units, Responder responder)
		{
			super(context, bitmapCache, sports, units);
			this.responder = responder;
			// Its view type is one past the base adapter's types, matching the extra type counted
			// by getViewTypeCount.
			more           = new MoreItem(super.getViewTypeCount());
			pendingOnly    = false;
		}

		private void setPendingOnly(List trainingEvents)
		{
			setPendingOnly(trainingEvents, null);
		}

		/**
		 * New events are checked first: any non-pending one sets pendingOnly to false at once.
		 * Otherwise the current items decide, skipping deletedTrainingEvent because remove calls
		 * this before the event leaves items. Example: removing the only saved event from a list
		 * that also holds two pending ones leaves pendingOnly true, so the "more" row disappears.
		 */
		private void setPendingOnly(List trainingEvents, TrainingEvent deletedTrainingEvent)
		{
			pendingOnly = true;
			if (trainingEvents != null) {
				for (Iterator<TrainingEvent> i = trainingEvents.iterator(); i.hasNext(); ) {
					TrainingEvent trainingEvent = i.next();
					if (trainingEvent.getEventType() != TrainingEvent.PENDING) {
						pendingOnly = false;
						return;
					}
				}
			}
			// Existing items decide when no new non-pending event was given
			for (Iterator<Item> i = items.iterator(); i.hasNext(); ) {
				Item item = i.next();
				if (item.getItem() instanceof TrainingEvent) {
					TrainingEvent trainingEvent = (TrainingEvent) item.getItem();
					if (!trainingEvent.equals(deletedTrainingEvent) && trainingEvent.getEventType() != TrainingEvent.PENDING) {
						pendingOnly = false;
						break;
					}
				}
			}
		}

		private void setPendingOnly(TrainingEvent deletedTrainingEvent) {
			setPendingOnly(null, deletedTrainingEvent);
		}

		@Override
		public void add(List trainingEvents)
		{
			// Computed before super.add, while items still holds only the old events.
			setPendingOnly(trainingEvents);
			super.add(trainingEvents);
		}

		@Override
		public void addAndSort(List trainingEvents)
		{
			setPendingOnly(trainingEvents);
			super.addAndSort(trainingEvents);
		}

		@Override
		public void clear()
		{
			// After a clear the "more" row shows again.
			pendingOnly = false;
			super.clear();
		}

		@Override
		protected Comparator getComparator() { return new TrainingItemComparator(); }

		@Override
		public int getCount()
		{
			// Adds one position for the "more" row unless pendingOnly is set.
			return super.getCount() + (pendingOnly ? 0 : 1);
		}

		@Override
		public Item getItem(int position)
		{
			// Positions past the real items map to the "more" row.
			return position < super.getCount() || pendingOnly ? super.getItem(position) : more;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// The "more" row is recognised by its view type. Its spinner and label follow the
			// responder's started flag each time it is bound, so a recycled or redrawn row shows
			// the current download state.
			if (getItem(position).getViewType() == super.getViewTypeCount()) {
				if (view == null) {
					LayoutInflater     viewInflater = LayoutInflater.from(context);
					view = viewInflater.inflate(R.layout.training_list_more, parent, false);
				}
				boolean started = responder != null && responder.isStarted(HeiaHeiaService.ACTION_GET);
				View    progress = view.findViewById(R.id.progress_bar_training_list_more);
				if (progress != null) {
					progress.setVisibility(started ? View.VISIBLE : View.GONE);
				}
				View text = view.findViewById(R.id.text_view_training_list_more);
				if (text != null) {
					text.setVisibility(started ? View.GONE : View.VISIBLE);
				}
			}
			else {
				view = super.getView(position, view, parent);
			}
			return view;
		}

		@Override
		public int getViewTypeCount()
		{
			// Counts the "more" row's type so the list keeps its views apart when recycling.
			return super.getViewTypeCount() + 1;
		}

		/**
		 * Counts only real items and ignores the "more" row.
		 */
		@Override
		public boolean isEmpty() { return items.size() == 0; }

		/**
		 * Removes the first event with this id through remove(TrainingEvent), so the pendingOnly
		 * update and header cleanup still run.
		 */
		public void remove(String trainingEventId)
		{
			for (Iterator<Item> i = items.iterator(); i.hasNext(); ) {
				Item item = i.next();
				if (item.getItem() instanceof TrainingEvent) {
					TrainingEvent trainingEvent = (TrainingEvent) item.getItem();
					if (trainingEvent.getId().equals(trainingEventId)) {
						remove(trainingEvent);
						break;
					}
				}
			}
		}

		@Override
		public void remove(TrainingEvent trainingEvent)
		{
			// Must run before super.remove; see setPendingOnly.
			setPendingOnly(trainingEvent);
			super.remove(trainingEvent);
			// After removal, a leading header with a negative value is dropped unless a pending
			// event still follows it. If the next first item is again such a header, it is removed
			// too.
			if (items.size() > 0) {
				Item item = items.get(0);
				if (item.getItem() instanceof TrainingEventAdapter.Header && ((TrainingEventAdapter.Header) item.getItem()).getValue() < 0) {
					if (items.size() > 1) {
						item = items.get(1);
						if (item.getItem() instanceof TrainingEvent && ((TrainingEvent) item.getItem()).getEventType() == TrainingEvent.PENDING) {
							return;
						}
					}
					items.remove(0);
					if (items.size() > 0) {
						item = items.get(0);
						if (item.getItem() instanceof TrainingEventAdapter.Header && ((TrainingEventAdapter.Header) item.getItem()).getValue() < 0) {
							items.remove(0);
						}
					}
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public void restoreState(Bundle savedInstanceState)
		{
			super.restoreState(savedInstanceState);
			// Defaults to false without saved state, so the "more" row shows.
			pendingOnly = savedInstanceState != null ? savedInstanceState.getBoolean("pendingOnly") : false;
		}

		@Override
		public void saveState(Bundle outState)
		{
			super.saveState(outState);
			outState.putBoolean("pendingOnly", pendingOnly);
		}

        /**
         * Item for the "more" row; it is enabled so the list lets it be tapped.
         */
        static class MoreItem extends TrainingEventAdapter.TrainingItem
        {
            MoreItem(int viewType)
            {
                super();
                this.viewType = viewType;
                this.enabled  = true;
            }
        }

        /**
         * Two events are ordered by the reverse of TrainingEvent.compareTo. Any pair involving a
         * header is ordered by descending year, then week value, then type.
         */
        public static class TrainingItemComparator implements Comparator
        {
            /**
             * HEADER is greater than TRAINING_EVENT, so under the descending comparison a header
             * comes before the events of its week.
             */
            public static final Integer             HEADER         = 1;
            public static final Integer             TRAINING_EVENT = 0;
            /**
             * Both fields are reused for both sides of every comparison; getComparator creates a
             * new comparator on each call.
             */
            SimpleDateFormat                        dateFormat     = new SimpleDateFormat("yyyy-MM-dd");
            private Calendar                        calendar       = Calendar.getInstance();

            @Override
            public int compare(Object item1, Object item2) { return compare((Item) item1, (Item) item2); }

            public int compare(Item item1, Item item2)
            {
                // A null item or payload on the left sorts after the other item. A null on the
                // right, with a valid left side, gives -1.
                int result = -1;
                if (item1 == null || item1.getItem() == null) {
                    result = 1;
                }
                else if (item2 != null && item2.getItem() != null) {
                    if (item1.getItem() instanceof TrainingEvent && item2.getItem() instanceof TrainingEvent) {
                        result = ((TrainingEvent) item2.getItem()).compareTo((TrainingEvent) item1.getItem());
                    }
                    else {
                        // Pending events get year Integer.MAX_VALUE and value -1, so they come
                        // before every dated item. Dated events use the year and week of the last
                        // day of their week.
                        Integer year1  = 0;
                        Integer value1 = 0;
                        Integer type1  = 0;
                        if (item1.getItem() instanceof TrainingEventAdapter.Header) {
                            Header header = (Header) item1.getItem();
                            year1         = header.getYear();
                            value1        = header.getValue();
                            type1         = HEADER;
                        }
                        else if (item1.getItem() instanceof TrainingEvent) {
                            try {
                                if (((TrainingEvent) item1.getItem()).getEventType() == TrainingEvent.PENDING) {
                                    year1  = Integer.MAX_VALUE;
                                    value1 = -1;
                                }
                                else {
                                    calendar.setTime(dateFormat.parse(((TrainingEvent) item1.getItem()).getDate()));
                                    // Because the day moves to the end of the week, a week that
                                    // crosses a year boundary is keyed by the year its last day
                                    // falls in.
                                    calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
                                    year1  = calendar.get(Calendar.YEAR);
                                    value1 = calendar.get(Calendar.WEEK_OF_YEAR);
                                }
                                type1 = TRAINING_EVENT;
                            }
                            catch (ParseException e) {
                                // When a date cannot be parsed, its key stays 0, 0, 0, and the
                                // item sorts after all dated ones.
                                Log.e("TrainingEventAdapter", "Cannot parse date.", e);
                            }
                        }
                        Integer year2  = 0;
                        Integer value2 = 0;
                        Integer type2  = 0;
                        if (item2.getItem() instanceof TrainingEventAdapter.Header) {
                            Header header = (Header) item2.getItem();
                            year2         = header.getYear();
                            value2        = header.getValue();
                            type2         = HEADER;
                        }
                        else if (item2.getItem() instanceof TrainingEvent) {
                            try {
                                if (((TrainingEvent) item2.getItem()).getEventType() == TrainingEvent.PENDING) {
                                    year2  = Integer.MAX_VALUE;
                                    value2 = -1;
                                }
                                else {
                                    calendar.setTime(dateFormat.parse(((TrainingEvent) item2.getItem()).getDate()));
                                    calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
                                    year2  = calendar.get(Calendar.YEAR);
                                    value2 = calendar.get(Calendar.WEEK_OF_YEAR);
                                }
                                type2 = TRAINING_EVENT;
                            }
                            catch (ParseException e) {
                                Log.e("TrainingEventAdapter", "Cannot parse date.", e);
                            }
                        }
                        // Example: a header and a saved event in the same year and week tie on
                        // year and value. With the header as item1, type2.compareTo(type1) is 0
                        // compared with 1, which yields -1, so the header goes first.
                        result = year2.compareTo(year1);
                        if (result == 0) {
                            result = value2.compareTo(value1);
                            if (result == 0) {
                                result = type2.compareTo(type1);
                            }
                        }
                    }
                }
                return result;
            }
        }
	}
}

/*
 * Base list fragment for a page of training events that MainActivity delivers through listeners,
 * with row selection driving a contextual action mode for edit, copy, delete and Bluetooth share.
 * onStart shows the progress bar and registers listeners chosen by getEventType, and onStop
 * removes all four listeners again. Incoming sports fill the sports map the adapter also reads,
 * while a plan or time table goes through setTrainingEvents, which fills the adapter, hides the
 * progress bar, sets the empty-view text and scrolls to the requested week or day. Subclasses
 * supply the menu and resource ids, the event type, the page id and the action mode callback. The
 * selection is kept across recreation through the saved instance state bundle.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lantafen.android.content.BitmapCacheManager;
import net.lantafen.android.content.BitmapCacheManager.BitmapCache;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.DeleteDialogFragment;
import net.lantafen.android.heiasports.activities.MainActivity;
import net.lantafen.android.heiasports.activities.MainActivity.PageListener;
import net.lantafen.android.heiasports.activities.MainActivity.SportListener;
import net.lantafen.android.heiasports.activities.MainActivity.TrainingPlanListener;
import net.lantafen.android.heiasports.activities.MainActivity.TrainingTimeTableListener;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.utilities.Tools;
import net.lantafen.android.heiasports.widgets.TrainingEventAdapter;

public abstract class TrainingEventsFragment extends SherlockListFragment {
    
    protected static final String TAG = "TrainingEventsFragment";
    
    // Request code for the Bluetooth enable request
    protected static final int ENABLE_BLUETOOTH = 0;
    
    /**
     * Non-null only while a contextual action mode is open; every path that finishes the mode also
     * leads to onDestroyActionMode, which resets this to null and clears the selection.
     */
    protected ActionMode actionMode;
    protected TrainingEventAdapter adapter;
    protected BitmapCache bitmapCache;
    /**
     * Sports keyed by sport id; the same map instance is passed to the adapter in onCreateView, so
     * entries added by sportListener show up after notifyDataSetChanged.
     */
    protected Map sports;
    protected Units units;

    /**
     * Leaving this fragment's page finishes the action mode, which through onDestroyActionMode
     * also drops the selection, so no hidden page keeps a contextual bar.
     */
    private PageListener pageListener = new PageListener() {

        @Override
        public void onPageSelected(int page) {
            if (page != getPageId()) {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }
        
    };
    
    private SportListener sportListener = new SportListener() {
            
        @Override
        public void onSports(List sports) {
            Iterator iterator = sports.iterator();
            while (iterator.hasNext()) {
                Sport sport = (Sport)iterator.next();
                // A sport with an id already in the map replaces the earlier entry, so repeated
                // deliveries do not grow the map.
                TrainingEventsFragment.this.sports.put(sport.getId(), sport);
            }
            adapter.notifyDataSetChanged();
        }
        
    };
    
    private TrainingPlanListener trainingPlanListener = new TrainingPlanListener() {
            
        @Override
        public void onShowProgress() {
            // The adapter exists only after onCreateView, so a progress event arriving before that
            // just shows the progress bar.
            if (adapter != null) {
                adapter.clear();
            }
            showProgress();
        }
        
        @Override
        public void onTrainingPlan(List trainingPlan, boolean trainingPlanEmpty, int week,
        int day) {
            setTrainingEvents(trainingPlan, trainingPlanEmpty, week, day);
        }
        
    };
    
    private TrainingTimeTableListener trainingTimeTableListener = new TrainingTimeTableListener() {
        
        @Override
        public void onShowProgress() {
            showProgress();
        }
        
        @Override
        public void onTrainingTimeTable(List trainingTimeTable, boolean trainingTimeTableEmpty,
        int day) {
            // A time table has no week, so -1 is passed; setTrainingEvents then skips week-based
            // scrolling and, for time table events, scrolls by day only.
            setTrainingEvents(trainingTimeTable, trainingTimeTableEmpty, -1, day);
        }

    };

    /**
     * Ids of the subclass's contextual menu and its items; onActionItemClicked and
     * updateActionItems match clicked items against these.
     */
    protected abstract int getActionModeMenuCopyId();
    protected abstract int getActionModeMenuDeleteId();
    protected abstract int getActionModeMenuEditId();
    protected abstract int getActionModeMenuId();
    protected abstract int getActionModeMenuShareId();
    protected abstract ActionMode.Callback getActionModeCallBack();

    protected abstract int getEventType();
    protected abstract String getLogTag();
    protected abstract int getMenuAddId();
    protected abstract int getMenuId();
    protected abstract int getPageId();

    /**
     * Reverse of showProgress; does nothing when the view is not created yet.
     */
    protected void hideProgress() {
        View view = getView();
        if (view != null) {
            View progressBar = view.findViewById(R.id.progress_bar_training_events);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            View scrollView = view.findViewById(R.id.scroll_view_training_events);
            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ENABLE_BLUETOOTH : {
                // Resumes the share that was waiting for Bluetooth: once the user has enabled it,
                // the service is bound before the dialog opens. Any other result leaves the
                // selection and action mode as they were.
                if (resultCode == Activity.RESULT_OK) {
                    ((MainActivity)getActivity()).bindBluetoothService();
                    showShareDialog();
                }
                break;
            }
            default : {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        units = new Units(getActivity());
        // Paired with BitmapCacheManager.releaseBitmapCache in onDestroy.
        bitmapCache = BitmapCacheManager.getBitmapCache();
        sports = new HashMap();
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuId(), menu);
        Tools.setMenuTextColor(menu);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.training_events, container, false);
        adapter = new TrainingEventAdapter(getActivity(), bitmapCache, sports, units);
        adapter.setCompactView(true);
        adapter.restoreSelected(savedInstanceState);
        setListAdapter(adapter);
        // A selection restored from the bundle reopens the action mode so a recreated fragment
        // shows the same contextual bar.
        if (!adapter.getSelected().isEmpty()) {
            if (actionMode == null) {
                actionMode = getSherlockActivity().startActionMode(getActionModeCallBack());
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        // Releases the cache taken in onCreate; the fields are nulled so they are not used after
        // the fragment is destroyed.
        BitmapCacheManager.releaseBitmapCache();
        bitmapCache = null;
        sports.clear();
        sports = null;
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // Toggles the clicked row: the first selected row starts the action mode and deselecting
        // the last one finishes it. Clicks on positions at or past getCount change nothing but
        // still refresh the action items.
        if (!adapter.isEmpty()) {
            if (position < adapter.getCount()) {
                if (adapter.isSelected(position)) {
                    adapter.clearSelected(position);
                    if (actionMode != null && adapter.getSelected().isEmpty()) {
                        actionMode.finish();
                        actionMode = null;
                    }
                } else {
                    adapter.setSelected(position);
                    if (actionMode == null) {
                        actionMode = getSherlockActivity().startActionMode(getActionModeCallBack());
                    }
                }
            }
            updateActionItems();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == getMenuAddId()) {
            ((MainActivity)getActivity()).startAddActivity(getEventType());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        // When units reports a change the rows are redrawn so their values use the current units.
        if (units.updated()) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selected positions are stored so onCreateView can restore them and reopen the action
        // mode.
        adapter.saveSelected(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // The progress bar shows until a plan or time table arrives through a listener. Type
        // PLANNED_TRAINING_EVENT registers the plan listener and type TRAINING_EVENT_IN_TIME_TABLE
        // the time table listener. Any other type gets only sport and page updates.
        showProgress();
        MainActivity activity = (MainActivity)getActivity();
        activity.addSportListener(sportListener);
        // The switch has no default, so for any other type no data listener is registered and the
        // progress bar stays until some other code hides it.
        switch (getEventType()) {
            case MainActivity.PLANNED_TRAINING_EVENT : {
                activity.addTrainingPlanListener(trainingPlanListener);
                break;
            }
            case MainActivity.TRAINING_EVENT_IN_TIME_TABLE : {
                activity.addTrainingTimeTableListener(trainingTimeTableListener);
                break;                
            }
        }
        activity.addPageListener(pageListener);
        super.onStart();
    }
    
    @Override
    public void onStop() {
        // All four listeners are removed whatever the event type, so removal must tolerate
        // listeners that were never added.
        MainActivity activity = (MainActivity)getActivity();
        activity.removeSportListener(sportListener);
        activity.removeTrainingPlanListener(trainingPlanListener);
        activity.removeTrainingTimeTableListener(trainingTimeTableListener);
        activity.removePageListener(pageListener);
        super.onStop();
    }
    
    /**
     * Fills the list from a delivered plan or time table and positions it. A week or day of -1
     * means not given.
     */
    protected void setTrainingEvents(List trainingEvents, boolean isEmpty, int weekOfYear, int dayOfWeek) {
        // While resumed, old rows are cleared and the action mode is ended, because selected
        // positions would otherwise point at the replaced rows.
        if (isResumed()) {
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
            adapter.clear();
        }
        hideProgress();
        adapter.add(trainingEvents);
        View view = getView();
        if (view != null) {
            TextView trainingEventsTextView = (TextView)view.findViewById(R.id.text_view_training_events);
            // The text is the list's empty view (layout training_events), so it shows only when no
            // row is shown: the flag (the filter hid entries) then means nothing matched the filter.
            // A page id matching neither resource leaves the text as it is.
            if (isEmpty) {
                trainingEventsTextView.setText(R.string.training_events_not_found);
            } else if (getPageId() == getResources().getInteger(R.integer.page_training_plan)) {
                trainingEventsTextView.setText(R.string.training_plan_help);
            } else if (getPageId() == getResources().getInteger(R.integer.page_time_table)) {
                trainingEventsTextView.setText(R.string.training_time_table_help);
            }
            if (trainingEvents.size() > 0) {
                // The first event's type decides how to scroll, so the list is taken to hold
                // events of a single type.
                if (((TrainingEvent)trainingEvents.get(0)).getEventType() == TrainingEvent.PLANNED) {
                    // Planned events scroll only when both week and day are given, e.g. week 12
                    // and day 3 select getWeekPosition(12, 3).
                    if (weekOfYear != -1 && dayOfWeek != -1) {
                        ((ListView)view.findViewById(android.R.id.list)).setSelection(adapter.getWeekPosition(weekOfYear, dayOfWeek));
                    }
                } else if (((TrainingEvent)trainingEvents.get(0)).getEventType() == TrainingEvent.IN_TIME_TABLE) {
                    // With no day given the time table scrolls to today: on a Wednesday
                    // Calendar.DAY_OF_WEEK is 4, so getDayPosition(4) is selected.
                    if (dayOfWeek == -1) {
                        Calendar date = Calendar.getInstance();
                        dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
                    }
                    ((ListView)view.findViewById(android.R.id.list)).setSelection(adapter.getDayPosition(dayOfWeek));
                }
            }
            // An action mode still open here (fragment not resumed) gets its edit and copy
            // visibility refreshed for the current selection.
            if (actionMode != null) {
                updateActionItems();
            }
        }
    }
    
    /**
     * Hides the list area and shows the spinner; does nothing without a view, so a call from
     * onStart before the view exists has no effect.
     */
    protected void showProgress() {
        View view = getView();
        if (view != null) {
            View scrollView = view.findViewById(R.id.scroll_view_training_events);
            if (scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }
            View progressBar = view.findViewById(R.id.progress_bar_training_events);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
    
    // Edit and copy are only offered while a single event is selected
    protected void updateActionItems() {
        if (actionMode != null) {
            // One selected row gives true, so edit and copy show; two or more give false. An empty
            // selection also gives true.
            final boolean editable = (adapter.getSelected().size() > 1) ? false : true;
            actionMode.getMenu().findItem(getActionModeMenuEditId()).setVisible(editable);
            actionMode.getMenu().findItem(getActionModeMenuCopyId()).setVisible(editable);
        }
    }
    
    /**
     * Copies each selected event with the TrainingEvent copy constructor and hands the list to a
     * new ShareDialogFragment. commitAllowingStateLoss lets the transaction run even when called
     * from onActivityResult, where state may already be saved.
     */
    final void showShareDialog() {
        List trainingEvents = new ArrayList();
        Iterator iterator = adapter.getSelected().iterator();
        while (iterator.hasNext()) {
            TrainingEvent trainingEvent = (TrainingEvent)adapter.getItem(
                ((Integer)iterator.next()).intValue()).getItem();
            trainingEvents.add(new TrainingEvent(trainingEvent));
        }
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(trainingEvents);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialog, "ShareDialogFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Shared contextual action callback; it reads the adapter and menu ids of the enclosing
     * fragment, so it must be created as an inner instance of a TrainingEventsFragment.
     */
    public abstract class TrainingEventsActionMode implements ActionMode.Callback {
        
        public TrainingEventsActionMode() {
        }
        
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // With nothing selected any item click just finishes the mode.
            if (!adapter.getSelected().isEmpty()) {
                if (item.getItemId() == getActionModeMenuEditId()) {
                    MainActivity activity = (MainActivity)getActivity();
                    // Edit passes the selected event itself with this page's event type, while
                    // copy below passes a new copy with COPY_TRAINING_EVENT; both use only the
                    // first selected row.
                    if (activity != null) {
                        TrainingEvent trainingEvent = (TrainingEvent)adapter.getItem(
                            adapter.getSelected().get(0)).getItem();
                        activity.startAddActivity(getEventType(), trainingEvent);
                        mode.finish();
                    }
                    return true;
                } else if (item.getItemId() == getActionModeMenuCopyId()) {
                    TrainingEvent trainingEvent = (TrainingEvent)adapter.getItem(
                        adapter.getSelected().get(0)).getItem();
                    ((MainActivity)getActivity()).startAddActivity(MainActivity.COPY_TRAINING_EVENT,
                        new TrainingEvent(trainingEvent));
                    mode.finish();
                    return true;
                } else if (item.getItemId() == getActionModeMenuDeleteId()) {
                    List trainingEvents = new ArrayList();
                    Iterator iterator = adapter.getSelected().iterator();
                    while(iterator.hasNext()) {
                        TrainingEvent trainingEvent = (TrainingEvent)adapter.getItem(
                            ((Integer)iterator.next()).intValue()).getItem();
                        trainingEvents.add(trainingEvent);
                    }
                    // Delete leaves the action mode open; the dialog receives the selected events
                    // themselves, not copies.
                    DeleteDialogFragment.newInstance(trainingEvents).show(
                        getFragmentManager(), "MainActivity.DeleteDialogFragment");
                    return true;
                } else if (item.getItemId() == getActionModeMenuShareId()) {
                    MainActivity activity = (MainActivity)getActivity();
                    // Without a Bluetooth adapter the click is consumed and nothing else happens.
                    if (activity.getBluetoothAdapter() != null) {
                        if (activity.getBluetoothAdapter().isEnabled()) {
                            activity.bindBluetoothService();
                            showShareDialog();
                        } else {
                            // The result arrives in onActivityResult under ENABLE_BLUETOOTH, which
                            // binds the service and opens the share dialog if the user agreed.
                            startActivityForResult(
                                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_BLUETOOTH);
                        }
                    }
                    return true;
                }
            }
            mode.finish();
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(getActionModeMenuId(), menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every finish, whether from clicks, page changes or onDestroy, and is what
            // empties the adapter's selection.
            actionMode = null;
            adapter.clearSelected();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu unchanged here; item visibility is set by
            // updateActionItems instead.
            return false;
        }

    }
    
}

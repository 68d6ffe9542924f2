/*
 * Drives the time-table page of training events by supplying the menu ids, event type, page index
 * and log tag that the shared TrainingEventsFragment base works from. Its action mode adds a
 * copy-to-plan action. That action checks a limit set in resources against the activity's plan
 * count, then opens CopyToPlanDialogFragment with the selected events. updateActionItems shows the
 * action only while every selected event has the same date. The add menu item starts the add
 * activity for the day header nearest the top of the list.
 */
package net.lantafen.android.heiasports.fragments;

import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.CopyToPlanDialogFragment;
import net.lantafen.android.heiasports.activities.MainActivity;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.widgets.TrainingEventAdapter.Header;
import net.lantafen.android.heiasports.widgets.TrainingEventAdapter.TrainingItem;

public class TrainingTimeTableFragment extends TrainingEventsFragment {
	private static final String TAG = "TrainingTimeTableFragment";

	/**
	 * Action mode callback that handles copy-to-plan itself. Every other item, and copy-to-plan
	 * with nothing selected, goes to the base callback.
	 */
	class TrainingPlanActionMode extends TrainingEventsActionMode {
        protected TrainingPlanActionMode() {
            super();
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            if (!adapter.getSelected().isEmpty() && menuItem.getItemId() == R.id.menu_training_event_in_time_table_copy_to_plan) {
                // A limit of zero or less turns the plan-size check off. Otherwise a count already
                // at or above the limit, e.g. 10 of 10, shows the limit dialog instead of copying.
                int limit = getResources().getInteger(R.integer.training_event_limit);
                if (limit > 0) {
                    MainActivity activity = ((MainActivity) getActivity());
                    int count = activity.getTrainingPlanCount();
                    if (count == -1) {
                        // initial value not yet been read
                        Toast.makeText(activity, R.string.loading_training_events, Toast.LENGTH_SHORT).show();
                        return true;
                    } else if (count >= limit) {
                        TrainingEventLimitDialogFragment.newInstance(2).show(getFragmentManager(), "TrainingEventLimitDialogFragment");
                        return true;
                    }
                }
                ArrayList<TrainingEvent> list = new ArrayList<TrainingEvent>();
                // Selected entries are adapter positions, and each is resolved to the
                // TrainingEvent it wraps; the cast expects event rows, not day headers.
                for (int position : adapter.getSelected()) {
                    list.add((TrainingEvent) adapter.getItem(position).getItem());
                }
                CopyToPlanDialogFragment.newInstance(list).show(getFragmentManager(), "MainActivity.CopyToPlanDialogFragment");
                return true;
            }
            return super.onActionItemClicked(actionMode, menuItem);
        }
    }

	@Override
	protected ActionMode.Callback getActionModeCallBack() {
		return new TrainingPlanActionMode();
	}

	@Override
	protected int getActionModeMenuId() {
		return R.menu.training_event_in_time_table;
	}

	@Override
	protected int getActionModeMenuCopyId() {
		return R.id.menu_training_event_in_time_table_create_copy;
	}

	@Override
	protected int getActionModeMenuDeleteId() {
		return R.id.menu_training_event_in_time_table_delete;
	}

	@Override
	protected int getActionModeMenuEditId() {
		return R.id.menu_training_event_in_time_table_edit;
	}

	@Override
	protected int getActionModeMenuShareId() {
		return R.id.menu_training_event_in_time_table_share;
	}

	@Override
	protected int getEventType() {
		return MainActivity.TRAINING_EVENT_IN_TIME_TABLE;
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected int getMenuId() {
		return R.menu.training_time_table;
	}

	@Override
	protected int getMenuAddId() {
		return R.id.menu_training_time_table_add;
	}

	@Override
	protected int getPageId() {
		return getResources().getInteger(R.integer.page_time_table);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The new event gets the day found by getTimeTableDay, so adding from the time table
		// starts on the day at the top of the list.
		if (item.getItemId() == getMenuAddId()) {
			((MainActivity) getActivity()).startAddActivity(getEventType(), getTimeTableDay());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void updateActionItems() {
		if (actionMode != null) {
			// update the common action items
			super.updateActionItems();
			// check if copy to training plan dialog should be enabled
			boolean sameDate = true;
			// With zero or one selection the loop is skipped and sameDate stays true. Otherwise
			// each later event is compared with the first; for dates Mon, Mon, Tue the loop stops
			// at the third and the item is hidden.
			if (adapter.getSelected().size() > 1) {
				// more than one event is selected
				List<Integer> selected = adapter.getSelected();
				TrainingEvent first = (TrainingEvent) adapter.getItem(selected.get(0)).getItem();
				for (int i = 1; i < selected.size(); i++) {
					TrainingEvent event = (TrainingEvent) adapter.getItem(selected.get(i)).getItem();
					if (!first.getDate().equals(event.getDate())) {
						sameDate = false;
						break;
					}
				}
			}
			// compare all dates, if at least one is different, don't allow copy to training plan
			actionMode.getMenu().findItem(R.id.menu_training_event_in_time_table_copy_to_plan).setVisible(sameDate);
		}
	}

	/**
	 * Returns the value of a day header. It takes the first header among the visible rows, else
	 * the nearest header above the first visible row, else 1 when the list is missing, empty or
	 * has no header. Example: with rows 5 to 9 visible and a header at 8, it returns row 8's day;
	 * with no header in view it walks back from 5 and finds, say, row 3.
	 */
	private int getTimeTableDay() {
		// find out what day is currently visible
		ListView listView = getListView();
		if (listView != null && adapter.getCount() > 0) {
			// scan trough visible items
			for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
				TrainingItem item = (TrainingItem) adapter.getItem(i);
				// Rows with view type HEADER are day headers and carry a Header item.
				if (item.getViewType() == TrainingItem.HEADER) {
					return ((Header) item.getItem()).getValue();
				}
			}
			// scan trough all previous items
			for (int i = listView.getFirstVisiblePosition(); i >= 0; i--) {
				TrainingItem item = (TrainingItem) adapter.getItem(i);
				if (item.getViewType() == TrainingItem.HEADER) {
					return ((Header) item.getItem()).getValue();
				}
			}
		}
		// default to day 1
		return 1;
	}
}

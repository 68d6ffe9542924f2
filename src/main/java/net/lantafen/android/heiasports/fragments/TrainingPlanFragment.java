/*
 * Binds the training events base class to the training plan page, supplying the planned-event
 * menus and ids and reading its page id from the page_training_plan integer resource, which the
 * base class also compares when choosing its help text.
 */
package net.lantafen.android.heiasports.fragments;

import com.actionbarsherlock.view.ActionMode;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.MainActivity;

/**
 * Training plan page. Event type PLANNED_TRAINING_EVENT makes the base class register the training
 * plan listener, and the planned-event menus are used.
 */
public class TrainingPlanFragment extends TrainingEventsFragment {
    
    /**
     * Returned by getLogTag.
     */
    private static final String TAG = "TrainingPlanFragment";

    @Override
    protected int getActionModeMenuCopyId() {
        return R.id.menu_training_event_planned_create_copy;
    }

    @Override
    protected int getActionModeMenuDeleteId() {
        return R.id.menu_training_event_planned_delete;
    }

    @Override
    protected int getActionModeMenuEditId() {
        return R.id.menu_training_event_planned_edit;
    }

    @Override
    protected int getActionModeMenuId() {
        return R.menu.training_event_planned;
    }

    @Override
    protected int getActionModeMenuShareId() {
        return R.id.menu_training_event_planned_share;
    }

    @Override
    protected ActionMode.Callback getActionModeCallBack() {
       // A new callback is built each time the base class starts an action mode.
       return new TrainingPlanActionMode();
    }

    @Override
    protected int getEventType() {
        return MainActivity.PLANNED_TRAINING_EVENT;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getMenuAddId() {
        return R.id.menu_training_plan_add;
    }

    @Override
    protected int getMenuId() {
        return R.menu.training_plan;
    }

    @Override
    protected int getPageId() {
        return getResources().getInteger(R.integer.page_training_plan);
    }

    /**
     * Adds nothing to the base callback; every menu action is handled there using this fragment's
     * ids.
     */
    public class TrainingPlanActionMode extends TrainingEventsActionMode {

        protected TrainingPlanActionMode() {
            super();
        }
        
    }

}

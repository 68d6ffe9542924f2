/*
 * Runs a tabbed pager whose plan and time-table pages share an action-bar location filter, and
 * acts as the data hub for the fragments it hosts. Sports, the training plan with the time table,
 * and the training program are fetched through started services; their answers arrive in the
 * nested responders, which store them in fields and push them to the matching listener lists.
 * Listeners get the current data when they register, and every filter change or reload pushes to
 * them again. onCreate builds the responders, lists and pager and binds the tracker service.
 * onResume attaches the responders, re-applies preferences and starts fetches; onPause detaches
 * them. onDestroy drops most listener lists, so later registrations do nothing.
 */
package net.lantafen.android.heiasports.activities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Pages;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.TrainingProgram;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.fragments.TrainingEventLimitDialogFragment;
import net.lantafen.android.heiasports.services.BluetoothService;
import net.lantafen.android.heiasports.services.BluetoothService.BluetoothListener;
import net.lantafen.android.heiasports.services.SportsService;
import net.lantafen.android.heiasports.services.TrackerService;
import net.lantafen.android.heiasports.services.TrackerService.AdditionalSpeedAnnouncements;
import net.lantafen.android.heiasports.services.TrackerService.TrackerListener;
import net.lantafen.android.heiasports.services.TrainingEventsService;
import net.lantafen.android.heiasports.services.TrainingProgramsService;
import net.lantafen.android.heiasports.utilities.BluetoothHost;
import net.lantafen.android.heiasports.utilities.Tools;

/**
 * The lint suppression covers the SimpleDateFormat objects below, which are built from the fixed
 * yyyy-MM-dd pattern without a locale.
 */
@SuppressLint("SimpleDateFormat")
public abstract class MainActivity extends SherlockFragmentActivity implements BluetoothHost {

  private final static String TAG = "MainActivity";

  /**
   * These values serve both as request codes for startActivityForResult and as TrainingEvent event
   * types, so onActivityResult and setLastFields compare getEventType() against them.
   */
  public static final int TRACKED_TRAINING_EVENT = 0;
  public static final int NEW_TRAINING_EVENT = 1;
  public static final int PLANNED_TRAINING_EVENT = 2;
  public static final int TRAINING_EVENT_IN_TIME_TABLE = 3;
  public static final int COPY_TRAINING_EVENT = 4;
  /**
   * Request code for the Google Play services error dialog; onActivityResult passes it to the
   * superclass.
   */
  public static final int GOOGLE_PLAY_SERVICES = 5;

  /**
   * Keeps one page on each side of the current page alive in the ViewPager.
   */
  private static final int OFFSCREEN_PAGE_LIMIT = 1;

  static final int COPY_TO_PLAN_WEEKS = 26;

  /**
   * Ten weeks counted in days: 10 * 7 = 70.
   */
  static final int COPY_TO_ANY_DAY_DAYS = 10 * 7;

  /**
   * Default shared preferences, read in onCreate before anything else uses them; filter, tracker,
   * sign-in and one-shot flags such as "restored", "signOut" and "clearSports" all live here.
   */
  SharedPreferences prefs;

  private TitleFragmentAdapter pagerAdapter;
  private ViewPager pager;
  TabPageIndicator indicator;
  private SportsResponder sportsResponder;
  TrainingEventsResponder trainingEventsResponder;
  private TrainingProgramResponder trainingProgramResponder;
  /**
   * A filter selection waiting to be applied once the action bar switches to list navigation; -1
   * means nothing is pending.
   */
  private int selectedNavigationItem;
  private FilterAdapter filterAdapter;
  private FilterListener filterListener;
  private Units units;
  TrackerService trackerService;
  /**
   * Set in onActivityResult when a tracked event was saved while no tracker service was bound; it
   * is cleared again when the tracker is cleared there.
   */
  boolean clearTracker;
  BluetoothService bluetoothService;
  private BluetoothAdapter bluetoothAdapter;
  /**
   * The full sport list, or null until SportsResponder delivers it or it is restored from saved
   * state; updatePager requests it again while it is null.
   */
  List sports;
  List<PageListener> pageListeners;
  List sportListeners;
  List<TrackerServiceListener> trackerServiceListeners;
  /**
   * Null means not loaded yet, which is not the same as an empty list; getTrainingPlanCount
   * reports -1 for it.
   */
  List trainingPlan;
  List trainingTimeTable;
  TrainingProgram trainingProgram;
  private List trainingPlanListeners;
  private List trainingTimeTableListeners;
  private List trainingProgramListeners;
  /**
   * Tracked or manually added events returned from the editor; getAddedTrainingEvents drains them.
   */
  private List addedTrainingEvents;
  /**
   * yyyy-MM-dd date of the planned event touched last. fireOnTrainingPlan turns it into a year and
   * week, and startAddActivity uses it as the default date.
   */
  private String lastPlannedDate;
  /**
   * Day number as text, taken from the time-table event touched last and parsed in
   * fireOnTrainingTimeTable.
   */
  private String lastTimeTableDay;

  /**
   * True between onResume and onPause.
   */
  boolean resumed;
  Pages pages;

  private ServiceConnection trackerConnection = new TrackerServiceConnection(this);

  TrackerListener trackerListener = new MainActivityTrackerListener(this);

  private ServiceConnection bluetoothConnection = new BluetoothServiceConnection(this);

  BluetoothListener bluetoothListener = new BluetoothReceptionListener(this);

  /**
   * Both counters start at 1 and grow by one per call: setFilterCallCount on every setFilter call,
   * setFilterValuesCallCount only when both lists are loaded.
   */
  int setFilterValuesCallCount = 1;
  int setFilterCallCount = 1;

  /**
   * Returns a new list, so callers can compare sizes to see whether the filter hid anything. An
   * unknown filter type matches no case and yields an empty list.
   */
  private List filterTrainingEvents(List events) {
    List trainingEvents = new ArrayList();
    switch (prefs.getInt("trainingEventFilterType", 0)) {
      case FilterItem.ALL:
        trainingEvents.addAll(events);
        break;
      case FilterItem.COLORED:
        for (Object event : events) {
          TrainingEvent trainingEvent = (TrainingEvent) event;
          // A colour value of 0 counts as uncoloured and is filtered out.
          if (trainingEvent.getColor() != 0) {
            trainingEvents.add(trainingEvent);
          }
        }
        break;
      case FilterItem.LOCATION:
        String location = prefs.getString("trainingEventFilterValue", "");
        for (Object event : events) {
          TrainingEvent trainingEvent = (TrainingEvent) event;
          // The location must equal the stored filter value exactly, so a filter for "Gym" does
          // not keep "gym".
          if (trainingEvent.getLocation().equals(location)) {
            trainingEvents.add(trainingEvent);
          }
        }
        break;
    }

    return trainingEvents;
  }

  /**
   * Asks every plan and time-table listener to show progress; after onDestroy both lists are null
   * and nothing happens.
   */
  private void fireOnShowTrainingEventsProgress() {
    if (trainingPlanListeners != null) {
      for (Object listener : trainingPlanListeners) {
        ((TrainingPlanListener) listener).onShowProgress();
      }
    }
    if (trainingTimeTableListeners != null) {
      for (Object listener : trainingTimeTableListeners) {
        ((TrainingTimeTableListener) listener).onShowProgress();
      }
    }
  }

  /**
   * Sends the filtered plan to every plan listener, with the year and week that lastPlannedDate
   * falls in, or -1 for both. Nothing is sent until the plan has loaded.
   */
  final void fireOnTrainingPlan() {
    if (trainingPlanListeners != null && trainingPlan != null) {
      int planYear = -1;
      int planWeek = -1;
      if (lastPlannedDate != null) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar date = Calendar.getInstance();
        try {
          date.setTime(format.parse(lastPlannedDate));
          // The day is moved to the one Tools.getLastDayOfWeek gives before YEAR and WEEK_OF_YEAR
          // are read, so both describe that same day even where a week spans two years.
          date.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(date));
          planYear = date.get(Calendar.YEAR);
          planWeek = date.get(Calendar.WEEK_OF_YEAR);
        } catch (ParseException e) {
          // On a parse failure, year and week stay at -1, so listeners get no position.
          Log.e(TAG, "Cannot parse date.", e);
        }
      }

      List events = filterTrainingEvents(trainingPlan);
      // The filter only removes events, so any size difference means something is hidden.
      boolean filtered = events.size() != trainingPlan.size();
      for (Object listener : trainingPlanListeners) {
        ((TrainingPlanListener) listener).onTrainingPlan(events, filtered,
            planYear, planWeek);
      }
    }
  }

  final void fireOnTrainingProgram() {
    if (trainingProgramListeners != null && trainingProgram != null) {
      for (Object listener : trainingProgramListeners) {
        ((TrainingProgramListener) listener).onTrainingProgram(trainingProgram);
      }
    }
  }

  /**
   * Sends the filtered time table with the day from lastTimeTableDay; the day is -1 when there is
   * none or it is not a number.
   */
  final void fireOnTrainingTimeTable() {
    if (trainingTimeTableListeners != null && trainingTimeTable != null) {
      int planDay = -1;
      if (lastTimeTableDay != null) {
        try {
          planDay = Integer.parseInt(lastTimeTableDay);
        } catch (NumberFormatException e) {
          Log.e(TAG, "Cannot parse day.", e);
        }
      }

      List events = filterTrainingEvents(trainingTimeTable);
      boolean filtered = events.size() != trainingTimeTable.size();
      for (Object listener : trainingTimeTableListeners) {
        ((TrainingTimeTableListener) listener).onTrainingTimeTable(events,
            filtered, planDay);
      }
    }
  }

  /**
   * Does nothing before sign-in, after onDestroy or while a request is already started, so it can
   * be called repeatedly, as onCreate and onResume do.
   */
  private void getSports() {
    if (sportsResponder != null && isSigningInDone()
        && !sportsResponder.isStarted(SportsService.ACTION_GET_SPORTS)) {
      // Start process to get sports.
      Intent intent = new Intent(this, SportsService.class);
      intent.putExtra("net.lantafen.android.heiasports.SportsService.EXTRA_RESULT_RECEIVER",
          sportsResponder.getResultReceiver());
      intent.putExtra("net.lantafen.android.heiasports.SportsService.ACTION",
          SportsService.ACTION_GET_SPORTS);
      // The request is marked started before startService, so a second call made while the answer
      // is pending is ignored.
      sportsResponder.setStarted(SportsService.ACTION_GET_SPORTS);
      startService(intent);
    }
  }

  /**
   * Unlike getSports, this does not check sign-in. It does nothing after onDestroy, when the
   * responder is null, and nothing while a fetch is pending; TrainingEventsResponder clears the
   * started mark when the result arrives.
   */
  final void getTrainingPlanAndTimeTable() {
    if (trainingEventsResponder != null && !trainingEventsResponder.isStarted(
        TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE)) {
      Intent intent = new Intent(this, TrainingEventsService.class);
      intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
          trainingEventsResponder.getResultReceiver());
      intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION",
          TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE);
      trainingEventsResponder.setStarted(TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE);
      startService(intent);
    }
  }

  /**
   * True if element 0 of the plan is dated today or earlier, or if any time-table event has the
   * day "0" or today's day of week. Calendar counts SUNDAY as 1, so on a Monday an event with date
   * "2" matches.
   */
  private boolean hasPlannedEventsUntilNow() {
    Calendar now = Calendar.getInstance();
    if (trainingPlan != null && trainingPlan.size() > 0) {
      TrainingEvent trainingEvent = (TrainingEvent) trainingPlan.get(0);
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      Calendar date = Calendar.getInstance();
      try {
        // Parsing yyyy-MM-dd gives local midnight, so an event dated today is not after now and
        // counts.
        date.setTime(format.parse(trainingEvent.getDate()));
      } catch (ParseException e) {
        Log.e(TAG, "Invalid date.");
      }
      if (!date.after(now)) {
        return true;
      }
    }

    if (trainingTimeTable != null && trainingTimeTable.size() > 0) {
      for (Object event : trainingTimeTable) {
        TrainingEvent trainingEvent = (TrainingEvent) event;
        if (trainingEvent.getDate().equals(String.valueOf(0))) {
          return true;
        } else if (trainingEvent.getDate().equals(String.valueOf(now.get(Calendar.DAY_OF_WEEK)))) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * No started mark is kept for saves. A RESULT_SAVED answer makes TrainingProgramResponder fetch
   * the program again.
   */
  final void saveTrainingProgram(TrainingProgram program) {
    Intent intent = new Intent(this, TrainingProgramsService.class);
    intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER",
        trainingProgramResponder.getResultReceiver());
    intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION",
        TrainingProgramsService.ACTION_SAVE);
    intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.TRAINING_PROGRAM",
        program);
    startService(intent);
  }

  /**
   * position indexes filterAdapter. Preferences are written, and both lists refired, only when the
   * chosen item differs from the stored filter. commit() runs synchronously before firing because
   * filterTrainingEvents reads the new values back from prefs.
   */
  final void setFilter(int position) {
    setFilterCallCount++;
    FilterItem filterItem = new FilterItem(prefs.getInt("trainingEventFilterType", 0),
        prefs.getString("trainingEventFilterValue", ""));
    FilterItem fi = filterAdapter.getItem(position);
    if (!filterItem.equals(fi)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("trainingEventFilterType", fi.getType());
      editor.putString("trainingEventFilterValue", fi.getValue());
      editor.commit();
      fireOnTrainingPlan();
      fireOnTrainingTimeTable();
    }
  }

  /**
   * Rebuilds the location choices from both lists and selects the item matching the stored filter,
   * falling back to index 0 when none matches. It needs both lists loaded.
   */
  final void setFilterValues() {
    if (trainingPlan != null && trainingTimeTable != null) {
      setFilterValuesCallCount++;
      // TreeSet sorts and removes duplicates: "Pool", "Gym", "Pool" becomes "Gym", "Pool". Empty
      // locations are skipped.
      SortedSet locations = new TreeSet();
      for (Object event : trainingPlan) {
        TrainingEvent te = (TrainingEvent) event;
        if (te.getLocation().length() > 0) {
          locations.add(te.getLocation());
        }
      }
      for (Object event : trainingTimeTable) {
        TrainingEvent te = (TrainingEvent) event;
        if (te.getLocation().length() > 0) {
          locations.add(te.getLocation());
        }
      }
      FilterItem filterItem = new FilterItem(prefs.getInt("trainingEventFilterType", 0),
          prefs.getString("trainingEventFilterValue", ""));
      if (filterItem.getType() == FilterItem.LOCATION) {
        // A stored location filter stays in the list even when no event uses that location any
        // more, so it can still be matched and shown.
        locations.add(filterItem.getValue());
      }
      filterAdapter.setLocations(new ArrayList(locations));
      int selectedItem = 0;
      for (int i = 0; i < filterAdapter.getCount(); i++) {
        if (filterAdapter.getItem(i).equals(filterItem)) {
          selectedItem = i;
          break;
        }
      }
      if (getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
        if (getSupportActionBar().getSelectedNavigationIndex() != selectedItem) {
          // Changing the selection in code would raise a selection event; the filter listener is
          // told to skip that one.
          filterListener.ignoreNextEvent();
          getSupportActionBar().setSelectedNavigationItem(selectedItem);
        }
        selectedNavigationItem = -1;
      } else {
        // In standard navigation there is no spinner to update, so setNavigationMode applies this
        // value on the next switch to list mode.
        selectedNavigationItem = selectedItem;
      }
    }
  }

  /**
   * Sorts the caller's list in place by TrainingEvent's natural order before it is copied into the
   * intent. It takes element 0 and records its date as the plan or time-table position. Other
   * event types, or an empty list, leave both fields unchanged.
   */
  private void setLastFields(List events) {
    if (events.size() > 0) {
      Collections.sort(events);
      TrainingEvent lastEvent = (TrainingEvent) events.get(0);
      if (lastEvent.getEventType() == PLANNED_TRAINING_EVENT) {
        lastPlannedDate = lastEvent.getDate();
      } else if (lastEvent.getEventType() == TRAINING_EVENT_IN_TIME_TABLE) {
        lastTimeTableDay = lastEvent.getDate();
      }
    }
  }

  /**
   * The plan and time-table pages show the filter spinner with an empty title; every other page
   * shows the app name. Nothing changes when the mode is already right, so the pending selection
   * is applied only on an actual switch into list mode.
   */
  final void setNavigationMode(int pageId) {
    String title;
    int navigationMode;

    if (pageId == getResources().getInteger(R.integer.page_training_plan)
        || pageId == getResources().getInteger(R.integer.page_time_table)) {
      navigationMode = ActionBar.NAVIGATION_MODE_LIST;
      title = "";
    } else {
      navigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
      title = getString(R.string.app_name);
    }

    if (getSupportActionBar().getNavigationMode() != navigationMode) {
      getSupportActionBar().setNavigationMode(navigationMode);
      getSupportActionBar().setTitle(title);
      if (navigationMode == ActionBar.NAVIGATION_MODE_LIST && selectedNavigationItem != -1) {
        if (getSupportActionBar().getSelectedNavigationIndex() != selectedNavigationItem) {
          filterListener.ignoreNextEvent();
          getSupportActionBar().setSelectedNavigationItem(selectedNavigationItem);
        }
        selectedNavigationItem = -1;
      }
    }
  }

  /**
   * Copies the announcement, audio-focus, GPS and auto-pause preferences into the bound tracker;
   * it does nothing while no tracker is bound.
   */
  final void setTracker() {
    if (trackerService != null) {
      trackerService.setUseTTS(prefs.getBoolean("useTTS", true));
      trackerService.setDistanceAnnouncement(prefs.getBoolean("distanceAnnouncement", true));
      trackerService.setDurationAnnouncement(prefs.getBoolean("durationAnnouncement", true));
      trackerService.setLapLengthAnnouncement(prefs.getBoolean("lapLengthAnnouncement", true));
      trackerService.setLapTimeAnnouncement(prefs.getBoolean("lapTimeAnnouncement", true));
      trackerService.setLapSpeedAnnouncement(prefs.getBoolean("lapSpeedAnnouncement", true));
      AdditionalSpeedAnnouncements asa = new AdditionalSpeedAnnouncements();
      asa.setEnabled(prefs.getBoolean("additionalSpeedAnnouncements", false));
      asa.setType(prefs.getInt("additionalSpeedAnnouncementsType", 0));
      // Type 1 reads the distance preference divided by 1000, so the default 100 becomes 0.1F. Any
      // other type reads the time preference, default 1.
      if (asa.getType() == 1) { // distance
        asa.setValue(prefs.getInt("additionalSpeedAnnouncementsDistance", 100) / 1000F);
      } else {
        asa.setValue(prefs.getInt("additionalSpeedAnnouncementsTime", 1));
      }
      trackerService.setAdditionalSpeedAnnoucements(asa);
      trackerService.setAudioFocus(prefs.getInt("musicDuringAnnouncements", 1));
      trackerService.setStopGps(prefs.getBoolean("stopGps", false));
      units.updated();
      float autoPauseLimit = 0F;
      try {
        // The limit is stored as text. An unparsable value leaves it at 0F before the unit
        // conversion.
        autoPauseLimit = Float.parseFloat(prefs.getString("autoPauseLimit", "0"));
        autoPauseLimit = units.convertToMetric("6", autoPauseLimit);
      } catch (NumberFormatException e) {
        // invalid value: auto pause stays off
      }
      trackerService.setAutoPauseLimit(autoPauseLimit);
    }
  }

  /**
   * Requests sports when they are still missing, then makes the tab indicator and pager adapter
   * rebuild from the updated pages.
   */
  private void updatePager() {
    if (sports == null) {
      getSports();
    }
    indicator.notifyDataSetChanged();
    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * After onDestroy the list is null and registration is ignored. A listener already present is
   * not added twice.
   */
  public void addPageListener(PageListener listener) {
    if (pageListeners != null && !pageListeners.contains(listener)) {
      pageListeners.add(listener);
    }
  }

  /**
   * A listener gets the loaded sports at once, even if it was already registered.
   */
  public void addSportListener(SportListener listener) {
    if (sportListeners != null) {
      if (!sportListeners.contains(listener)) {
        sportListeners.add(listener);
      }
      if (sports != null) {
        listener.onSports(sports);
      }
    }
  }

  /**
   * The callback runs even after onDestroy, and gets null while no tracker service is bound.
   */
  public void addTrackerServiceListener(TrackerServiceListener listener) {
    if (trackerServiceListeners != null && !trackerServiceListeners.contains(listener)) {
      trackerServiceListeners.add(listener);
    }
    listener.onTrackerService(trackerService);
  }

  /**
   * fireOnTrainingPlan notifies every registered plan listener, not only the new one.
   */
  public void addTrainingPlanListener(TrainingPlanListener listener) {
    if (trainingPlanListeners != null && !trainingPlanListeners.contains(listener)) {
      trainingPlanListeners.add(listener);
    }
    fireOnTrainingPlan();
  }

  /**
   * Only the new listener gets the current program, and only once the program has loaded.
   */
  public void addTrainingProgramListener(TrainingProgramListener listener) {
    if (trainingProgramListeners != null) {
      if (!trainingProgramListeners.contains(listener)) {
        trainingProgramListeners.add(listener);
      }
      if (trainingProgram != null) {
        listener.onTrainingProgram(trainingProgram);
      }
    }
  }

  /**
   * As with plan listeners, every time-table listener is notified again.
   */
  public void addTrainingTimeTableListener(TrainingTimeTableListener listener) {
    if (trainingTimeTableListeners != null && !trainingTimeTableListeners.contains(listener)) {
      trainingTimeTableListeners.add(listener);
    }
    fireOnTrainingTimeTable();
  }

  /**
   * Does nothing without an enabled adapter. While no service object is held, a bind is requested;
   * once one is held, only the reception preference is pushed to it.
   */
  public void bindBluetoothService() {
    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
      if (bluetoothService == null) {
        bindService(new Intent(this, BluetoothService.class), bluetoothConnection,
            Context.BIND_AUTO_CREATE);
      } else {
        bluetoothService.setBluetoothReception(prefs.getBoolean("bluetoothReception", false));
      }
    }
  }

  /**
   * setLastFields runs first so the list views later centre on the affected date or day. The
   * answer arrives as RESULT_DELETED in TrainingEventsResponder.
   */
  public void deleteTrainingEvents(List trainingEvents) {
    setLastFields(trainingEvents);
    Intent intent = new Intent(this, TrainingEventsService.class);
    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
        trainingEventsResponder.getResultReceiver());
    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION",
        TrainingEventsService.ACTION_DELETE);
    intent.putParcelableArrayListExtra(
        "net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENTS",
        new ArrayList(trainingEvents));
    startService(intent);
  }

  /**
   * Returns a copy and then empties the list, so each added event is handed out once.
   */
  public List getAddedTrainingEvents() {
    ArrayList returnValue = new ArrayList(addedTrainingEvents);
    addedTrainingEvents.clear();
    return returnValue;
  }

  public BluetoothAdapter getBluetoothAdapter() {
    return bluetoothAdapter;
  }

  public BluetoothService getBluetoothService() {
    return bluetoothService;
  }

  /**
   * Converts the pager position into the page id used by setNavigationMode and the page resources.
   */
  public int getCurrentPageId() {
    return pages.getPageId(pager.getCurrentItem());
  }

  /**
   * -1 means the plan has not loaded; 0 means it loaded empty.
   */
  public int getTrainingPlanCount() {
    return trainingPlan == null ? -1 : trainingPlan.size();
  }

  public int getTrainingTimeTableCount() {
    return trainingTimeTable == null ? -1 : trainingTimeTable.size();
  }

  /**
   * Only checks that both keys exist; their values are not examined.
   */
  public boolean isSigningInDone() {
    return prefs.contains("accessToken") && prefs.contains("tokenSecret");
  }

  /**
   * Every add or edit request code reloads the plan and time table, cancelled results included. On
   * RESULT_OK the pager jumps to the page for the returned event type (training log by default)
   * and the list positions are updated.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case NEW_TRAINING_EVENT:
      case TRACKED_TRAINING_EVENT:
      case COPY_TRAINING_EVENT:
      case PLANNED_TRAINING_EVENT:
      case TRAINING_EVENT_IN_TIME_TABLE: {
        getTrainingPlanAndTimeTable();
        if (resultCode == RESULT_OK) {
          if (requestCode == TRACKED_TRAINING_EVENT) {
            if (trackerService != null) {
              // Clears the tracker at once when one is bound; otherwise clearTracker records that
              // this is still pending.
              trackerService.clear();
              clearTracker = false;
            } else {
              clearTracker = true;
            }
          }
          if (data != null) {
            Bundle extras = data.getExtras();
            // The bundle needs the app's class loader to unparcel TrainingEvent.
            extras.setClassLoader(getClassLoader());
            TrainingEvent te = extras.getParcelable("net.lantafen.android.heiasports.TrainingEvent");
            int pageId = getResources().getInteger(R.integer.page_training_log);
            if (te.getEventType() == PLANNED_TRAINING_EVENT) {
              pageId = getResources().getInteger(R.integer.page_training_plan);
            } else if (te.getEventType() == TRAINING_EVENT_IN_TIME_TABLE) {
              pageId = getResources().getInteger(R.integer.page_time_table);
            }
            int newPosition = pages.getPosition(pageId);
            // getPosition gives -1 when the page is not in the pager; the current tab is then
            // kept.
            if (newPosition != -1) {
              indicator.setCurrentItem(newPosition);
            }
            if (te.getEventType() == TRACKED_TRAINING_EVENT
                || te.getEventType() == NEW_TRAINING_EVENT) {
              // A logged event resets both positions and is queued for getAddedTrainingEvents.
              lastPlannedDate = null;
              lastTimeTableDay = null;
              addedTrainingEvents.add(te);
            } else if (te.getEventType() == PLANNED_TRAINING_EVENT) {
              lastPlannedDate = te.getDate();
            } else if (te.getEventType() == TRAINING_EVENT_IN_TIME_TABLE) {
              lastTimeTableDay = te.getDate();
            }
          } else {
            Log.e(TAG, "Activity result data is null.");
          }
        }
        break;
      }
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * While the tracker is in any state but CLEARED, the task goes to the background instead of the
   * activity finishing. Otherwise Bluetooth is turned off first when the "bluetoothDisable"
   * preference asks for it.
   */
  @Override
  public void onBackPressed() {
    if (trackerService != null && trackerService.getState() != TrackerService.CLEARED) {
      moveTaskToBack(true);
    } else {
      if (bluetoothAdapter != null && prefs.getBoolean("bluetoothDisable", false)
          && bluetoothAdapter.isEnabled()) {
        bluetoothAdapter.disable();
      }
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // prefs and the responders are set up before getSports, which reads both.
    super.onCreate(savedInstanceState);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    resumed = false;
    units = new Units(this);
    pages = new Pages(this);
    sportsResponder = new SportsResponder(savedInstanceState);
    trainingEventsResponder = new TrainingEventsResponder(savedInstanceState);
    trainingProgramResponder = new TrainingProgramResponder(savedInstanceState);

    // Restored sports avoid a new request. Without them the request starts at once; before sign-in
    // it does nothing.
    if (savedInstanceState != null && savedInstanceState.containsKey("sports")) {
      sports = savedInstanceState.getParcelableArrayList("sports");
    } else {
      sports = null;
      getSports();
    }
    trainingProgram = null;
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_PROGRESS);
    setContentView(R.layout.main);
    if (savedInstanceState != null) {
      // Restored parcelables need the app's class loader.
      savedInstanceState.setClassLoader(getClassLoader());
      // addedTrainingEvents, lastPlannedDate and lastTimeTableDay are always written by
      // onSaveInstanceState, so a restored bundle holds all three.
      addedTrainingEvents = savedInstanceState.getParcelableArrayList("addedTrainingEvents");
      lastPlannedDate = savedInstanceState.getString("lastPlannedDate");
      lastTimeTableDay = savedInstanceState.getString("lastTimeTableDay");
    } else {
      addedTrainingEvents = new ArrayList();
      lastPlannedDate = null;
      lastTimeTableDay = null;
    }

    // Missing keys mean the lists were null when state was saved, so they stay unloaded.
    if (savedInstanceState != null && savedInstanceState.containsKey("trainingPlan")) {
      trainingPlan = savedInstanceState.getParcelableArrayList("trainingPlan");
    } else {
      trainingPlan = null;
    }
    if (savedInstanceState != null && savedInstanceState.containsKey("trainingTimeTable")) {
      trainingTimeTable = savedInstanceState.getParcelableArrayList("trainingTimeTable");
    } else {
      trainingTimeTable = null;
    }

    pageListeners = new ArrayList<PageListener>();
    sportListeners = new ArrayList();
    trackerServiceListeners = new ArrayList<TrackerServiceListener>();
    trainingPlanListeners = new ArrayList();
    trainingTimeTableListeners = new ArrayList();
    trainingProgramListeners = new ArrayList();
    pagerAdapter = new TitleFragmentAdapter(this, getSupportFragmentManager());
    pager = (ViewPager) findViewById(R.id.pager);
    pager.requestTransparentRegion(pager);
    pager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    pager.setAdapter(pagerAdapter);
    int initialPosition = pages.getInitialPosition();
    indicator = (TabPageIndicator) findViewById(R.id.indicator);
    indicator.setViewPager(pager, initialPosition);
    indicator.setOnPageChangeListener(new PageChangeListener(this));
    // Paired with releaseUpdateMonitor in onDestroy; onResume checks pages.isUpdated() to rebuild
    // the pager.
    pages.monitorUpdates();

    selectedNavigationItem = -1;
    filterAdapter = new FilterAdapter(this);
    filterListener = new FilterListener(this);
    // setFilterValues reads filterAdapter and filterListener, so both are installed first. It does
    // nothing here unless both lists were restored.
    getSupportActionBar().setListNavigationCallbacks(filterAdapter, filterListener);
    setNavigationMode(pages.getPageId(initialPosition));
    setFilterValues();
    clearTracker = false;
    // Unbound in onDestroy.
    bindService(new Intent(this, TrackerService.class), trackerConnection,
        Context.BIND_AUTO_CREATE);
    // PROGRESS_END hides the window progress bar.
    setSupportProgress(Window.PROGRESS_END);
    // getDefaultAdapter returns null on devices without Bluetooth; every use below checks for
    // null.
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // On a fresh start a second sports request is made after five seconds; getSports ignores it if
    // one is already started, sign-in is not done or this activity is destroyed by then. The
    // reminders are registered again then too.
    if (savedInstanceState == null) {
      new Handler().postDelayed(new Runnable() {

        public void run() {
          MainActivity.this.getSports();
        }
      }, 5000L);
      new Handler().postDelayed(new TrainingEventsServiceStarter(this), 5000L);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.main, menu);
    Tools.setMenuTextColor(menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    // The lists become null, so later add, remove and fire calls on them do nothing.
    if (pageListeners != null) {
      pageListeners.clear();
      pageListeners = null;
    }
    if (sportListeners != null) {
      sportListeners.clear();
      sportListeners = null;
    }
    if (trainingPlanListeners != null) {
      trainingPlanListeners.clear();
      trainingPlanListeners = null;
    }
    if (trainingTimeTableListeners != null) {
      trainingTimeTableListeners.clear();
      trainingTimeTableListeners = null;
    }
    if (trackerService != null) {
      if (trackerListener != null) {
        // The tracker listener is removed before unbinding, so the service keeps no reference to
        // this activity.
        trackerService.removeListener(trackerListener);
      }
      unbindService(trackerConnection);
      trackerService = null;
    }
    if (bluetoothService != null) {
      unbindService(bluetoothConnection);
      bluetoothService = null;
    }
    if (sports != null) {
      sports.clear();
      sports = null;
    }
    // Null responders make getSports and getTrainingPlanAndTimeTable do nothing from now on,
    // including the delayed calls posted in onCreate.
    sportsResponder = null;
    trainingEventsResponder = null;
    trainingProgramResponder = null;
    pages.releaseUpdateMonitor();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = true;
    // Music and camera use implicit intents; catching Exception also covers the case where no app
    // handles them.
    if (item.getItemId() == R.id.menu_add) {
      startAddActivity(NEW_TRAINING_EVENT);
    } else if (item.getItemId() == R.id.menu_music) {
      try {
        startActivity(new Intent("android.intent.action.MUSIC_PLAYER"));
      } catch (Exception e) {
        Toast.makeText(this, R.string.music_player_not_found, Toast.LENGTH_LONG).show();
        Log.e(TAG, "Cannot find music application.");
      }
    } else if (item.getItemId() == R.id.menu_camera) {
      try {
        startActivity(new Intent("android.media.action.STILL_IMAGE_CAMERA"));
      } catch (Exception e) {
        Toast.makeText(this, R.string.camera_not_found, Toast.LENGTH_LONG).show();
        Log.e(TAG, "Cannot find music application.");
      }
    } else if (item.getItemId() == R.id.menu_preferences) {
      startActivity(new Intent(this, PrefsActivity.class));
    } else {
      returnValue = super.onOptionsItemSelected(item);
    }
    return returnValue;
  }

  @Override
  protected void onPause() {
    resumed = false;
    // Paired with attach in onResume; isFinishing() tells each responder whether the activity is
    // finishing.
    sportsResponder.detach(isFinishing());
    trainingEventsResponder.detach(isFinishing());
    trainingProgramResponder.detach(isFinishing());
    if (bluetoothService != null) {
      // The Bluetooth listener is removed while paused and set again in onResume.
      bluetoothService.setBluetoothListener(null);
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    resumed = true;
    // Responders attach first because the requests below pass their result receivers.
    sportsResponder.attach(this);
    trainingEventsResponder.attach(this);
    trainingProgramResponder.attach(this);
    // The training program is fetched on every resume unless a fetch is already pending.
    if (!trainingProgramResponder.isStarted(TrainingProgramsService.ACTION_GET)) {
      Intent intent = new Intent(this, TrainingProgramsService.class);
      intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER",
          trainingProgramResponder.getResultReceiver());
      intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION",
          TrainingProgramsService.ACTION_GET);
      trainingProgramResponder.setStarted(TrainingProgramsService.ACTION_GET);
      startService(intent);
    }

    if (prefs.getBoolean("screenOn", false)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // One-shot flag: shows progress, reloads both lists and removes the flag so the next resume
    // skips this.
    if (prefs.getBoolean("restored", false)) {
      fireOnShowTrainingEventsProgress();
      getTrainingPlanAndTimeTable();
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove("restored");
      editor.commit();
    }
    // Removes the stored credentials so isSigningInDone turns false, then starts the sign-out
    // action; no started mark is kept for it.
    if (prefs.getBoolean("signOut", false)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove("accessToken");
      editor.remove("tokenSecret");
      editor.remove("signOut");
      editor.commit();
      Intent intent = new Intent(this, SportsService.class);
      intent.putExtra("net.lantafen.android.heiasports.SportsService.EXTRA_RESULT_RECEIVER",
          sportsResponder.getResultReceiver());
      intent.putExtra("net.lantafen.android.heiasports.SportsService.ACTION",
          SportsService.ACTION_SIGN_OUT);
      startService(intent);
    }
    // One-shot flag: clears the stored sports, then requests them again through getSports.
    if (prefs.getBoolean("clearSports", false)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove("clearSports");
      editor.commit();
      Intent intent = new Intent(this, SportsService.class);
      intent.putExtra("net.lantafen.android.heiasports.SportsService.EXTRA_RESULT_RECEIVER",
          sportsResponder.getResultReceiver());
      intent.putExtra("net.lantafen.android.heiasports.SportsService.ACTION",
          SportsService.ACTION_CLEAR_SPORTS);
      startService(intent);
      getSports();
    }
    // Binding happens when reception is on, and also when a service is already held, so turning
    // reception off still reaches the service.
    if (prefs.getBoolean("bluetoothReception", false) || bluetoothService != null) {
      bindBluetoothService();
    }
    if (pages.isUpdated()) {
      updatePager();
    }
    if (trackerService != null) {
      // Re-applied on each resume, so preference changes made while paused take effect.
      setTracker();
    }
    if (bluetoothService != null) {
      bluetoothService.setBluetoothListener(bluetoothListener);
    }
    // Offer to fix a missing, outdated or disabled Google Play services.
    int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    switch (code) {
      case ConnectionResult.SERVICE_MISSING:
      case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
      case ConnectionResult.SERVICE_DISABLED:
        // The dialog reports back with GOOGLE_PLAY_SERVICES, which onActivityResult passes to the
        // superclass.
        GooglePlayServicesUtil.getErrorDialog(code, this, GOOGLE_PLAY_SERVICES).show();
        break;
    }
    super.onResume();
  }

  /**
   * putParcelableArrayList needs an ArrayList, hence the copies. Null lists are left out, so
   * onCreate's containsKey checks restore them as null. Each responder saves its own state for its
   * constructor.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putParcelableArrayList("addedTrainingEvents", new ArrayList(addedTrainingEvents));
    if (trainingPlan != null) {
      outState.putParcelableArrayList("trainingPlan", new ArrayList(trainingPlan));
    }
    if (trainingTimeTable != null) {
      outState.putParcelableArrayList("trainingTimeTable", new ArrayList(trainingTimeTable));
    }
    if (sports != null) {
      outState.putParcelableArrayList("sports", new ArrayList(sports));
    }
    outState.putString("lastPlannedDate", lastPlannedDate);
    outState.putString("lastTimeTableDay", lastTimeTableDay);
    sportsResponder.saveState(outState);
    trainingEventsResponder.saveState(outState);
    trainingProgramResponder.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  /**
   * All remove methods do nothing once onDestroy has nulled the list.
   */
  public void removePageListener(PageListener listener) {
    if (pageListeners != null) {
      pageListeners.remove(listener);
    }
  }

  public void removeSportListener(SportListener listener) {
    if (sportListeners != null) {
      sportListeners.remove(listener);
    }
  }

  public void removeTrackerServiceListener(TrackerServiceListener listener) {
    if (trackerServiceListeners != null) {
      trackerServiceListeners.remove(listener);
    }
  }

  public void removeTrainingPlanListener(TrainingPlanListener listener) {
    if (trainingPlanListeners != null) {
      trainingPlanListeners.remove(listener);
    }
  }

  public void removeTrainingProgramListener(TrainingProgramListener listener) {
    if (trainingProgramListeners != null) {
      trainingProgramListeners.remove(listener);
    }
  }

  public void removeTrainingTimeTableListener(TrainingTimeTableListener listener) {
    if (trainingTimeTableListeners != null) {
      trainingTimeTableListeners.remove(listener);
    }
  }

  /**
   * Same flow as deleteTrainingEvents; the answer arrives as RESULT_SAVED_MULTIPLE.
   */
  public void saveTrainingEvents(List trainingEvents) {
    setLastFields(trainingEvents);
    Intent intent = new Intent(this, TrainingEventsService.class);
    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
        trainingEventsResponder.getResultReceiver());
    intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION",
        TrainingEventsService.ACTION_SAVE_MULTIPLE);
    intent.putParcelableArrayListExtra(
        "net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENTS",
        new ArrayList(trainingEvents));
    startService(intent);
  }

  /**
   * A null event means a new entry, and a day of -1 means no time-table day.
   */
  public void startAddActivity(int requestCode) {
    startAddActivity(requestCode, null);
  }

  public void startAddActivity(int requestCode, int day) {
    startAddActivity(requestCode, null, day);
  }

  public void startAddActivity(int requestCode, TrainingEvent trainingEvent) {
    startAddActivity(requestCode, trainingEvent, -1);
  }

  /**
   * Needs sign-in. Picks the target activity by request code, adds date or day defaults for new
   * plan or time-table entries, checks the event limit and starts the activity for a result.
   */
  public void startAddActivity(int requestCode, TrainingEvent trainingEvent, int day) {
    if (!isSigningInDone()) {
      Toast.makeText(this, R.string.sign_in_needed, Toast.LENGTH_LONG).show();
    } else {
      Intent intent;
      int eventType = -1;
      Calendar date = null;
      boolean selectSport = prefs.getBoolean("selectSport", false);
      switch (requestCode) {
        case TRACKED_TRAINING_EVENT: // add after tracking
        case NEW_TRAINING_EVENT: // add manually
          // When planned or time-table events are due, SelectTrainingEventActivity opens instead
          // of the sport list or editor.
          if (hasPlannedEventsUntilNow()) {
            intent = new Intent(this, SelectTrainingEventActivity.class);
          } else {
            if (selectSport) {
              intent = new Intent(this, SportListActivity.class);
              intent.putExtra("net.lantafen.android.heiasports.SportListActivity.selectSport",
                  true);
            } else {
              intent = new Intent(this, AddActivity.class);
            }
          }
          break;
        case PLANNED_TRAINING_EVENT: { // add planned
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
          Calendar currDate = Calendar.getInstance();
          date = Calendar.getInstance();
          // The default "lastUsed" starts from lastPlannedDate, or today. "firstFree" walks the
          // plan in list order from tomorrow: each event on or after the candidate moves it to the
          // day after that event. With tomorrow T and events on T, T+1 and T+4, the candidate
          // becomes T+1, then T+2, and stops at T+4, giving T+2. With no plan loaded it stays
          // today.
          if (prefs.getString("initialPlannedDate", "lastUsed").equals("firstFree")) {
            if (trainingPlan != null) {
              // Find the first day from tomorrow on that has no planned event.
              currDate.add(Calendar.DATE, 1);
              for (Object event : trainingPlan) {
                TrainingEvent plannedEvent = (TrainingEvent) event;
                try {
                  date.setTime(dateFormat.parse(plannedEvent.getDate()));
                } catch (ParseException e) {
                  Log.e(TAG, "Cannot parse date.", e);
                }
                // The event lies beyond the candidate, so the candidate day is free.
                if (currDate.before(date)) {
                  break;
                }
                date.add(Calendar.DATE, 1);
                // Events dated before tomorrow never move the candidate backwards.
                if (!date.before(currDate)) {
                  currDate.setTime(date.getTime());
                }
              }
            }
          } else {
            if (lastPlannedDate != null) {
              try {
                currDate.setTime(dateFormat.parse(lastPlannedDate));
              } catch (ParseException e) {
                Log.e(TAG, "Cannot parse date.", e);
              }
            }
          }
          date = currDate;
        }
        // falls through
        case TRAINING_EVENT_IN_TIME_TABLE: // add to time table
          // The sport list is offered only for new entries; an existing event goes straight to the
          // editor.
          if (selectSport && trainingEvent == null) {
            intent = new Intent(this, SportListActivity.class);
            intent.putExtra("net.lantafen.android.heiasports.SportListActivity.selectSport", true);
          } else {
            intent = new Intent(this, AddActivity.class);
          }
          // Date and day extras go only with new entries. A direct time-table request keeps date
          // null, so it sends only the day, and only when it is not -1.
          if (trainingEvent == null) {
            if (requestCode == PLANNED_TRAINING_EVENT) {
              eventType = PLANNED_TRAINING_EVENT;
            } else {
              eventType = TRAINING_EVENT_IN_TIME_TABLE;
            }
            intent.putExtra("net.lantafen.android.heiasports.AddActivity.eventType", eventType);
            if (date != null) {
              intent.putExtra("net.lantafen.android.heiasports.AddActivity.year",
                  date.get(Calendar.YEAR));
              // Calendar.MONTH is 0-based: January is 0.
              intent.putExtra("net.lantafen.android.heiasports.AddActivity.month",
                  date.get(Calendar.MONTH));
              intent.putExtra("net.lantafen.android.heiasports.AddActivity.day",
                  date.get(Calendar.DAY_OF_MONTH));
            }
            if (day != -1) {
              intent.putExtra("net.lantafen.android.heiasports.AddActivity.timeTableDay", day);
            }
          }
          break;
        case COPY_TRAINING_EVENT: // copy training event
          if (trainingEvent != null) {
            eventType = trainingEvent.getEventType();
            // The copy is sent with an empty id; the passed object itself is changed.
            trainingEvent.setId("");
          }
          intent = new Intent(this, AddActivity.class);
          break;
        default:
          intent = null;
          break;
      }
      if (trainingEvent != null) {
        intent.putExtra("net.lantafen.android.heiasports.TrainingEvent", trainingEvent);
      }
      // A limit of 0 or less turns the check off. eventType stays -1 for tracked and new entries
      // and when editing an existing plan or time-table event, so those skip the check. A copy is
      // checked against its own event type.
      int trainingEventLimit = getResources().getInteger(R.integer.training_event_limit);
      if (trainingEventLimit > 0) {
        // The counts are not known until both lists load, so the request is refused for now.
        if (trainingPlan == null || trainingTimeTable == null) {
          Toast.makeText(this, R.string.loading_training_events, Toast.LENGTH_SHORT).show();
          return;
        }
        switch (eventType) {
          case PLANNED_TRAINING_EVENT:
            if (trainingPlan.size() >= trainingEventLimit) {
              TrainingEventLimitDialogFragment
                  .newInstance(eventType)
                  .show(getSupportFragmentManager(),
                      TrainingEventLimitDialogFragment.class.getSimpleName());
              return;
            }
            break;
          case TRAINING_EVENT_IN_TIME_TABLE:
            if (trainingTimeTable.size() >= trainingEventLimit) {
              TrainingEventLimitDialogFragment
                  .newInstance(eventType)
                  .show(getSupportFragmentManager(),
                      TrainingEventLimitDialogFragment.class.getSimpleName());
              return;
            }
            break;
        }
      }
      if (requestCode == COPY_TRAINING_EVENT) {
        Toast.makeText(this, R.string.creating_copy, Toast.LENGTH_SHORT).show();
      }
      // -1 is passed here when the plan has not loaded, which can happen only when the limit check
      // is off.
      intent.putExtra("net.lantafen.android.heiasports.HeiaSportsActivity.trainingPlanCount",
          getTrainingPlanCount());
      startActivityForResult(intent, requestCode);
    }
  }

  /**
   * Registered through addPageListener; the list is dropped in onDestroy.
   */
  public interface PageListener {
    /**
     * Receives the page id of the selected page, not its pager position.
     */
    void onPageSelected(int pageId);
  }

  /**
   * Called with the full list after each load and at registration once sports exist.
   */
  public interface SportListener {
    void onSports(List sports);
  }

  /**
   * Called once at registration with the current service.
   */
  public interface TrackerServiceListener {
    /**
     * The service is null while it is not bound.
     */
    void onTrackerService(TrackerService trackerService);
  }

  /**
   * onShowProgress runs before a reload after a restore. onTrainingPlan runs after each load or
   * save, each filter change and each registration.
   */
  public interface TrainingPlanListener {
    void onShowProgress();

    /**
     * filtered is true when the filter hid events; year and week are -1 without a position.
     */
    void onTrainingPlan(List trainingPlan, boolean filtered, int year, int week);
  }

  /**
   * Notified at the same moments as plan listeners.
   */
  public interface TrainingTimeTableListener {
    void onShowProgress();

    /**
     * day is -1 without a position.
     */
    void onTrainingTimeTable(List trainingTimeTable, boolean filtered, int day);
  }

  /**
   * Called at registration when a program is loaded, and after each fetch.
   */
  public interface TrainingProgramListener {
    void onTrainingProgram(TrainingProgram trainingProgram);
  }

  /**
   * Keeps the full sport list and passes it to the sport listeners; each full list also requests
   * the training plan and time table, whose rows show the sports.
   */
  static class SportsResponder extends net.lantafen.android.heiasports.content.SportsResponder {
    public static final String TAG = "MainActivity.SportsResponder";

    public SportsResponder(Bundle savedInstanceState) {
      super(savedInstanceState);
    }

    @Override
    protected String getTag() {
      return TAG;
    }

    /**
     * Lists of any other SportListType are ignored. Each full list also starts a plan and
     * time-table fetch, which is skipped while one is pending.
     */
    @Override
    protected void onSports(List sports, SportListType sportListType) {
      MainActivity activity = (MainActivity) getOwner();
      if (activity != null && sportListType == SportListType.ALL) {
        activity.sports = sports;
        if (activity.sportListeners != null) {
          for (Object sportListener : activity.sportListeners) {
            ((SportListener) sportListener).onSports(sports);
          }
        }
        activity.getTrainingPlanAndTimeTable();
      }
    }
  }

  /**
   * Takes TrainingEventsService results to the plan and time-table fields and listeners.
   */
  static class TrainingEventsResponder extends Responder {
    public static final String TAG = "MainActivity.TrainingEventsResponder";

    public TrainingEventsResponder(Bundle savedInstanceState) {
      super(savedInstanceState);
    }

    @Override
    protected String getTag() {
      return TAG;
    }

    @Override
    protected void onResult(int resultCode, Bundle resultData) {
      MainActivity activity = (MainActivity) getOwner();
      if (activity == null) {
        Log.e(TAG, "Main activity is not attached.");
        return;
      }
      if (resultData != null) {
        // The class loader must be set before the parcelable lists are read.
        resultData.setClassLoader(TrainingEvent.class.getClassLoader());
      }
      switch (resultCode) {
        case TrainingEventsService.RESULT_TRAINING_PLAN_AND_TIME_TABLE:
          // Clearing the mark lets the next getTrainingPlanAndTimeTable call start a request.
          clearStarted(TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE);
          activity.trainingPlan = resultData.getParcelableArrayList("RESULT_TRAINING_PLAN");
          activity.trainingTimeTable =
              resultData.getParcelableArrayList("RESULT_TRAINING_TIME_TABLE");
          break;
        case TrainingEventsService.RESULT_SAVED_MULTIPLE:
        case TrainingEventsService.RESULT_DELETED:
          // The answer holds all events of the saved or deleted type; only plan and time table
          // are kept here.
          int eventType = resultData.getInt("TRAINING_EVENT_TYPE");
          if (eventType == PLANNED_TRAINING_EVENT) {
            activity.trainingPlan = resultData.getParcelableArrayList("TRAINING_EVENTS");
          } else if (eventType == TRAINING_EVENT_IN_TIME_TABLE) {
            activity.trainingTimeTable = resultData.getParcelableArrayList("TRAINING_EVENTS");
          } else {
            // Results for other event types leave the lists alone and fire nothing.
            return;
          }
          break;
        default:
          return;
      }
      // setFilterValues refreshes the location choices before listeners get the newly filtered
      // lists; it does nothing while either list is still null.
      activity.setFilterValues();
      activity.fireOnTrainingPlan();
      activity.fireOnTrainingTimeTable();
    }
  }

  /**
   * Takes the selected training program to the trainingProgram field and listeners.
   */
  static class TrainingProgramResponder extends Responder {
    public static final String TAG = "MainActivity.TrainingProgramResponder";

    public TrainingProgramResponder(Bundle savedInstanceState) {
      super(savedInstanceState);
    }

    @Override
    protected String getTag() {
      return TAG;
    }

    @Override
    protected void onResult(int resultCode, Bundle resultData) {
      MainActivity activity = (MainActivity) getOwner();
      if (activity == null) {
        Log.e(TAG, "Main activity is not attached.");
        return;
      }
      switch (resultCode) {
        case TrainingProgramsService.RESULT_TRAINING_PROGRAM:
          // Clearing the mark lets onResume fetch again.
          clearStarted(TrainingProgramsService.ACTION_GET);
          resultData.setClassLoader(TrainingProgram.class.getClassLoader());
          activity.trainingProgram = resultData.getParcelable("RESULT_TRAINING_PROGRAM");
          activity.fireOnTrainingProgram();
          break;
        case TrainingProgramsService.RESULT_SAVED: // saved, and selected: fetch it again
          // No second fetch starts while one is already pending.
          if (!isStarted(TrainingProgramsService.ACTION_GET)) {
            Intent intent = new Intent(activity, TrainingProgramsService.class);
            intent.putExtra(
                "net.lantafen.android.heiasports.TrainingProgramsService.EXTRA_RESULT_RECEIVER",
                getResultReceiver());
            intent.putExtra("net.lantafen.android.heiasports.TrainingProgramsService.ACTION",
                TrainingProgramsService.ACTION_GET);
            setStarted(TrainingProgramsService.ACTION_GET);
            activity.startService(intent);
          }
          break;
      }
    }
  }
}

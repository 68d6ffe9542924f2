/*
 * Shows a chooser list of planned training events and time-table entries, headed by a fixed row
 * for a new event, and turns the chosen one into a launch of the add screen whose result is handed
 * back to the hosting activity before it finishes. On creation the sports are fetched from
 * SportsService unless they were saved; when they arrive, SportsResponder stores them and asks
 * TrainingEventsService for the plan and time table, whose answer TrainingEventsResponder feeds
 * into TrainingEventAdapter. The adapter groups rows under headers, draws each event with its
 * sport's icon from a shared bitmap cache, and attaches ListItemListener instances that either
 * open a delete confirmation or merge data from the launching intent into the event before opening
 * the add screen. The responders are attached in onResume and detached in onPause, and their
 * state, the sports map and the adapter items survive through the saved-instance bundle.
 */
package net.lantafen.android.heiasports.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockListFragment;

import java.io.BufferedInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lantafen.android.content.BitmapCacheManager;
import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.AddActivity;
import net.lantafen.android.heiasports.activities.SportListActivity;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.SportParameter;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.services.SportsService;
import net.lantafen.android.heiasports.services.TrainingEventsService;
import net.lantafen.android.heiasports.utilities.Tools;
import net.lantafen.android.widgets.FlexibleAdapter;

/**
 * The suppressed lint checks cover the SimpleDateFormat built without a locale in getView and the
 * toLowerCase call without a locale in setTrainingEvents.
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class SelectTrainingEventFragment extends SherlockListFragment
{
   private final static String TAG = "SelectTrainingEventFragment";
   
   // Request code used by both startAddActivity variants; onActivityResult reacts to this code
   // only.
   protected final static int ADD_TRAINING = 0;
   
   // Default shared preferences, read in startAddActivity for the selectSport flag.
   private SharedPreferences prefs;
   
   // Created in onCreateView and reached by the responders, listeners and dialog through this
   // package-visible field, so it is null until the view exists.
   TrainingEventAdapter adapter;
   
   // Shared cache of sport icon bitmaps keyed by icon name, taken in onCreate and released in
   // onDestroy.
   BitmapCacheManager.BitmapCache bitmapCache;
   // Sports keyed by id, filled by setSports; rows look up icon and name here and fall back to a
   // new Sport when an id is missing.
   Map sports;
   
   // Both responders are rebuilt from the saved bundle in onCreate, so their started marks and
   // result receivers carry over when the fragment is recreated.
   private SportsResponder sportsResponder;
   TrainingEventsResponder trainingEventsResponder;
   
   // Asks SportsService for the sport list, passing the responder's result receiver so the answer
   // comes back to SportsResponder.onSports; the started mark keeps a second request from going
   // out while one is already running.
   private void getSports()
   {
      if(!sportsResponder.isStarted(SportsService.ACTION_GET_SPORTS))
      {
         Intent intent = new Intent(getActivity(), SportsService.class);
         intent.putExtra("net.lantafen.android.heiasports.SportsService.EXTRA_RESULT_RECEIVER",
                         sportsResponder.getResultReceiver());
         intent.putExtra("net.lantafen.android.heiasports.SportsService.ACTION", SportsService.ACTION_GET_SPORTS);
         // The mark is set before startService, so a call made right after this one already sees
         // the request as running.
         sportsResponder.setStarted(SportsService.ACTION_GET_SPORTS);
         getActivity().startService(intent);
      }
   }
   
   // Second loading step, called from SportsResponder.onSports once sports are known. The null
   // check matters because getSports runs in onCreate before this responder is assigned, and
   // onDestroy clears the field again.
   final void getTrainingPlanAndTimeTable()
   {
      // Only one training plan request runs at a time; the mark is cleared when
      // RESULT_TRAINING_PLAN_AND_TIME_TABLE arrives in TrainingEventsResponder.
      if( trainingEventsResponder != null &&
          !trainingEventsResponder.isStarted(TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE) )
      {
         Intent intent = new Intent(getActivity(), TrainingEventsService.class);
         intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
                         trainingEventsResponder.getResultReceiver());
         intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION", TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE);
         intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.UNTIL_NOW", true);
         trainingEventsResponder.setStarted(TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE);
         getActivity().startService(intent);
      }
   }
   
   // Adds each element, cast to Sport, under its id without clearing the map first, so a later
   // list overwrites entries with the same id and keeps the rest. The LinkedHashMap keeps
   // first-insertion order, which is the order onSaveInstanceState writes the values back out.
   final void setSports(List inSports)
   {
      Iterator it = inSports.iterator();
      while(it.hasNext())
      {
         Sport sport = (Sport) it.next();
         sports.put( sport.getId(), sport );
      }
   }
   
   // Opens the add flow for a brand-new event; used by the fixed first row and when the service
   // returns nothing to choose from. With the selectSport preference on, the user first picks a
   // sport in SportListActivity, otherwise AddActivity opens directly.
   final void startAddActivity()
   {
      boolean selectSport = prefs.getBoolean("selectSport", false);
      Intent intent;
      
      TrainingEvent trainingEvent = null;
      // A TrainingEvent carried by the intent that started this screen is passed on as it is; the
      // class loader must be set before getParcelable can rebuild the app's own classes from the
      // bundle.
      Bundle extras = getActivity().getIntent().getExtras();
      if(extras != null)
      {
         extras.setClassLoader(getActivity().getClassLoader());
         trainingEvent = extras.getParcelable("net.lantafen.android.heiasports.TrainingEvent");
      }
      
      if(selectSport)
      {
         intent = new Intent(getActivity(), SportListActivity.class);
         intent.putExtra("net.lantafen.android.heiasports.SportListActivity.selectSport", true);
      }
      else
         intent = new Intent(getActivity(), AddActivity.class);
      
      if(trainingEvent != null)
         intent.putExtra("net.lantafen.android.heiasports.TrainingEvent", trainingEvent);
      
      // The training plan count given to this screen is forwarded, and when the extra is absent
      // the training_event_limit integer resource is used instead.
      intent.putExtra("net.lantafen.android.heiasports.HeiaSportsActivity.trainingPlanCount", getActivity().getIntent().getIntExtra("net.lantafen.android.heiasports.HeiaSportsActivity.trainingPlanCount",
                      getResources().getInteger(R.integer.training_event_limit)));
      startActivityForResult(intent, ADD_TRAINING);
   }
   
   // Opens AddActivity for an event picked from the list and flags it with convertToTrainingEvent;
   // with null it opens a plain AddActivity, without the sport choice the other variant may add.
   final void startAddActivity(TrainingEvent trainingEvent)
   {
      Intent intent = new Intent(getActivity(), AddActivity.class);
      
      if(trainingEvent != null)
      {
         intent.putExtra("net.lantafen.android.heiasports.TrainingEvent", trainingEvent);
         intent.putExtra("net.lantafen.android.heiasports.AddActivity.convertToTrainingEvent", true);
      }
      
      intent.putExtra("net.lantafen.android.heiasports.HeiaSportsActivity.trainingPlanCount", getActivity().getIntent().getIntExtra("net.lantafen.android.heiasports.HeiaSportsActivity.trainingPlanCount",
                      getResources().getInteger(R.integer.training_event_limit)));
      startActivityForResult(intent, ADD_TRAINING);
   }
   
   // Whatever AddActivity or SportListActivity returns becomes this activity's own result and the
   // activity closes, so this screen is only a step between its caller and the add screen; other
   // request codes are ignored.
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      if(requestCode == ADD_TRAINING)
      {
         getActivity().setResult(resultCode, data);
         getActivity().finish();
      }
   }
   
   // The sports responder must exist before getSports uses it. When the bundle holds sports, no
   // request is sent here, so the plan request that follows onSports does not run either and the
   // list comes from the adapter's saved items instead.
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      
      bitmapCache = BitmapCacheManager.getBitmapCache();
      
      sports = new LinkedHashMap();
      sportsResponder = new SportsResponder(savedInstanceState);
      
      if(savedInstanceState != null && savedInstanceState.containsKey("sports"))
         setSports(savedInstanceState.getParcelableArrayList("sports"));
      else
         getSports();
      trainingEventsResponder = new TrainingEventsResponder(savedInstanceState);
   }
   
   // The adapter is rebuilt with every view and refilled from the saved items, if the bundle has
   // any, before it is set on the list.
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.select_training_list, container, false);
      adapter = new TrainingEventAdapter(this);
      adapter.restoreState(savedInstanceState);
      setListAdapter(adapter);
      
      return view;
   }
   
   // Releases this screen's hold on the shared bitmap cache and drops the sports and responders;
   // after this, the fields the inner classes read are null.
   @Override
   public void onDestroy()
   {
      BitmapCacheManager.releaseBitmapCache();
      bitmapCache = null;
      sports.clear();
      sports = null;
      sportsResponder = null;
      trainingEventsResponder = null;
      super.onDestroy();
   }
   
   // Only the fixed NEW row at position 0 reacts here; event rows handle clicks through listeners
   // set on their inner views, and header rows do nothing.
   @Override
   public void onListItemClick(ListView l, View v, int position, long id)
   {
      FlexibleAdapter.Item item = adapter.getItem(position);
      if(item.getViewType() == TrainingEventItem.NEW)
         startAddActivity();
   }
   
   // Detaches both responders and tells them whether the activity is finishing; both callbacks
   // check getOwner for null before they touch the fragment.
   @Override
   public void onPause()
   {
      sportsResponder.detach(getActivity().isFinishing());
      trainingEventsResponder.detach(getActivity().isFinishing());
      
      super.onPause();
   }
   
   // Re-attaches this fragment as the owner that SportsResponder.onSports and
   // TrainingEventsResponder.onResult read through getOwner.
   @Override
   public void onResume()
   {
      sportsResponder.attach(this);
      trainingEventsResponder.attach(this);
      
      super.onResume();
   }
   
   // Sports are stored as an ArrayList of the map's values under the key onCreate reads back; the
   // adapter items and both responders' state go into the same bundle.
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      if(sports != null)
         outState.putParcelableArrayList("sports", new ArrayList(sports.values()) );
      
      adapter.saveState(outState);
      sportsResponder.saveState(outState);
      trainingEventsResponder.saveState(outState);
      
      super.onSaveInstanceState(outState);
   }
   
   // Confirmation dialog for removing a planned event. Its arguments hold only the adapter
   // position; on OK it finds the list fragment by its container id, reads the event at that
   // position and sends a delete request to TrainingEventsService.
   public static class DeleteDialogFragment extends SherlockDialogFragment
   {
      public static final String TAG = "SelectTrainingEventFragment.DeleteDialogFragment";
      
      /**
       * The position is an adapter position that counts the NEW row as 0, so adapter.getItem
       * resolves it exactly as the row's listener did.
       */
      public static DeleteDialogFragment newInstance(int position)
      {
         DeleteDialogFragment fragment = new DeleteDialogFragment();
         
         Bundle args = new Bundle();
         args.putInt("position", position);
         fragment.setArguments(args);
         
         return fragment;
      }
      
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         return new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.delete_training_event_title))
            .setMessage(getString(R.string.delete_training_event_message))
            .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            Bundle args = getArguments();
            SelectTrainingEventFragment fragment = (SelectTrainingEventFragment)
             getFragmentManager().findFragmentById(R.id.fragment_select_training);
            // When no fragment is found under that id, no request is sent and only an error is
            // logged.
            if(fragment != null)
            {
               TrainingEventItem item = fragment.adapter.getItem(args.getInt("position"));
               TrainingEvent te = (TrainingEvent) item.getItem();
               
               Intent intent = new Intent(getActivity(), TrainingEventsService.class);
               intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.EXTRA_RESULT_RECEIVER",
                               fragment.trainingEventsResponder.getResultReceiver());
               intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.ACTION", TrainingEventsService.ACTION_DELETE);
               intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.TRAINING_EVENT", te);
               // The service answers with RESULT_DELETED, which TrainingEventsResponder.onResult
               // uses to rebuild the list.
               intent.putExtra("net.lantafen.android.heiasports.TrainingEventsService.UNTIL_NOW", true);
               
               getActivity().startService(intent);
            }
            else
               Log.e( TAG, "Cannot delete training event, fragment is null" );
         }
      })
            .setNegativeButton(getText(R.string.cancel), null)
            .create();
      }
   }
   
   // Tells a ListItemListener whether it sits on an event's main area or on its delete icon.
   enum ListItemType
   {
      EVENT, DELETE;
   }
   
   // Click handler bound to one adapter position and kind of target, created anew each time
   // getView binds a row.
   static class ListItemListener implements View.OnClickListener
   {
      final SelectTrainingEventFragment fragment;
      private int position;
      private ListItemType type;
      
      public ListItemListener(SelectTrainingEventFragment inFragment,
                              ListItemType type, int position)
      {
         fragment = inFragment;
         this.type = type;
         this.position = position;
      }
      
      /**
       * Reads the item at the stored position when clicked. The delete path passes only that
       * position on to the dialog, while the event path edits the chosen TrainingEvent and opens
       * AddActivity with it.
       */
      public void onClick(View view)
      {
         TrainingEventItem item = fragment.adapter.getItem(position);
         TrainingEvent trainingEvent = (TrainingEvent) item.getItem();
         
         if(type == ListItemType.DELETE)
         {
            DeleteDialogFragment dialog =
               DeleteDialogFragment.newInstance(position);
            dialog.show(fragment.getFragmentManager(), DeleteDialogFragment.TAG);
         }
         else
         {
            TrainingEvent te = null;
            // When this screen was started with a TrainingEvent, that event's recorded data is
            // merged into the chosen event before the add screen opens.
            Bundle extras = fragment.getActivity().getIntent().getExtras();
            if(extras != null)
            {
               extras.setClassLoader(fragment.getActivity().getClassLoader());
               te = extras.getParcelable("net.lantafen.android.heiasports.TrainingEvent");
               if(te != null)
               {
                  // Only set duration if selected
                  if(te.getDurationH().length() > 0 ||
                     te.getDurationM().length() > 0 ||
                     te.getDurationS().length() > 0)
                  {
                     // All three parts are copied together once any of them is non-empty, so
                     // incoming hours alone also set minutes and seconds to the incoming empty
                     // strings.
                     trainingEvent.setDurationH(te.getDurationH());
                     trainingEvent.setDurationM(te.getDurationM());
                     trainingEvent.setDurationS(te.getDurationS());
                  }
                  
                  if(te.getComment().length() > 0)
                  {
                     String newComment = "";
                     
                     // Append to old comment if existent
                     String oldComment = trainingEvent.getComment().trim();
                     // Example: an old comment of Easy run becomes Easy run. with a full stop,
                     // while one already ending in '!' stays as it is.
                     if(oldComment.length() > 0 &&
                        !oldComment.endsWith(".") && !oldComment.endsWith("!") &&
                        !oldComment.endsWith("?"))
                     {
                        oldComment += ".";
                     }
                     
                     // With old text present and an incoming comment that does not start with a
                     // newline, the result is the old text, a blank line and the incoming comment
                     // without its title; otherwise the incoming comment is appended whole, which
                     // with no old text makes it the new comment.
                     if(oldComment.length() > 0 && !te.getComment().startsWith("\n"))
                     {
                        // Append old comment and new, but discard title from new
                        Sport sport = (Sport) fragment.sports.get( trainingEvent.getSportId() );
                        // A new Sport is used when the id is missing from the map, so
                        // getSplittedComment always receives an object.
                        if(sport == null)
                           sport = new Sport();
                        
                        newComment = oldComment + "\n\n" + te.getSplittedComment(sport).getComment();
                     }
                     else
                     {
                        // Append old comment and new with title
                        newComment = oldComment + te.getComment();
                     }
                     
                     trainingEvent.setComment(newComment);
                  }
                  
                  // Track points are always taken from the incoming event, replacing those of the
                  // chosen event.
                  trainingEvent.setTrackPoints(te.getTrackPoints());
                  
                  // Each incoming sport parameter replaces an entry equal to it by equals, or is
                  // appended when there is none; parameters only the chosen event has are kept.
                  Iterator it = te.getSportParameters().iterator();
                  while(it.hasNext())
                  {
                     SportParameter param = (SportParameter) it.next();
                     int index = trainingEvent.getSportParameters().indexOf(param);
                     if(index == -1)
                        trainingEvent.getSportParameters().add(param);
                     else
                        trainingEvent.getSportParameters().set(index, param);
                  }
               }
            }
            
            // An event with a location or instructor gets them written into its comment, unless
            // the comment already holds the location or instructor label.
            if(trainingEvent.getLocation().length() > 0 ||
               trainingEvent.getInstructor().length() > 0)
            {
               // The labels are localized strings with ': ' added, so the contains checks below
               // match text that this same code wrote earlier.
               String titleP = fragment.getString(R.string.training_program) + ": ";
               String descriptionP = fragment.getString(R.string.location) + ": ";
               String instructorP = fragment.getString(R.string.instructor) + ": ";
               
               String comment = trainingEvent.getComment();
               if( comment.contains(instructorP) ||
                   comment.contains(descriptionP) )
               {
                  ; // Do nothing
               }
               else
               {
                  // Append instructor and description to old comment if existent
                  if(comment.length() > 0)
                  {
                     // Trailing whitespace is dropped and a full stop added when the comment does
                     // not end in '.', '!' or '?'; a newline follows only when the text lacks the
                     // training program label.
                     comment = Tools.rtrim(comment);
                     
                     if( !comment.endsWith(".") && 
                         !comment.endsWith("!") &&
                         !comment.endsWith("?") )
                        comment += ".";
                     
                     if(!comment.contains(titleP))
                        comment += "\n";
                  }
                  else
                     comment += "\n";
                  
                  // Example: an empty comment with location Gym first becomes a newline, then gets
                  // a newline, the location label and Gym, so the location line follows one empty
                  // line.
                  if(trainingEvent.getLocation().length() > 0)
                     comment += "\n" + descriptionP + trainingEvent.getLocation();
                  
                  if(trainingEvent.getInstructor().length() > 0)
                     comment += "\n" + instructorP + trainingEvent.getInstructor();
                  
                  trainingEvent.setComment(comment);
               }
            }
            
            // The event, now holding any merged data, opens in AddActivity flagged for conversion.
            fragment.startAddActivity(trainingEvent);
         }
      }
   }
   
   // Receives the sport list from SportsService and moves loading on to the training events.
   static class SportsResponder extends net.lantafen.android.heiasports.content.SportsResponder
   {
      public final static String TAG = "SelectTrainingEventFragment.SportsResponder";
      
      public SportsResponder(Bundle savedState)
      {
         super(savedState);
      }
      
      @Override
      protected String getTag()
      {
         return TAG;
      }
      
      /**
       * Only a list of type ALL is stored in the sports map, but any sport answer triggers the
       * training plan request; with no owner attached, nothing happens.
       */
      @Override
      protected void onSports(List sports, SportListType type)
      {
         SelectTrainingEventFragment fragment = (SelectTrainingEventFragment) getOwner();
         if(fragment != null)
         {
            if(type == SportListType.ALL)
               fragment.setSports(sports);
            
            fragment.getTrainingPlanAndTimeTable();
         }
      }
   }
   
   // Adapter with a fixed NEW row at position 0 ahead of the stored items, which are the headers
   // and events laid out by setTrainingEvents.
   static class TrainingEventAdapter extends FlexibleAdapter
   {
      final SelectTrainingEventFragment fragment;
      
      public TrainingEventAdapter(SelectTrainingEventFragment inFragment)
      {
         fragment = inFragment;
      }
      
      /**
       * Not every row is enabled; headers are the only items created with enabled set to false.
       */
      @Override
      public boolean areAllItemsEnabled()
      {
         return false;
      }
      
      /**
       * One more than the stored items, for the NEW row.
       */
      @Override
      public int getCount()
      {
         return super.getCount() + 1;
      }
      
      /**
       * Position 0 yields a fresh NEW item on every call; any other position maps to the stored
       * items shifted by one, so position 3 reads the stored item at index 2.
       */
      @Override
      public TrainingEventItem getItem(int position)
      {
         if(position > 0)
            return (TrainingEventItem) super.getItem(position - 1);
         else
            return new TrainingEventItem();
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View view = convertView;
         TrainingEventItem item = getItem(position);
         
         if(item.getViewType() == TrainingEventItem.NEW)
         {
            // The NEW row's icon and text are set only when the view is inflated, since they never
            // change.
            if(view == null)
            {
               LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
               view = inflater.inflate(R.layout.sport_list_item, parent, false);
               
               ImageView icon = (ImageView) view.findViewById(R.id.image_view_sport_list_item);
               icon.setImageResource(R.drawable.icon);
               TextView text = (TextView) view.findViewById(R.id.text_view_sport_list_item);
               text.setText(R.string.new_training_event);
            }
         }
         else if(item.getViewType() == TrainingEventItem.HEADER)
         {
            if(view == null)
            {
               LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
               view = inflater.inflate(R.layout.select_training_list_header, parent, false);
            }
            
            // The header layout's root view is itself the TextView that shows the header string.
            TextView text = (TextView) view;
            text.setText(item.getItem().toString());
         }
         else
         {
            final TrainingEvent te = (TrainingEvent)item.getItem();
            
            final ViewHolder holder;
            // The holder keeps the row's child views in its tag, so a recycled row skips the
            // findViewById lookups.
            if(view == null)
            {
               LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
               view = inflater.inflate(R.layout.select_training_list_item, parent, false);
               
               holder = new ViewHolder();
               holder.event = view.findViewById(R.id.layout_select_training_event);
               holder.date = (TextView) view.findViewById(R.id.text_view_select_training_list_date);
               holder.title = (TextView) view.findViewById(R.id.text_view_select_training_list_title);
               holder.icon = (ImageView) view.findViewById(R.id.image_view_select_training_list_item);
               holder.divider = view.findViewById(R.id.view_select_training_list_item);
               holder.delete = (ImageView) view.findViewById(R.id.image_view_select_training_delete);
               
               view.setTag(holder);
            }
            else
               holder = (ViewHolder) view.getTag();
            
            // Each row is tinted with the event's own color.
            view.setBackgroundColor(te.getColor());
            
            String date;
            
            // A time table entry shows its time instead of a date
            if(te.getEventType() == TrainingEvent.IN_TIME_TABLE)
               date = te.getTime();
            else
            {
               // Other events store their date as yyyy-MM-dd; it is shown as the short weekday
               // name from Tools.getShortDay followed by the locale's short date, and an
               // unparsable date gives an empty text.
               SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
               DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
               
               try
               {
                  Date d = dbFormat.parse( te.getDate() );
                  
                  Calendar cal = Calendar.getInstance();
                  cal.setTime(d);
                  
                  String day = Tools.getShortDay( fragment.getActivity(), cal.get(Calendar.DAY_OF_WEEK) );
                  date = day + " " + dateFormat.format(d);
               }
               catch(ParseException e)
               {
                  Log.e( SelectTrainingEventFragment.TAG, "Cannot parse date.", e );
                  date = "";
               }
            }
            
            // The sport name follows the date only when the comment's title differs from it, and a
            // non-empty duration comes last, so the line reads date, sport, duration.
            Sport sport = (Sport) fragment.sports.get( te.getSportId() );
            if(sport == null)
               sport = new Sport();
            TrainingEvent.SplittedComment sc = te.getSplittedComment(sport);
            if( !sc.getTitle().equals( sport.getName() ) )
               date += " " + sport.getName();
            
            String duration = te.getDuration(fragment.getActivity());
            if( !duration.equals("") )
               date += " " + duration;
            
            holder.date.setText(date);
            
            // The title line holds the time (only for events outside the time table, whose time is
            // already in the date line), the title and then ' | ' with the location; start and end
            // bound just the title for the bold span.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if(te.getTime().length() > 0 && te.getEventType() != TrainingEvent.IN_TIME_TABLE)
            {
               builder.append(te.getTime());
               builder.append(" ");
            }
            int start = builder.length();
            builder.append( sc.getTitle() );
            int end = builder.length();
            if(!te.getLocation().equals(""))
            {
               // The separator is skipped when nothing precedes the location, so a row with no
               // time and an empty title shows the location alone.
               if(builder.length() > 0)
                  builder.append(" | ");
               builder.append(te.getLocation());
            }
            
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            builder.setSpan(bold, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            
            holder.title.setText(builder, TextView.BufferType.SPANNABLE);
            
            try
            {
               // On a cache miss the file named by the sport's icon name is read from the app's
               // private files, decoded and cached. Any failure, a missing file included, falls
               // back to the default sport icon.
               Bitmap icon = fragment.bitmapCache.get( sport.getIconName() );
               if(icon == null)
               {
                  BufferedInputStream bis =
                     new BufferedInputStream( fragment.getActivity().openFileInput( sport.getIconName() ) );
                  icon = BitmapFactory.decodeStream(bis);
                  fragment.bitmapCache.put( sport.getIconName(), icon );
                  bis.close();
               }
               
               // Favourites show the sport icon with the small favourite drawable layered on top
               // of it.
               if(te.isFavourite())
               {
                  Drawable[] layers = new Drawable[2];
                  layers[0] = new BitmapDrawable( fragment.getResources(), icon );
                  layers[1] = fragment.getActivity().getResources().getDrawable(R.drawable.favourite_small);
                  holder.icon.setImageDrawable(new LayerDrawable(layers));
               }
               else
                  holder.icon.setImageBitmap(icon);
            }
            catch(Exception e)
            {
               Log.e( SelectTrainingEventFragment.TAG,
                      "Cannot find icon " +
                      sport.getIconName() +
                      " for sport " +
                      sport.getName() + "." );
               holder.icon.setImageResource(R.drawable.default_sport_icon);
            }
            
            // Both listeners are recreated on every bind with this row's adapter position, so a
            // recycled row does not keep the position it had before.
            holder.event.setOnClickListener( new ListItemListener(fragment,
                                                                  ListItemType.EVENT,
                                                                  position) );
            // Time table entries cannot be deleted here: their area fills the row and the divider
            // and delete icon are hidden. Other rows shrink the event area to its content and show
            // both, with the delete listener attached.
            if(te.getEventType() == TrainingEvent.IN_TIME_TABLE)
            {
               holder.event.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
               holder.divider.setVisibility(View.GONE);
               holder.delete.setVisibility(View.GONE);
            }
            else
            {
               holder.event.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
               holder.divider.setVisibility(View.VISIBLE);
               holder.divider.setClickable(true);
               holder.delete.setVisibility(View.VISIBLE);
               holder.delete.setOnClickListener( new ListItemListener(fragment,
                                                                      ListItemType.DELETE,
                                                                      position) );
               
               // After layout, the divider and delete icon take the event area's measured height
               // so they span the whole row; the listener removes itself so it runs once per bind.
               ViewTreeObserver observer = holder.event.getViewTreeObserver();
               observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
               {
                  public void onGlobalLayout()
                  {
                     ViewTreeObserver obs = holder.event.getViewTreeObserver();
                     int height = holder.event.getHeight();
                     RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                     lp.height = height;
                     holder.divider.setLayoutParams(lp);
                     lp = (RelativeLayout.LayoutParams) holder.delete.getLayoutParams();
                     lp.height = height;
                     holder.delete.setLayoutParams(lp);
                     
                     obs.removeGlobalOnLayoutListener(this);
                  }
               });
            }
         }
         
         return view;
      }
      
      /**
       * Three view types, matching the NEW, HEADER and ITEM constants that each item carries as
       * its view type.
       */
      @Override
      public int getViewTypeCount()
      {
         return 3;
      }
      
      /**
       * Replaces the stored items with the list written by saveState; without that key the items
       * are left as they are. The class loader lets the bundle rebuild TrainingEventItem and the
       * TrainingEvent inside it.
       */
      public void restoreState(Bundle savedState)
      {
         if(savedState != null && savedState.containsKey("trainingEventItems"))
         {
            savedState.setClassLoader(fragment.getActivity().getClassLoader());
            ArrayList parcels = savedState.getParcelableArrayList("trainingEventItems");
            items = new ArrayList();
            Iterator it = parcels.iterator();
            while(it.hasNext())
            {
               TrainingEventItem item = (TrainingEventItem) it.next();
               items.add(item);
            }
         }
      }
      
      /**
       * Copies each stored item into a TrainingEventItem so the whole list can be written as
       * parcelables; the NEW row is not among the stored items and so is not saved.
       */
      public void saveState(Bundle outState)
      {
         ArrayList parcels = new ArrayList();
         Iterator it = items.iterator();
         while(it.hasNext())
         {
            FlexibleAdapter.Item item = (FlexibleAdapter.Item) it.next();
            parcels.add( new TrainingEventItem(item) );
         }
         outState.putParcelableArrayList("trainingEventItems", parcels);
      }
      
      /**
       * Rebuilds the stored items: a planned header with the planned events, then today's time
       * table entries under a today header, then the remaining entries grouped by day. A time
       * table date holds a Calendar day-of-week number as text, compared with today's.
       */
      public void setTrainingEvents(List inPlanned, List inTimeTable)
      {
         Iterator it;
         
         items.clear();
         if(inPlanned.size() > 0)
         {
            items.add( new TrainingEventItem(fragment.getString(R.string.planned_events)) );
            it = inPlanned.iterator();
            while(it.hasNext())
            {
               TrainingEvent trainingEvent = (TrainingEvent) it.next();
               items.add( new TrainingEventItem(trainingEvent) );
            }
         }
         
         if(inTimeTable.size() > 0)
         {
            // Example: on a Tuesday DAY_OF_WEEK is 3, so entries dated "3" go into the today group
            // and are skipped by the loop below.
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_WEEK);
            List todaysEvents = new ArrayList();
            
            it = inTimeTable.iterator();
            
            while(it.hasNext())
            {
               TrainingEvent trainingEvent = (TrainingEvent) it.next();
               if(trainingEvent.getDate().equals(String.valueOf(day)))
               {
                  todaysEvents.add(trainingEvent);
               }
            }
            
            if(todaysEvents.size() > 0)
            {
               items.add( new TrainingEventItem(fragment.getString(R.string.events_in_time_table,
                                                                   fragment.getString(R.string.today))) );
               it = todaysEvents.iterator();
               while(it.hasNext())
               {
                  TrainingEvent trainingEvent = (TrainingEvent) it.next();
                  items.add( new TrainingEventItem(trainingEvent) );
               }
            }
            
            // A header is added whenever an entry's day differs from the one before it, so only
            // consecutive entries of the same day share a header; dates 1, 5, 5 give a header for
            // 1, one entry, a header for 5 and two entries.
            int currentDay = -1;
            it = inTimeTable.iterator();
            while(it.hasNext())
            {
               TrainingEvent trainingEvent = (TrainingEvent) it.next();
               if( !trainingEvent.getDate().equals( String.valueOf(day) ) )
               {
                  int newDay = currentDay;
                  // A date that is not a number keeps the previous day, so that entry joins the
                  // group above it without a header; as the first entry it gets no header at all,
                  // since -1 equals the start value.
                  try
                  {
                     newDay = Integer.parseInt(trainingEvent.getDate());
                  }
                  catch(NumberFormatException e)
                  {
                     // ignore
                  }
                  
                  if(newDay != currentDay)
                  {
                     String header = Tools.getLongDay(fragment.getActivity(), newDay);
                     // The ANY_DAY day name is lower-cased before it goes into the
                     // events_in_time_table string.
                     if(newDay == TrainingEvent.ANY_DAY)
                        header = header.toLowerCase();
                     items.add( new TrainingEventItem(fragment.getString(R.string.events_in_time_table, header)) );
                  }
                  items.add( new TrainingEventItem(trainingEvent) );
                  currentDay = newDay;
               }
            }
         }
         
         // Tells the list to redraw with the new rows.
         notifyDataSetChanged();
      }
   }
   
   // Row data: a view type, an enabled flag and a payload that is null for NEW, a header String or
   // a TrainingEvent. The parcel holds the view type, the flag as a byte, then a payload for
   // HEADER or ITEM only, and the Parcel constructor must read in exactly that order.
   public static class TrainingEventItem extends FlexibleAdapter.Item  implements Parcelable
   {
      public final static int NEW = 0;
      public final static int HEADER = 1;
      public final static int ITEM = 2;
      
      public TrainingEventItem()
      {
         viewType = NEW;
         enabled = true;
         item = null;
      }

      public TrainingEventItem(TrainingEvent inEvent)
      {
         viewType = ITEM;
         enabled = true;
         item = inEvent;
      }
      
      public TrainingEventItem(String inHeader)
      {
         viewType = HEADER;
         enabled = false;
         item = inHeader;
      }
      
      /**
       * Copy constructor used by saveState to turn a plain item into this parcelable form.
       */
      public TrainingEventItem(FlexibleAdapter.Item item)
      {
         super(item);
      }
      
      public int describeContents()
      {
         return 0;
      }
      
      /**
       * A NEW item writes only its type and flag, matching the Parcel constructor, which leaves
       * its item unset.
       */
      public void writeToParcel(Parcel dest, int flags)
      {
         dest.writeInt(viewType);
         dest.writeByte( (byte)(enabled ? 1 : 0) );
         switch(viewType)
         {
            case HEADER:
               dest.writeString(item.toString());
               break;
            case ITEM:
               TrainingEvent trainingEvent = (TrainingEvent) item;
               trainingEvent.writeToParcel(dest, flags);
               break;
         }
      }
      
      /**
       * An ITEM payload is rebuilt by TrainingEvent.CREATOR from the same parcel position where
       * writeToParcel left it.
       */
      public TrainingEventItem(Parcel source)
      {
         viewType = source.readInt();
         enabled = (source.readByte() == 1);
         switch(viewType)
         {
            case HEADER:
               item = source.readString();
               break;
            case ITEM:
               item = TrainingEvent.CREATOR.createFromParcel(source);
               break;
         }
      }
      
      /**
       * Creator the bundle uses when restoreState reads back the trainingEventItems list.
       */
      public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
      {
         public TrainingEventItem createFromParcel(Parcel source)
         {
            return new TrainingEventItem(source);
         }
         
         public TrainingEventItem[] newArray(int size)
         {
            return new TrainingEventItem[size];
         }
      };
   }
   
   // Receives the answers to both the load and the delete request from TrainingEventsService and
   // refreshes the adapter.
   static class TrainingEventsResponder extends Responder
   {
      public final static String TAG = "SelectTrainingEventFragment.TrainingEventsResponder";
      
      public TrainingEventsResponder(Bundle savedState)
      {
         super(savedState);
      }
      
      @Override
      public String getTag()
      {
         return TAG;
      }
      
      @Override
      public void onResult(int resultCode, Bundle resultData)
      {
         SelectTrainingEventFragment fragment = (SelectTrainingEventFragment) getOwner();
         if(fragment != null)
         {
            // The class loader lets the bundle rebuild the TrainingEvent parcelables in the result
            // lists.
            if(resultData != null)
               resultData.setClassLoader( TrainingEvent.class.getClassLoader() );
            
            switch(resultCode)
            {
               // The started mark is cleared first so a later getTrainingPlanAndTimeTable can send
               // again. When either list is missing or both are empty there is nothing to choose,
               // so the add flow opens directly.
               case TrainingEventsService.RESULT_TRAINING_PLAN_AND_TIME_TABLE:
                  clearStarted(TrainingEventsService.ACTION_GET_PLANNED_AND_TIME_TABLE);
                  
                  ArrayList planned = resultData.getParcelableArrayList("RESULT_TRAINING_PLAN");
                  ArrayList timeTable = resultData.getParcelableArrayList("RESULT_TRAINING_TIME_TABLE");
                  if( planned != null && timeTable != null &&
                      (planned.size() > 0 || timeTable.size() > 0) )
                  {
                     fragment.adapter.setTrainingEvents(planned, timeTable);
                  }
                  else
                     fragment.startAddActivity();
                  break;
               case TrainingEventsService.RESULT_DELETED:
                  clearStarted(TrainingEventsService.ACTION_DELETE);
                  
                  // The service returns the planned events left after the delete, while time table
                  // entries are gathered from the rows now shown, today's and the rest, and passed
                  // back so setTrainingEvents can regroup them.
                  ArrayList trainingEvents = resultData.getParcelableArrayList("TRAINING_EVENTS");
                  timeTable = new ArrayList();
                  List items = fragment.adapter.getItems();
                  
                  // Keep the time table entries currently shown
                  Iterator it = items.iterator();
                  while(it.hasNext())
                  {
                     FlexibleAdapter.Item teItem = (FlexibleAdapter.Item) it.next();
                     
                     if(teItem.getViewType() == TrainingEventItem.ITEM)
                     {
                        TrainingEvent te = (TrainingEvent) teItem.getItem();
                        if(te.getEventType() == TrainingEvent.IN_TIME_TABLE)
                           timeTable.add(te);
                     }
                  }
                  
                  // If nothing remains after the delete, the add flow opens instead of an empty
                  // list.
                  if( trainingEvents != null && timeTable != null &&
                      (trainingEvents.size() > 0 || timeTable.size() > 0) )
                  {
                     fragment.adapter.setTrainingEvents(trainingEvents, timeTable);
                  }
                  else
                     fragment.startAddActivity();
                  break;
            }
         }
         else
            Log.e(TAG, "Select training event fragment is not attached.");
      }
   }
   
   // Child views of one event row, kept in the row's tag by getView; event is the clickable area,
   // and divider and delete sit beside it.
   static class ViewHolder
   {
      public View event;
      public TextView date;
      public TextView title;
      public ImageView icon;
      public View divider;
      public ImageView delete;
   }
}

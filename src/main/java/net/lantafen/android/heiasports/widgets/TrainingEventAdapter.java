package net.lantafen.android.heiasports.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lantafen.android.content.BitmapCacheManager;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.content.Duration;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.content.SportParameter;
import net.lantafen.android.heiasports.content.TrainingEvent;
import net.lantafen.android.heiasports.content.Units;
import net.lantafen.android.heiasports.utilities.Tools;
import net.lantafen.android.widgets.FlexibleAdapter;

@SuppressLint("SimpleDateFormat")
public class TrainingEventAdapter extends FlexibleAdapter {
	protected static final String TAG = "TrainingEventAdapter";
	protected BitmapCacheManager.BitmapCache bitmapCache;
	protected Context context;
	protected boolean compactView;
	protected List<String> progresses;
	protected List<Integer> selected;
	protected Map sports;
	protected Units units;

	public TrainingEventAdapter(Context context, BitmapCacheManager.BitmapCache bitmapCache, Map sports, Units units) {
		this.context = context;
		this.bitmapCache = bitmapCache;
		this.sports = sports;
		this.units = units;

		selected = new ArrayList<Integer>();
		compactView = false;
		progresses = new ArrayList<String>();
	}

	/**
	 * For each event, finds or creates its header, then replaces an equal event or appends the new
	 * one. Both lookups go through items.indexOf, so they depend on item equality.
	 */
	private void add(List events, boolean sort) {
		for (Iterator<TrainingEvent> it = events.iterator(); it.hasNext(); ) {
			TrainingEvent event = it.next();

			/*
			 * Create header (a week, or a day for a time table event) if
			 * necessary.
			 */
			TrainingEventAdapter.Header eventHeader = new TrainingEventAdapter.Header(event);
			TrainingEventAdapter.TrainingItem tmp = new TrainingEventAdapter.TrainingItem(eventHeader);
			int position = items.indexOf(tmp);

			if (position == -1)
				items.add(tmp);
			else {
				FlexibleAdapter.Item item = items.get(position);
				// Keep the header already in the list, because durations must add up on that
				// instance and not on the fresh lookup key.
				eventHeader = (TrainingEventAdapter.Header) item.getItem();
			}

			/*
			 * Replace the event with the same id or insert a new one if it does
			 * not exist.
			 */
			tmp = new TrainingEventAdapter.TrainingItem(event);

			position = items.indexOf(tmp);

			if (position == -1)
				items.add(tmp);
			else {
				/*
				 * If replace an existing TrainingEvent we need to subtract
				 * previous duration (unless it is a time table event).
				 */
				if (event.getEventType() != TrainingEvent.IN_TIME_TABLE) {
					FlexibleAdapter.Item item = items.get(position);
					TrainingEvent oldEvent = (TrainingEvent) item.getItem();

					// Subtract the replaced event's duration first, so adding the same event again
					// does not count it twice.
					eventHeader.duration.subtract(new Duration(oldEvent));
				}

				// Replacing in place keeps the row's position.
				items.set(position, tmp);
			}

			/* Add event duration to header. */
			if (event.getEventType() != TrainingEvent.IN_TIME_TABLE) {
				eventHeader.duration.add(new Duration(event));
			}

			// The list header (MAX_VALUE, -2) is removed and appended again, so without sorting it
			// is always the last item.
			if (event.getEventType() == TrainingEvent.PENDING) {
				// Last position;
				TrainingEventAdapter.Header heiaWeek = new TrainingEventAdapter.Header(Integer.MAX_VALUE, -2);
				tmp = new TrainingEventAdapter.TrainingItem(heiaWeek);

				position = items.indexOf(tmp);

				if (position != -1)
					items.remove(position);

				items.add(tmp);
			}
		}

		// Without sorting, new headers and events stay in arrival order after the existing items.
		if (sort)
			Collections.sort(items, getComparator());

		notifyDataSetChanged();
	}

	/**
	 * Appends location, instructor and sport parameters. Outside compact view it also appends HR,
	 * calories and mood. Parts are joined with " | ", and the separator is written only when the
	 * builder already has text.
	 */
	private void addParameters(TrainingEvent event, Sport s, SpannableStringBuilder builder) {
		// Add location if necessary
		if (!event.getLocation().equals("")) {
			if (builder.length() > 0)
				builder.append(" | ");

			builder.append(event.getLocation());
		}

		// Add instructor name if necessary.
		if (!event.getInstructor().equals("")) {
			if (builder.length() > 0)
				builder.append(" | ");

			builder.append(event.getInstructor());
		}

		// Add sport parameters.
		for (int i = 0; i < event.getSportParameters().size(); i++) {
			SportParameter p = (SportParameter) event.getSportParameters().get(i);

			// Skip zero and empty values.
			if (!p.getValue().matches("0\\.*0*") && !p.getValue().equals("")) {
				if (builder.length() > 0)
					builder.append(" | ");

				String name = p.getName();
				String unit = p.getUnit(s);

				// Avoid to display speed speed or distance distance.
				if (name.contains("distance") && units.isDistance(unit))
					name = name.replace("distance", "").trim();

				if (name.contains("speed") && units.isSpeed(unit))
					name = name.replace("speed", "").trim();

				// An emptied name adds nothing, so the part starts with the value.
				if (name.length() > 0)
					builder.append(Tools.capitalize(name)).append(" ");

				builder.append(p.getValue());

				if (unit.length() > 0)
					builder.append(" ").append(units.getText(unit));
			}
		}

		// Compact view leaves out HR, calories and mood.
		if (!compactView) {
			// Add average HR if necessary.
			if (!event.getAvgHR().equals("") && !event.getAvgHR().matches("0\\.*0*")) {
				if (builder.length() > 0)
					builder.append(" | ");

				builder.append(context.getText(R.string.avg_hr)).append(" ").append(event.getAvgHR());
			}

			// Add max HR if necessary.
			if (!event.getMaxHR().equals("") && !event.getMaxHR().matches("0\\.*0*")) {
				if (builder.length() > 0)
					builder.append(" | ");

				builder.append(context.getText(R.string.max_hr)).append(" ").append(event.getMaxHR());
			}

			// Add calories if necessary.
			if (!event.getCalories().equals("") && !event.getCalories().matches("0\\.*0*")) {
				if (builder.length() > 0)
					builder.append(" | ");

				builder.append(event.getCalories()).append(" ").append(context.getText(R.string.kcal));
			}

			if (event.getMood() > 0) {
				if (builder.length() > 0)
					builder.append(" | ");

				int drawableResource = 0;

				// Placeholder character that the ImageSpan below draws the mood icon over.
				builder.append(" ");

				// Only moods 1 to 5 map to an icon.
				switch (event.getMood()) {
					case 1:
						drawableResource = R.drawable.rating1;
						break;
					case 2:
						drawableResource = R.drawable.rating2;
						break;
					case 3:
						drawableResource = R.drawable.rating3;
						break;
					case 4:
						drawableResource = R.drawable.rating4;
						break;
					case 5:
						drawableResource = R.drawable.rating5;
						break;
					default:
						break;
				}

				// The span covers just the placeholder space appended above.
				int start = builder.length() - 1;
				int end = builder.length();

				// When the placeholder is the only character, a trailing space follows it. The
				// span still covers only the placeholder.
				if (builder.length() == 1)
					builder.append(" ");

				builder.setSpan(new ImageSpan(context, drawableResource, ImageSpan.ALIGN_BASELINE), start, end,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
	}

	/**
	 * Append training events without sorting. Useful for mainly appending
	 * events at the end of list.
	 *
	 * @param events A list of training events.
	 */
	public void add(List events) {
		add(events, false);
	}

	public void addAndSort(List events) {
		add(events, true);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false; // Headers are not selectable
	}

	public void clearSelected() {
		selected.clear();

		notifyDataSetChanged();
	}

	public void clearSelected(int position) {
		// Integer.valueOf makes this remove(Object), which removes the position value and not the
		// element at index position.
		selected.remove(Integer.valueOf(position));

		notifyDataSetChanged();
	}

	protected Comparator getComparator() {
		return new TrainingEventAdapter.TrainingItemComparator();
	}

	/**
	 * Returns -1 if no header for that day is in the list.
	 */
	public int getDayPosition(int day) {
		return items.indexOf(new TrainingEventAdapter.TrainingItem(new TrainingEventAdapter.Header(day)));
	}

	/**
	 * Returns the live list, so changes show in the rows after the next refresh.
	 */
	public List<Integer> getSelected() {
		return selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlexibleAdapter.Item item = getItem(position);

		if (item.getViewType() == TrainingEventAdapter.TrainingItem.ITEM) {
			TrainingEvent event = (TrainingEvent) item.getItem();
			TrainingEventAdapter.ItemHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);

				convertView = inflater.inflate(R.layout.training_list_item, parent, false);

				holder = new TrainingEventAdapter.ItemHolder();

				holder.date = (TextView) convertView.findViewById(R.id.text_view_training_list_date);
				holder.title = (TextView) convertView.findViewById(R.id.text_view_training_list_title);
				holder.description = (TextView) convertView.findViewById(R.id.text_view_training_list_description);
				holder.sportParameters = (TextView) convertView
						.findViewById(R.id.text_view_training_list_sport_parameters);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_view_training_list_item);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar_training_list);

				convertView.setTag(holder);
			}
			else {
				holder = (TrainingEventAdapter.ItemHolder) convertView.getTag();
			}

			// Set on every bind because recycled views keep the previous row's background. Pressed
			// and focused states are transparent so the list selector shows; otherwise the event
			// colour is used.
			if (isSelected(position))
				convertView.setBackgroundResource(R.drawable.list_item_selected);
			else {
				StateListDrawable d = new StateListDrawable();
				d.addState(new int[] { android.R.attr.state_pressed },
						new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
				d.addState(new int[] { android.R.attr.state_focused },
						new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
				d.addState(StateSet.WILD_CARD, new ColorDrawable(event.getColor()));
				convertView.setBackgroundDrawable(d);
			}

			// Progress is keyed by event id, so it follows the event when rows move.
			holder.progressBar.setVisibility(isShowingProgress(event.getId()) ? View.VISIBLE : View.GONE);

			// To display the date of event:
			// - Daily event -- just add time "21:00"
			// - Other events -- add week date "sun 1.1"
			String date;

			// Time table events show only their time. Others show the short weekday plus the locale's
			// short date of a "yyyy-MM-dd" date. A parse failure leaves the date empty, but the
			// rest of the line is still built.
			if (event.getEventType() == TrainingEvent.IN_TIME_TABLE)
				date = event.getTime();
			else {
				SimpleDateFormat simpleDateParser = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat defaultDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

				try {
					Date eventDate = simpleDateParser.parse(event.getDate());
					Calendar c = Calendar.getInstance();

					c.setTime(eventDate);

					date = Tools.getShortDay(context, c.get(Calendar.DAY_OF_WEEK)) + " "
							+ defaultDateFormat.format(eventDate);
				} catch (ParseException e) {
					date = "";
					Log.e(TAG, "Cannot parse date.", e);
				}
			}

			// Add sport name if the title is not the sport name
			Sport s = (Sport) sports.get(event.getSportId());

			// An unknown sport id falls back to an empty Sport so the row still renders.
			if (s == null)
				s = new Sport();

			TrainingEvent.SplittedComment splittedComment = event.getSplittedComment(s);

			if (!splittedComment.getTitle().equals(s.getName()))
				date += " " + s.getName();

			// Add duration if needed
			String duration = event.getDuration(context);

			if (!duration.equals(""))
				date += " " + duration;

			// Removes the leading space left when the date part is empty.
			date = date.trim();

			holder.date.setText(date);

			final String comment = splittedComment.getComment();
			SpannableStringBuilder builder = new SpannableStringBuilder();

			// Time table events already show their time in the date line.
			if (event.getTime().length() > 0 && event.getEventType() != TrainingEvent.IN_TIME_TABLE)
				builder.append(event.getTime()).append(" ");

			// Bold covers only the title, not the time prefix or the compact-view extras.
			int start = builder.length();
			builder.append(splittedComment.getTitle());

			int end = builder.length();

			// In compact view the comment and parameters join the title line, and the description
			// and parameter views are hidden.
			if (compactView) {
				// Add comment if compact view
				if (comment.length() > 0)
					builder.append(" ").append(comment);

				addParameters(event, s, builder);
			}

			builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			holder.title.setText(builder, TextView.BufferType.SPANNABLE);

			// Add training description if exist
			if (!compactView && comment.length() > 0) {
				holder.description.setText(comment);
				holder.description.setVisibility(View.VISIBLE);
			}
			else
				holder.description.setVisibility(View.GONE);

			// A fresh builder keeps the title's spans out of the parameter line.
			builder = new SpannableStringBuilder();

			// Add parameters if not compact view
			if (!compactView)
				addParameters(event, s, builder);

			if (compactView || builder.length() <= 0)
				holder.sportParameters.setVisibility(View.GONE);
			else {
				holder.sportParameters.setText(builder, TextView.BufferType.SPANNABLE);
				holder.sportParameters.setVisibility(View.VISIBLE);
			}

			/*
			 * Put the image to image view.
			 */
			try {
				// Icons are cached by icon name. On a miss the bitmap is decoded from the app's
				// private file of that name and then cached. Any failure shows the default sport
				// icon.
				Bitmap bMap = bitmapCache.get(s.getIconName());

				if (bMap == null) {
					BufferedInputStream fis = new BufferedInputStream(context.openFileInput(s.getIconName()));
					bMap = BitmapFactory.decodeStream(fis);
					bitmapCache.put(s.getIconName(), bMap);

					fis.close();
				}

				if (event.isFavourite()) {
					// The second layer is drawn on top, so the favourite mark overlays the sport
					// icon.
					Drawable[] drawables = new Drawable[2];

					drawables[0] = new BitmapDrawable(context.getResources(), bMap);
					drawables[1] = context.getResources().getDrawable(R.drawable.favourite_small);

					LayerDrawable drawable = new LayerDrawable(drawables);

					holder.imageView.setImageDrawable(drawable);
				}
				else
					holder.imageView.setImageBitmap(bMap);
			} catch (Exception e) {
				Log.e(TAG, "Cannot find icon " + s.getIconName() + " for sport " + s.getName() + ".");
				holder.imageView.setImageResource(R.drawable.default_sport_icon);
			}
		}
		else {
			TrainingEventAdapter.Header header = (TrainingEventAdapter.Header) item.getItem();
			TrainingEventAdapter.HeaderHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.training_list_header, parent, false);
				holder = new TrainingEventAdapter.HeaderHolder();

				holder.title = (TextView) convertView.findViewById(R.id.text_view_training_header_title);
				holder.duration = (TextView) convertView.findViewById(R.id.text_view_training_header_duration);

				convertView.setTag(holder);
			}
			else
				holder = (TrainingEventAdapter.HeaderHolder) convertView.getTag();

			// Header kinds: year -1 is a day header, value -2 and -1 are the two list headers, and
			// anything else is a week number.
			if (header.year == -1) // Day header
				holder.title.setText(Tools.getLongDay(context, header.value));
			else { // Other headers
				switch (header.value) {
					case -2:
						holder.title.setText(context.getText(R.string.events_in_heiaheia));
						break;
					case -1:
						holder.title.setText(context.getText(R.string.local_events));
						break;
					default:
						holder.title.setText(context.getString(R.string.week) + " " + header.value);
				}
			}

			holder.duration.setText(header.duration.getFormatted(context));
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// One type each for TrainingItem.ITEM (0) and TrainingItem.HEADER (1).
		return 2; // TrainingEvent or separator
	}

	/**
	 * The week is the Calendar WEEK_OF_YEAR of the week's last day, as in Header. Returns -1 if
	 * absent.
	 */
	public int getWeekPosition(int year, int week) {
		return items.indexOf(new TrainingEventAdapter.TrainingItem(new TrainingEventAdapter.Header(year, week)));
	}

	/**
	 * Hides progress circle.
	 */
	public void hideProgress(String id) {
		// Removes the id once; showProgress never adds duplicates.
		progresses.remove(id);

		notifyDataSetChanged();
	}

	public boolean isCompactView() {
		return compactView;
	}

	public boolean isSelected(int position) {
		return selected.contains(position);
	}

	public boolean isShowingProgress(String id) {
		return progresses.contains(id);
	}

	public void remove(TrainingEvent event) {
		TrainingEventAdapter.TrainingItem tmp = new TrainingEventAdapter.TrainingItem(event);

		// Only the event row is removed. Its header and the header's duration total stay as they
		// are.
		items.remove(tmp);

		notifyDataSetChanged();
	}

	/**
	 * Restore saved progresses so that we do not have to refresh original
	 * layouts. If no progresses have not been saved before, nothing happens.
	 *
	 * @param savedInstanceState When activity is created or recreated the saved instance
	 *                           state bundle is used.
	 */
	public void restoreProgresses(Bundle savedInstanceState) {
		if (savedInstanceState == null || !savedInstanceState.containsKey("progresses"))
			return;

		progresses = savedInstanceState.getStringArrayList("progresses");
	}

	/**
	 * Restore saved selected items, so that we do not have to refresh original
	 * layouts. If no selected items have not been saved before, nothing
	 * happens.
	 *
	 * @param savedInstanceState When activity is created or recreated the saved instance
	 *                           state bundle is used.
	 */
	public void restoreSelected(Bundle savedInstanceState) {
		if (savedInstanceState == null || !savedInstanceState.containsKey("selected"))
			return;

		selected = savedInstanceState.getIntegerArrayList("selected");
	}

	/**
	 * Restore the state of training event adapter so that we do not have to
	 * refresh list. If the state has not been saved before, nothing happens.
	 *
	 * @param savedInstanceState When activity is created or recreated the saved instance
	 *                           state bundle is used.
	 */
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null || !savedInstanceState.containsKey("trainingItems"))
			return;

		// Needed so the bundle can create this app's Parcelable classes when unparcelling.
		savedInstanceState.setClassLoader(context.getClassLoader());

		ArrayList<TrainingEventAdapter.TrainingItem> list = savedInstanceState.getParcelableArrayList("trainingItems");

		// Replaces all items. Header durations come back from the parcel and are not recomputed.
		items = new ArrayList<FlexibleAdapter.Item>();

		for (Iterator<TrainingEventAdapter.TrainingItem> it = list.iterator(); it.hasNext(); )
			items.add(it.next());

		restoreSelected(savedInstanceState);
		restoreProgresses(savedInstanceState);
	}

	/**
	 * Saves progress to bundle.
	 *
	 * @param outState Bundle to store the state of training event adapter.
	 */
	public void saveProgresses(Bundle outState) {
		// Copied into a new ArrayList as the Bundle requires, so later changes do not alter the
		// saved list.
		outState.putStringArrayList("progresses", new ArrayList<String>(progresses));
	}

	/**
	 * Saves selected items to bundle.
	 *
	 * @param outState Bundle to store the state of training event adapter.
	 */
	public void saveSelected(Bundle outState) {
		outState.putIntegerArrayList("selected", new ArrayList<Integer>(selected));
	}

	/**
	 * Saves the state of training event adapter so that we do not have to
	 * refresh list.
	 *
	 * @param outState Bundle to store the state of training event adapter.
	 */
	public void saveState(Bundle outState) {
		ArrayList list = new ArrayList<TrainingEventAdapter.TrainingItem>();

		for (Iterator it = items.iterator(); it.hasNext(); )
			list.add(new TrainingEventAdapter.TrainingItem((FlexibleAdapter.Item) it.next()));

		outState.putParcelableArrayList("trainingItems", list);

		saveSelected(outState);
		saveProgresses(outState);
	}

	/**
	 * Does not refresh; call notifyDataSetChanged to rebuild the visible rows.
	 */
	public void setCompactView(boolean compactView) {
		this.compactView = compactView;
	}

	public void setSelected(int position) {
		// Selected positions are kept unique.
		if (!isSelected(position))
			selected.add(position);

		notifyDataSetChanged();
	}

	/**
	 * Leaves exactly this one position selected.
	 */
	public void setSingleSelected(int position) {
		selected.clear();
		selected.add(position);

		notifyDataSetChanged();
	}

	/**
	 * Shows progress circle.
	 */
	public void showProgress(String id) {
		if (!isShowingProgress(id))
			progresses.add(id);

		notifyDataSetChanged();
	}

	/**
	 * A wrapper class to hold the training event of header.
	 */
	public static class Header implements Parcelable, Comparable {

		public static final Parcelable.Creator CREATOR
			= new Parcelable.Creator() {
			public TrainingEventAdapter.Header createFromParcel(Parcel in) {
				return new TrainingEventAdapter.Header(in);
			}

			public TrainingEventAdapter.Header[] newArray(int size) {
				return new TrainingEventAdapter.Header[size];
			}
		};

		public static Parcelable.Creator getCreator() {
			return CREATOR;
		}
		/**
		 * Identity is year and value only. Duration is a running total and is left out of equals,
		 * hashCode and compareTo.
		 */
		protected Duration duration;	protected int year;	protected int value;

		/*
		 * Week header: year and week of year. Day header: year -1 and day.
		 * List headers: year Integer.MAX_VALUE and value -1 or -2.
		 */

	    public Header(int day) {
			value = day;
			year = -1;
			duration = new Duration();
		}

	    public Header(int year, int value) {
			this.year = year;
			this.value = value;
			duration = new Duration();
		}

	    /**
	     * Read order must match writeToParcel: year, value, then duration.
	     */
	    public Header(Parcel in) {
			year = in.readInt();
			value = in.readInt();
			duration = (Duration) Duration.CREATOR.createFromParcel(in);
		}

	    /**
	     * Pending events go under the local-events header (MAX_VALUE, -1). Time table events keep a day
	     * number in their date, parsed as an int. Other events get the year and WEEK_OF_YEAR of the
	     * last day of their week. On a parse failure both stay 0.
	     */
	    public Header(TrainingEvent event) {
			if (event.getEventType() == TrainingEvent.PENDING) {
				year = Integer.MAX_VALUE;
				value = -1;
			}
			else if (event.getEventType() == TrainingEvent.IN_TIME_TABLE) {
				year = -1;
				value = Integer.parseInt(event.getDate());
			}
			else {
	            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();


				try {
					calendar.setTime(dateParser.parse(event.getDate()));
					calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
					year = calendar.get(Calendar.YEAR);
					value = calendar.get(Calendar.WEEK_OF_YEAR);
				} catch (ParseException e) {
					Log.e(TrainingEventAdapter.TAG, "Cannot parse date.", e);
				}
			}

			duration = new Duration();
		}

		public int compareTo(Object another) {
			return compareTo((TrainingEventAdapter.Header) another);
		}

		/**
		 * Orders by year, then value. Day headers (year -1) come first and list headers (year
		 * MAX_VALUE) last, with -2 before -1.
		 */
		public int compareTo(TrainingEventAdapter.Header another) {
			int result = Integer.valueOf(year).compareTo(another.year);

			if (result == 0)
				result = Integer.valueOf(value).compareTo(another.value);

			return result;
		}

		public int describeContents() {
		    return 0;
		}

		public boolean equals(Object obj) {
			boolean result = true;

			if (this == obj)
				result = true;
			else if (obj == null)
				result = false;
			else if (getClass() != obj.getClass())
				result = false;
			else {
				TrainingEventAdapter.Header other = (TrainingEventAdapter.Header) obj;

				if (value != other.value)
					result = false;
				else if (year != other.year)
					result = false;
			}

			return result;
		}

		public Duration getDuration() {
			return duration;
		}

		public int getValue() {
			return value;
		}

		public int getYear() {
			return year;
		}

		/**
		 * Built from the same fields as equals, so equal headers hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;

			result = prime * result + value;
			result = prime * result + year;

			return result;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(year);
			dest.writeInt(value);
			duration.writeToParcel(dest, flags);
		}
	}

	/**
	 * A holder class for header view.
	 */
	public static class HeaderHolder {
		/**
		 * Keeps the header row's views in the view tag, so recycled rows skip findViewById.
		 */
		public TextView duration;
		public TextView title;


		protected HeaderHolder() {
		}
	}

	/**
	 * An item holder class.
	 */
	public static class ItemHolder {
		/**
		 * Keeps the event row's views in the view tag, so recycled rows skip findViewById.
		 */
		public TextView date;
		public TextView title;
		public TextView description;
		public TextView sportParameters;
		public ImageView imageView;
		public ProgressBar progressBar;


		protected ItemHolder() {
		}
	}

	/**
	 * A parcelable training event adapter item
	 */
	public static class TrainingItem extends FlexibleAdapter.Item implements Parcelable {
		/**
		 * View types. The same value is written first to the parcel and selects which payload follows.
		 */
		public static final int HEADER = 1;
		public static final int ITEM = 0;

	    public static final Parcelable.Creator CREATOR
	        = new Parcelable.Creator() {
	        public TrainingEventAdapter.TrainingItem createFromParcel(Parcel in) {
	            return new TrainingEventAdapter.TrainingItem(in);
	        }

	        public TrainingEventAdapter.TrainingItem[] newArray(int size) {
	            return new TrainingEventAdapter.TrainingItem[size];
	        }
	    };

	    public TrainingItem() {
		}

	    /**
	     * Read order mirrors writeToParcel: view type, enabled byte, then payload. An unknown view
	     * type gives a null item and reads no payload.
	     */
	    public TrainingItem(Parcel in) {
			viewType = in.readInt();
			enabled = (in.readByte() == 1);
			switch (viewType) {
	            case ITEM:
				item = TrainingEvent.CREATOR.createFromParcel(in);
				break;
	            case HEADER:
				item = TrainingEventAdapter.Header.CREATOR.createFromParcel(in);
				break;
	            default:
				item = null;
				break;
			}
		}

	    /**
	     * Copies an existing item. saveState uses it to make every item parcelable.
	     */
	    public TrainingItem(FlexibleAdapter.Item item) {
			super(item);
		}

	    public TrainingItem(TrainingEvent event) {
			viewType = ITEM;
			enabled = true;
			item = event;
		}

	    public TrainingItem(TrainingEventAdapter.Header header) {
			viewType = HEADER;
			// Headers are disabled so they cannot be clicked.
			enabled = false;
			item = header;
		}


		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(viewType);
			dest.writeByte(enabled ? (byte) 1 : (byte) 0);
			switch (viewType) {
	            case ITEM:
				((TrainingEvent) item).writeToParcel(dest, flags);
				break;
	            case HEADER:
				((TrainingEventAdapter.Header) item).writeToParcel(dest, flags);
				break;
			}
		}
	}

	/**
	 * A default comparator that sorts TrainingItems by year and week, putting
	 * each header before the events of its week.
	 */
	public static class TrainingItemComparator implements Comparator {
		public static final Integer HEADER = 0;	public static final Integer TRAINING_EVENT = 1;
	    /**
	     * The parser and calendar are shared and changed on every compare, so one comparator must not
	     * be used by two threads at once.
	     */
	    SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");	private Calendar calendar = Calendar.getInstance();


		public int compare(Object lhs, Object rhs) {
	        return compare((FlexibleAdapter.Item) lhs, (FlexibleAdapter.Item) rhs);
		}

		public int compare(FlexibleAdapter.Item lhs, FlexibleAdapter.Item rhs) {
			// Two situations:
			// 1. both are training events
			// 2. combination of training event and header
			int result = 1;

			// Null items and items with null content sort last, and equal to each other.
			if (lhs == null || lhs.getItem() == null)
				result = (rhs == null || rhs.getItem() == null) ? 0 : 1;
			else if (rhs == null || rhs.getItem() == null)
				result = -1;
			else if (lhs.getItem() instanceof TrainingEvent && rhs.getItem() instanceof TrainingEvent)
				result = ((TrainingEvent) lhs.getItem()).compareTo((TrainingEvent) rhs.getItem());
			else {
				// Mixed pairs are keyed by year, then week, then type. Events use the last day of
				// their week, as Header does, so each falls into its header's week. HEADER (0) before
				// TRAINING_EVENT (1) puts each header above its events. An unparseable date keeps all
				// keys at 0, so that event sorts like a header of year 0, week 0.
				Integer lhsYear = 0;
				Integer lhsValue = 0;
				Integer lhsType = 0;
				Integer rhsYear = 0;
				Integer rhsValue = 0;
				Integer rhsType = 0;


				if (lhs.getItem() instanceof TrainingEventAdapter.Header) {
					lhsYear = ((TrainingEventAdapter.Header) lhs.getItem()).year;
					lhsValue = ((TrainingEventAdapter.Header) lhs.getItem()).value;
					lhsType = HEADER;
				}
				else if (lhs.getItem() instanceof TrainingEvent) {
					try {
						calendar.setTime(dateParser.parse(((TrainingEvent) lhs.getItem()).getDate()));
						calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
						lhsYear = calendar.get(Calendar.YEAR);
						lhsValue = calendar.get(Calendar.WEEK_OF_YEAR);
						lhsType = TRAINING_EVENT;
					} catch (ParseException e) {
	                    Log.e(TrainingEventAdapter.TAG, "Cannot parse date.", e);
					}
				}

	            if (rhs.getItem() instanceof TrainingEventAdapter.Header) {
	                rhsYear = ((TrainingEventAdapter.Header) rhs.getItem()).year;
	                rhsValue = ((TrainingEventAdapter.Header) rhs.getItem()).value;
	                rhsType = HEADER;
	            }
	            else if (rhs.getItem() instanceof TrainingEvent) {
	                try {
	                    calendar.setTime(dateParser.parse(((TrainingEvent) rhs.getItem()).getDate()));
	                    calendar.set(Calendar.DAY_OF_WEEK, Tools.getLastDayOfWeek(calendar));
	                    rhsYear = calendar.get(Calendar.YEAR);
	                    rhsValue = calendar.get(Calendar.WEEK_OF_YEAR);
	                    rhsType = TRAINING_EVENT;
	                } catch (ParseException e) {
	                    Log.e(TrainingEventAdapter.TAG, "Cannot parse date.", e);
	                }
	            }

				result = lhsYear.compareTo(rhsYear);

				if (result == 0)
					result = lhsValue.compareTo(rhsValue);

				if (result == 0)
					result = lhsType.compareTo(rhsType);

			}

			return result;
		}
	}
}

/*
 * On creation the fragment either restores both sport lists from saved state or asks SportsService
 * for them, passing the ResultReceiver of its SportsResponder. The responder hands results to
 * setSports through onSports, but only while it is attached, between onResume and onPause.
 * setSports and setSearch both rebuild the rows through SportAdapter.update, which filters the
 * recent and the full list by the lowercase search text and puts a header above each section that
 * keeps a sport. A tap on a sport row reaches selectSport; the bitmap cache taken in onCreate is
 * released in onDestroy.
 */
package net.lantafen.android.heiasports.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lantafen.android.content.BitmapCacheManager;
import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.activities.AddActivity;
import net.lantafen.android.heiasports.content.Sport;
import net.lantafen.android.heiasports.services.SportsService;
import net.lantafen.android.widgets.FlexibleAdapter;

/**
 * The sport list of SportListActivity: recent sports, then all sports, narrowed by the search in
 * the action bar. Choosing a sport stores it in the preference sportId. Started with the extra
 * SportListActivity.selectSport, it then goes on to AddActivity with the extras it was given and
 * passes AddActivity's result back; otherwise it finishes with RESULT_OK.
 */
public class SportListFragment extends SherlockListFragment {

	private static final String TAG = "SportListFragment";

	/**
	 * The same key is removed from the intent before AddActivity starts, so AddActivity does not
	 * see it.
	 */
	public static final String EXTRA_SELECT_SPORT = "net.lantafen.android.heiasports.SportListActivity.selectSport";

	/**
	 * Request code for AddActivity; onActivityResult acts only on this one.
	 */
	protected static final int ADD_TRAINING = 0;

	/**
	 * Null until onCreateView, which is why setSports and setSearch check it before updating.
	 */
	SportAdapter adapter;

	BitmapCacheManager.BitmapCache bitmapCache;

	/**
	 * ArrayList, not List, because onSaveInstanceState stores it with putParcelableArrayList.
	 */
	private ArrayList sports;

	private ArrayList recentSports;

	/**
	 * Trimmed and lowercased; the empty string matches every name, since contains("") is true.
	 */
	private String search;

	private SportsResponder sportsResponder;

	private void getSports() {
		// Marked started before the service is launched, so a second call sends nothing.
		if (!sportsResponder.isStarted(SportsService.ACTION_GET_SPORTS)) {
			Intent intent = new Intent(getActivity(), SportsService.class);
			intent.putExtra("net.lantafen.android.heiasports.SportsService.EXTRA_RESULT_RECEIVER",
					sportsResponder.getResultReceiver());
			intent.putExtra("net.lantafen.android.heiasports.SportsService.ACTION", SportsService.ACTION_GET_SPORTS);
			sportsResponder.setStarted(SportsService.ACTION_GET_SPORTS);
			getActivity().startService(intent);
		}
	}

	/**
	 * RECENT replaces the recent list and any other type replaces the full list; the input is
	 * copied, so the caller may change its list afterwards without touching the rows.
	 */
	final void setSports(List inSports, SportsResponder.SportListType type) {
		if (type == SportsResponder.SportListType.RECENT) {
			recentSports = new ArrayList(inSports);
		} else {
			sports = new ArrayList(inSports);
		}
		if (adapter != null) {
			adapter.update();
		}
	}

	final void setSearch(String text) {
		// For example "  Ball " becomes "ball", which keeps both Football and Basketball in
		// addSection.
		search = text.trim().toLowerCase(Locale.getDefault());
		if (adapter != null) {
			adapter.update();
		}
	}

	final void selectSport(Sport sport) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putString("sportId", sport.getId());
		// commit writes synchronously, so sportId is stored before AddActivity or the caller reads
		// it.
		editor.commit();
		Intent launch = getActivity().getIntent();
		if (launch.getBooleanExtra(EXTRA_SELECT_SPORT, false)) {
			// The training event, its type and date and the plan count go on to AddActivity.
			Intent intent = new Intent(getActivity(), AddActivity.class);
			// getExtras is non-null here because the flag was just read from it; setting the class
			// loader lets the app's own Parcelable extras be rebuilt when the bundle is unpacked.
			Bundle extras = launch.getExtras();
			extras.setClassLoader(getActivity().getClassLoader());
			intent.putExtras(extras);
			intent.removeExtra(EXTRA_SELECT_SPORT);
			startActivityForResult(intent, ADD_TRAINING);
		} else {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add result goes to whoever started the sport list.
		if (requestCode == ADD_TRAINING) {
			// Any result code, RESULT_CANCELED too, is passed on and the sport list closes with
			// it.
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the search item never appears.
		setHasOptionsMenu(true);
		bitmapCache = BitmapCacheManager.getBitmapCache();
		search = "";
		sports = new ArrayList();
		recentSports = new ArrayList();
		// Given the bundle that saveState wrote, so the responder's state survives a restart.
		sportsResponder = new SportsResponder(savedInstanceState);
		// Saved lists skip the service request; without them getSports starts one.
		if (savedInstanceState != null && savedInstanceState.containsKey("sports")) {
			savedInstanceState.setClassLoader(getActivity().getClassLoader());
			sports = savedInstanceState.getParcelableArrayList("sports");
			recentSports = savedInstanceState.getParcelableArrayList("recentSports");
		} else {
			getSports();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sport_list, menu);
		MenuItem item = menu.findItem(R.id.menu_sport_list);
		// A new menu starts with an empty search.
		setSearch("");
		// Without the action view the search is never wired, and every sport stays listed because
		// search was just reset.
		if (item.getActionView() == null) {
			Log.e(TAG, "Search view missing.");
			return;
		}
		final EditText text = (EditText) item.getActionView().findViewById(R.id.edit_text_sport_list_search);
		text.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds all rows from the stored lists; no service call is made.
				setSearch(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			public boolean onMenuItemActionExpand(MenuItem item) {
				text.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT asks for the keyboard without forcing it; returning true lets the
				// item expand.
				imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
				return true;
			}

			// Clearing the text fires afterTextChanged, which calls setSearch("").
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Closing the search shows every sport again.
				text.setText("");
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sport_list, container, false);
		adapter = new SportAdapter(this);
		setListAdapter(adapter);
		// Fills the new adapter from lists already restored or received, since results can arrive
		// before the view exists.
		adapter.update();
		return view;
	}

	@Override
	public void onDestroy() {
		BitmapCacheManager.releaseBitmapCache();
		bitmapCache = null;
		sportsResponder = null;
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FlexibleAdapter.Item item = adapter.getItem(position);
		// Headers are disabled rows; the type check still keeps a header from being cast to Sport.
		if (item.getViewType() == SportItem.SPORT) {
			selectSport((Sport) item.getItem());
		}
	}

	// The responder has the fragment as its owner only between onResume and onPause.
	@Override
	public void onPause() {
		// isFinishing tells the responder whether the activity is leaving for good or may come
		// back.
		sportsResponder.detach(getActivity().isFinishing());
		super.onPause();
	}

	@Override
	public void onResume() {
		sportsResponder.attach(this);
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Storing both lists lets onCreate skip the service call after a restart.
		outState.putParcelableArrayList("sports", sports);
		outState.putParcelableArrayList("recentSports", recentSports);
		sportsResponder.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	static class SportsResponder extends net.lantafen.android.heiasports.content.SportsResponder {
		public static final String TAG = "SportListFragment.SportsResponder";

		public SportsResponder(Bundle savedState) {
			super(savedState);
		}

		@Override
		protected String getTag() {
			return TAG;
		}

		@Override
		protected void onSports(List sports, SportListType type) {
			SportListFragment fragment = (SportListFragment) getOwner();
			if (fragment != null) {
				fragment.setSports(sports, type);
			}
		}
	}

	/**
	 * Headers carry their text and are disabled; sport rows carry the Sport and are enabled. The
	 * type values 0 and 1 fit the two types getViewTypeCount reports.
	 */
	static class SportItem extends FlexibleAdapter.Item {
		public static final int HEADER = 0;
		public static final int SPORT = 1;

		SportItem(String header) {
			viewType = HEADER;
			enabled = false;
			item = header;
		}

		SportItem(Sport sport) {
			viewType = SPORT;
			enabled = true;
			item = sport;
		}
	}

	static class SportAdapter extends FlexibleAdapter {
		final SportListFragment fragment;

		SportAdapter(SportListFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * header is a string resource id. Matching is by lowercase substring of the name, so a
		 * search of "run" keeps "Running" and "Trail run".
		 */
		private void addSection(int header, List sports) {
			List sectionItems = new ArrayList();
			for (Object o : sports) {
				Sport sport = (Sport) o;
				if (sport.getName().toLowerCase(Locale.getDefault()).contains(fragment.search)) {
					sectionItems.add(new SportItem(sport));
				}
			}
			// A section without sports has no header either.
			if (sectionItems.size() > 0) {
				items.add(new SportItem(fragment.getString(header)));
				items.addAll(sectionItems);
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False makes the ListView ask each row whether it is enabled instead of treating
			// every row as clickable.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			FlexibleAdapter.Item item = getItem(position);
			LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
			// Header and sport rows use different layouts, so each branch inflates its own only
			// when no view is given to reuse.
			if (item.getViewType() == SportItem.HEADER) {
				if (view == null) {
					view = inflater.inflate(R.layout.sport_list_header, parent, false);
				}
				((TextView) view).setText(item.getItem().toString());
				return view;
			}
			if (view == null) {
				view = inflater.inflate(R.layout.sport_list_item, parent, false);
			}
			Sport sport = (Sport) item.getItem();
			((TextView) view.findViewById(R.id.text_view_sport_list_item)).setText(sport.getName());
			ImageView icon = (ImageView) view.findViewById(R.id.image_view_sport_list_item);
			// Any failure here, such as a missing icon file from openFileInput, falls back to the
			// default icon.
			try {
				// Icons are cached by file name; on a miss they are read from the internal file.
				Bitmap bitmap = fragment.bitmapCache.get(sport.getIconName());
				if (bitmap == null) {
					BufferedInputStream bis = new BufferedInputStream(
							fragment.getActivity().openFileInput(sport.getIconName()));
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					fragment.bitmapCache.put(sport.getIconName(), bitmap);
				}
				icon.setImageBitmap(bitmap);
			} catch (Exception e) {
				Log.e(TAG, "Cannot find icon " + sport.getIconName() + " for sport " + sport.getName() + ".");
				icon.setImageResource(R.drawable.default_sport_icon);
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Rebuilds the rows from the fragment's lists and search.
		 */
		final void update() {
			// Recent sports come first, then all sports; a sport in both lists shows in both
			// sections.
			items.clear();
			addSection(R.string.recent, fragment.recentSports);
			addSection(R.string.all_sports, fragment.sports);
			notifyDataSetChanged();
		}
	}
}

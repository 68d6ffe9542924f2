/*
 * Works out which app pages are shown and in what order, as a list of page ids whose index is the
 * pager position. setVisible builds the list from the "pages" preference or the default positions,
 * then, when the user has not signed in, swaps the sign-in-only pages for the OAuth page. A
 * preference listener only raises the updated flag when "pages" or "accessToken" change; the list
 * is rebuilt lazily on the next isUpdated call. monitorUpdates and releaseUpdateMonitor register
 * and remove that listener and should be called in pairs.
 */
package net.lantafen.android.heiasports.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.lantafen.android.heiasports.R;

public class Pages {
	
	private static final String TAG = "Pages";
	
	/**
	 * Kept in a field so the listener stays strongly reachable while registered with
	 * SharedPreferences.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    		if (key.equals("pages") || key.equals("accessToken")) {
    			updated = true;
    		}
    	}
	};

	private Context context;
	private SharedPreferences prefs;
	private List visible = new ArrayList();
	boolean updated = false;
	private boolean signedIn = false;
	
	/**
	 * The constructor's signedIn flag wins; otherwise both token keys must be stored.
	 */
	private boolean isSigningInDone() {
        return (signedIn || (prefs.contains("accessToken") && prefs.contains("tokenSecret")));
	}
	
	private void setVisible() {
		visible.clear();
		
        int[] defaultPositions = context.getResources().getIntArray(R.array.default_page_positions);

		if (prefs.contains("pages")) {
			// Ids are stored as "2;0;1"; an entry that does not parse, including the single empty
			// entry of an empty string, is logged and skipped.
			String[] arrVisible = prefs.getString("pages", "0").split(";");
			for (String id : arrVisible) {
                try {
                    visible.add(Integer.parseInt(id));
                } 
                catch (NumberFormatException nfe) {
                	Log.e(TAG, "Invalid page: " + id);
                }
            }
		}
		else {
			// default_page_positions gives each page id its position, so page i goes to
			// defaultPositions[i].
			for (int i = 0; i < defaultPositions.length; i++) {
	            visible.add(i);
			}
			// With defaultPositions {2,0,1}: [0,1,2] becomes [1,1,0], then [1,2,0], so page 0
			// lands at position 2. This needs the array to hold each position from 0 to length-1
			// exactly once.
			for (int i = 0; i < defaultPositions.length; i++) {
	            visible.set(defaultPositions[i], i);
			}
		}

		if (!isSigningInDone()) {
			int pageTrainingLog = context.getResources().getInteger(R.integer.page_training_log);
			int pageTrainingPlan = context.getResources().getInteger(R.integer.page_training_plan);
			int pageTimeTable = context.getResources().getInteger(R.integer.page_time_table);
			int pageOAuth = context.getResources().getInteger(R.integer.page_oauth);
			
			// The OAuth page takes the training log's current position, or its default position
			// when the user has hidden it.
			int oAuthPosition = visible.indexOf(pageTrainingLog);
			if (oAuthPosition == -1) {
				oAuthPosition = defaultPositions[pageTrainingLog];
			}
			
			// Pages that need signing in are replaced by the OAuth page at the training log's position.
			visible.remove((Object) pageTrainingLog);
			visible.remove((Object) pageTrainingPlan);
			visible.remove((Object) pageTimeTable);
			
			// After removals the list may be shorter than the saved position, so the OAuth page is
			// then appended.
			if (oAuthPosition < visible.size()) {
				visible.add(oAuthPosition, pageOAuth);
			}
			else {
				visible.add(pageOAuth);
			}
		}
	}
	
	private Pages () {
		super();
	}

	public Pages(Context context) {
		this();
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		setVisible();
	}

	public Pages(Context context, boolean signedIn) {
		this();
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.signedIn = signedIn;		
		setVisible();
	}
	
	/**
	 * Returns every page id, not only visible ones: visible pages keep their order and each
	 * missing id is inserted at its default position, or appended when that is past the end.
	 */
	public List getAll() {
		List pages = new ArrayList(visible);
		// The OAuth page is left out since it only stands in for pages that need signing in.
		pages.remove((Object) context.getResources().getInteger(R.integer.page_oauth));
		int[] defaultPositions = context.getResources().getIntArray(R.array.default_page_positions);
		for (int i = 0; i < defaultPositions.length; i++) {
			if (pages.contains(i)) {
				continue;
			}
			if (defaultPositions[i] < pages.size()) {
				pages.add(defaultPositions[i], i);	
			}
			else {
				pages.add(i);
			}
		}
		return pages;
	}
	
	/**
	 * The argument indexes page_classes directly, the same array whose index getPosition(Object)
	 * treats as a page id; null comes back when the class is missing, is not a Fragment or lacks a
	 * public no-argument constructor.
	 */
	public Fragment getFragment(int position) {
		String[] pageClassNames = context.getResources().getStringArray(R.array.page_classes);
		Fragment fragment = null;
		try {
			Class c = Class.forName(pageClassNames[position]);
	        fragment = (Fragment) c.newInstance();
		}
		catch (Exception e) {
        	Log.e(TAG, "Cannot create page fragment instance.");
		}
        return fragment;
	}
	
	/**
	 * Picks the OAuth page before sign-in, else the saved "initialPage" preference, else the
	 * resource default, and returns its position, falling back to 0 when that page is hidden.
	 */
	public int getInitialPosition() {
		int pageId = context.getResources().getInteger(R.integer.initial_page);
    	if (!isSigningInDone()) {
    		pageId = context.getResources().getInteger(R.integer.page_oauth);
    	}
    	else if (prefs.contains("initialPage")) {
            try {
            	pageId = Integer.parseInt(prefs.getString("initialPage", Integer.toString(pageId)));
            } 
            catch (NumberFormatException nfe) {
            	Log.e(TAG, "Cannot parse initial page.");
            }  		
    	}
    	int position = visible.indexOf(pageId);
    	return position == -1? 0 : position;
	}
	
	public int getPageId(int position) {
		return (Integer) visible.get(position);
	}
	
	public float getPageWidth(int position) {
		return 1f;
	}
	
	public int getPosition(int pageId) {
		return visible.indexOf(pageId);
	}
	
	public int getPosition(Object pageFragment) {
        String[] pageClassNames = context.getResources().getStringArray(R.array.page_classes);
        int pageId = -1;
		for (int i = 0; i < pageClassNames.length; i++) {
			// Matches by exact class name; a class not listed leaves pageId at -1, which is never
			// in the list.
			if (pageFragment.getClass().getName().equals(pageClassNames[i])) {
				pageId = i;
				break;
			}
		}
		int position = visible.indexOf(pageId);
		if (position == -1) {
			// POSITION_NONE tells a PagerAdapter the fragment is gone, so the pager drops it.
			position = PagerAdapter.POSITION_NONE;
		}
		return position;		
	}
	
	public String getTitle(int position) {
        String[] pageTitles = context.getResources().getStringArray(R.array.page_titles);
        // Positions beyond the titles array give an empty title instead of throwing.
        if (position >= pageTitles.length) {
        	return "";
        }
        return pageTitles[position];
	}	
	
	public int getVisibleCount() {
		return visible.size();
	}
	
	/**
	 * Rebuilds the list and clears the flag, so it reports true once per batch of relevant
	 * preference changes.
	 */
	public boolean isUpdated() {
		if (updated) {
			setVisible();
			updated = false;
			return true;
		}
		return false;
	}
	
	public boolean isVisible(int pageId) {
		return visible.contains(pageId);
	}	
	
	public void monitorUpdates() {
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}	
	
	public void releaseUpdateMonitor() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}
	
	/**
	 * Stored as a string because getInitialPosition reads it with getString and parses it.
	 */
	public void saveInitialPage(int pageId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("initialPage", String.valueOf(pageId));
		editor.commit();		
	}	
	
	/**
	 * Writes ids joined by ";", the format setVisible reads; [2,0,1] becomes "2;0;1", and an empty
	 * list becomes "", which later yields no pages. commit writes synchronously.
	 */
	public void saveVisible(List visible) {
		StringBuilder s = new StringBuilder();
		for (Integer id : (List<Integer>) visible) {
			if (s.length() > 0) {
				s.append(";");
			}
			s.append(id);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pages", s.toString());
		editor.commit();
	}	
	
}

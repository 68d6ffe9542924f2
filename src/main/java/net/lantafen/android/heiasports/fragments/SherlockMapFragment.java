package net.lantafen.android.heiasports.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Watson;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment with ActionBarSherlock's fragment menu calls, as SherlockFragment has them. Like
 * the real map, the map view keeps its touches from the parent (the pager) unless
 * setPreventParentScrolling(false) is called before onCreateView.
 */
public class SherlockMapFragment extends SupportMapFragment implements
		Watson.OnCreateOptionsMenuListener, Watson.OnPrepareOptionsMenuListener,
		Watson.OnOptionsItemSelectedListener {

	private SherlockFragmentActivity activity;

	private boolean preventParentScrolling = true;

	public SherlockFragmentActivity getSherlockActivity() {
		return activity;
	}

	@Override
	public void onAttach(Activity activity) {
		if (!(activity instanceof SherlockFragmentActivity))
			throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a SherlockFragmentActivity.");
		this.activity = (SherlockFragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!preventParentScrolling)
					return false;
				// The gesture is kept, and the parents may not take it over until it ends.
				ViewParent parent = v.getParent();
				int action = event.getActionMasked();
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
				return true;
			}
		});
		return view;
	}

	/**
	 * True (the default) keeps the map's touches from the parent views, so a pager does not
	 * change pages while the map is dragged; false lets them through.
	 */
	public void setPreventParentScrolling(boolean preventParentScrolling) {
		this.preventParentScrolling = preventParentScrolling;
	}

	@Override
	public final void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
		onCreateOptionsMenu(new MenuWrapper(menu), activity.getSupportMenuInflater());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public final void onPrepareOptionsMenu(android.view.Menu menu) {
		onPrepareOptionsMenu(new MenuWrapper(menu));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItemWrapper(item));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}

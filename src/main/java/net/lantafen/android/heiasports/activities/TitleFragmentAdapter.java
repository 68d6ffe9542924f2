package net.lantafen.android.heiasports.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the pager the visible pages of content.Pages and the tab indicator their titles. Each
 * page's fragment is tagged with its page id, not its position, so a page keeps its fragment when
 * the pages are reordered; a page that is no longer visible loses its fragment.
 */
class TitleFragmentAdapter extends PagerAdapter {

	static final String TAG_PREFIX = "MovableFragmentStatePagerAdapter.id.";

	final MainActivity activity;
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction = null;
	private Fragment primaryItem = null;

	TitleFragmentAdapter(MainActivity activity, FragmentManager fragmentManager) {
		super();
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		return activity.pages.getVisibleCount();
	}

	/**
	 * The fragment's current position, or POSITION_NONE when its page is hidden.
	 */
	@Override
	public int getItemPosition(Object object) {
		return activity.pages.getPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.pages.getTitle(activity.pages.getPageId(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		int pageId = activity.pages.getPageId(position);
		String tag = TAG_PREFIX + pageId;
		// A fragment kept by the manager (detached, or restored after a restart) is reused.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = activity.pages.getFragment(pageId);
			transaction.add(container.getId(), fragment, tag);
		}
		if (fragment != primaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		Fragment fragment = (Fragment) object;
		if (activity.pages.getPosition(fragment) == POSITION_NONE) {
			transaction.remove(fragment);
		} else {
			transaction.detach(fragment);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != primaryItem) {
			if (primaryItem != null) {
				primaryItem.setMenuVisibility(false);
				primaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}

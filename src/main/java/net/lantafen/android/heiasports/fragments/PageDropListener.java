/*
 * Passes a drag-and-drop reorder from the list to the adapter's moveItem, and ignores it while no
 * adapter exists yet.
 */
package net.lantafen.android.heiasports.fragments;

import com.mobeta.android.dslv.DragSortListView;

class PageDropListener implements DragSortListView.DropListener {
	final PageFragment fragment;

	PageDropListener(PageFragment fragment) {
		this.fragment = fragment;
	}

	public void drop(int from, int to) {
		if (fragment.adapter != null)
			fragment.adapter.moveItem(from, to);
	}
}

/*
 * Routes a tap on a page row to the fragment's adapter: a description tap selects that row's page
 * id, and any other tap toggles the page's visibility.
 */
package net.lantafen.android.heiasports.fragments;

import android.view.View;

class ListItemListener implements View.OnClickListener {
	final PageFragment fragment;

	private int id;
	private ListItemType type;

	public ListItemListener(PageFragment fragment, ListItemType type, int id) {
		this.fragment = fragment;
		this.type = type;
		this.id = id;
	}

	@Override
	public void onClick(View view) {
		if (type == ListItemType.DESCRIPTION)
			fragment.adapter.setSelected(id);
		else
			fragment.adapter.toggleVisible(id);
	}
}

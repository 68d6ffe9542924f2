/*
 * Caches a page row's child views in its tag, so recycled rows skip the lookups.
 */
package net.lantafen.android.heiasports.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public TextView description;
	public ImageView upDown;
	public View upDownDivider;
	public ImageView visible;
	public View visibleDivider;
}

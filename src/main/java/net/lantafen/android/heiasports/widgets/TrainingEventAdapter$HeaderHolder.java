package net.lantafen.android.heiasports.widgets;

import android.widget.TextView;

/**
 * A holder class for header view.
 */
public class TrainingEventAdapter$HeaderHolder {
	/**
	 * Keeps the header row's views in the view tag, so recycled rows skip findViewById.
	 */
	public TextView duration;
	public TextView title;


	protected TrainingEventAdapter$HeaderHolder() {
	}
}

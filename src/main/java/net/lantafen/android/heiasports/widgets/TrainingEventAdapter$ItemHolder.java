package net.lantafen.android.heiasports.widgets;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An item holder class.
 */
public class TrainingEventAdapter$ItemHolder {
	/**
	 * Keeps the event row's views in the view tag, so recycled rows skip findViewById.
	 */
	public TextView date;
	public TextView title;
	public TextView description;
	public TextView sportParameters;
	public ImageView imageView;
	public ProgressBar progressBar;


	protected TrainingEventAdapter$ItemHolder() {
	}
}

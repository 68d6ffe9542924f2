/*
 * Shows the select_training layout in an action-bar activity whose volume keys control the music
 * stream and whose home button closes the screen. onCreate sets the volume stream, layout and up
 * arrow; onOptionsItemSelected finishes on the home item and passes any other item to the
 * superclass.
 */
package net.lantafen.android.heiasports.activities;

import android.media.AudioManager;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import net.lantafen.android.heiasports.R;

public class SelectTrainingEventActivity extends SherlockFragmentActivity {

    @SuppressWarnings("unused")
	protected static final String TAG = "SelectTrainingEventActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        // Volume control
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Layout
	    this.setContentView(R.layout.select_training);
	    // Action bar
	    ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);	
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so the home branch reports the item as handled; only the default branch
		// takes the superclass answer.
		boolean handled = true;		
		switch(item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;	
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;	
	}   	
	
}

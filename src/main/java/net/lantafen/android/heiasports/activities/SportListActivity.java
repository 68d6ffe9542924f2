/*
 * Shows the sports layout with music-stream volume keys and an action-bar up arrow. Pressing home
 * calls finish, which removes this screen from the back stack rather than starting a parent
 * activity.
 */
package net.lantafen.android.heiasports.activities;

import android.media.AudioManager;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import net.lantafen.android.heiasports.R;

public class SportListActivity extends SherlockFragmentActivity {
	
	private static final String TAG = "SportListActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        // Volume control
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // Layout
	    this.setContentView(R.layout.sports);
	    // Action bar
	    ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;		
		switch(item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;	
			default:
				// Items other than home return whatever the superclass decides.
				handled = super.onOptionsItemSelected(item);
		}
		return handled;	
	}   
}

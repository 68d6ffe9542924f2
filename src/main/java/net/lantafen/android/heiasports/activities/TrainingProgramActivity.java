/*
 * Base screen for a training program whose subclasses supply checkEdited, which both the back key
 * and the action-bar home button call instead of closing directly. It can bind to BluetoothService
 * through the nested connection object, which writes the connected service back into the
 * activity's field. The BluetoothHost getters expose that field and the default adapter.
 * bindBluetoothService needs the adapter captured in onCreate, so it must run after onCreate, and
 * onDestroy releases any binding made.
 */
package net.lantafen.android.heiasports.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import net.lantafen.android.heiasports.R;
import net.lantafen.android.heiasports.services.BluetoothService;
import net.lantafen.android.heiasports.utilities.BluetoothHost;

public abstract class TrainingProgramActivity extends SherlockFragmentActivity implements BluetoothHost {
	
	protected static final String TAG = "TrainingProgramActivity";
	
	private ServiceConnection bluetoothConnection = new BluetoothConnection(this);
	BluetoothService bluetoothService;
	/** True once bindService has been called, whether or not the service has connected yet. */
	private boolean bluetoothBound;
	private BluetoothAdapter bluetoothAdapter;
	public abstract void checkEdited();
	
    /**
     * Builds "<packageName>.activities.TrainingProgramActivity" and loads it by reflection; if no
     * such class exists it logs and returns null, so callers must check the result.
     */
    public static Class<?> getTrainingProgramActivityClass(String packageName) {
    	StringBuilder builder = new StringBuilder();
		builder.append(packageName);
		builder.append(".activities.TrainingProgramActivity");
    	Class<?> theClass = null;
    	try {
			theClass = Class.forName(builder.toString());
		} catch (ClassNotFoundException ex) {
			Log.e(TAG, "Cannot find training program activity class.");
		}
		return theClass;
    }    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        // Volume control
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // Layout
	    this.setContentView(R.layout.training_program);
	    // Action bar
	    ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);	    
	    // Null on devices without Bluetooth, in which case bindBluetoothService does nothing.
	    this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
    public void bindBluetoothService() {
    	// Binds only when an adapter exists, is switched on and no service is connected yet; while
    	// a bind is still pending the field is null, so a second call binds again.
    	if(this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled() && this.bluetoothService == null) {
    		// The OR keeps the flag true once any bind call has succeeded, even if a later call
    		// returns false.
    		this.bluetoothBound |= this.bindService(new Intent(this, BluetoothService.class), this.bluetoothConnection, Context.BIND_AUTO_CREATE);
    	}
    }
	
	@Override
	protected void onDestroy() {
		// Unbinds whenever a bind was made, connected or not. The field is then cleared, so
		// getBluetoothService returns null.
		if(this.bluetoothBound) {
			this.unbindService(this.bluetoothConnection);
			this.bluetoothService = null;
		}		
		super.onDestroy();
	}
	
    @Override
    public void onBackPressed() {
    	// Back does not finish here; closing is left to the subclass's checkEdited.
    	this.checkEdited();
    }	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;		
		switch(item.getItemId()) {
			case android.R.id.home:
				this.checkEdited();
				break;	
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;	
	}

	@Override
	public BluetoothAdapter getBluetoothAdapter() {
		return this.bluetoothAdapter;
	}

	@Override
	public BluetoothService getBluetoothService() {
		return bluetoothService;
	}
	
	static class BluetoothConnection implements ServiceConnection {
		
		final TrainingProgramActivity activity;
		
		BluetoothConnection(TrainingProgramActivity passedActivity) {
			this.activity = passedActivity;		
		}
	
		public void onServiceConnected(ComponentName name, IBinder service) {
	        BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) service;
	        // The cast expects BluetoothService's own binder; the service is visible through
	        // getBluetoothService only after this callback runs.
	        this.activity.bluetoothService = binder.getService();
		}
	
		public void onServiceDisconnected(ComponentName name) {
			Log.e("TrainingProgramActivity", "BluetoothService disconnected.");
			this.activity.bluetoothService = null;
		}
	}
}

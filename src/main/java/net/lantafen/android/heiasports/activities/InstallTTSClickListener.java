/*
 * On OK in the install dialog, starts the system activity that installs text-to-speech data,
 * launching the intent through the fragment.
 */
package net.lantafen.android.heiasports.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Listens for ok clicks to install text-to-speech
 * 
 */
class InstallTTSClickListener implements DialogInterface.OnClickListener {

	final InstallTTSDialogFragment fragment;
	
	InstallTTSClickListener(InstallTTSDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
		// If no app handles this action, startActivity throws ActivityNotFoundException.
		fragment.startActivity(intent);
	}
	
}

package net.lantafen.android.heiasports.services;

/**
 * Counts queued utterances and gives up audio focus once all of them have completed.
 */
class TrackerService$UtteranceCompletedListener implements
		android.speech.tts.TextToSpeech.OnUtteranceCompletedListener {
	final TrackerService trackerService;
	private int queued;

	public TrackerService$UtteranceCompletedListener(TrackerService trackerservice) {
		trackerService = trackerservice;
		queued = 0;
		queued = 0;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// Extra completions can drive the count below zero; queue() resets it to 0 before
		// counting.
		queued--;
		if (trackerService.audioManager != null && queued <= 0)
			trackerService.audioManager
					.abandonAudioFocus(trackerService.audioFocusChangeListener);
	}

	/**
	 * Call once for each utterance handed to text-to-speech.
	 */
	public void queue() {
		if (queued < 0)
			queued = 0;
		queued++;
	}
}

package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
{
    final Audio106597 audio;

	CancelTrackInfoListener(Audio106597 audio) {
	    this.audio = audio;
	}

	final public void onCancel(final DialogInterface dialog) {
		// Does nothing unless a load task exists; then it interrupts the task and clears the info
		// state.
		if (audio.infoLoadTask != null) {
			audio.infoLoadTask.cancel(true);
			audio.clearInfoState();
			audio.resetInfoFields();
			audio.removeDialog(3);
		}
	}
};

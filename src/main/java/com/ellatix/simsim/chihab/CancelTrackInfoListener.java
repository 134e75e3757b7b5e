/*
 * When its dialog is cancelled, cancels the running track-info task with interruption, drops the
 * task and the pending track, and removes the progress dialog.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
{
    final Audio106600 audio;

	CancelTrackInfoListener(Audio106600 audio) {
	    this.audio = audio;
	}

	final public void onCancel(final DialogInterface dialog) {
		// With no task running, cancelling does nothing, and the progress dialog is not removed
		// either.
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.pendingTrack = null;
			audio.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
		}
	}
}

/*
 * Closes the track-info progress dialog and tells the user, with a long toast, that the track info
 * could not be fetched.
 */
package com.ellatix.simsim.chihab;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
    final Audio106600 audio;

	TrackInfoErrorRunnable2(Audio106600 audio) {
	    this.audio = audio;
	}

	final public void run() {
		audio.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

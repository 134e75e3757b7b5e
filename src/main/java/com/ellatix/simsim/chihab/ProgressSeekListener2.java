/*
 * Handles seek-bar changes made by the user. It seeks the service only when this activity's
 * playlist is playing, but it always updates the shown time.
 */
package com.ellatix.simsim.chihab;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio106600 audio;

	ProgressSeekListener2(Audio106600 audio) {
	    this.audio = audio;
	}

	final public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls report fromUser false, so updates from the progress
		// updater never loop back into seekTo.
		if (fromUser && (audio.audioService != null)) {
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTime(TimeFormat.format(progress));
		}
	}

	final public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	final public void onStopTrackingTouch(final SeekBar seekBar) {
	}
}

/*
 * Turns user drags of the seek bar into seeks on the playback service.
 */
package com.ellatix.simsim.chihab;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio106593 activity;

	SeekBarListener(Audio106593 activity) {

		this.activity = activity;

	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Changes made in code, such as ProgressUpdater2's setProgress, carry fromUser false and
		// are ignored. The time text follows any user drag, but the service only seeks while the
		// current playlist is playing.
		if (fromUser && this.activity.audioService != null) {

			if (this.activity.isCurrentPlaylistPlaying()) {

				this.activity.audioService.seekTo(progress);

			}

			this.activity.setCurrentTimeText(TimeFormat.format(progress));

		}

	}

	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}

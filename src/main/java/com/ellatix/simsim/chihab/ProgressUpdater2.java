/*
 * Copies the service's playback position into the seek bar and the current-time text. While the
 * service is playing it reposts the activity's positionUpdater every 1000 ms. Once playback stops,
 * no new post is made.
 */
package com.ellatix.simsim.chihab;

final class ProgressUpdater2 implements Runnable {

	final Audio106593 activity;

	ProgressUpdater2(Audio106593 activity) {

		this.activity = activity;

	}

	public void run() {

		if (this.activity.audioService != null) {

			if (this.activity.seekBar != null) {

				int position = this.activity.audioService.getPosition();

				// A position of -1 shows "0:00" instead of a formatted time.
				if (position != -1) {

					this.activity.seekBar.setProgress(position);

					this.activity.setCurrentTimeText(TimeFormat.format(position));

				} else {

					this.activity.seekBar.setProgress(position);

					this.activity.setCurrentTimeText("0:00");

				}

				// Posts positionUpdater again after 1000 ms only while the service is playing.
				if (this.activity.audioService.isPlaying())

					this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);

			}

		}

	}
}

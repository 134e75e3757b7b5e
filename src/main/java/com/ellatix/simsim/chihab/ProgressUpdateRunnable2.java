/*
 * Copies the service's playback position into the seek bar and time label, then reschedules the
 * activity's progressUpdater while playback continues.
 */
package com.ellatix.simsim.chihab;

final class ProgressUpdateRunnable2 implements Runnable
{
    final Audio106600 audio;

	ProgressUpdateRunnable2(Audio106600 audio) {
	    this.audio = audio;
	}

	final public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int seconds = audio.audioService.getPosition();

				// A position of -1 is still passed to setProgress, but the label shows 0:00
				// instead of a formatted -1.
				if (seconds != -1) {
					audio.seekBar.setProgress(seconds);
					audio.setCurrentTime(TimeFormat.format(seconds));
				}
				else {
					audio.seekBar.setProgress(seconds);
					audio.setCurrentTime("0:00");
				}

				// progressUpdater is scheduled again every second only while playing; otherwise
				// updates stop here.
				if (audio.audioService.isPlaying()) {
					// The repost uses audio.progressUpdater rather than this instance, and once
					// playback stops it is no longer rescheduled.
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
		}
	}
}

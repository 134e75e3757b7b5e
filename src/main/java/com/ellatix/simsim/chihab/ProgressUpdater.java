/*
 * Copies the bound AudioService's position into the seek bar and the elapsed-time label. It does
 * nothing until both the service and the seek bar exist.
 */
package com.ellatix.simsim.chihab;

// Updates seekbar and current time display, re-posting itself every second while playing
final class ProgressUpdater implements Runnable {
    final Audio106589 audio;

    ProgressUpdater(final Audio106589 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                final int currentSeekPos = this.audio.audioService.getPosition();
                // A position of -1 is still written to the bar, but the label shows "0:00" instead
                // of a formatted time.
                if (currentSeekPos != -1) {
                    this.audio.seekBar.setProgress(currentSeekPos);
                    this.audio.setTimeCurrent(TimeFormat.format(currentSeekPos));
                } else {
                    this.audio.seekBar.setProgress(currentSeekPos);
                    this.audio.setTimeCurrent("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    // The runnable posted is audio.progressTicker, not this instance directly.
                    // Once isPlaying is false nothing is queued, so updates stop until the ticker
                    // is posted again.
                    this.audio.seekBar.postDelayed(this.audio.progressTicker, 1000L);
                }
            }
        }
    }
}

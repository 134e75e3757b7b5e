/*
 * Copies the player position into the seek bar and the time label. While playing, it reposts
 * progressUpdater on the seek bar one second later, so updates stop once playback stops.
 */
package com.ellatix.simsim.chihab;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio106600 activity;

    ProgressUpdateRunnable3(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }

    }
}

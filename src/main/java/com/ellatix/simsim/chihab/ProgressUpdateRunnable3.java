package com.ellatix.simsim.chihab;

final class ProgressUpdateRunnable3 implements Runnable {
    final PlayerActivityAlt activity;

    ProgressUpdateRunnable3(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.progressBar != null) {
                int position = this.activity.audioService.getPosition();
                // -1 means no position. The bar is given -1 as is, and the label shows 0:00.
                if (position != -1) {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setTimeText(PlayerActivityAlt.formatTime(position));
                } else {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setTimeText("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    // Reschedules itself every second only while playing. After a pause or stop
                    // the loop ends until something posts it again.
                    this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // Without a progress bar, the timer is refreshed instead.
                PlayerActivityAlt.refreshTimer();
            }
        }

    }
}

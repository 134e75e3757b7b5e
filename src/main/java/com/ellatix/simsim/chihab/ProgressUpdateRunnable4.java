/*
 * Copies the service's position into the seek bar and the current-time text, then reposts itself
 * every 1000 ms while the service plays, so the updates stop once playback stops.
 */
package com.ellatix.simsim.chihab;

final class ProgressUpdateRunnable4 implements Runnable {
    private final Audio106600 player;

    ProgressUpdateRunnable4(Audio106600 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 shows 0:00 as the time, but the bar still receives -1.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(TimeFormat.format(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000);
                }
            }
        }
    }
}

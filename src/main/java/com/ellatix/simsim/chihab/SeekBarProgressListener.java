/*
 * Handles user drags on the seek bar. The time text follows the thumb, and the service seeks only
 * while it is playing this player's playlist.
 */
package com.ellatix.simsim.chihab;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio106600 player;

    SeekBarProgressListener(Audio106600 player) {
        this.player = player;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code, as in ProgressUpdateRunnable4, arrives with fromUser false and is
        // ignored here, so programmatic updates never cause a seek.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingThisPlaylist())
                player.audioService.seekTo(progress);
            player.setCurrentTime(TimeFormat.format(progress));
        }
    }
}

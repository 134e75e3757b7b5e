/*
 * Turns user drags of the seek bar into seeks and time-label updates; programmatic progress
 * changes are ignored.
 */
package com.ellatix.simsim.chihab;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio106600 activity;

    SeekBarListener2(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // Seeks only when the activity is playing this playlist. The label below updates
            // either way, so it can show a position the player never moved to.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // empty
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // empty
    }
}

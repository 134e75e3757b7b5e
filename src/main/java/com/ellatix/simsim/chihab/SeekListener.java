/*
 * Turns the user's drags on the seek bar into service seeks and updates to the elapsed-time label.
 */
package com.ellatix.simsim.chihab;

import android.widget.SeekBar;

// SeekBar progress change listener: seeks the player when user drags the bar
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio106589 audio;

    SeekListener(final Audio106589 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress changes made by code, such as ProgressUpdater's setProgress calls, are ignored
        // so they never trigger a seek.
        if (fromUser) {
            final AudioService service = this.audio.audioService;
            if (service != null) {
                // Seeks only while a playlist is playing; the time label is updated either way.
                if (this.audio.isPlayingPlaylist()) {
                    service.seekTo(progress);
                }
                this.audio.setTimeCurrent(TimeFormat.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}

package com.ellatix.simsim.chihab;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final PlayerActivityAlt activity;

    SeekBarListener2(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here; progress changes made by code are ignored.
        if (fromUser && activity.audioService != null) {
            if (activity.isServiceReady()) {
                activity.audioService.seekTo(progress);
            }

            // The time label follows the thumb even when the service is not ready to seek.
            activity.setTimeText(PlayerActivityAlt.formatTime(progress));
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

package com.ellatix.simsim.chihab;

import android.view.View;

// Toggles the visibility of the time view on each run
final class BlinkRunnable implements Runnable {
    final Audio106589 audio;

    BlinkRunnable(final Audio106589 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Visibility follows blinkVisible before the flip, so successive runs alternate between
        // shown and hidden. INVISIBLE keeps the view's layout space.
        if (this.audio.timeCurrentView != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}

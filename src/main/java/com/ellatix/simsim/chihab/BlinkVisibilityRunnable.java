/*
 * Makes the player's current-time view blink: each run shows or hides the view according to
 * blinkVisible, then flips that flag for the next run.
 */
package com.ellatix.simsim.chihab;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
    private final Audio106600 player;

    BlinkVisibilityRunnable(Audio106600 player) {
        this.player = player;
    }

    @Override
    public void run() {
        // A null view leaves the flag unflipped.
        if (player.timeCurrentView != null) {
            if (player.blinkVisible) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }
}

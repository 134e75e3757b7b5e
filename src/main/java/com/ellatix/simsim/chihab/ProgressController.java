/*
 * Calls a caller-supplied task every 500 ms on the main looper between startBlinking and
 * stopBlinking. It does this by having one posted runnable re-post itself while the blinking flag
 * stays set.
 */
package com.ellatix.simsim.chihab;

import android.os.Handler;
import android.os.Looper;

// Runs the tick every half second on the main thread while blinking (the time label while paused)
public final class ProgressController {
    private static final long BLINK_PERIOD_MS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean blinking;

    private final Runnable blinker = new Runnable() {
        @Override
        public void run() {
            // Checked on every run, so a post that is already due when the flag drops ends the
            // chain instead of re-posting.
            if (blinking) {
                tick.run();
                handler.postDelayed(this, BLINK_PERIOD_MS);
            }
        }
    };

    public ProgressController(final Runnable tick) {
        this.tick = tick;
    }

    public void startBlinking() {
        // Without this guard, a second call would start a second chain of posts and double the
        // tick rate.
        if (!blinking) {
            blinking = true;
            // The first tick comes one period after the start, not at once.
            handler.postDelayed(blinker, BLINK_PERIOD_MS);
        }
    }

    public void stopBlinking() {
        blinking = false;
        // Dropping the pending post ends the chain at once, rather than after one more delay.
        handler.removeCallbacks(blinker);
    }
}

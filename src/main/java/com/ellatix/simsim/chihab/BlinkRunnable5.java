/*
 * Flips the current-time label between shown and hidden on each run. It applies the activity's
 * blinkVisible flag, then inverts it, so the next run does the opposite. With no label nothing
 * changes, and it never reschedules itself.
 */
package com.ellatix.simsim.chihab;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio106600 activity;

    BlinkRunnable5(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if(this.activity.blinkVisible) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}

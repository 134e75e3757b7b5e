package com.ellatix.simsim.chihab;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final PlayerActivityAlt activity;

    BlinkRunnable5(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            if(this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }

            // The flag is toggled after it is applied, so each run shows the state the previous
            // run prepared.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}

/*
 * Each run makes one blink step: it shows or hides the current-time view by the blinkVisible flag.
 * It does nothing while that view is null.
 */
package com.ellatix.simsim.chihab;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

	final Audio106593 activity;

	BlinkRunnable2(Audio106593 activity) {

		this.activity = activity;

	}

	public final void run() {

		if (this.activity.currentTimeView != null) {

			if (this.activity.blinkVisible) {

				this.activity.currentTimeView.setVisibility(View.VISIBLE);

			} else {

				this.activity.currentTimeView.setVisibility(View.INVISIBLE);

			}

			// The flag flips after it is applied, so the next run shows the opposite state.
			this.activity.blinkVisible = !this.activity.blinkVisible;

		}

	}
}

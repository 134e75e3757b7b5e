package com.ellatix.simsim.chihab;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

	final Audio106590 activity;

	BlinkRunnable2(Audio106590 activity) {

		this.activity = activity;

	}

	/**
	 * Each run applies the current flag and then flips it, so successive runs toggle visibility.
	 */
	public final void run() {

		if (this.activity.blinkView != null) {

			if (this.activity.blinkVisible) {

				this.activity.blinkView.setVisibility(View.VISIBLE);

			} else {

				this.activity.blinkView.setVisibility(View.INVISIBLE);

			}

			this.activity.blinkVisible = !this.activity.blinkVisible;

		}

	}
}

/*
 * Each run switches the current-time view between visible and invisible, using the activity's
 * blinkVisible flag as the phase.
 */
package com.ellatix.simsim.chihab;

import android.view.View;

final class BlinkRunnable4 implements Runnable
{
    final Audio106592 audio;

	BlinkRunnable4(Audio106592 audio) {
	    this.audio = audio;
	}

	@Override
	final public void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The flag flips after it is applied, so two runs give one visible and one invisible
			// frame. With no view, the phase stays unchanged.
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}

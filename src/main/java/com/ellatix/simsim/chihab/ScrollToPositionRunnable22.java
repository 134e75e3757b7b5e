package com.ellatix.simsim.chihab;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; the horizontal position is always set to 0.
 */
final class ScrollToPositionRunnable22 implements Runnable
{
    final Audio106600 audio;
	final ScrollView scrollView;

	ScrollToPositionRunnable22(Audio106600 audio, final ScrollView scrollView) {
	    this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, with x fixed at 0, so it can be
 * posted to run later.
 */
package com.ellatix.simsim.chihab;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

	final Audio106593 activity;

	final ScrollView scrollView;

	ScrollToPositionRunnable(Audio106593 activity, ScrollView scrollView) {

		this.activity = activity;

		this.scrollView = scrollView;

	}

	public void run() {

		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);

	}
}

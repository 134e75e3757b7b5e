/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, with x fixed at 0. As a
 * Runnable it can be posted to run later.
 */
package com.ellatix.simsim.chihab;

import android.widget.ScrollView;

final class LegacyScrollToPositionRunnable implements Runnable {

	final Audio106589 activity;

	final ScrollView scrollView;

	LegacyScrollToPositionRunnable(Audio106589 activity, ScrollView scrollView) {

		this.activity = activity;

		this.scrollView = scrollView;

	}

	public void run() {

		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);

	}
}

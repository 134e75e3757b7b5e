/*
 * Restores the saved vertical scroll offset, trackInfoScrollY, on the given view; the horizontal
 * offset is always set to 0.
 */
package com.ellatix.simsim.chihab;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final Audio106600 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio106600 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

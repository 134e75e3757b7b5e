/*
 * Scrolls the given view to trackInfoScrollY, reading the offset when the runnable runs rather
 * than when it is created.
 */
package com.ellatix.simsim.chihab;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    private final Audio106600 player;
    private final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio106600 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}

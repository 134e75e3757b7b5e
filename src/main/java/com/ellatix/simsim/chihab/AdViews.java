/*
 * Looks up a network's ad view under a root view by priority; the lookup always returns null,
 * whatever root or priority it is given.
 */
package com.ellatix.simsim.chihab;

import android.view.View;

// Stand-in for the ad library's lookup of a network's ad view: ad services are not rebuilt, so no
// ad view exists and the lookup finds none.
final class AdViews {

    /**
     * Static helpers only, so the class has no instances.
     */
    private AdViews() {
    }

    static View findAdView(final View root, final int priority) {
        return null;
    }
}

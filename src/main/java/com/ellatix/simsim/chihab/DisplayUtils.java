/*
 * Gives every screen one setup call that currently does no work, so screens can call it without
 * checking.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;

// Called by each screen right after LifecycleHelper.onCreate. The screens read their display
// (rotation) themselves, so nothing is left to set up here.
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static void init(final Activity activity) {
    }
}

/*
 * Answers every AdNetwork query negatively. It is never available, every show fails, and its
 * priority is zero.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// Ad network stand-in: ad services are not rebuilt, so this slot never loads or shows anything
public final class LeadBoltAdNetwork extends AdNetwork {

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean tryShow(final Activity activity, final View view) {
        return false;
    }

    @Override
    public final boolean show(final Activity activity, final ViewGroup adContainer, final AdCallback callback) {
        // Returns without touching the container and without calling the callback.
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}

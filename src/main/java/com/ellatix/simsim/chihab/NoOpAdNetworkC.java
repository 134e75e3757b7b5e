/*
 * Ad network that reports itself unavailable and turns down every request. isAvailable, tryShow
 * and show return false, and getPriority returns 0. AdFallbackManager types its thirteenth slot as
 * this class.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// Ad network slot that never loads or shows anything
public final class NoOpAdNetworkC extends AdNetwork {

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
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}

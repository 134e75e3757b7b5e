/*
 * Each network reports whether it is available, tries to show into a view or a container, and
 * ranks itself through getPriority. fallbackListener and isFallback are package fields set by
 * whatever holds the network. The three lifecycle hooks are package-private, so only subclasses in
 * this package can override them, and an override is optional because the defaults are empty.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// Base of the ad network slots that AdFallbackManager holds. Ad services are not rebuilt: the
// lifecycle hooks do nothing and every network here is a stand-in.
public abstract class AdNetwork {

    AdFallbackListener fallbackListener;
    boolean isFallback;

    protected abstract boolean isAvailable();

    protected abstract boolean tryShow(Activity activity, View view);

    public abstract boolean show(Activity activity, ViewGroup adContainer, AdCallback callback);

    protected abstract int getPriority();

    void onCreate(final Activity activity) {
    }

    void onStart(final Activity activity) {
    }

    void onPause(final Activity activity) {
    }
}

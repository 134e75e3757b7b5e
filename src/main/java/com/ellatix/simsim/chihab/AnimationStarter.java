package com.ellatix.simsim.chihab;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

// Starts a View animation safely (checks that the view is still there and not gone)
final class AnimationStarter implements Runnable {
    /**
     * Held weakly so a posted starter does not keep the view reachable; once the view is
     * collected, run does nothing.
     */
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(final View view, final Animation animation) {
        this.viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        final View view = this.viewRef.get();
        final Animation anim = this.animation;
        if (view != null && anim != null && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }
}

/*
 * Gives each screen one static call per lifecycle step. Create, start and pause are passed to
 * AdFallbackManager, destroy releases its resources, and the other hooks do nothing, so screens
 * can call all of them uniformly.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.widget.LinearLayout;

// Lifecycle hooks that every screen calls at the matching point of its own lifecycle
public final class LifecycleHelper {

    private LifecycleHelper() {
    }

    public static void prepare() {
    }

    /** Runs the starter on behalf of the activity. */
    public static void execute(final Activity activity, final IntentStarter starter) {
        // Runs synchronously on the caller's thread; the activity argument is not used.
        starter.run();
    }

    /**
     * Only the activity is passed on; the layout is ignored.
     */
    public static void onCreate(final Activity activity, final LinearLayout contentLayout) {
        AdFallbackManager.notifyCreate(activity);
    }

    public static void onRestart() {
    }

    public static void onStart(final Activity activity) {
        AdFallbackManager.notifyStart(activity);
    }

    public static void onResume(final Activity activity) {
    }

    public static void onPause(final Activity activity) {
        AdFallbackManager.notifyPause(activity);
    }

    public static void onStop(final Activity activity) {
    }

    public static void onDestroy(final Activity activity) {
        // Releases resources without naming the activity.
        AdFallbackManager.releaseResources();
    }

    public static void onBackPressed(final Activity activity) {
    }
}

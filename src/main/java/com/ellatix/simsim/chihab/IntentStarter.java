/*
 * Wraps one startActivity call so that it can be passed around and run later.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.content.Intent;

// Starts one activity intent from the given activity when run
public final class IntentStarter implements Runnable {
    private final Activity activity;
    private final Intent intent;

    public IntentStarter(final Activity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // If nothing handles the intent, ActivityNotFoundException reaches whoever calls run.
        activity.startActivity(intent);
    }
}

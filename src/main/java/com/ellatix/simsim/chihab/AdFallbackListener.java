/*
 * An ad network calls these when it fails: resetFallbackIndex restarts the fallback order, and
 * showNextFallback tries the next network for the given activity and view.
 */
package com.ellatix.simsim.chihab;

import android.app.Activity;
import android.view.View;

// Told by an ad network that failed to show, so the next fallback network can be tried.
public interface AdFallbackListener {

    void resetFallbackIndex();

    void showNextFallback(Activity activity, View view);
}

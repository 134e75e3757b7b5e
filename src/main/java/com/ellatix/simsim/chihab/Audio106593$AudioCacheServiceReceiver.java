/*
 * Receives broadcasts for the activity it references, and its onReceive takes no action on any of
 * them.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio106593$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio106593 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

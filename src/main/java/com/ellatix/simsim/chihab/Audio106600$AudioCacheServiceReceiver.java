package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService broadcasts; they are currently ignored.
 * */
public class Audio106600$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio106600 activity;

    /**
     * Every broadcast is ignored; onReceive changes nothing in the activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

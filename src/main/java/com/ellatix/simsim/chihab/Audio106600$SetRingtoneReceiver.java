/*
 * Receives the SetRingtoneService RINGTONE_SET and ERROR broadcasts while it is registered, from
 * onStart to onStop. onReceive reads the action, but neither outcome changes the activity or shows
 * a message.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SetRingtoneService broadcasts; no feedback is shown.
 * */
public class Audio106600$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The reference to this activity
     */
    final Audio106600 activity;

    public Audio106600$SetRingtoneReceiver(Audio106600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.ellatix.simsim.chihab.SetRingtoneService.ERROR".equals(action);
        }
    }
}

/*
 * Receives the ringtone service's set and error broadcasts for the activity passed to its
 * constructor; both actions are recognised and neither branch changes anything.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio106593$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio106593 activity;

    public Audio106593$SetRingtoneReceiver(Audio106593 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.ellatix.simsim.chihab.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

/**
 * Does nothing when no trackInfoTask exists.
 */
final class SecondaryLoadTaskCancelListener implements DialogInterface.OnCancelListener {
    private final Audio106600 player;

    SecondaryLoadTaskCancelListener(Audio106600 player) {
        this.player = player;
    }

    public void onCancel(DialogInterface dialog) {
        if (player.trackInfoTask != null) {
            // cancel(true) may interrupt the task's thread. The task and pending track are then
            // cleared.
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.pendingTrack = null;
            player.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        }
    }
}

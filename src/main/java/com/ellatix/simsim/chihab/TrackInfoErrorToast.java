/*
 * Ends a failed track info fetch by removing the progress dialog, then showing a long toast with
 * the unable_to_get_track_info string, using the player as context.
 */
package com.ellatix.simsim.chihab;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    private final Audio106600 player;

    TrackInfoErrorToast(Audio106600 player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

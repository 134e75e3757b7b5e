/*
 * Clears the player's showingTrackInfo flag when any button of its dialog is clicked; the which
 * argument is ignored.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class LoadDialogOkListener implements DialogInterface.OnClickListener {
    private final Audio106600 player;

    LoadDialogOkListener(Audio106600 player) {
        this.player = player;
    }

    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}

/*
 * Clears the player's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class LoadDialogCancelListener implements DialogInterface.OnCancelListener {
    private final Audio106600 player;

    LoadDialogCancelListener(Audio106600 player) {
        this.player = player;
    }

    public void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}

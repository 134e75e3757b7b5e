/*
 * Clears the player's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, so the player no longer counts track info as showing.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class SecondaryLoadDialogCancelListener implements DialogInterface.OnCancelListener {
    private final Audio106600 player;

    SecondaryLoadDialogCancelListener(Audio106600 player) {
        this.player = player;
    }

    public void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}

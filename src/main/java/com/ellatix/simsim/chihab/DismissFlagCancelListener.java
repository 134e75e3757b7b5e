package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio106600 activity;

    DismissFlagCancelListener(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Clears showingTrackInfo on cancel, pairing with the set made before showDialog.
        activity.showingTrackInfo = false;
    }
}

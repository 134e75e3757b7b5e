package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
    final Audio106600 activity;

    DismissFlagClickListener(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any button, whatever its index, clears showingTrackInfo the same way cancelling does.
        activity.showingTrackInfo = false;
    }
}

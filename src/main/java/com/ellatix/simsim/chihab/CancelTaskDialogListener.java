package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio106600 activity;

    CancelTaskDialogListener(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no trackInfoTask nothing is undone. Otherwise the task is interrupted and the
        // loading state, track info and dialog 3 are reset.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        }
    }
}

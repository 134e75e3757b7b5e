package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final PlayerActivity activity;

    CancelTaskDialogListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no cacheStatusTask nothing is undone. Otherwise the task is interrupted and the
        // loading state, track info and dialog 3 are reset.
        if (activity.cacheStatusTask != null) {
            activity.cacheStatusTask.cancel(true);
            PlayerActivity.hideLoadingState(activity);
            PlayerActivity.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}

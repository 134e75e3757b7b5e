/*
 * On cancelling the track-info progress dialog, this cancels the metadata task with interruption,
 * clears the task and the pending item, and removes the dialog. If no task is set, it does
 * nothing.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class LegacyCancelLoadingListener implements DialogInterface.OnCancelListener {

	final Audio106589 activity;

	LegacyCancelLoadingListener(Audio106589 activity) {

		this.activity = activity;

	}

	public final void onCancel(DialogInterface dialog) {

		if (this.activity.metadataTask != null) {

			this.activity.metadataTask.cancel(true);

			this.activity.metadataTask = null;

			this.activity.pendingItem = null;

			this.activity.removeDialog(Audio106589.DIALOG_GET_TRACK_INFO);

		}
	}
}

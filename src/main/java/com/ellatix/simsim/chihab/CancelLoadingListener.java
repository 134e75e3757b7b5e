/*
 * When the info-loading dialog is cancelled, this cancels the running info task with interruption,
 * clears the task and the pending item, and removes the dialog. With no task it does nothing.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {

	final Audio106593 activity;

	CancelLoadingListener(Audio106593 activity) {

		this.activity = activity;

	}

	public final void onCancel(DialogInterface dialog) {

		if (this.activity.infoLoadTask != null) {

			this.activity.infoLoadTask.cancel(true);

			this.activity.infoLoadTask = null;

			this.activity.pendingItem = null;

			this.activity.removeDialog(Audio106593.DIALOG_PROGRESS_GETTING_INFO_ID);

		}

	}
}

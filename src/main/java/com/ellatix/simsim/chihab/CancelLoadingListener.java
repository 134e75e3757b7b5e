package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {

	final Audio106590 activity;

	CancelLoadingListener(Audio106590 activity) {

		this.activity = activity;

	}

	public final void onCancel(DialogInterface dialog) {

		// Without a metadata task the cancel does nothing, leaving loading state and dialog 3 as
		// they are.
		if (this.activity.metadataTask != null) {

			this.activity.metadataTask.cancel(true);

			Audio106590.clearLoadingState(this.activity);

			Audio106590.resetTrackInfo(this.activity);

			this.activity.removeDialog(3);

		}

	}
}

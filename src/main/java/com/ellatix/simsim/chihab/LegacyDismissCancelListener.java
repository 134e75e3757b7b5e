/*
 * Clears showingTrackInfo when the dialog this is attached to is cancelled.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class LegacyDismissCancelListener implements DialogInterface.OnCancelListener {

	final Audio106589 activity;

	LegacyDismissCancelListener(Audio106589 activity) {

		this.activity = activity;

	}

	public final void onCancel(DialogInterface dialog) {

		this.activity.showingTrackInfo = false;

	}
}

/*
 * Clears showingTrackInfo when the dialog this is attached to is cancelled.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

	final Audio106593 activity;

	DismissCancelListener(Audio106593 activity) {

		this.activity = activity;

	}

	public final void onCancel(DialogInterface dialog) {

		this.activity.showingTrackInfo = false;

	}
}

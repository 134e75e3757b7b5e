/*
 * Clears showingTrackInfo when any button of the dialog this is attached to is clicked.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class LegacyDismissClickListener implements DialogInterface.OnClickListener {

	final Audio106589 activity;

	LegacyDismissClickListener(Audio106589 activity) {

		this.activity = activity;

	}

	public final void onClick(DialogInterface dialog, int which) {

		this.activity.showingTrackInfo = false;

	}
}

/*
 * Clears showingTrackInfo when a button of the dialog this is attached to is clicked.
 */
package com.ellatix.simsim.chihab;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final Audio106593 activity;

	DismissClickListener(Audio106593 activity) {

		this.activity = activity;

	}

	public final void onClick(DialogInterface dialog, int which) {

		this.activity.showingTrackInfo = false;

	}
}

/*
 * Removes the track-info progress dialog and shows a long toast that the info could not be
 * fetched. pendingItem and metadataTask are left as they are.
 */
package com.ellatix.simsim.chihab;

import android.widget.Toast;

final class LegacyTrackInfoErrorRunnable implements Runnable {

	final Audio106589 activity;

	LegacyTrackInfoErrorRunnable(Audio106589 activity) {

		this.activity = activity;

	}

	public final void run() {

		this.activity.removeDialog(Audio106589.DIALOG_GET_TRACK_INFO);

		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

	}
}

/*
 * Removes the info-loading progress dialog and shows a long toast that track info could not be
 * fetched. pendingItem and infoLoadTask stay as they were.
 */
package com.ellatix.simsim.chihab;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Audio106593 activity;

	TrackInfoErrorRunnable(Audio106593 activity) {

		this.activity = activity;

	}

	public final void run() {

		this.activity.removeDialog(Audio106593.DIALOG_PROGRESS_GETTING_INFO_ID);

		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

	}
}

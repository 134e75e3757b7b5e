/*
 * Runs when track info is shown from the item alone. It removes the info-loading progress dialog,
 * clears pendingItem and infoLoadTask, resets the scroll to 0 and sets showingTrackInfo before
 * opening the info dialog.
 */
package com.ellatix.simsim.chihab;

final class ShowTrackInfoRunnable implements Runnable {

	final Audio106593 activity;

	final AudioItem item;

	ShowTrackInfoRunnable(Audio106593 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	/**
	 * Shows only the item's title and description; every other field is set empty.
	 */
	public final void run() {

		this.activity.removeDialog(Audio106593.DIALOG_PROGRESS_GETTING_INFO_ID);

		this.activity.pendingItem = null;

		// With infoLoadTask null, CancelLoadingListener finds no task to cancel.
		this.activity.infoLoadTask = null;

		this.activity.trackInfoTitle = this.item.getTitle();

		this.activity.trackInfoArtist = "";

		this.activity.trackInfoAlbum = "";

		this.activity.trackInfoYear = "";

		this.activity.trackInfoShoutcast = "";

		this.activity.trackInfoDescription = this.item.getDescription();

		this.activity.trackInfoScrollY = 0;

		this.activity.showingTrackInfo = true;

		this.activity.showDialog(Audio106593.DIALOG_GET_TRACK_INFO_ID);

	}
}

/*
 * Removes the progress dialog and fills the track info from the item and its stream metadata
 * through setShoutcastTrackInfo. It then opens the info dialog at scroll 0 and starts a cache load
 * for the item's URI. Unlike ShowTrackInfoRunnable, it leaves pendingItem and infoLoadTask as they
 * are.
 */
package com.ellatix.simsim.chihab;

final class ShowTrackRunnable implements Runnable {

	final Audio106593 activity;

	final AudioItem item;

	final StreamMetadata event;

	ShowTrackRunnable(Audio106593 activity, AudioItem item, StreamMetadata event) {

		this.activity = activity;

		this.item = item;

		this.event = event;

	}

	public final void run() {

		this.activity.removeDialog(Audio106593.DIALOG_PROGRESS_GETTING_INFO_ID);

		this.activity.setShoutcastTrackInfo(this.item, this.event);

		this.activity.trackInfoScrollY = 0;

		this.activity.showingTrackInfo = true;

		this.activity.showDialog(Audio106593.DIALOG_GET_TRACK_INFO_ID);

		this.activity.startCacheLoad(this.item.getUri());

	}
}

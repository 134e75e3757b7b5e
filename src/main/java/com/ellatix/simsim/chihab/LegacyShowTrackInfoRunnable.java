/*
 * Swaps the track-info progress dialog for the track info dialog, using only the item's title and
 * description. Artist, album, year and shoutcast fields are blanked and the scroll is reset to 0.
 * Clearing pendingItem and metadataTask means a later cancel finds no task to stop.
 */
package com.ellatix.simsim.chihab;

final class LegacyShowTrackInfoRunnable implements Runnable {

	final Audio106589 activity;

	final AudioItem item;

	LegacyShowTrackInfoRunnable(Audio106589 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	public final void run() {

		this.activity.removeDialog(Audio106589.DIALOG_GET_TRACK_INFO);

		this.activity.pendingItem = null;

		this.activity.metadataTask = null;

		this.activity.trackInfoTitle = this.item.getTitle();

		this.activity.trackInfoArtist = "";

		this.activity.trackInfoAlbum = "";

		this.activity.trackInfoYear = "";

		this.activity.trackInfoShoutcast = "";

		this.activity.trackInfoDescription = this.item.getDescription();

		this.activity.trackInfoScrollY = 0;

		this.activity.showingTrackInfo = true;

		this.activity.showDialog(Audio106589.DIALOG_TRACK_INFO);

	}
}

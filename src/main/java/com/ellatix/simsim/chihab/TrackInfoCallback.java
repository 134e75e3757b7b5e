/*
 * Takes metadata fetched for one item and fills the activity's track info fields. It then opens
 * the info dialog at scroll 0 and clears pendingItem and infoLoadTask.
 */
package com.ellatix.simsim.chihab;

/**
 * Shows the fetched track info.
 */
final class TrackInfoCallback implements MetadataCallback2 {

	final Audio106593 activity;

	final AudioItem item;

	TrackInfoCallback(Audio106593 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	public final void onMetadataLoaded(TrackInfo2 trackInfo) {

		// dismiss progress dialog
		this.activity.removeDialog(Audio106593.DIALOG_PROGRESS_GETTING_INFO_ID);

		this.activity.pendingItem = null;

		this.activity.trackInfoTitle = this.item.getTitle();

		// A null trackInfo still opens the dialog, with artist, album and year blank. The title
		// and description always come from the item.
		if (trackInfo != null) {

			this.activity.trackInfoArtist = trackInfo.getArtist();

			this.activity.trackInfoAlbum = trackInfo.getAlbum();

			this.activity.trackInfoYear = trackInfo.getYear();

		} else {

			this.activity.trackInfoArtist = "";

			this.activity.trackInfoAlbum = "";

			this.activity.trackInfoYear = "";

		}

		this.activity.trackInfoShoutcast = "";

		this.activity.trackInfoDescription = this.item.getDescription();

		this.activity.trackInfoScrollY = 0;

		this.activity.showingTrackInfo = true;

		// Clearing the task here means CancelLoadingListener finds nothing to cancel afterwards.
		this.activity.infoLoadTask = null;

		this.activity.showDialog(Audio106593.DIALOG_GET_TRACK_INFO_ID);

	}
}

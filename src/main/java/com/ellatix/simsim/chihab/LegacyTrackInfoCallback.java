/*
 * Fills the activity's track info fields when metadata has been fetched for the item. It then
 * removes the progress dialog and opens the info dialog at scroll 0, clearing the pending item and
 * metadata task.
 */
package com.ellatix.simsim.chihab;

/**
 * Shows the fetched track info.
 */
final class LegacyTrackInfoCallback implements MetadataCallback2 {

	final Audio106589 activity;

	final AudioItem item;

	LegacyTrackInfoCallback(Audio106589 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	public final void onMetadataLoaded(TrackInfo2 trackInfo) {

		this.activity.removeDialog(Audio106589.DIALOG_GET_TRACK_INFO);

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

		// The shoutcast field is always blanked here.
		this.activity.trackInfoShoutcast = "";

		this.activity.trackInfoDescription = this.item.getDescription();

		this.activity.trackInfoScrollY = 0;

		this.activity.showingTrackInfo = true;

		this.activity.metadataTask = null;

		this.activity.showDialog(Audio106589.DIALOG_TRACK_INFO);

	}
}

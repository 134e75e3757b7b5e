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

	/**
	 * Rebuilds every field; a null trackInfo blanks artist, album and year instead of keeping old
	 * values.
	 */
	public final void onTrackInfo(TrackInfo2 trackInfo) {

		this.activity.removeDialog(3);

		Audio106589.resetTrackInfo(this.activity);

		this.activity.trackInfoTitle = this.item.getTitle();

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

		this.activity.trackInfoGenre = this.item.getGenre();

		// Views refresh only after all fields are set, and before dialog 2 opens.
		Audio106589.refreshTrackInfoViews(this.activity);

		this.activity.showingTrackInfo = true;

		Audio106589.clearLoadingState(this.activity);

		this.activity.showDialog(2);

	}
}

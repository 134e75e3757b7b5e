package com.ellatix.simsim.chihab;

/**
 * Shows the fetched track info.
 */
final class TrackInfoCallback implements MetadataCallback2 {

	final Audio106590 activity;

	final AudioItem item;

	TrackInfoCallback(Audio106590 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	/**
	 * Every field is rebuilt; a null trackInfo blanks artist, album and year instead of keeping
	 * old values.
	 */
	public final void onTrackInfo(TrackInfo2 trackInfo) {

		// dismiss progress dialog
		this.activity.removeDialog(3);

		Audio106590.resetTrackInfo(this.activity);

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

		// Views refresh only after all fields are set and before dialog 2 opens.
		Audio106590.refreshTrackInfoViews(this.activity);

		this.activity.showingTrackInfo = true;

		Audio106590.clearLoadingState(this.activity);

		this.activity.showDialog(2);

	}
}

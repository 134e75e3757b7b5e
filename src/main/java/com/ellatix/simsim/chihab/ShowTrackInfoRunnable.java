package com.ellatix.simsim.chihab;

final class ShowTrackInfoRunnable implements Runnable {

	final Audio106590 activity;

	final AudioItem item;

	ShowTrackInfoRunnable(Audio106590 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	/**
	 * Shows only the item's title and genre; every other field is set empty.
	 */
	public final void run() {

		this.activity.removeDialog(3);

		Audio106590.resetTrackInfo(this.activity);

		Audio106590.clearLoadingState(this.activity);

		this.activity.trackInfoTitle = this.item.getTitle();

		this.activity.trackInfoArtist = "";

		this.activity.trackInfoAlbum = "";

		this.activity.trackInfoYear = "";

		this.activity.trackInfoShoutcast = "";

		this.activity.trackInfoGenre = this.item.getGenre();

		Audio106590.refreshTrackInfoViews(this.activity);

		// Set before showing; the dismiss listeners reset it.
		this.activity.showingTrackInfo = true;

		this.activity.showDialog(2);

	}
}

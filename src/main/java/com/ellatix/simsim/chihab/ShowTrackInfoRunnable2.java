package com.ellatix.simsim.chihab;

final class ShowTrackInfoRunnable2 implements Runnable
{
    final Audio106600 audio;

	final AudioItem item;

	ShowTrackInfoRunnable2(Audio106600 audio, final AudioItem item) {
	    this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows the info dialog with only the item's title and description; every other field is blank.
	 */
	final public void run() {
		audio.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
		audio.pendingTrack = null;
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
	}
}

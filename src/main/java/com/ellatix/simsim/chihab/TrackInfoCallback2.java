package com.ellatix.simsim.chihab;

final class TrackInfoCallback2 implements MetadataCallback2
{
    final Audio106600 audio;

    final AudioItem item;

	TrackInfoCallback2(Audio106600 audio, final AudioItem item) {
	    this.audio = audio;
		this.item = item;
	}

	/**
	 * Title and description always come from the item; artist, album and year are blank when no track
	 * info arrived, and shoutcast is always blank.
	 */
	final public void onMetadataLoaded(TrackInfo2 trackInfo) {
		audio.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
		audio.pendingTrack = null;

		audio.trackInfoTitle = item.getTitle();

		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;

		audio.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
	}
}

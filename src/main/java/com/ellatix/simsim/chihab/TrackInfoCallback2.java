package com.ellatix.simsim.chihab;

final class TrackInfoCallback2 implements MetadataCallback2
{
    final Audio106597 audio;

    final AudioItem item;

	TrackInfoCallback2(Audio106597 audio, final AudioItem item) {
	    this.audio = audio;
		this.item = item;
	}

	/**
	 * Title and genre always come from the item; artist, album and year are blank when no track
	 * info arrived, and shoutcast is always blank.
	 */
	final public void onTrackInfo(TrackInfo2 trackInfo) {
		audio.removeDialog(3);
		audio.resetInfoFields();

		audio.infoTitle = item.getTitle();

		if (trackInfo != null) {
			audio.infoArtist = trackInfo.getArtist();
			audio.infoAlbum = trackInfo.getAlbum();
			audio.infoYear = trackInfo.getYear();
		}
		else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoYear = "";
		}

		audio.infoShoutcast = "";
		audio.infoGenre = item.getGenre();

		audio.prepareInfoDialog();

		audio.showingTrackInfo = true;
		audio.clearInfoState();

		audio.showDialog(2);
	}
};

package com.ellatix.simsim.chihab;

final class ShowTrackInfoRunnable2 implements Runnable
{
    final Audio106597 audio;

	final AudioItem item;

	ShowTrackInfoRunnable2(Audio106597 audio, final AudioItem item) {
	    this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows the info dialog with only the item's title and genre; every other field is blank.
	 */
	final public void run() {
		audio.removeDialog(3);
		audio.resetInfoFields();
		audio.clearInfoState();
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoShoutcast = "";
		audio.infoGenre = item.getGenre();
		audio.prepareInfoDialog();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
};

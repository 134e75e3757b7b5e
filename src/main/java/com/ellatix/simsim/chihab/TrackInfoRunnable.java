/*
 * Shows loaded stream metadata: it removes the progress dialog, applies the metadata, and opens
 * the track-info dialog. It then starts a cache load for the item's URI.
 */
package com.ellatix.simsim.chihab;

final class TrackInfoRunnable implements Runnable
{
	final Audio106600 audio;

	final AudioItem item;
	final StreamMetadata loadResult;

	TrackInfoRunnable(Audio106600 audio, final AudioItem item, final StreamMetadata loadResult) {
	    this.audio = audio;
		this.item = item;
		this.loadResult = loadResult;
	}

	final public void run() {
		audio.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
		audio.applyTrackMetadata(item, loadResult);
		// The scroll offset and the flag are set before showDialog, so the dialog opens scrolled
		// to the top.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);

		audio.startCacheLoad(item.getUri());
	}
}

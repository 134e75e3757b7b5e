/*
 * Posted with an item and its stream metadata, it replaces the getting-info dialog with the
 * track-info dialog, filled by setTrackInfo and opened at scroll 0. It then requests a cache load
 * for the item's URI.
 */
package com.ellatix.simsim.chihab;

final class PlayTrackRunnable2 implements Runnable {

		PlayTrackRunnable2(Audio106592 activity, AudioItem audioitem, StreamMetadata metadata)
		{
			audio = activity;
			item = audioitem;
			trackInfo = metadata;
		}

		public void run()
		{
			audio.removeDialog(Audio106592.DIALOG_GETTING_TRACK_INFO);		
			audio.setTrackInfo(item, trackInfo);
			audio.trackInfoScrollY = 0;
			audio.showingTrackInfo = true;
			audio.showDialog(Audio106592.DIALOG_TRACK_INFO);		
			Audio106592.requestCacheLoad(audio, item.getUri());
		}

		private final Audio106592 audio;
		private final AudioItem item;
		private final StreamMetadata trackInfo;
	
}

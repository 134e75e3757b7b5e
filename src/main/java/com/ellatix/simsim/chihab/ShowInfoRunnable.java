package com.ellatix.simsim.chihab;

final class ShowInfoRunnable implements Runnable
{

		ShowInfoRunnable(Audio106591 audio106591, AudioItem audioitem)
		{
			audio = audio106591;
			item = audioitem;
		}

		/**
		 * Shows dialog 2 with only the item's title and source. Artist, album, year and shoutcast
		 * are blanked, and the saved scroll is reset.
		 */
		public void run()
		{
			audio.removeDialog(3);
			Audio106591.clearTrackInfo(audio);
			Audio106591.resetTrackInfoScroll(audio);
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			audio.trackInfoShoutcast = "";
			audio.trackInfoSource = item.getSource();
			Audio106591.prepareTrackInfoView(audio);
			audio.showingTrackInfo = true;
			audio.showDialog(2);
		}

		private final Audio106591 audio;
		private final AudioItem item;
	
}

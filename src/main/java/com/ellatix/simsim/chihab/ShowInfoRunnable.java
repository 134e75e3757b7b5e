/*
 * Shows the track-info dialog for an item without loaded metadata. It closes the getting-info
 * dialog, clears the pending item and task, and takes title and description from the item, with
 * artist, album, year and shoutcast empty.
 */
package com.ellatix.simsim.chihab;

final class ShowInfoRunnable implements Runnable
{

		ShowInfoRunnable(Audio106592 activity, AudioItem audioitem)
		{
			audio = activity;
			item = audioitem;
		}

		public void run()
		{
			audio.removeDialog(Audio106592.DIALOG_GETTING_TRACK_INFO);
			audio.pendingItem = null;
			audio.trackInfoTask = null;
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			audio.trackInfoShoutcast = "";
			audio.trackInfoDescription = item.getDescription();
			audio.trackInfoScrollY = 0;
			audio.showingTrackInfo = true;
			audio.showDialog(Audio106592.DIALOG_TRACK_INFO);
		}

		private final Audio106592 audio;
		private final AudioItem item;
	
}

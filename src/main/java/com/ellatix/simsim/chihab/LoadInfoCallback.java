/*
 * Receives loaded metadata for one AudioItem. It closes the getting-info dialog, fills the
 * activity's track-info fields and opens the track-info dialog.
 */
package com.ellatix.simsim.chihab;

final class LoadInfoCallback implements MetadataCallback2
{

		LoadInfoCallback(Audio106592 activity, AudioItem audioitem)
		{
			audio = activity;
			item = audioitem;
		}

		public void onMetadataLoaded(TrackInfo2 trackinfo2)
		{
			audio.removeDialog(Audio106592.DIALOG_GETTING_TRACK_INFO);
			audio.pendingItem = null;
			audio.trackInfoTitle = item.getTitle();
			// A null result still opens the dialog, with artist, album and year set to empty
			// strings.
			if (trackinfo2 != null)
			{
				audio.trackInfoArtist = trackinfo2.getArtist();
				audio.trackInfoAlbum = trackinfo2.getAlbum();
				audio.trackInfoYear = trackinfo2.getYear();
			} else
			{
				audio.trackInfoArtist = "";
				audio.trackInfoAlbum = "";
				audio.trackInfoYear = "";
			}
			audio.trackInfoShoutcast = "";
			audio.trackInfoDescription = item.getDescription();
			// A scroll of 0 opens the dialog at its top.
			audio.trackInfoScrollY = 0;
			audio.showingTrackInfo = true;
			audio.trackInfoTask = null;
			audio.showDialog(Audio106592.DIALOG_TRACK_INFO);
		}

		private final Audio106592 audio;
		private final AudioItem item;

}

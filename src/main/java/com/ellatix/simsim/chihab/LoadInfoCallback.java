package com.ellatix.simsim.chihab;

final class LoadInfoCallback implements MetadataCallback2
{

		LoadInfoCallback(Audio106591 audio106591, AudioItem audioitem)
		{
			audio = audio106591;
			item = audioitem;
		}

		/**
		 * Closes dialog 3 and opens track-info dialog 2. Title and source always come from the
		 * item. When no metadata loaded, artist, album and year are blanked.
		 */
		public void onInfoLoaded(TrackInfo2 trackinfo2)
		{
			audio.removeDialog(3);
			Audio106591.clearTrackInfo(audio);
			audio.trackInfoTitle = item.getTitle();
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
			// There is never a shoutcast field on this path.
			audio.trackInfoShoutcast = "";
			audio.trackInfoSource = item.getSource();
			Audio106591.prepareTrackInfoView(audio);
			audio.showingTrackInfo = true;
			Audio106591.resetTrackInfoScroll(audio);
			audio.showDialog(2);
		}

		private final Audio106591 audio;
		private final AudioItem item;

}

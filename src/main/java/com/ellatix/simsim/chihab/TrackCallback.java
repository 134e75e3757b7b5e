package com.ellatix.simsim.chihab;

final class TrackCallback implements PlaybackCallback
{

		TrackCallback(Audio106592 audio106591, AudioItem audioitem)
		{
			audio = audio106591;
			item = audioitem;
		}

		public void onTrackReady(StreamMetadata trackinfo2)
		{
			audio.showTrackInfo(item, trackinfo2);
		}

		/**
		 * Only error codes -1 and -3 record the failing source. Every other code is ignored.
		 */
		public void onError(String s, int i)
		{
			String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
			switch (i)
			{
			case -1:
			case -3: 
				audio.lastHtml = s;
				break;

			default:
				return;
			}
		}

		private final Audio106592 audio;
		private final AudioItem item;
	
}

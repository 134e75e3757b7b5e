/*
 * Passes ready stream metadata to showTrackInfo for its item. On error codes -1 and -3 it stores
 * the HTML in lastHtml, and it ignores every other code.
 */
package com.ellatix.simsim.chihab;

final class TrackCallback implements PlaybackCallback
{

		TrackCallback(Audio106592 activity, AudioItem audioitem)
		{
			audio = activity;
			item = audioitem;
		}

		public void onTrackReady(StreamMetadata metadata)
		{
			audio.showTrackInfo(item, metadata);
		}

		public void onError(String html, int errorCode)
		{
			switch (errorCode)
			{
			case -1:
			case -3: 
				audio.lastHtml = html;
				break;

			default:
				return;
			}
		}

		private final Audio106592 audio;
		private final AudioItem item;
	
}

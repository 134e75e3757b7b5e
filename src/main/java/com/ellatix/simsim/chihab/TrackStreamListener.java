/*
 * Hands its fixed item and the incoming stream metadata to the activity's applyTrackInfo.
 */
package com.ellatix.simsim.chihab;

/**
 * Callback for track events.
 */
final class TrackStreamListener implements PlaybackCallback {

	final Audio106593 activity;

	final AudioItem item;

	TrackStreamListener(Audio106593 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	/**
	 * Updates UI on shoutcast metadata event.
	 */
	public final void onTrackReady(StreamMetadata metadata) {

		this.activity.applyTrackInfo(this.item, metadata);

	}

	public final void onError(String html, int errorCode) {

		switch (errorCode) {

		// Codes -3 and -1 both fall through to store the returned html in lastBadHtml. Any other
		// code is ignored.
		case -3:

		case -1:

			this.activity.lastBadHtml = html;

			break;

		default:

			break;
		}

	}
}

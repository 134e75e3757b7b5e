/*
 * Hands stream metadata for its fixed item to the activity's showMetadata.
 */
package com.ellatix.simsim.chihab;

/**
 * Callback for track events.
 */
final class LegacyTrackStreamListener implements PlaybackCallback {

	final Audio106589 activity;

	final AudioItem item;

	LegacyTrackStreamListener(Audio106589 activity, AudioItem item) {

		this.activity = activity;

		this.item = item;

	}

	public final void onTrackReady(StreamMetadata metadata) {

		this.activity.showMetadata(this.item, metadata);

	}

	public final void onError(String html, int errorCode) {

		switch (errorCode) {

		// Codes -3 and -1 store the returned html in lastBadHtml. Every other code is ignored.
		case -3:
		case -1:

			this.activity.lastBadHtml = html;

			break;

		default:

			break;
		}

	}
}

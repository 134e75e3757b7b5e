package com.ellatix.simsim.chihab;

final class ShowTrackRunnable implements Runnable {

	final Audio106590 activity;

	final AudioItem item;

	final StreamMetadata event;

	ShowTrackRunnable(Audio106590 activity, AudioItem item, StreamMetadata event) {

		this.activity = activity;

		this.item = item;

		this.event = event;

	}

	/**
	 * Fills track info from the stream metadata, shows dialog 2, then starts a cache load for the
	 * item's html.
	 */
	public final void run() {

		this.activity.removeDialog(3);

		Audio106590.applyMetadata(this.activity, this.item, this.event);

		Audio106590.refreshTrackInfoViews(this.activity);

		this.activity.showingTrackInfo = true;

		this.activity.showDialog(2);

		Audio106590.startCacheLoad(this.activity, this.item.getHtml());

	}
}

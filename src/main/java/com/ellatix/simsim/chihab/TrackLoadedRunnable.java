/*
 * Replaces the progress dialog with the track-info dialog for the loaded stream metadata, scrolled
 * to the top, then starts a cache load for the item's URI.
 */
package com.ellatix.simsim.chihab;

final class TrackLoadedRunnable implements Runnable {
    final Audio106600 activity;
    final AudioItem item;
    final StreamMetadata info;

    TrackLoadedRunnable(Audio106600 activity, AudioItem item, StreamMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        activity.applyTrackMetadata(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
        // The cache load starts only after the dialog has been requested.
        activity.startCacheLoad(item.getUri());
    }
}

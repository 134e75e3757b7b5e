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
        activity.removeDialog(3);
        activity.applyTrackMetadata(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Preparation is requested only after the metadata is applied and dialog 2 is shown.
        activity.startCacheLoad(item.getUri());
    }
}

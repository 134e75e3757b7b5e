package com.ellatix.simsim.chihab;

final class TrackLoadedRunnable implements Runnable {
    final PlayerActivityAlt activity;
    final AudioItem item;
    final StreamMetadata info;

    TrackLoadedRunnable(PlayerActivityAlt activity, AudioItem item, StreamMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        PlayerActivityAlt.applyTrackMetadata(activity, item, info);
        PlayerActivityAlt.updateTrackViews(activity);
        activity.dialogShowing = true;
        activity.showDialog(2);
        // Preparation is requested only after the metadata is applied and dialog 2 is shown.
        PlayerActivityAlt.prepareTrack(activity, item.getId());
    }
}

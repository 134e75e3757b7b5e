package com.ellatix.simsim.chihab;

final class TrackLoadedRunnable2 implements Runnable {
    private final Audio106600 player;
    private final AudioItem item;
    private final StreamMetadata track;

    TrackLoadedRunnable2(Audio106600 player, AudioItem item, StreamMetadata track) {
        this.player = player;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        // Order matters: applyTrackMetadata gets the item and track before dialog 2 is shown, and
        // startCacheLoad gets the item URI only after.
        player.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        player.applyTrackMetadata(item, track);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
        player.startCacheLoad(item.getUri());
    }
}

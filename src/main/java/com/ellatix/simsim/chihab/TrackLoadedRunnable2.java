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
        // Order matters: access$3200 gets the item and track before dialog 2 is shown, and
        // access$4100 gets the item id only after.
        player.removeDialog(3);
        Audio106600.access$3200(player, item, track);
        player.setLoadDialogListeners();
        player.showingTrackInfo = true;
        player.showDialog(2);
        Audio106600.access$4100(player, item.getId());
    }
}

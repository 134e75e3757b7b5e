package com.ellatix.simsim.chihab;

/**
 * Ends in the same field values as TrackInfoApplier with null track info. The difference is that
 * setLoadDialogReadyPosition runs before the fields are filled.
 */
final class TrackInfoFallback implements Runnable {
    private final Audio106599 player;
    private final AudioItem item;

    TrackInfoFallback(Audio106599 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.setLoadTaskCancelListener();
        player.setLoadDialogReadyPosition();
        player.trackTitle = item.getTitle();
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackShoutcast = "";
        player.trackGenre = item.getGenre();
        player.setLoadDialogListeners();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}

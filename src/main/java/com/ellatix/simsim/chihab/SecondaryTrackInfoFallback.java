package com.ellatix.simsim.chihab;

/**
 * Same steps as TrackInfoFallback, for Audio106600. setLoadDialogReadyPosition runs before the
 * fields are filled, unlike SecondaryTrackInfoApplier.
 */
final class SecondaryTrackInfoFallback implements Runnable {
    private final Audio106600 player;
    private final AudioItem item;

    SecondaryTrackInfoFallback(Audio106600 player, AudioItem item) {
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

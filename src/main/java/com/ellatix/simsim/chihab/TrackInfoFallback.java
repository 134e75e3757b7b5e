package com.ellatix.simsim.chihab;

/**
 * Ends in the same field values as TrackInfoApplier with null track info. The difference is that
 * trackInfoTask is cleared before the fields are filled.
 */
final class TrackInfoFallback implements Runnable {
    private final Audio106600 player;
    private final AudioItem item;

    TrackInfoFallback(Audio106600 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        player.pendingTrack = null;
        player.trackInfoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
    }
}

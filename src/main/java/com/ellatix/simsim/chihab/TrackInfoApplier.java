package com.ellatix.simsim.chihab;

/**
 * Fills in the track info fields from the received info and shows the track info dialog.
 */
final class TrackInfoApplier implements MetadataCallback2 {
    private final Audio106599 player;
    private final AudioItem item;

    TrackInfoApplier(Audio106599 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * A null trackInfo leaves artist, album and year empty. Title and genre always come from the
     * item, and trackShoutcast is always cleared.
     */
    @Override
    public void onTrackInfoReceived(TrackInfo2 trackInfo) {
        player.removeDialog(3);
        player.setLoadTaskCancelListener();
        player.trackTitle = item.getTitle();
        if (trackInfo != null) {
            player.trackArtist = trackInfo.getArtist();
            player.trackAlbum = trackInfo.getAlbum();
            player.trackYear = trackInfo.getYear();
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackShoutcast = "";
        player.trackGenre = item.getGenre();
        player.setLoadDialogListeners();
        player.showingTrackInfo = true;
        player.setLoadDialogReadyPosition();
        // Every field is set before showDialog(2), so they hold this item's values by the time
        // dialog 2 is shown.
        player.showDialog(2);
    }
}

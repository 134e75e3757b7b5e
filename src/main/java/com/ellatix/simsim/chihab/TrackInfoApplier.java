package com.ellatix.simsim.chihab;

/**
 * Fills in the track info fields from the received info and shows the track info dialog.
 */
final class TrackInfoApplier implements MetadataCallback2 {
    private final Audio106600 player;
    private final AudioItem item;

    TrackInfoApplier(Audio106600 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * A null trackInfo leaves artist, album and year empty. Title and description always come from the
     * item, and trackInfoShoutcast is always cleared.
     */
    @Override
    public void onMetadataLoaded(TrackInfo2 trackInfo) {
        player.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        player.pendingTrack = null;
        player.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        // Every field is set first, so they hold this item's values by the time the track info
        // dialog is shown.
        player.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
    }
}

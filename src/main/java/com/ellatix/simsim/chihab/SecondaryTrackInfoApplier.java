package com.ellatix.simsim.chihab;

/**
 * Fills in the track info fields from the received info and shows the track info dialog.
 */
final class SecondaryTrackInfoApplier implements MetadataCallback2 {
    private final Audio106600 player;
    private final AudioItem item;

    SecondaryTrackInfoApplier(Audio106600 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Same steps as TrackInfoApplier, for Audio106600. A null trackInfo leaves artist, album and
     * year empty, and trackInfoShoutcast is always cleared.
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
        // Every field is set before the track info dialog is shown, so it shows this item's values.
        player.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
    }
}

package com.ellatix.simsim.chihab;

final class TrackInfoCallback3 implements MetadataCallback2 {
    final PlayerActivity activity;
    final AudioItem item;

    TrackInfoCallback3(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Runs when metadata arrives. A null result still shows dialog 2, with empty artist, album and
     * genre.
     */
    @Override
    public final void onMetadataLoaded(TrackInfo2 info) {
        activity.removeDialog(3);
        PlayerActivity.resetTrackInfo(activity);
        activity.trackTitle = item.getTitle();

        if (info != null) {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackGenre = info.getGenre();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }

        activity.trackTags = "";
        activity.trackOwner = item.getOwner();
        PlayerActivity.updateTrackViews(activity);
        // The flag is set before showDialog. The dismiss listeners clear it again.
        activity.dialogShowing = true;
        PlayerActivity.hideLoadingState(activity);
        activity.showDialog(2);
    }
}

package com.ellatix.simsim.chihab;

/**
 * Shows dialog 2 with only the title and owner filled in. Every other track field is cleared to an
 * empty string.
 */
final class UpdatePlaybackRunnable implements Runnable {
    final PlayerActivity activity;
    final AudioItem item;

    UpdatePlaybackRunnable(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        PlayerActivity.resetTrackInfo(activity);
        PlayerActivity.hideLoadingState(activity);
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackTags = "";
        activity.trackOwner = item.getOwner();
        PlayerActivity.updateTrackViews(activity);
        activity.dialogShowing = true;
        activity.showDialog(2);
    }
}

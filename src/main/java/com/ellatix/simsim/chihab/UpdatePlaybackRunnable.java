package com.ellatix.simsim.chihab;

/**
 * Shows dialog 2 with only the title and description filled in. Every other track field is cleared to an
 * empty string.
 */
final class UpdatePlaybackRunnable implements Runnable {
    final Audio106600 activity;
    final AudioItem item;

    UpdatePlaybackRunnable(Audio106600 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        activity.pendingTrack = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
    }
}

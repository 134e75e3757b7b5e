/*
 * Fills the activity's track-info fields from loaded metadata and opens the track-info dialog in
 * place of the progress dialog. The title and description always come from the item; the artist,
 * album and year come from the metadata.
 */
package com.ellatix.simsim.chihab;

final class TrackInfoCallback3 implements MetadataCallback2 {
    final Audio106600 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio106600 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Runs when metadata arrives. A null result still shows dialog 2, with empty artist, album and
     * year.
     */
    @Override
    public final void onMetadataLoaded(TrackInfo2 info) {
        activity.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();

        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // No shoutcast text is set on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Together with pendingTrack above, clearing the task marks the load as finished before
        // the dialog is requested.
        activity.trackInfoTask = null;
        activity.showDialog(Audio106600.DIALOG_TRACK_INFO_ID);
    }
}

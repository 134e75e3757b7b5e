package com.ellatix.simsim.chihab;

// Shows dialog 2 for the given audio item in place of dialog 3
final class PlayTrackRunnable implements Runnable {
    final Audio106589 audio;
    final AudioItem item;
    final StreamMetadata track;

    PlayTrackRunnable(final Audio106589 audio, final AudioItem item, final StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // The progress dialog is removed first, and showingTrackInfo is set before the track info dialog is shown.
        this.audio.removeDialog(Audio106589.DIALOG_GET_TRACK_INFO);
        this.audio.applyMetadata(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio106589.DIALOG_TRACK_INFO);
        this.audio.setTrackTitle(this.item.getTitle());
    }
}

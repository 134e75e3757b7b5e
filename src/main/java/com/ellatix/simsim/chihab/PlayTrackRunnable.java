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
        // Dialog 3 is removed first, and showingTrackInfo is set before showDialog(2) is called.
        this.audio.removeDialog(3);
        this.audio.applyMetadata(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.setTrackTitle(this.item.getTitle());
    }
}

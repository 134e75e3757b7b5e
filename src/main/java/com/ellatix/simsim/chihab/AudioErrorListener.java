package com.ellatix.simsim.chihab;

/**
 * Forwards readiness to Audio106600 for the item given at construction.
 */
final class AudioErrorListener implements PlaybackCallback {
    final Audio106600 activity;
    final AudioItem item;

    AudioErrorListener(Audio106600 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackReady(StreamMetadata info) {
        activity.showTrackMetadata(item, info);
    }

    @Override
    public final void onError(String itemId, int errorCode) {
        // Only codes -3 and -1 record the failing id on the activity. Any other code leaves
        // lastBad7Html unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBad7Html = itemId;
                break;
            default:
                break;
        }
    }
}

package com.ellatix.simsim.chihab;

/**
 * Forwards readiness to Audio106600 for the item given at construction.
 */
final class AudioErrorListenerAlt implements PlaybackCallback {
    final Audio106600 activity;
    final AudioItem item;

    AudioErrorListenerAlt(Audio106600 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackReady(StreamMetadata info) {
        activity.showTrackMetadata(item, info);
    }

    @Override
    public final void onError(String itemId, int errorCode) {
        // Only codes -3 and -1 store the failing id on the activity. Other codes leave lastBad7Html
        // unchanged.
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

package com.ellatix.simsim.chihab;

/**
 * Forwards readiness to PlayerActivityAlt for the item given at construction.
 */
final class AudioErrorListenerAlt implements PlaybackCallback {
    final PlayerActivityAlt activity;
    final AudioItem item;

    AudioErrorListenerAlt(PlayerActivityAlt activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackReady(StreamMetadata info) {
        PlayerActivityAlt.handleTrackReady(activity, item, info);
    }

    @Override
    public final void onError(String itemId, int errorCode) {
        String err = "onError: " + errorCode + " for: " + itemId;
        // Only codes -3 and -1 store the failing id on the activity. Other codes leave errorItemId
        // unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                activity.errorItemId = itemId;
                break;
            default:
                break;
        }
    }
}

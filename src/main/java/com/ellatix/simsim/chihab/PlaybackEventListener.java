/*
 * Relays playback callbacks for one item to the player. A ready track's metadata is shown for that
 * item, and error codes -1 and -3 store the failing id in lastBad7Html.
 */
package com.ellatix.simsim.chihab;

final class PlaybackEventListener implements PlaybackCallback {
    private final Audio106600 player;
    private final AudioItem item;

    PlaybackEventListener(Audio106600 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onTrackReady(StreamMetadata track) {
        player.showTrackMetadata(item, track);
    }

    @Override
    public void onError(String id, int errorCode) {
        switch (errorCode) {
            // Any other error code is ignored.
            case -1:
            case -3:
                player.lastBad7Html = id;
                break;
        }
    }
}

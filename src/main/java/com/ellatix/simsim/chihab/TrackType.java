/*
 * Turns each entry of the playlist type arrays into a constant; only LIVE counts as a live stream.
 */
package com.ellatix.simsim.chihab;

import java.util.Locale;

/**
 * Where a track comes from, as named in the AudioNNNNNN_track_types arrays: "asset" (a file under the
 * playlist's folder in the assets), "remote" (an http file, cacheable) or "live" (an http live stream).
 */
public enum TrackType {
    ASSET, REMOTE, LIVE;

    /** The type for an array entry; throws IllegalArgumentException for an unknown entry. */
    static TrackType of(String entry) {
        // Surrounding blanks and letter case are ignored, so " Remote " gives REMOTE. The ROOT
        // locale keeps "live" from becoming a dotted-İ string on Turkish devices. A null entry
        // throws NullPointerException.
        return valueOf(entry.trim().toUpperCase(Locale.ROOT));
    }

    public boolean isLiveStream() {
        return this == LIVE;
    }
}

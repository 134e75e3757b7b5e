/*
 * Answers which player the screens use, ignoring the context, so every caller gets
 * PlayerType.STREAM.
 */
package com.ellatix.simsim.chihab;

import android.content.Context;

// Player preferences of the screens. Streaming through AudioService is the only player type.
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(final Context context) {
        return PlayerType.STREAM;
    }
}

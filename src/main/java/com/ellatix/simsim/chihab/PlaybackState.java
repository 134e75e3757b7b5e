/*
 * PlaylistAdapter marks the current row for every state except Stopped.
 */
package com.ellatix.simsim.chihab;

// Stored by name() in broadcasts and preferences, so the mixed case is part of the format.
public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}

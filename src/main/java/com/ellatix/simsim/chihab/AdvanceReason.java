/*
 * Passed to Playlist.advance, which AudioService calls with MANUAL for next and COMPLETION at
 * track end.
 */
package com.ellatix.simsim.chihab;

// Why a playlist moves on: a user's request, or the end of the current track.
public enum AdvanceReason {
    MANUAL, COMPLETION
}

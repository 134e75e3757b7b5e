/*
 * Whether a Playlist plays its items in list order or in a shuffled sequence.
 */
package com.ellatix.simsim.chihab;

// Stored by name() under PLAYLIST_MODE.
public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}

/*
 * Lists the repeat choices of playback: none, the current track, or the whole list.
 */
package com.ellatix.simsim.chihab;

// Stored by name() under REPEAT_MODE.
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}

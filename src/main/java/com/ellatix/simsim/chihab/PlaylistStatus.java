/*
 * Each stage of loading, expanding and saving a playlist has its own success, error and cancelled
 * value, next to UNKNOWN and NOT_FOUND.
 */
package com.ellatix.simsim.chihab;

// A playlist manager's state, stored by name() under STATUS.
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}

/*
 * Holds ordinal-indexed case numbers for four enums, PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode, built once by the static initializer when the class is initialized. A switch reads
 * table[constant.ordinal()] and branches on the number found.
 */
package com.ellatix.simsim.chihab;

// Ordinal lookup tables used by switch statements over the player enums.
final class EnumSwitchMapsAlt {

    /**
     * Indexed by ordinal. Slot 0 means no case matches, so an unlisted PlayOrder constant
     * reaches a switch's default branch.
     */
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlayOrder = new int[PlayOrder.values().length];
    /**
     * These three arrays are created in the static block, each right before its entries are
     * written.
     */
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus;
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaybackState;
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$RepeatMode;

    static {
        // A NoSuchFieldError from a constant missing at run time is swallowed, so that entry stays
        // 0 and the remaining entries are still set.
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        // There is one slot per PlaylistStatus constant; only the three error states listed get
        // non-zero numbers.
        $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus = new int[PlaylistStatus.values().length];

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // Preparing, Stopped, Playing and Paused receive 1 through 4; these are case numbers, not
        // ordinals.
        $SwitchMap$com$ellatix$simsim$chihab$PlaybackState = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        // Example: RepeatMode.ONE_TRACK yields 2 from this table, while an unlisted constant
        // yields 0 and reaches the default branch.
        $SwitchMap$com$ellatix$simsim$chihab$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

    }
}

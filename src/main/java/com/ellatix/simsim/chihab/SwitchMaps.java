/*
 * Maps enum constants to the case numbers that switch statements over PlayOrder, PlaylistStatus,
 * PlaybackState and RepeatMode use. Each array is indexed by a constant's ordinal and holds 1 to n
 * in the order written below. Entries that are never set stay 0.
 */
package com.ellatix.simsim.chihab;

// Switch-on-enum lookup tables
// One per enum class used with switch statements
final class SwitchMaps {
    /**
     * Sized from the enum's constant count at run time, so a constant not listed below keeps entry
     * 0 and matches no numbered case.
     */
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus;
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaybackState;
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$RepeatMode;

    static {
        try {
            // NoSuchFieldError is caught per constant, so a constant missing at run time leaves
            // only its own entry at 0 while the rest of the table still fills.
            $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The other three tables are created inside the static block, each just before its entries
        // are filled, and assigned exactly once as final fields.
        $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$ellatix$simsim$chihab$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, the entry at PlaybackState.Paused.ordinal() holds 4, the fourth case
            // number in this table.
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$ellatix$simsim$chihab$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}

/*
 * Builds one int array per enum, indexed by a constant's ordinal, so that a switch can map each
 * constant to a fixed case number. Each array is sized from values().length, so every ordinal has
 * a slot. Example: PlaybackState.Paused stores 4, so a switch reading that slot takes case 4. All
 * four arrays are filled in static initialization, before any read.
 */
package com.ellatix.simsim.chihab;

// Lookup tables mapping enum ordinals to switch case numbers.
final class SwitchMapHolder2 {

    /**
     * A slot that no try block below sets stays 0, and a switch over it matches no numbered case.
     */
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus;
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaybackState;
    static final int[] $SwitchMap$com$ellatix$simsim$chihab$RepeatMode;

    static {
        // If a named constant is missing from the enum at run time, NoSuchFieldError is caught,
        // that slot stays 0 and the class still loads.
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        // The case numbers start at 1 for each enum, so 0 can only mean an unmapped ordinal.
        $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$ellatix$simsim$chihab$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$ellatix$simsim$chihab$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$ellatix$simsim$chihab$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}

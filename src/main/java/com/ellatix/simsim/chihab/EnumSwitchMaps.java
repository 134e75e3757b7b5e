/*
 * Maps each constant of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode to a small case
 * number, so switch statements can look it up by ordinal. The static block fills the four tables
 * once, when the class is first initialized.
 */
package com.ellatix.simsim.chihab;

// Ordinal lookup tables used by switch statements over the player enums.
final class EnumSwitchMaps {

   /**
    * Slots are indexed by ordinal. A slot left at 0 matches no case, so a PlayOrder constant
    * with no entry here falls to a switch's default branch.
    */
   static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlayOrder = new int[PlayOrder.values().length];
   /**
    * Unlike the PlayOrder table, these three are sized inside the static block just before they
    * are filled.
    */
   static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaylistStatus;
   static final int[] $SwitchMap$com$ellatix$simsim$chihab$PlaybackState;
   static final int[] $SwitchMap$com$ellatix$simsim$chihab$RepeatMode;

   static {
      try {
         // Each store is wrapped, so a constant absent from the enum at run time throws a
         // NoSuchFieldError that is caught. Its slot is left at 0 instead of failing class
         // initialization.
         $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$ellatix$simsim$chihab$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // Sized to the enum's constant count, so every ordinal has a slot; any slot not set stays 0.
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

      // Case numbers run 1 to 4 in the order Preparing, Stopped, Playing, Paused; they are the
      // table's own numbers, not the ordinals.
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

      // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other RepeatMode constant stays 0.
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

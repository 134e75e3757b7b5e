/*
 * Applies the results of Audio106600_PlaylistManager work to the activity. A loaded or expanded
 * playlist replaces activity.playlist, takes on the stored shuffle and repeat modes, is synced
 * with AudioService and is redrawn. A failed load starts an expansion from the track resources,
 * and an expansion error stops the progress spinner. The playlist object travels through the
 * manager's static getPlaylist slot, not through the intent.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for PlaylistManager broadcasts
 * */
public class Audio106600$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The reference to this activity
     */
    final Audio106600 activity;

    public Audio106600$PlaylistManagerReceiver(Audio106600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean samePlaylist;
        // samePlaylist is worked out before activity.playlist is replaced, so it asks whether the
        // service had no playlist or was on the old one. With no bound service it is false, and
        // the second handover below is skipped.
        if ("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            /*
             * Hand the new playlist to the service only if the service
             * has no playlist or is on this one.
             */
            samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read from preferences and reapplied, so the stored shuffle and repeat
            // choice wins over whatever the fetched playlist holds.
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayOrder currentPlayMode = activity.getPlaylistMode();
            Playlist savedList = Audio106600_PlaylistManager.getPlaylist();
            // A null result from the manager leaves the old playlist, list and service untouched.
            if (savedList != null) {
                activity.playlist = savedList;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlayOrder(currentPlayMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.updateModeIndicators();
                // Writes the playlist back through savePlaylist, which puts it in the manager's
                // slot and starts a SAVE.
                activity.savePlaylist();
                // syncServicePlaylist may already have handed the list to the service; this extra
                // handover with refreshPlaylist runs only when samePlaylist held.
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                // A paused service on this playlist gets the blinking time back, because
                // updateSeekBar does not start the blink.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && 
                    activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt from the resources;
            // PLAYLIST_EXPANDED or ERROR follows.
            activity.expandPlaylist();
        } else if ("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            /*
             * Copy the playlist from the playlist 
             * manager
             */
            Playlist fetchedList = Audio106600_PlaylistManager.getPlaylist();
            if (fetchedList != null) {
                activity.playlist = fetchedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.updateModeIndicators();
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager gave back no playlist.
            activity.hideProgressAction();
        } else if (!"com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS must be a PlaylistStatus name because valueOf throws on other strings; only
            // ERROR_EXPANDING hides the spinner, and other error states change nothing.
            String status = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus state = PlaylistStatus.valueOf(status);
                switch (state) {
                case ERROR_EXPANDING:
                {
                    activity.hideProgressAction();
                    break;
                }
                default:
                    break;
                }
            }
        }
    }
}

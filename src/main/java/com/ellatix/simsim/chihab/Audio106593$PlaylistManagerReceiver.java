/*
 * Reacts to the playlist manager's broadcasts for the activity passed to its constructor. A loaded
 * or expanded playlist replaces the activity's playlist, keeps the user's repeat and shuffle
 * modes, is synced to the audio service and is shown in the list. A missing saved playlist
 * triggers an expansion, and an expansion error only stops the refresh spinner.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio106593$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio106593 activity;

    public Audio106593$PlaylistManagerReceiver(Audio106593 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the activity's playlist is replaced, because afterwards the
            // comparison would use the new object. A service with no playlist counts as being on
            // this one, so it receives the new list too.
            boolean serviceOnThisPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Read from preferences and copied onto the new playlist, so the modes carried by the
            // loaded playlist do not override the user's choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            Playlist newCurrentPlaylist = Audio106593_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen as it was.
            if (newCurrentPlaylist != null) {
                activity.playlist = newCurrentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // The service is synced before the list is rebuilt, because restoreListState may
                // start track 0 on first load and compares against the service's playlist.
                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());

                // restore mode indicators after update from service
                activity.updateModeIndicators();
                // Only a loaded playlist is written back here. The expansion request already asks
                // the manager to save after expanding.
                activity.savePlaylistToFile();

                if (serviceOnThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                // Rebuilding the seek bar does not restart the pause blink, so it is started again
                // here when the service is paused on this playlist.
                if (activity.audioService != null && activity.isCurrentPlaylistPlaying()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        }
        else if ("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was available, so one is built by expanding the resource arrays in
            // the background.
            activity.expandPlaylist();
        }
        else if ("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean serviceOnThisPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            Playlist newCurrentPlaylist = Audio106593_PlaylistManager.getCurrentPlaylist();
            if (newCurrentPlaylist != null) {
                activity.playlist = newCurrentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());

                // restore mode indicators after update from service
                activity.updateModeIndicators();

                if (serviceOnThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Hidden whether or not a playlist arrived, so a null result still ends the spinner.
            activity.hideRefreshSpinner();
        }
        else if ("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

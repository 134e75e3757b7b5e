package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final PlayerActivityAlt activity;

    PlaybackServiceConnection(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.refreshPlayerState();
        PlayerActivityAlt.refreshTimer();

        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            PlayerActivityAlt.syncPausedState(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist svcPlaylist = this.activity.audioService.getPlaylist();
            // A non-empty service list that needs an update replaces the activity's list and the
            // adapter's. An empty or missing one is filled from the activity instead.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                if (this.activity.playlist.needsUpdate(svcPlaylist)) {
                    this.activity.playlist = svcPlaylist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setPlaybackMode(PlayerActivityAlt.refreshPlaybackMode());
                    PlayerActivityAlt.refreshPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlaybackMode(PlayerActivityAlt.refreshPlaybackMode());
            }

            PlayerActivityAlt.refreshPlaybackMode();
            // Queue and display are restored only when a resume is pending and a playlist exists.
            if (this.activity.pendingResume) {
                PlayerActivityAlt.restoreQueue(this.activity);
                PlayerActivityAlt.restoreDisplay(this.activity);
            }
        }

        // Runs whether or not the activity has a playlist.
        PlayerActivityAlt.finishServiceSetup(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService keeps its reference; only the bound flag drops.
        this.activity.serviceBound = false;
    }
}

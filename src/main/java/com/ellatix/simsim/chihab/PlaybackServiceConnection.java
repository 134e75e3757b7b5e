/*
 * Attaches the playback service to the activity and reconciles their playlists. On connect it
 * stores the service, refreshes the seek bar, and starts the time blink when paused. It then
 * either adopts the service's playlist or hands over the activity's, and it always ends with
 * finishServiceConnect.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio106600 activity;

    PlaybackServiceConnection(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();

        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startTimeBlink();
        }

        // A non-empty service playlist that is a different list leaves both sides unchanged, and
        // autoplay is not set.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist svcPlaylist = this.activity.audioService.getPlaylist();
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                if (this.activity.playlist.isSamePlaylist(svcPlaylist)) {
                    // The activity takes the service's own instance, so both then refer to one
                    // playlist object.
                    this.activity.playlist = svcPlaylist;
                    this.activity.audioService.refreshPlaylist();
                    this.activity.audioService.setAutoPlay(Audio106600.autoPlay);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by the activity's.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setAutoPlay(Audio106600.autoPlay);
            }

            if (this.activity.needsSelectionRestore) {
                this.activity.refreshListView(this.activity.getListView());
                this.activity.updateModeIndicators();
            }
        }

        this.activity.finishServiceConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps the old reference.
        this.activity.serviceConnected = false;
    }
}

package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the AudioService used by Audio106589
final class PlaybackConnection implements ServiceConnection {
    final Audio106589 audio;

    PlaybackConnection(final Audio106589 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.startTimeBlink();
        }
        // A non-empty service playlist is adopted only if isSamePlaylist allows it; when it
        // refuses, nothing changes here. A null or empty service playlist is replaced by the local
        // one. Either update path reloads the service and moves it to the current index.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refreshPlaylist();
                    this.audio.audioService.setAutoPlay(Audio106589.autoPlay);
                    final PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setAutoPlay(Audio106589.autoPlay);
            }
            // The list and the mode indicators are restored only on first load.
            if (this.audio.firstLoad) {
                this.audio.updateList(this.audio.getListView());
                this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
                this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
            }
        }
        // Runs on every connection, including when the local playlist is null.
        this.audio.finishServiceConnect();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}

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
        Audio106589.refreshPlayerState();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio106589.resumePlayback(this.audio);
        }
        // A non-empty service playlist is adopted only if canReplaceWith allows it; when it
        // refuses, nothing changes here. A null or empty service playlist is replaced by the local
        // one. Either update path reloads the service and moves it to the current index.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.audio.playlist.canReplaceWith(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.reload();
                    this.audio.audioService.setTrackIndex(Audio106589.getCurrentIndex());
                    Audio106589.getCurrentIndex();
                    final PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reload();
                this.audio.audioService.setTrackIndex(Audio106589.getCurrentIndex());
            }
            Audio106589.getCurrentIndex();
            // Saved track info and seek position are restored only on first load.
            if (this.audio.firstLoad) {
                Audio106589.restoreTrackInfo(this.audio);
                Audio106589.restoreSeekPosition(this.audio);
            }
        }
        // Runs on every connection, including when the local playlist is null.
        Audio106589.finishServiceConnect(this.audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}

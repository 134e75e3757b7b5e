/*
 * On connect, stores the playback service on the player, refreshes the seek bar and blink state,
 * and reconciles playlists before finishServiceConnect, which runs last on every connect. On
 * disconnect only the connected flag drops.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to AudioService, adopts its active playlist if needed, and restores view state.
 */
final class PlayerServiceConnection implements ServiceConnection {
    private final Audio106600 player;

    PlayerServiceConnection(Audio106600 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.audioService = (AudioService) ((ServiceBinder<?>) service).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        // A paused service starts the time blink at once, so the shown position flashes from the
        // moment the service connects.
        if (player.audioService.getState() == PlaybackState.Paused) {
            player.startTimeBlink();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist pl = player.audioService.getPlaylist();
            // There are three cases. A missing or empty service playlist receives the player's
            // list. The same list makes the player and adapter adopt the service's instance, so
            // both share one object. A different list is left alone, and the service keeps its
            // own.
            if (pl == null || pl.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setAutoPlay(Audio106600.autoPlay);
            } else if (player.playlist.isSamePlaylist(pl)) {
                player.playlist = pl;
                player.audioService.refreshPlaylist();
                player.audioService.setAutoPlay(Audio106600.autoPlay);
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(pl);
            }
            // Selection restore runs in all three cases, as long as the player has a playlist.
            if (player.needsSelectionRestore) {
                player.refreshListView(player.getListView());
                player.updateModeIndicators();
            }
        }
        // Called even when the player has no playlist, so the connect always completes.
        player.finishServiceConnect();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its old reference.
        player.serviceConnected = false;
    }
}

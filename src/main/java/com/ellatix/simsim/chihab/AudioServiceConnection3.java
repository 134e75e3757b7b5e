/*
 * Connects the activity to the playback service. On connect it stores the service and marks it
 * connected, refreshes the seek bar, and starts the time blink when playback is paused. It then
 * reconciles the activity's playlist with the service's one before calling finishServiceConnect.
 * On disconnect it only clears serviceConnected.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio106600 audio;

	AudioServiceConnection3(Audio106600 audio) {
	    this.audio = audio;
	}

	@Override
	final public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder is cast to ServiceBinder and its service to AudioService, so a binder of
		// another type throws ClassCastException here.
		audio.audioService = (AudioService)((ServiceBinder)service).getService();

		audio.serviceConnected = true;

		audio.updateSeekBar();

		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startTimeBlink();
		}

		if ((audio.playlist != null) && (audio.audioService != null)) {
			// If both playlists are non-empty and differ, neither branch below runs and each side
			// keeps its own list.
			final Playlist existingPlaylist = audio.audioService.getPlaylist();

			// An empty service playlist is given this activity's list; the same one replaces
			// this activity's list and is set on the adapter.
			if ((existingPlaylist == null) || (existingPlaylist.size() == 0)) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				audio.audioService.setAutoPlay(Audio106600.autoPlay);
			}
			else if (audio.playlist.isSamePlaylist(existingPlaylist)) {
				audio.playlist = existingPlaylist;

				audio.audioService.refreshPlaylist();
				audio.audioService.setAutoPlay(Audio106600.autoPlay);

				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(existingPlaylist);
				}
			}


			// Selection restore runs after either branch, or after neither, as long as the
			// activity has a playlist.
			if (audio.needsSelectionRestore) {
				audio.refreshListView(audio.getListView());
				audio.updateModeIndicators();
			}
		}

		// Runs on every connect, including when the activity has no playlist and reconciliation
		// was skipped.
		audio.finishServiceConnect();
	}

	final public void onServiceDisconnected(ComponentName className) {
		audio.serviceConnected = false;
	}
}

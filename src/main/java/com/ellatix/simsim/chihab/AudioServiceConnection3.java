package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio106597 audio;

	AudioServiceConnection3(Audio106597 audio) {
	    this.audio = audio;
	}

	@Override
	final public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The service must be stored before the display updates below, which read it.
		audio.audioService = (AudioService)((ServiceBinder)service).getService();

		audio.serviceBound = true;

		audio.updateSeekBar();
		audio.updateDisplay();

		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.syncPausedState();
		}

		if ((audio.playlist != null) && (audio.audioService != null)) {
			final Playlist existingPlaylist = audio.audioService.getPlaylist();

			// An empty service playlist is given this activity's list; a different one replaces
			// this activity's list and is set on the adapter.
			if ((existingPlaylist == null) || (existingPlaylist.size() == 0)) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setPlayMode(audio.getPlayMode());
			}
			else if (audio.playlist.differs(existingPlaylist)) {
				audio.playlist = existingPlaylist;

				audio.audioService.refresh();
				audio.audioService.setPlayMode(audio.getPlayMode());

				audio.getPlayMode();
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(existingPlaylist);
				}
			}

			audio.getPlayMode();

			// Only the first connection restores the list position and loads the initial playlist.
			if (audio.firstLoad) {
				audio.restoreListPosition();
				audio.loadInitialPlaylist();
			}
		}

		// Runs even when no playlist is set.
		audio.finishConnect();
	}

	final public void onServiceDisconnected(ComponentName className) {
		audio.serviceBound = false;
	}
};

package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio106590 activity;

	AudioServiceConnection(Audio106590 activity) {

		this.activity = activity;

    }

    /**
     * Stores the service, refreshes seek bar and views, then reconciles the activity's playlist
     * with the service's one.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {

		this.activity.audioService = (AudioService) (((ServiceBinder) service).getService());

		this.activity.serviceBound = true;

		this.activity.updateSeekBar();

        Audio106590.refreshViews();
        
		if (this.activity.audioService.getState() == PlaybackState.Paused) {

			Audio106590.showPausedState(this.activity);
        }

		if (this.activity.playlist != null && this.activity.audioService != null)
		{

			Playlist servicePlaylist = this.activity.audioService.getPlaylist();

			if (servicePlaylist == null || servicePlaylist.size() == 0) {

				// the service has no playlist yet, hand it the activity's one
				this.activity.audioService.setPlaylist(this.activity.playlist);

				this.activity.audioService.prepare();

				this.activity.audioService.setPosition(Audio106590.getSavedPosition());

			} else if (this.activity.playlist.matches(servicePlaylist)) {

				// A matching service playlist replaces the activity's one, so both hold the same
				// object.
				this.activity.playlist = servicePlaylist;

				this.activity.audioService.prepare();

				this.activity.audioService.setPosition(Audio106590.getSavedPosition());

				Audio106590.getSavedPosition();

				// keep the list adapter in sync with the service playlist
				PlaylistAdapter adapter = (PlaylistAdapter) this
					.activity.getListAdapter();

				if (adapter != null) {

					adapter.setPlaylist(servicePlaylist);
				}

			}

			Audio106590.getSavedPosition();

			// Only on the first load is track info restored and playback resumed.
			if (this.activity.firstLoad) {

				Audio106590.restoreTrackInfo(this.activity);

				Audio106590.resumePlayback(this.activity);

			}
		}

		// Runs whether or not a playlist was present.
		Audio106590.finishConnect(this.activity);

	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName name) {

		this.activity.serviceBound = false;

	}
}

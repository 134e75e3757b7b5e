/*
 * Connects the activity to the playback service and brings the two into the same state. On connect
 * it stores the service on the activity, marks it bound, refreshes the seek bar, and starts the
 * time blink if playback is paused. It then gives the activity's playlist to a service that has
 * none, or adopts the service's copy when both hold the same playlist, and restores list state on
 * first load. finishConnect runs at the end of every connect. Disconnecting only clears the bound
 * flag.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio106593 activity;

	AudioServiceConnection(Audio106593 activity) {

		this.activity = activity;

    }

    public final void onServiceConnected(ComponentName name, IBinder service) {

		this.activity.audioService = (AudioService) (((ServiceBinder) service).getService());

		this.activity.serviceBound = true;

		this.activity.updateSeekBar();

        
		if (this.activity.audioService.getState() == PlaybackState.Paused) {

			this.activity.startTimeBlink();
        }

		if (this.activity.playlist != null && this.activity.audioService != null)
		{

			Playlist servicePlaylist = this.activity.audioService.getPlaylist();

			// A null or empty service playlist counts as none. If the service holds a different
			// non-empty playlist, neither branch runs and the activity keeps its own list.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {

				// the service has no playlist yet, hand it the activity's one
				this.activity.audioService.setPlaylist(this.activity.playlist);

				this.activity.audioService.refreshPlaylist();

				this.activity.audioService.setAutoPlay(Audio106593.autoPlay);

			} else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {

				// From here on, the activity and the adapter read the same playlist object that
				// the service holds.
				this.activity.playlist = servicePlaylist;

				this.activity.audioService.refreshPlaylist();

				this.activity.audioService.setAutoPlay(Audio106593.autoPlay);


				// keep the list adapter in sync with the service playlist
				PlaylistAdapter adapter = (PlaylistAdapter) this
					.activity.getListAdapter();

				if (adapter != null) {

					adapter.setPlaylist(servicePlaylist);
				}

			}


			if (this.activity.firstLoad) {

				this.activity.restoreListState(this.activity.getListView());

				this.activity.updateModeIndicators();

			}
		}

		this.activity.finishConnect();

	}

	public final void onServiceDisconnected(ComponentName name) {

		this.activity.serviceBound = false;

	}
}

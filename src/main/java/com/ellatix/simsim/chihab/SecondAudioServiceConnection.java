/*
 * Connects an Audio106592 activity to the audio service. On connect it stores the service, marks
 * it bound, updates the seek bar, blinks the time while paused, reconciles playlists and calls
 * onConnectionDone. On disconnect it only clears bound.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondAudioServiceConnection implements ServiceConnection
{

		SecondAudioServiceConnection(Audio106592 audio106592)
		{
			audio = audio106592;
		}

		public void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			// The binder must be a ServiceBinder for this cast to succeed.
			audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();		
			audio.bound = true;
			audio.updateSeekBar();
			if (audio.audioService.getState() == PlaybackState.Paused)
			{
				audio.startTimeBlink();
			}
			if (audio.playlist != null && audio.audioService != null)
			{
				Playlist playlist = audio.audioService.getPlaylist();
				// An empty or null service playlist is replaced by the activity's playlist. A
				// non-empty one is adopted only if isSamePlaylist matches; otherwise neither side
				// changes.
				if (playlist == null || playlist.size() == 0)
				{
					audio.audioService.setPlaylist(audio.playlist);				
					audio.audioService.refreshPlaylist();
					audio.audioService.setAutoPlay(Audio106592.autoPlay);
				} else
				{
					if (audio.playlist.isSamePlaylist(playlist))
					{
						// From here on, the activity and its adapter share the service's playlist
						// object.
						audio.playlist = playlist;
						audio.audioService.refreshPlaylist();
						audio.audioService.setAutoPlay(Audio106592.autoPlay);
						PlaylistAdapter listadapter = (PlaylistAdapter)audio.getListAdapter();
						if (listadapter != null)
							listadapter.setPlaylist(playlist);
					}
				}
				// On a first load, the list position is restored and track info reopened once the
				// service is known.
				if (audio.firstLoad)
				{
					audio.updateList(audio.getListView());
					audio.updateIndicators();
				}
			}
			// Runs even when the activity has no playlist.
			Audio106592.onConnectionDone(audio);
		}

		public void onServiceDisconnected(ComponentName componentname)
		{
			audio.bound = false;
		}

		private final Audio106592 audio;
	
}

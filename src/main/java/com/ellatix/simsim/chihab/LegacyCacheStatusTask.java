/*
 * Keeps the cache service's per-item state in step with the playlist of Audio106589 on a
 * background thread, and returns whether anything changed. With a playback service bound, complete
 * entries not kept by the retain-all setting are marked incomplete, and queued entries may start
 * downloading. Playing or streaming entries that are not the current item are stopped, and the
 * current item takes the service's playing, streaming or paused status. Without a playback service
 * only the completeness reset runs. onPostExecute refreshes the list adapter only when something
 * changed and the task was not cancelled.
 */
package com.ellatix.simsim.chihab;

import android.os.AsyncTask;

/**
 * Updates the cache states of the playlist items in the background
 * and refreshes the list when any of them changed.
 */
final class LegacyCacheStatusTask extends AsyncTask {

	Audio106589 activity;

	protected final void onPostExecute(Object result) {
		
		// doInBackground returns a Boolean on every path, so this cast always matches.
		Boolean changed = (Boolean)result;

		if (!this.isCancelled() && changed) {
			
			android.widget.BaseAdapter listAdapter = (android.widget.BaseAdapter)this.activity.getListAdapter();
			
			if (listAdapter != null) {
				
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	protected final void onCancelled() {
		
	}

	protected final Object doInBackground(Object[] params) {
		
		boolean changed = false;
		
		// With no playlist or no cache service, nothing is touched and false is returned.
		if ( this.activity.playlist != null && this.activity.cacheService != null) {
			
			boolean retainAllCache = ConnectionUtils.isRetainAllCache();
			boolean cachePlaylistAudio = ConnectionUtils.isCachePlaylistAudio();
		
			if (this.activity.audioService != null ) {
				
				// If the service plays another playlist, the current-item checks below also need
				// playlistsAreSame, so no entry is treated as current.
				boolean playlistsAreSame = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
				
				AudioItem currentAudioItem = (playlistsAreSame) ?
					this.activity.audioService.getCurrentItem() : AudioItem.empty();
				
				boolean stopCache;
		
				for (int i = 0, size = this.activity.playlist.size(); i < size; ++i) {
					
					// Checked once per item. A cancel returns the changed flag so far, and
					// onPostExecute ignores it because the task is cancelled.
					if (this.isCancelled()) {
						return new Boolean(changed);
					}
					
					AudioItem audioItem = this.activity.playlist.getItem(i);
					
					if (audioItem != null) {
						
						String uri = audioItem.getUri();
							
						stopCache = false;
						
						boolean isSameAudioItem;
					
						if (audioItem.isSameAs(currentAudioItem)) {
							
							isSameAudioItem = true;
		
						} else {
		
							isSameAudioItem = false;
						}
						
						if (this.activity.cacheService.contains(uri)) {
							
							CacheItem cacheItem = this.activity.cacheService.getItem(uri);
									
							if (cacheItem.isComplete()) {
								
								// items kept by the settings are not deleted
								if (retainAllCache && this.activity.isCached(uri)) {
									
									stopCache = false;
									
								} else {
									
									stopCache = true;
								}
								
								if (stopCache) {
									this.activity.cacheService.setComplete(uri, false);
									changed = true;
								}
								stopCache = false;
							}
							
							CacheStatus cacheStatus = cacheItem.getStatus();
							
							// Queued entries download only with playlist caching on and a
							// cacheable item that is not a live stream.
							if (cachePlaylistAudio && cacheStatus == CacheStatus.QUEUED) {
								
								if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
				
									// Starting a download does not set changed, so the list is not
									// refreshed for it alone.
									this.activity.cacheService
									.download(audioItem.getUri(), false, false);
								}

							}
							else {
								
								// Reached for every status but a queued one with caching on, so
								// queued items with caching off fall through here and are left
								// alone.
								if ((cacheStatus == CacheStatus.PLAYING
										|| cacheStatus == CacheStatus.STREAMING)) {

									// stop an item that is no longer the current one
									if (!( playlistsAreSame && isSameAudioItem)) {
												
										stopCache = true;
									}
									
									if (stopCache) {

										this.activity.cacheService.setStatus(uri, CacheStatus.STOPPED);
										changed = true;
									}

									stopCache = false;
								}

							}
						}
						
						// set the playback status of the current item
						if (playlistsAreSame && isSameAudioItem) { 

							// Playing wins over paused, and streaming is checked before plain
							// playing. If neither holds, the status is left unchanged.
							if (this.activity.audioService.isPlaying()) { 
								 
								if (this.activity.audioService.isStreaming()) {
									
									this.activity.cacheService
										.setStatus(uri, CacheStatus.STREAMING);
									changed = true;
								} else {
									
									this.activity.cacheService.setStatus(
											uri, CacheStatus.PLAYING);
									changed = true;
								}
							} else if (this.activity.audioService.isPaused()) {
								
								this.activity.cacheService.setStatus(
										uri, CacheStatus.PAUSED);
								changed = true;
							}
						
						}
					}
				}
				
			} else {
				
				// Without a playback service there is no current item, so only complete entries
				// are checked.
				boolean stopCache;
				
				for (int i = 0, size = this.activity.playlist.size(); i < size; ++i) {

					if (this.isCancelled()) {
						return new Boolean(changed);
					}
					
					AudioItem audioItem = this.activity.playlist.getItem(i);
					
					if (audioItem != null) {
						
						String uri = audioItem.getUri();

						if (this.activity.cacheService.contains(uri)
								&& this.activity.cacheService.getItem(uri).isComplete()) {
								
							stopCache = true;
							
							// items kept by the settings are not deleted
							if (retainAllCache && this.activity.isCached(uri)) {
								
								stopCache = false;
							}
							
							if (stopCache) {
								this.activity.cacheService.setComplete(uri, false);
								changed = true;
							}
							
							stopCache = false;
						}
					}

				}
			}
		}
		
		return new Boolean(changed);
	}
}

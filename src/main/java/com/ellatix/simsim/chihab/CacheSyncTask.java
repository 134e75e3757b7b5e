/*
 * Reconciles the cache service's per-URI entries with the activity's playlist and playback state
 * on a background thread. doInBackground walks every playlist item, clearing complete flags,
 * starting queued downloads and setting status. onPostExecute then refreshes the list adapter on
 * the UI thread if anything changed.
 */
package com.ellatix.simsim.chihab;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{

		protected Object doInBackground(Object aobj[])
		{
			// Set true by any setComplete or setStatus call. It stays false when the playlist or
			// the cache service is null.
			boolean changed;
			if (audio.playlist != null && audio.cacheService != null)
			{
				// When retainAllCache is true, protected URLs keep their active flag. Otherwise every
				// active cached entry is deactivated.
				boolean retainAllCache = ConnectionUtils.isRetainAllCache();
				boolean cachePlaylistAudio = ConnectionUtils.isCachePlaylistAudio();
				// Without an audio service there is no playback state, so the else branch only
				// clears complete flags.
				if (audio.audioService != null)
				{
					boolean isPlaylistMatch = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
					AudioItem currentItem;
					if (isPlaylistMatch)
					{
						currentItem = audio.audioService.getCurrentItem();
					} else
					{
						// When the service plays a different playlist, the current item is
						// AudioItem.empty(). Any status update below also requires
						// isPlaylistMatch.
						currentItem = AudioItem.empty();
					}
					int i = audio.playlist.size();
					changed = false;
					for (int j = 0; j < i && !isCancelled(); j++)
					{
						AudioItem audioitem = audio.playlist.getItem(j);
						if (audioitem != null)
						{
							String uri = audioitem.getUri();
							boolean isCurrent = audioitem.isSameAs(currentItem);
							if (audio.cacheService.contains(uri))
							{
								CacheItem cacheitem = audio.cacheService.getItem(uri);
								// A complete entry is marked incomplete unless retainAllCache is
								// on and isCached(uri) is true. For example, with retainAllCache
								// false, every complete entry is cleared.
								if (cacheitem.isComplete() && (!retainAllCache || !audio.isCached(uri)))
								{
									audio.cacheService.setComplete(uri, false);
									changed = true;
								}
								CacheStatus cachestatus = cacheitem.getStatus();
								// QUEUED entries download only if playlist caching is on and the
								// item is cacheable and not a live stream. Otherwise, a PLAYING or
								// STREAMING entry that is not the current item of the matching
								// playlist becomes STOPPED.
								if (cachePlaylistAudio && cachestatus == CacheStatus.QUEUED)
								{
									if (audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
									{
										audio.cacheService.download(audioitem.getUri(), false, false);
									}
								} else
								if ((cachestatus == CacheStatus.PLAYING || cachestatus == CacheStatus.STREAMING) && (!isPlaylistMatch || !isCurrent))
								{
									audio.cacheService.setStatus(uri, CacheStatus.STOPPED);
									changed = true;
								}
							}
							// The current item's status follows the service: STREAMING or PLAYING
							// while it plays, PAUSED while paused, and unchanged otherwise.
							if (isPlaylistMatch && isCurrent)
							{
								if (audio.audioService.isPlaying())
								{
									if (audio.audioService.isStreaming())
									{
										audio.cacheService.setStatus(uri, CacheStatus.STREAMING);
										changed = true;
									} else
									{
										audio.cacheService.setStatus(uri, CacheStatus.PLAYING);
										changed = true;
									}
								} else
								if (audio.audioService.isPaused())
								{
									audio.cacheService.setStatus(uri, CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else
				{
					changed = false;
					int i = 0;
					for (int j = audio.playlist.size(); i < j && !isCancelled(); i++)
					{
						AudioItem audioitem = audio.playlist.getItem(i);
						if (audioitem != null)
						{
							String uri = audioitem.getUri();
							if (audio.cacheService.contains(uri) && audio.cacheService.getItem(uri).isComplete()
									&& (!retainAllCache || !audio.isCached(uri)))
							{
								audio.cacheService.setComplete(uri, false);
								changed = true;
							}
						}
					}
				}
			} else
			{
				changed = false;
			}
			return new Boolean(changed);
		}

		protected void onCancelled()
		{
		}

		protected void onPostExecute(Object obj)
		{
			Boolean changed = (Boolean)obj;
			// A cancelled task skips the refresh even if it already changed entries.
			if (!isCancelled() && changed.booleanValue())
			{
				BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
				if (baseadapter != null)
				{
					baseadapter.notifyDataSetChanged();
				}
			}
		}

		Audio106592 audio;
	
}

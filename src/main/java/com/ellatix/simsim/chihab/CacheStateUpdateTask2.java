/*
 * Walks the activity's playlist on a background thread and brings each cache entry's complete flag
 * and playback status in line with the playback service. Complete flags are cleared unless all
 * cache is retained and the item is cached. Queued items may be sent to download, and the
 * service's current item gets PLAYING, STREAMING or PAUSED. The returned flag tells onPostExecute
 * whether the list adapter must refresh.
 */
package com.ellatix.simsim.chihab;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask2 extends AsyncTask
{
	/**
	 * Must be set before execute, because every method reads it directly.
	 */
	Audio106600 audio;

	@Override
	protected final Object doInBackground(final Object... params) {
		// Becomes TRUE as soon as any complete flag or status is written. Download requests alone
		// leave it FALSE.
		Boolean result = Boolean.FALSE;

		if ((audio.playlist != null) && (audio.audioCacheService != null)) {
			final boolean retainAllCache = ConnectionUtils.isRetainAllCache();
			final boolean cachePlaylistAudio = ConnectionUtils.isCachePlaylistAudio();

			// With a service, all three updates run. Without one, only the complete-flag clearing
			// in the else branch runs.
			if (audio.audioService != null) {
				final boolean playlistMatches = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// itemInUse is only read together with playlistMatches, so while another playlist
				// is playing no item counts as in use.
				final AudioItem currentItem = playlistMatches ? audio.audioService.getCurrentItem() : AudioItem.empty();
				final int itemCount = audio.playlist.size();

				// isCancelled is checked before each item, so a cancelled task stops early with
				// whatever it has already changed.
				for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
					final AudioItem audioItem = audio.playlist.getItem(i);

					if (audioItem != null) {
						final String itemId = audioItem.getUri();
						final boolean itemInUse = audioItem.isSameAs(currentItem);

						if (audio.audioCacheService.contains(itemId)) {
							final CacheItem cacheItem = audio.audioCacheService.getItem(itemId);

							// Example: with retainAllCache false, every complete entry in the
							// playlist is marked incomplete and result becomes TRUE.
							if (cacheItem.isComplete()) {
								boolean clearStatus = true;

								// A complete item keeps its flag only while all cache is retained and
								// the item is in use.
								if (retainAllCache && audio.isCached(itemId)) {
									clearStatus = false;
								}

								if (clearStatus) {
									audio.audioCacheService.setComplete(itemId, false);
									result = Boolean.TRUE;
								}
							}

							final CacheStatus cacheStatus = cacheItem.getStatus();

							// While playlist audio is cached, queued cacheable items that are not live streams
							// are handed to download; this does not count as a change.
							if (cachePlaylistAudio && (cacheStatus == CacheStatus.QUEUED)) {
								if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
									audio.audioCacheService.download(audioItem.getUri(), false, false);
								}
							}
							else if ((cacheStatus == CacheStatus.PLAYING) || (cacheStatus == CacheStatus.STREAMING)) {
								// Playing or streaming entries are reset to STOPPED, except the
								// service's current item in the matching playlist, whose status is
								// rewritten just below.
								boolean updateStatus = true;

								if (playlistMatches && itemInUse) {
									updateStatus = false;
								}

								if (updateStatus) {
									audio.audioCacheService.setStatus(itemId, CacheStatus.STOPPED);
									result = Boolean.TRUE;
								}
							}
						}

						// This runs even when the item has no cache entry. A service that is
						// neither playing nor paused writes nothing.
						if (playlistMatches && itemInUse) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(itemId, CacheStatus.STREAMING);
									result = Boolean.TRUE;
								}
								else {
									audio.audioCacheService.setStatus(itemId, CacheStatus.PLAYING);
									result = Boolean.TRUE;
								}
							}
							else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(itemId, CacheStatus.PAUSED);
								result = Boolean.TRUE;
							}
						}
					}
				}
			}
			else {
				// Without a service there are no downloads and no status changes, only the same
				// complete-flag clearing.
				final int itemCount = audio.playlist.size();

				for (int i = 0; (i < itemCount) && !isCancelled(); i++) {
					final AudioItem audioItem = audio.playlist.getItem(i);

					if (audioItem != null) {
						final String itemId = audioItem.getUri();

						if (audio.audioCacheService.contains(itemId)) {
							final CacheItem cacheItem = audio.audioCacheService.getItem(itemId);

							if (cacheItem.isComplete()) {
								boolean clearStatus = true;

								if (retainAllCache && audio.isCached(itemId)) {
									clearStatus = false;
								}

								if (clearStatus) {
									audio.audioCacheService.setComplete(itemId, false);
									result = Boolean.TRUE;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(result.booleanValue());
	}

	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so cancelling never
	 * refreshes the adapter.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean b = (Boolean)result;

		// onPostExecute runs on the UI thread, where adapter notifications must happen. A FALSE
		// result skips the refresh.
		if (!isCancelled() && (b.booleanValue())) {
			final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

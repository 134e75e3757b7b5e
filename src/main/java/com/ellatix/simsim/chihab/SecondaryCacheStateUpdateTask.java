/*
 * Runs one background pass over the player's playlist that brings the cache service's complete
 * flags and per-item statuses in line with settings and playback, and returns whether any were
 * written. onPostExecute then redraws the list, but only for a run that was not cancelled and
 * changed something. With no playback service, only complete flags are reconciled. With one,
 * queued items get a download request, stale PLAYING or STREAMING items drop to STOPPED, and the
 * service's current item gets its live status.
 */
package com.ellatix.simsim.chihab;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryCacheStateUpdateTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Assigned by the caller before execute, never by this class; a null player throws once
     * doInBackground starts.
     */
    Audio106600 player;

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or cache service, the pass does nothing and returns false.
        if (player.playlist != null && player.audioCacheService != null) {
            boolean retainAllCache = ConnectionUtils.isRetainAllCache();
            boolean cachePlaylistAudio = ConnectionUtils.isCachePlaylistAudio();
            // No playback service means there is no current item to mark, so statuses are left as
            // they are.
            if (player.audioService == null) {
                int count = player.playlist.size();
                // isCancelled is polled before each item, so cancel stops the pass between items,
                // not in the middle of one.
                for (int i = 0; i < count; i++) {
                    if (isCancelled())
                        break;
                    AudioItem item = player.playlist.getItem(i);
                    if (item == null)
                        continue;
                    String itemId = item.getUri();
                    if (player.audioCacheService.contains(itemId)) {
                        CacheItem ci = player.audioCacheService.getItem(itemId);
                        if (ci.isComplete()) {
                            boolean shouldKeepCached = false;
                            // Without retainAllCache, every cached flag is cleared. Otherwise a
                            // flag is kept only where isCached returns true.
                            if (retainAllCache)
                                shouldKeepCached = player.isCached(itemId);
                            if (!shouldKeepCached) {
                                player.audioCacheService.setComplete(itemId, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // sameList decides whether the service's current item applies. On another
                // playlist, the sameList test further down suppresses every status mark.
                boolean sameList = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem touched;
                if (sameList)
                    touched = player.audioService.getCurrentItem();
                else
                    touched = AudioItem.empty();
                int count = player.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled())
                        break;
                    AudioItem item = player.playlist.getItem(i);
                    if (item == null)
                        continue;
                    String itemId = item.getUri();
                    // isSameAs compares against the service's current item, or against
                    // AudioItem.empty() when sameList is false.
                    boolean isTouched = item.isSameAs(touched);
                    if (player.audioCacheService.contains(itemId)) {
                        CacheItem ci = player.audioCacheService.getItem(itemId);
                        if (ci.isComplete()) {
                            boolean shouldKeepCached = false;
                            if (retainAllCache)
                                shouldKeepCached = player.isCached(itemId);
                            if (!shouldKeepCached) {
                                player.audioCacheService.setComplete(itemId, false);
                                changed = true;
                            }
                        }
                        CacheStatus state = ci.getStatus();
                        // A QUEUED item is re-enqueued only if playlist audio is cached and the
                        // item is cacheable and not a live stream. Enqueueing does not count as a change.
                        if (cachePlaylistAudio && state == CacheStatus.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                player.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) {
                            // Example: three items are marked PLAYING while the service plays the
                            // second item of this playlist. The first and third become STOPPED,
                            // and the second is then set by the block below.
                            if (!sameList || !isTouched) {
                                player.audioCacheService.setStatus(itemId, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Mark the service's current item with its playback state
                    if (sameList && isTouched) {
                        // When playing, isStreaming picks STREAMING over PLAYING; paused gives
                        // PAUSED; any other state writes nothing.
                        if (player.audioService.isPlaying()) {
                            if (player.audioService.isStreaming()) {
                                player.audioCacheService.setStatus(itemId, CacheStatus.STREAMING);
                                changed = true;
                            } else {
                                player.audioCacheService.setStatus(itemId, CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else if (player.audioService.isPaused()) {
                            player.audioCacheService.setStatus(itemId, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        // changed is true if any setComplete or setStatus call was made, even one that rewrote the
        // same status.
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only a true result from a run that was not cancelled redraws the list; the adapter must
        // be a BaseAdapter or the cast throws.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}

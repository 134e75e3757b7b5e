/*
 * Reconciles cache entry states with the playlist and the player off the main thread.
 * doInBackground walks every playlist item that has a cache entry, clears completion flags the
 * retain rules no longer allow, starts queued downloads, and moves playing or streaming marks onto
 * the service's current item. It returns whether anything changed, and onPostExecute refreshes the
 * list adapter only for a true result on a task that was not cancelled.
 */
package com.ellatix.simsim.chihab;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask2 extends AsyncTask {
    /**
     * Set by the caller before execute; doInBackground reads it with no null check.
     */
    Audio106600 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Any setComplete or setStatus call sets this, even one that writes the status already
        // held.
        boolean updated = false;

        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean retainAllCache = ConnectionUtils.isRetainAllCache();
            boolean cachePlaylistAudio = ConnectionUtils.isCachePlaylistAudio();

            if (this.activity.audioService != null) {
                boolean sameList = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the player holds a different list, an empty item is used, so isCurrent is
                // false for every entry and every playing or streaming mark is stopped.
                AudioItem currentItem = sameList ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int plSize = this.activity.playlist.size();

                // The isCancelled check lets cancel stop the pass between items; changes already
                // made stay.
                for (int i = 0; i < plSize && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);

                    if (item != null) {
                        String itemId = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);

                        if (this.activity.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(itemId);

                            // A downloaded entry is marked incomplete when the cache is not all retained, or when
                            // its item is not active.
                            if (cacheItem.isComplete() && (!retainAllCache || !this.activity.isCached(itemId))) {
                                this.activity.audioCacheService.setComplete(itemId, false);
                                updated = true;
                            }

                            // The status is read after any completion change, from the same
                            // cacheItem object.
                            CacheStatus status = cacheItem.getStatus();
                            // A queued entry starts a download only while playlist audio is cached, and only if the
                            // item is cacheable and not a live stream.
                            if (cachePlaylistAudio && status == CacheStatus.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // The current item of the same list keeps its mark here; the block
                                // below then rewrites it, so a current item marked PLAYING becomes
                                // STREAMING if the player now streams.
                                if (!sameList || !isCurrent) {
                                    this.activity.audioCacheService.setStatus(itemId, CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // This runs whether or not the item has a cache entry, so setStatus can be
                        // called for an id the service did not report as contained.
                        if (sameList && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(itemId, CacheStatus.STREAMING);
                                    updated = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(itemId, CacheStatus.PLAYING);
                                    updated = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(itemId, CacheStatus.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound player, only the retain/active rule applies and no status is
                // changed.
                int plSize = this.activity.playlist.size();

                for (int i = 0; i < plSize && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);

                    if (item != null) {
                        String itemId = item.getUri();

                        if (this.activity.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(itemId);
                            if (cacheItem.isComplete() && (!retainAllCache || !this.activity.isCached(itemId))) {
                                this.activity.audioCacheService.setComplete(itemId, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed so that onPostExecute can unbox it, because the raw AsyncTask passes results as
        // Object.
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
        // empty
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // Unboxes the Boolean; a task cancelled after its work finished skips the refresh.
        if (!this.isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

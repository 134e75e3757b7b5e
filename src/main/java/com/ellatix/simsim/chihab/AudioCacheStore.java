/*
 * AudioCacheMap implements this store. Getters return no null for a missing key; setPriority,
 * setPath and setComplete leave missing keys alone, while setStatus and putItem create entries.
 */
package com.ellatix.simsim.chihab;

/**
 * The cache of downloaded tracks, keyed by the track URI. Paths are plain file paths; a missing
 * entry reads as NONE, an empty path and not cached.
 */
public interface AudioCacheStore
{
	String getCacheDirectory();

	String getPath(String fromUri);

	CacheStatus getStatus(String fromUri);

	boolean contains(String fromUri);

	String getTempPath(String fromUri);

	boolean isCached(String fromUri);

	String generatePath(String fromUri);

	CacheItem getItem(String fromUri);

	void setStatus(String fromUri, CacheStatus status);

	void setPriority(String fromUri, int priority);

	void setPath(String fromUri, String path);

	void setComplete(String fromUri, boolean complete);

	void putItem(String fromUri, int priority, CacheStatus status);

	void setListener(AudioCacheListener listener);
}

/*
 * Called by AudioCacheMap.setStatus outside the map's lock, and only when the status really
 * changed.
 */
package com.ellatix.simsim.chihab;

/**
 * Told by the cache map when the status of an entry changes.
 */
public interface AudioCacheListener
{
	void onStatusChanged(String fromUri, CacheStatus status);
}

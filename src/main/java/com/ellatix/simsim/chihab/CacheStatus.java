/*
 * Lists the states a cache entry can hold. Because receivers get the constant's name, renaming a
 * constant changes what they see.
 */
package com.ellatix.simsim.chihab;

/**
 * Status of one cache entry: the download steps, then the playback marks set by the cache status
 * tasks. Sent by name in the STATUS_CHANGE broadcast.
 */
public enum CacheStatus
{
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, STREAMING, PLAYING, PAUSED, STOPPED
}

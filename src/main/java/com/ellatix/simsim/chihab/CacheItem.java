/*
 * Holds the state of one cache entry in package-private fields that the cache code writes
 * directly, with no setters. A fresh item starts as NONE, incomplete, with priority zero.
 */
package com.ellatix.simsim.chihab;

/**
 * One entry of the cache map: its status, the path of its file, whether that file is complete,
 * and its priority.
 */
public final class CacheItem
{
	/**
	 * Every call to empty() returns this same object, so changing its fields would change every
	 * missing entry at once.
	 */
	private static final CacheItem EMPTY = new CacheItem();

	CacheStatus status = CacheStatus.NONE;
	String path = "";
	boolean complete;
	int priority;

	/**
	 * Stands for a missing entry; the map never stores it.
	 */
	public static CacheItem empty()
	{
		return EMPTY;
	}

	public CacheStatus getStatus()
	{
		return status;
	}

	public boolean isComplete()
	{
		return complete;
	}
}

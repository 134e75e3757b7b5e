/*
 * Carries the entry key and file path from the delete request to its result, so that the cache
 * service can update that one entry after FileDeleteTask finishes.
 */
package com.ellatix.simsim.chihab;

/**
 * Told by FileDeleteTask whether the file of a cache entry was deleted. On success the entry is
 * marked incomplete and READY, and DELETED is announced; a failed delete leaves the entry as it is.
 */
final class DeleteCallback
{
	final AudioCacheService service;
	final String fromUri;
	/**
	 * Used only in the DELETED broadcast; the entry is found by fromUri.
	 */
	final String path;

	public DeleteCallback(AudioCacheService service, String fromUri, String path)
	{
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	void onDeleted(boolean deleted)
	{
		if(deleted) {
			service.setComplete(fromUri, false);
			service.setStatus(fromUri, CacheStatus.READY);
			service.broadcastDeleted(fromUri, path);
		}
	}
}

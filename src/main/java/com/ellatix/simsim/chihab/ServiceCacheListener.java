/*
 * Forwards every cache status change for a URI, unchanged, to the owning AudioCacheService's
 * broadcastStatusChange.
 */
package com.ellatix.simsim.chihab;

/**
 * Announces the status changes of the service's own map.
 */
final class ServiceCacheListener implements AudioCacheListener
{
	final AudioCacheService service;

	public ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheStatus status)
	{
		service.broadcastStatusChange(fromUri, status);
	}
}

/*
 * Forwards each cache status change, with its source URI, to the receiver's service, which
 * broadcasts it.
 */
package com.ellatix.simsim.chihab;

/**
 * Announces the status changes of a map that the loader receiver put in place.
 */
final class LoaderCacheListener implements AudioCacheListener
{
	final AudioCacheLoaderReceiver receiver;

	public LoaderCacheListener(AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheStatus status)
	{
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}

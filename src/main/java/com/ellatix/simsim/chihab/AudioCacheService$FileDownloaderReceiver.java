/*
 * Mirrors FileDownloader progress into the service's cache entries and re-announces it under the
 * service's own broadcast actions. Each branch acts only for a non-empty URI that the current
 * cache contains, so events for unknown URIs change nothing. DOWNLOADING and DOWNLOADED update the
 * status and rebroadcast, and DOWNLOADED also marks the entry complete. CANCELLED only records the
 * status, while ERROR records it and broadcasts an error.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.ellatix.simsim.chihab.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			String uri = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
												String path = intent.getStringExtra("com.ellatix.simsim.chihab.extra.TO_PATH");
												service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
												service.broadcastDownloading(uri, path);
			}
		}
		// This is a separate if rather than an else branch, but an intent carries one action, so
		// at most one branch runs.
		if("com.ellatix.simsim.chihab.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			String uri = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
												String path = intent.getStringExtra("com.ellatix.simsim.chihab.extra.TO_PATH");
												service.cache.setComplete(uri, true);
												service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
												boolean autoplay = intent.getBooleanExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", false);
												service.broadcastDownloaded(uri, path, autoplay);
			}
		} else
						if("com.ellatix.simsim.chihab.FileDownloader.broadcast.CANCELLED".equals(action))
						{
							String uri = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FROM_URI");
							if(uri != null && uri.length() > 0 && service.cache.contains(uri))
								service.cache.setStatus(uri, CacheStatus.CANCELLED);
						} else
							if("com.ellatix.simsim.chihab.FileDownloader.broadcast.ERROR".equals(action))
							{
								String uri = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FROM_URI");
								if(uri != null && uri.length() > 0 && service.cache.contains(uri))
								{
																service.cache.setStatus(uri, CacheStatus.ERROR);
																String error = intent.getStringExtra("com.ellatix.simsim.chihab.extra.ERROR_MESSAGE");
																// Without a message the generic broadcastError is
																// sent, whose FILE extra is empty, so listeners
																// cannot tell which URI failed.
																if(error != null && error.length() > 0)
																	service.broadcastDownloadError(uri, error);
																else
																	service.broadcastError();
								}
							}
	}
}

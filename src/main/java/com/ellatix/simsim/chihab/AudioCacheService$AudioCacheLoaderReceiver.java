/*
 * Applies the cache loader's results to the service that registers this receiver in onCreate. A
 * LOADED broadcast for the file the service is currently loading swaps in the parcelled cache map,
 * clears a matching pending request, attaches a listener, announces the load and clears the
 * loading state. CANCELLED and ERROR for that file only announce the outcome and clear the state.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FILENAME");
			// Only the result for loadingFile is applied; loadCache sets that field before it
			// starts the loader, and a result naming any other file is dropped.
			if(filename != null && filename.equals(service.loadingFile))
			{
												service.cacheFileName = filename;
												service.cache = (AudioCacheMap)intent.getParcelableExtra("com.ellatix.simsim.chihab.extra.AUDIO_CACHE");
												if(filename.equals(service.pendingLoadFile))
													service.pendingLoadFile = "";
												// The listener goes on the newly installed object,
												// because the ServiceCacheListener set in onCreate
												// belongs to the replaced one.
												service.cache.setListener(new LoaderCacheListener(this));
												service.broadcastLoaded(filename);
												service.loading = false;
												service.loadingFile = "";
			}
		} else
						if("com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.CANCELLED".equals(action))
						{
							String filename = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FILENAME");
							if(filename != null && filename.equals(service.loadingFile))
							{
														service.broadcastCancelled(filename);
														service.loading = false;
														service.loadingFile = "";
							}
						} else
							if("com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.ERROR".equals(action))
							{
								String filename = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FILENAME");
								if(filename != null && filename.equals(service.loadingFile))
								{
															service.broadcastError();
															service.loading = false;
															service.loadingFile = "";
								}
							}
	}
}

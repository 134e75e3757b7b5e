/*
 * Applies the cache saver's results for the file named in savingFile. Whether the save succeeds,
 * is cancelled or fails, the receiver announces the outcome, clears the saving state and then
 * starts any load queued in pendingLoadFile. This completes the save-then-load sequence of
 * requestLoad, which records the new file and saves the current one, so the load only begins here.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			String filename = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FILENAME");
			// Results for any file other than the one saveCache last started are ignored, so the
			// pending load waits until that save reports back.
			if(filename != null && filename.equals(service.savingFile))
			{
												service.broadcastSaved(filename);
												service.saving = false;
												service.savingFile = "";
												if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0)
												{
													service.loadCache(service.pendingLoadFile);
													// The field is cleared even when loadCache skipped
													// the request because that file was already loading,
													// so a later save result does not replay it.
													service.pendingLoadFile = "";
												}
			}
		} else
						if("com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.CANCELLED".equals(action))
						{
							String filename = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FILENAME");
							if(filename != null && filename.equals(service.savingFile))
							{
														service.broadcastCancelled(filename);
														service.saving = false;
														service.savingFile = "";
														if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0)
														{
															service.loadCache(service.pendingLoadFile);
															service.pendingLoadFile = "";
														}
							}
						} else
							if("com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.ERROR".equals(action))
							{
								String filename = intent.getStringExtra("com.ellatix.simsim.chihab.extra.FILENAME");
								if(filename != null && filename.equals(service.savingFile))
								{
															service.broadcastError();
															service.saving = false;
															service.savingFile = "";
															if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0)
															{
																service.loadCache(service.pendingLoadFile);
																service.pendingLoadFile = "";
															}
								}
							}
	}
}

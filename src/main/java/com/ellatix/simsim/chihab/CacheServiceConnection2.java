/*
 * Binds an Audio106592 activity to the audio cache service and asks it to load the cache file
 * Audio106591_cache.dat. On disconnect it clears cacheServiceBound and resets the activity's cache
 * state.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{

		CacheServiceConnection2(Audio106592 activity)
		{
			audio = activity;
		}

		public void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
			audio.cacheServiceBound = true;
			audio.cacheService.requestLoad("Audio106591_cache.dat");
		}

		public void onServiceDisconnected(ComponentName componentname)
		{
			audio.cacheServiceBound = false;
			Audio106592.resetCacheState(audio);
		}

		private final Audio106592 audio;
	
}

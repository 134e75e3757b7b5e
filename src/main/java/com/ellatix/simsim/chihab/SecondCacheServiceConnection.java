/*
 * Binds an Audio106592 activity to the audio cache service and, once connected, requests a load of
 * Audio106592_cache.dat. On disconnect it clears cacheServiceBound and resets the activity's cache
 * state.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection
{

		SecondCacheServiceConnection(Audio106592 audio106592)
		{
			audio = audio106592;
		}

		public void onServiceConnected(ComponentName componentname, IBinder ibinder)
		{
			audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
			audio.cacheServiceBound = true;
			audio.cacheService.requestLoad("Audio106592_cache.dat");
		}

		public void onServiceDisconnected(ComponentName componentname)
		{
			audio.cacheServiceBound = false;
			Audio106592.resetCacheState(audio);
		}

		private final Audio106592 audio;
	
}

package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
    final Audio106600 audio;

	CacheServiceConnection3(Audio106600 audio) {
	    this.audio = audio;
	}

	@Override
	final public void onServiceConnected(final ComponentName className, final IBinder service) {
		// cacheBound is set before the cache file is requested; each activity loads its own named
		// file.
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.cacheBound = true;

		audio.audioCacheService.requestLoad("Audio106597_cache.dat");

	}

	@Override
	final public void onServiceDisconnected(final ComponentName className) {
		// cacheBound is cleared before the cache service is dropped.
		audio.cacheBound = false;

		audio.audioCacheService = null;

	}
}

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
		// audioReady is set before the cache file is requested; each activity loads its own named
		// file.
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.cacheBound = true;

		audio.audioCacheService.requestLoad("Audio106597_cache.dat");

	}

	@Override
	final public void onServiceDisconnected(final ComponentName className) {
		// audioReady is cleared before onCacheDisconnected runs.
		audio.cacheBound = false;

		audio.audioCacheService = null;

	}
};

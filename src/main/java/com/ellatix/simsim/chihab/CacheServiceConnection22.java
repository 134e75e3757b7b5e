package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection
{
    final Audio106598 audio;

	CacheServiceConnection22(Audio106598 audio) {
	    this.audio = audio;
	}

	@Override
	final public void onServiceConnected(final ComponentName className, final IBinder service) {
		// audioReady is set before the cache file is requested; each activity loads its own named
		// file.
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.audioReady = true;

		audio.audioCacheService.requestLoad("Audio106598_cache.dat");

		audio.getPlayMode();
	}

	@Override
	final public void onServiceDisconnected(final ComponentName className) {
		// audioReady is cleared before onCacheDisconnected runs.
		audio.audioReady = false;

		audio.onCacheDisconnected();

		audio.getPlayMode();
	}
};

package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Audio106590 activity;

	CacheServiceConnection(Audio106590 activity) {

		this.activity = activity;

    }

    /**
     * Stores the cache service and marks it ready, then opens the activity's own cache file.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {

		this.activity.cacheService = (AudioCacheService) (((ServiceBinder) service).getService());

		this.activity.cacheReady = true;

		this.activity.cacheService.open("Audio106590_cache.dat");

		Audio106590.getSavedPosition();
    }

    /**
     * Clears the ready flag and the activity's cache state when the service goes away.
     */
    public final void onServiceDisconnected(ComponentName name) {

		this.activity.cacheReady = false;

		Audio106590.clearCacheState(this.activity);

		Audio106590.getSavedPosition();
    }
}

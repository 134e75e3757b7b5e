/*
 * Connects the activity to the cache service. On connect it stores the service, sets
 * serviceStarted and asks the service to load a fixed data file. On disconnect it clears the flag
 * and the activity's cache state.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Audio106593 activity;

	CacheServiceConnection(Audio106593 activity) {

		this.activity = activity;

    }

    public final void onServiceConnected(ComponentName name, IBinder service) {

		this.activity.cacheService = (AudioCacheService) (((ServiceBinder) service).getService());

		this.activity.serviceStarted = true;

		this.activity.cacheService.requestLoad("Audio106593_cache.dat");

    }

    public final void onServiceDisconnected(ComponentName name) {

		this.activity.serviceStarted = false;

		this.activity.clearCacheState();

    }
}

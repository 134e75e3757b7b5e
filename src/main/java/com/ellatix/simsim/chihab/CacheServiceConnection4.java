/*
 * Binds the audio cache service to the activity. On connect it stores the service, marks it bound,
 * then asks it to load the named cache file. On disconnect it drops both.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio106600 activity;

    CacheServiceConnection4(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The reference must be stored before requestLoad below, which is called through it.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        this.activity.audioCacheService.requestLoad("Audio106599_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheBound = false;
        // On disconnect the cache service reference is cleared.
        this.activity.audioCacheService = null;
    }
}

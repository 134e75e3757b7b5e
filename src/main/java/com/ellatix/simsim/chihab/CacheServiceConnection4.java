package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final PlayerActivityAlt activity;

    CacheServiceConnection4(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        // The cache load is requested as soon as the service binds.
        this.activity.cacheService.requestLoad("Audio106599_cache.dat");
        PlayerActivityAlt.refreshPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheBound = false;
        // On disconnect the cached state is cleared and the playback mode recomputed, as on
        // connect.
        PlayerActivityAlt.clearCacheState(this.activity);
        PlayerActivityAlt.refreshPlaybackMode();
    }
}

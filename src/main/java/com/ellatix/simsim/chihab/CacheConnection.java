package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the AudioCacheService used by Audio106589
final class CacheConnection implements ServiceConnection {
    final Audio106589 audio;

    CacheConnection(final Audio106589 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
        // Same binder cast as PlaybackConnection. cacheBound is set before the cache file is
        // requested.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        this.audio.cacheService.requestLoad("Audio106589_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // cacheBound is cleared before the cache service is dropped.
        this.audio.cacheBound = false;
        this.audio.cacheService = null;
    }
}

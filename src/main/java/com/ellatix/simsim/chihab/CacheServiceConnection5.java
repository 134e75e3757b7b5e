/*
 * Keeps the player's link to the audio cache service. On connect it stores the service, marks it
 * bound and asks it to load a cache file; on disconnect it clears both.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    private final Audio106600 player;

    CacheServiceConnection5(Audio106600 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder<?>) service).getService();
        player.cacheBound = true;
        player.audioCacheService.requestLoad("Audio106600_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player.cacheBound = false;
        player.audioCacheService = null;
    }
}

/*
 * Answers whether downloads may run and how the cache keeps its entries, using static calls that
 * need no caller state.
 */
package com.ellatix.simsim.chihab;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and cache flags read by the cache service and the cache status tasks, which pass no
 * Context: the connectivity service is reached through the running application.
 */
final class ConnectionUtils
{
	private ConnectionUtils()
	{
	}

	/**
	 * True when a network is connected; gates downloads and deletes.
	 */
	static boolean isAvailable()
	{
		try {
			// The running application is fetched through a static method by reflection, so null is
			// passed as the receiver. Any reflective failure reports no network instead of
			// throwing.
			Context context = (Context)Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// The active network info is null when no network exists, so that case also yields
			// false.
			return info != null && info.isConnected();
		} catch(ReflectiveOperationException e) {
			return false;
		}
	}

	/**
	 * Complete entries that the screen still finds on disk keep their complete flag.
	 */
	static boolean isRetainAllCache()
	{
		// Returns a constant, so every check of this flag takes the same branch.
		return true;
	}

	/**
	 * QUEUED entries of the playlist are downloaded.
	 */
	static boolean isCachePlaylistAudio()
	{
		return true;
	}
}

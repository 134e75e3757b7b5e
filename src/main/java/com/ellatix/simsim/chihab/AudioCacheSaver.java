/*
 * On an IntentService worker, takes the AudioCacheMap from the intent, writes it with
 * AudioCacheMap.write into a private file, and broadcasts SAVED or ERROR with CATEGORY_DEFAULT and
 * the filename echoed back.
 */
package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map of the AUDIO_CACHE extra to the app-private file named by FILENAME and
 * announces SAVED, or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService
{
	public static final String BROADCAST_SAVED = "com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.ERROR";
	public static final String EXTRA_AUDIO_CACHE = "com.ellatix.simsim.chihab.extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME = "com.ellatix.simsim.chihab.extra.FILENAME";

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap map = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		// The action starts as ERROR and changes only after the write and the close both succeed;
		// close runs inside the try, so a failed close also reports ERROR.
		String action = BROADCAST_ERROR;
		try {
			// MODE_PRIVATE replaces any existing file instead of appending to it.
			DataOutputStream out = new DataOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE));
			try {
				map.write(out);
			} finally {
				out.close();
			}
			action = BROADCAST_SAVED;
		} catch(IOException e) {
			// announced as ERROR below
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(result);
	}
}

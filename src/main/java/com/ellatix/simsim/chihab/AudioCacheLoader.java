/*
 * On the IntentService worker, resolves FILENAME inside the app's files directory, parses it with
 * AudioCacheMap.read, and broadcasts the outcome with CATEGORY_DEFAULT. The filename is echoed
 * back in every broadcast, so a receiver can match the result to its request.
 */
package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache map from the app-private file named by FILENAME and announces LOADED with the
 * map in AUDIO_CACHE; a file that does not exist yet loads as an empty map. A file that cannot be
 * read announces ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	public static final String BROADCAST_LOADED = "com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.ERROR";
	public static final String EXTRA_AUDIO_CACHE = "com.ellatix.simsim.chihab.extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME = "com.ellatix.simsim.chihab.extra.FILENAME";

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		File file = getFileStreamPath(fileName);
		// The result starts as ERROR and is replaced only after the whole map has been read, so an
		// IOException at any point leaves the error intent in place.
		Intent result = new Intent(BROADCAST_ERROR);
		try {
			AudioCacheMap map = new AudioCacheMap();
			if(file.exists()) {
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					map = AudioCacheMap.read(in);
				} finally {
					in.close();
				}
			}
			result = new Intent(BROADCAST_LOADED);
			result.putExtra(EXTRA_AUDIO_CACHE, map);
		} catch(IOException e) {
			// announced as ERROR below
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(result);
	}
}

/*
 * Runs a background service that owns an in-memory audio cache map and coordinates FileDownloader,
 * AudioCacheSaver and AudioCacheLoader. It starts each of them with an intent and hears their
 * results through the three receivers registered in onCreate. Commands arrive as onStartCommand
 * actions or as direct calls through the binder; results update the map and are re-announced as
 * AudioCache broadcasts. The loading, saving and pending fields, shared with the receivers, stop a
 * repeat request for the file already being saved or loaded, and they let requestLoad save the
 * current cache before loading another. After onDestroy the cache is null and the store methods
 * return neutral values.
 */
package com.ellatix.simsim.chihab;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore
{
	private final Handler handler = new Handler();
	/**
	 * Set by loadCache when it starts the loader and cleared when the loader receiver handles the
	 * result; loadingFile names that file and is empty when idle.
	 */
	boolean loading;
	String loadingFile;
	/**
	 * The same pair for saves: saveCache sets it, and the saver receiver and onDestroy clear it.
	 */
	boolean saving;
	String savingFile;
	/**
	 * Declared as the store interface, but saveCache casts it to AudioCacheMap, so any other
	 * implementation assigned here would fail that cast.
	 */
	AudioCacheStore cache;
	/**
	 * Name of the file the current map was loaded from. It stays empty until a load completes, and
	 * while it is empty requestLoad loads directly instead of saving first.
	 */
	String cacheFileName;
	/**
	 * A file to load once the running save reports back; empty means nothing is queued.
	 */
	String pendingLoadFile;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Stored by setListener; the map's own listener is set separately, in onCreate and by the
	 * loader receiver.
	 */
	AudioCacheListener listener;
	
	public AudioCacheService()
	{
		super();
		cacheFileName = "";
		pendingLoadFile = "";
		cache = new AudioCacheMap();
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind, rather than onBind, when clients bind
		// again.
		return true;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}
	
	@Override
	public void onCreate()
	{
		// The map is replaced if it is missing or is AudioCacheMap.EMPTY, and it gets its listener
		// before any receiver can deliver events.
		if(cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is created only if it is absent, so a repeated onCreate does not register
		// a second copy; the matching busy flag is reset along with it.
		if(downloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ellatix.simsim.chihab.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.ellatix.simsim.chihab.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ellatix.simsim.chihab.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			registerInternalReceiver(downloaderReceiver, filter);
		}
		if(saverReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.ellatix.simsim.chihab.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			registerInternalReceiver(saverReceiver, filter);
			saving = false;
			savingFile = "";
		}
		if(loaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.ellatix.simsim.chihab.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			registerInternalReceiver(loaderReceiver, filter);
			loading = false;
			loadingFile = "";
		}
		
	}
	
	private void registerInternalReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 the receivers are registered as not exported, so broadcasts from other apps
		// cannot reach them; older versions lack that flag.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The action string is compared directly, so the intent must carry an action; START and
		// SET_ITEM are accepted but do nothing.
		final String action = intent.getAction();

		if(action.equals(AudioCacheService.ACTION_START)) {
		} else {
			if(action.equals(AudioCacheService.ACTION_SAVE_CACHE)) {
				String cacheFileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if(cacheFileName == null || cacheFileName.length() == 0) {
					// A missing or empty FILENAME extra falls back to DEFAULT_CACHE_FILENAME, and
					// the load branch below does the same.
					cacheFileName = DEFAULT_CACHE_FILENAME;
				}
				saveCache(cacheFileName);
			} else {
				if(action.equals(AudioCacheService.ACTION_LOAD_CACHE)) {
					String cacheFileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
					if(cacheFileName == null || cacheFileName.length() == 0) {
						cacheFileName = DEFAULT_CACHE_FILENAME;
					}
					loadCache(cacheFileName);
				} else {
					if(action.equals(AudioCacheService.ACTION_SET_ITEM)) {
					} else {
						if(action.equals(AudioCacheService.ACTION_DOWNLOAD)) {
							download(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI), intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false), intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
						} else {
							if(action.equals(AudioCacheService.ACTION_DELETE)) {
								deleteItem(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
							}
						}
					}
				}
			}
		}

		return START_NOT_STICKY;
	}

	/**
	 * Switches the cache file. With no file loaded yet it loads at once. With a different file
	 * loaded, it queues the new name and saves the current map, and the saver receiver starts the
	 * load when the save reports back. Naming the file already loaded just clears any queued load.
	 * For example, with cacheFileName "a.dat", requestLoad("b.dat") sets pendingLoadFile to
	 * "b.dat" and saves "a.dat". Null or empty names are ignored.
	 */
	public final void requestLoad(String fileName) {
		if(fileName != null && fileName.length() > 0) {
			if(cacheFileName == null || cacheFileName.length() == 0) {
				loadCache(fileName);
			} else {
				if(!fileName.equals(cacheFileName)) {
					pendingLoadFile = fileName;
					saveCache(cacheFileName);
				} else {
					pendingLoadFile = "";
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Receivers are unregistered first, so results arriving after this point are not handled
		// by this instance.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// Clearing savingFile means the saveCache call below is not skipped by its duplicate
			// check, even if a save of the same file was still running.
			savingFile = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// The final save is started before the map's listener and reference are dropped; with the
		// saver receiver gone, no pending load follows from it.
		saveCache(cacheFileName);

		if(cache != null) {
			cache.setListener(null);
		}
		cache = null;
	}
	
	/**
	 * Returns true when the URI is reported as already cached or handed to FileDownloader. It
	 * returns false for a missing cache or URI, or for no connection when a download is needed.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay)
	{
		if(cache != null && fromUri != null && fromUri.length() > 0) {
			// A cached entry whose file still exists is reported instead of downloaded again
			if(!overwrite && cache.isCached(fromUri)) {
				final String path = cache.getPath(fromUri);
				// An entry marked cached whose file is gone falls through and is downloaded again,
				// provided a connection is available.
				if (new File(path).exists()) {
					cache.setStatus(fromUri, CacheStatus.READY);
					Intent intent = new Intent();
					intent.setAction("com.ellatix.simsim.chihab.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", fromUri);
					intent.putExtra("com.ellatix.simsim.chihab.extra.TO_PATH", path);
					intent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
			}
			// The status becomes QUEUED and the path is stored before the downloader starts, so
			// cancelDownload sees QUEUED until the downloader's DOWNLOADING broadcast arrives.
			if(ConnectionUtils.isAvailable()) {
				cache.setStatus(fromUri, CacheStatus.QUEUED);
				String path;
				new File(cache.getCacheDirectory()).mkdirs();
				path = cache.generatePath(fromUri);
				cache.setPath(fromUri, path);
				final Intent downloaderServiceIntent = new Intent(this, FileDownloader.class);
				downloaderServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", fromUri);
				downloaderServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.TO_PATH", cache.getPath(fromUri));
				downloaderServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.ACCEPT_HEADER", "audio/*");
				downloaderServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", autoplay);
				downloaderServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.OVERWRITE", overwrite);

				final ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				downloaderServiceIntent.putStringArrayListExtra("com.ellatix.simsim.chihab.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

				startService(downloaderServiceIntent);
				return true;
			}
		}
		return false;
	}
	
	public final void cancelDownload(String fromUri)
	{
		if(cache != null && fromUri != null && fromUri.length() > 0) {
            CacheStatus status = cache.getStatus(fromUri);
            // Only an entry in DOWNLOADING sends a cancel to FileDownloader; QUEUED and any other
            // status leave the request untouched. The status itself changes only when the
            // downloader's CANCELLED broadcast reaches the receiver.
            if(status != CacheStatus.QUEUED) {
                if(status == CacheStatus.DOWNLOADING) {
                    final Intent cancelIntent = new Intent("com.ellatix.simsim.chihab.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    cancelIntent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", fromUri);
                    startService(cancelIntent);
                }
            }
		}
	}
	
	/**
	 * Returns true for any cached URI when a connection is available, even if the entry has no
	 * stored path. An existing file is deleted by a FileDeleteTask whose DeleteCallback gets the
	 * URI and path. A missing file just resets the entry to incomplete and READY, with no
	 * broadcast.
	 */
	public final boolean deleteItem(String fromUri)
	{
		if(cache != null && fromUri != null && fromUri.length() > 0) {
			if(ConnectionUtils.isAvailable()) {
				String path;
				if(cache.isCached(fromUri)) {
					path = cache.getPath(fromUri);
					if(path != null && path.length() > 0) {
						if(new File(path).exists()) {
							new FileDeleteTask(new DeleteCallback(this, fromUri, path)).execute(path);
						} else {
							cache.setComplete(fromUri, false);
							cache.setStatus(fromUri, CacheStatus.READY);
						}
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Starts AudioCacheSaver with the map and file name unless that name is already being saved;
	 * null or empty names and a null cache are ignored.
	 */
	private void saveCache(String cacheFileName)
	{
		if(cacheFileName != null && cacheFileName.length() > 0 && cache != null) {
			if(!cacheFileName.equals(savingFile)) {
				final Intent saverServiceIntent = new Intent(this, AudioCacheSaver.class);
				saverServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.AUDIO_CACHE", (AudioCacheMap)cache);
				saverServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.FILENAME", cacheFileName);
				saving = true;
				savingFile = cacheFileName;
				startService(saverServiceIntent);
			}
		}
	}

	/**
	 * Starts AudioCacheLoader for the file unless that file is already loading, and clears a
	 * pending request for the same file. The new map is installed only when the loader receiver
	 * gets LOADED, and this method does not wait for a running save.
	 */
	final void loadCache(String cacheFileName)
	{
		if(cacheFileName != null && cacheFileName.length() > 0 && cache != null) {
			if(!cacheFileName.equals(loadingFile)) {
				final Intent loaderServiceIntent = new Intent(this, AudioCacheLoader.class);
				loaderServiceIntent.putExtra("com.ellatix.simsim.chihab.extra.FILENAME", cacheFileName);
				loading = true;
				loadingFile = cacheFileName;
				startService(loaderServiceIntent);
				if(cacheFileName.equals(pendingLoadFile)) {
					pendingLoadFile = "";
				}
			}
		}
	}

	@Override
	public final String getCacheDirectory()
	{
		// These store methods delegate to the map and return an empty string, NONE, false or
		// CacheItem.empty() once onDestroy has set it to null; the setters then do nothing.
		return cache != null ? cache.getCacheDirectory() : "";
	}

	@Override
	public final String getPath(String fromUri)
	{
		return cache != null ? cache.getPath(fromUri) : "";
	}

	@Override
	public final CacheStatus getStatus(String fromUri)
	{
		return cache != null ? cache.getStatus(fromUri) : CacheStatus.NONE;
	}

	@Override
	public final boolean contains(String fromUri)
	{
		return cache != null && cache.contains(fromUri);
	}

	@Override
	public final String getTempPath(String fromUri)
	{
		return cache != null ? cache.getTempPath(fromUri) : "";
	}

	@Override
	public final boolean isCached(String fromUri)
	{
		return cache != null && cache.isCached(fromUri);
	}

	@Override
	public final String generatePath(String fromUri)
	{
		return cache != null ? cache.generatePath(fromUri) : "";
	}

	@Override
	public final CacheItem getItem(String fromUri)
	{
		return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final void setStatus(String fromUri, CacheStatus status)
	{
		if(cache != null) {
			cache.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setPriority(String fromUri, int priority)
	{
		if(cache != null) {
			cache.setPriority(fromUri, priority);
		}
	}

	@Override
	public final void setPath(String fromUri, String path)
	{
		if(cache != null) {
			cache.setPath(fromUri, path);
		}
	}

	@Override
	public final void setComplete(String fromUri, boolean complete)
	{
		if(cache != null) {
			cache.setComplete(fromUri, complete);
		}
	}

	@Override
	public final void putItem(String fromUri, int priority, CacheStatus status)
	{
		if(cache != null) {
			cache.putItem(fromUri, priority, status);
		}
	}

	@Override
	public final void setListener(AudioCacheListener listener)
	{
		// The listener is kept on the service only and is not passed to the map.
		this.listener = listener;
	}

	final void broadcastDownloaded(String fromUri, String path, boolean autoplay)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, path);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	/**
	 * Sends the same action as broadcastDownloadError and broadcastFileError, but with an empty
	 * FILE extra and no message, so listeners cannot tell which file failed.
	 */
	final void broadcastError()
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String file, CacheStatus status)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String path)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, path);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String path)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, path);
		sendBroadcast(intent);
	}

	final void broadcastDownloadError(String file, String errorMessage)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		intent.putExtra(EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	final void broadcastFileError(String file)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, file);
		sendBroadcast(intent);
	}
	
	/**
	 * Action strings the service accepts and broadcasts. The broadcast ones differ from
	 * FileDownloader's own, so listeners of this service see only the events the service itself
	 * sends.
	 */
	public static final String ACTION_START = "com.ellatix.simsim.chihab.AudioCache.action.START";

	public static final String BROADCAST_STATUS_CHANGE = "com.ellatix.simsim.chihab.AudioCache.broadcast.STATUS_CHANGE";

	public static final String ACTION_DOWNLOAD = "com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD";

	public static final String EXTRA_FROM_URI = "com.ellatix.simsim.chihab.extra.FROM_URI";

	public static final String EXTRA_OVERWRITE = "com.ellatix.simsim.chihab.extra.OVERWRITE";

	public static final String BROADCAST_DOWNLOADING = "com.ellatix.simsim.chihab.AudioCache.broadcast.DOWNLOADING";

	public static final String BROADCAST_DOWNLOADED = "com.ellatix.simsim.chihab.AudioCache.broadcast.DOWNLOADED";

	public static final String BROADCAST_ALREADY_IN_CACHE = "com.ellatix.simsim.chihab.AudioCache.broadcast.ALREADY_IN_CACHE";

	public static final String EXTRA_TO_PATH = "com.ellatix.simsim.chihab.extra.TO_PATH";

	public static final String EXTRA_AUTOPLAY = "com.ellatix.simsim.chihab.extra.AUTOPLAY";

	public static final String ACTION_LOAD_CACHE = "com.ellatix.simsim.chihab.AudioCache.action.LOAD_CACHE";

	public static final String EXTRA_FILENAME = "com.ellatix.simsim.chihab.extra.FILENAME";

	public static final String BROADCAST_LOADED = "com.ellatix.simsim.chihab.AudioCache.broadcast.LOADED";

	public static final String BROADCAST_CANCELLED = "com.ellatix.simsim.chihab.AudioCache.broadcast.CANCELLED";

	public static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.AudioCache.broadcast.ERROR";

	public static final String ACTION_SET_ITEM = "com.ellatix.simsim.chihab.AudioCache.action.SET_ITEM";

	public static final String ACTION_SAVE_CACHE = "com.ellatix.simsim.chihab.AudioCache.action.SAVE_CACHE";

	public static final String BROADCAST_SAVED = "com.ellatix.simsim.chihab.AudioCache.broadcast.SAVED";

	/**
	 * Used when a save or load command carries no file name.
	 */
	public static final String DEFAULT_CACHE_FILENAME = "com.ellatix.simsim.chihab_cache.dat";

	public static final String ACTION_DELETE = "com.ellatix.simsim.chihab.AudioCache.action.DELETE";

	public static final String BROADCAST_DELETED = "com.ellatix.simsim.chihab.AudioCache.broadcast.DELETED";

	public static final String EXTRA_ERROR_MESSAGE = "com.ellatix.simsim.chihab.extra.ERROR_MESSAGE";

	public static final String EXTRA_STATUS = "com.ellatix.simsim.chihab.extra.STATUS";

	public static final String EXTRA_FILE = "com.ellatix.simsim.chihab.extra.FILE";

}

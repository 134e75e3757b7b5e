/*
 * Loads, expands and saves one process-wide current playlist on the IntentService worker thread.
 * Each outcome is reported twice: as a PlaylistStatus stored in private SharedPreferences under
 * STATUS, and as a broadcast with CATEGORY_DEFAULT. LOAD reads a PlaylistFile and checks its age,
 * EXPAND rebuilds the current playlist through a PlaylistExpander from four string-array resources
 * and may then save it, and SAVE writes the current playlist. setStatus must run before the
 * matching broadcast, because broadcastError and receivers read the status it leaves behind.
 */
package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on a worker thread. CANCEL is acted on in
 * onStartCommand. Progress is stored in SharedPreferences, so other components can poll it through
 * the static checks.
 */
public class Audio106589_PlaylistManager extends IntentService {
	/**
	 * This is static, so the playlist outlives this service instance and is shared by every caller
	 * in the process.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These are volatile because onStartCommand and onDestroy read them on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Holds the last value passed to setStatus; it is UNKNOWN only until the first request sets
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The name given to super becomes the name of the worker thread that runs onHandleIntent.
	 */
	public Audio106589_PlaylistManager() {
		super("Audio106589_PlaylistManager");
	}

	/**
	 * Returns what the last successful LOAD or EXPAND stored, or what setPlaylist set, and null
	 * before any of these.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only on the FRESH path; every other path returns null, and the caller
	 * tells the null cases apart through status and the cancel flags.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		// The store is kept in the field so that onDestroy and onStartCommand on the main thread
		// can mark this read as cancelled.
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// The clock is read before the file, so age is measured from the start of this
				// request.
				long now = System.currentTimeMillis();
				// The cancel, failure and timestamp checks below all describe the store's state
				// after this open; a missing file surfaces here as FileNotFoundException.
				playlistStore.open(this, filename);
				// After a cancelled read this returns null without touching status, so status
				// stays LOADING until the caller reports the cancel. A failed read sets
				// ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// A stored playlist older than maxAge (when maxAge > 0) is treated as stale
					long age = now - playlistStore.timestamp;
					// A maxAge of 0 or less turns the age check off. A negative age, where the
					// timestamp is ahead of the clock, counts as stale. With the default
					// 86,400,000 ms, a file written 25 hours ago is STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						// The playlist is parsed only when it is fresh enough, so a stale file is
						// never read past its timestamp.
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch has to stay before the IOException catch, since FileNotFoundException
				// is a subclass of IOException; reordered, a missing file would report
				// ERROR_LOADING instead of NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * valueOf throws if the stored text is not a PlaylistStatus name. setStatus only ever stores
	 * name() values.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name must match the one setStatus writes exactly, or readers would only
		// ever see UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences("com.ellatix.simsim.chihab.Audio106589.PlaylistManager",
				Context.MODE_PRIVATE);
		// A process in which no request has ever stored a status has no STATUS key, so UNKNOWN is
		// returned.
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Replaces the shared playlist that the next EXPAND or SAVE reads from currentPlaylist.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or a failed write all end in ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// For example, an empty filename skips the write and reaches ERROR_SAVING, and the error
		// broadcast still carries that empty filename because only null is left out.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The store is kept in the field, and while status is SAVING, onDestroy leaves it
			// running.
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				// Status is set before the broadcast, so a receiver that calls readStatus already
				// sees SAVED.
				setStatus(PlaylistStatus.SAVED);
				Intent saved = new Intent();
				saved.setAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_SAVED");
				saved.addCategory(Intent.CATEGORY_DEFAULT);
				saved.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(saved);
				// Returning here is what keeps a successful save from falling through to the error
				// path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the arguments are rejected or after an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set first because broadcastError reads it. commit() writes synchronously, so
	 * the stored status is current before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.ellatix.simsim.chihab.Audio106589.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("STATUS", status.name());
				prefsEdit.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status, so setStatus must be called before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			error.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			error.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(error);
	}

	/**
	 * These checks read persisted preferences rather than the field, so they work from any
	 * component in the process even when the service is not running. A request that never finished
	 * leaves its last status stored, for example LOADING.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as both loading and saving.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A write in progress is left to finish. Only a read or an expansion is cancelled here.
		if (status != PlaylistStatus.SAVING) {
			// The state is set directly, and the read in progress is expected to notice CANCELLED
			// through isCancelled.
			if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
				playlistStore.state = JobState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before the filename is checked, so a missing filename moves
				// LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day: 1000*60*60*24 = 86,400,000 ms.
				long maxAge = intent.getLongExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS",
						1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// even if a playlist was read.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled())
							|| (expander != null && expander
									.isCancelled())) {
						// Any of three flags leads here: the service-wide cancel, the store's own
						// cancel, or an expander still marked cancelled from an earlier EXPAND.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loaded = new Intent();
							loaded.setAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast, so receivers can fetch
							// it with getPlaylist.
							currentPlaylist = playlist;
							loaded.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loaded);
						}
					} else {
						Intent notLoaded = new Intent();
						notLoaded.setAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// This status is whatever loadPlaylist left behind, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						notLoaded.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS", status.name());
						notLoaded.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A snapshot is taken, and currentPlaylist is replaced only when expansion
				// succeeds, so a failure leaves the old playlist in place.
				Playlist playlist = currentPlaylist;
				// The id is kept apart from playlist so error broadcasts can still name the
				// playlist after playlist is set to null.
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.getId();
					// All four resource ids are expected. A missing one is 0, which is not a valid
					// resource id, and ends in ERROR_EXPANDING.
					int filesRes = intent.getIntExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesRes = intent.getIntExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsRes = intent.getIntExtra(
							"com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesRes = intent.getIntExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean save = !"".equals(filename)
							&& intent.getBooleanExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// An expander left by an earlier request must not report this cancel again.
						expander = null;
						playlist = null;
					} else {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								// The expander is stored in the field before the build starts, so
								// a CANCEL arriving meanwhile can reach it through onStartCommand.
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									try {
										// Any of the four lookups throwing
										// Resources.NotFoundException drops the whole expansion,
										// because playlist becomes null in the catch.
										String[] fileRefs = res.getStringArray(filesRes);
										String[] fileTitles = res.getStringArray(titlesRes);
										String[] fileDescriptions = res.getStringArray(descriptionsRes);
										String[] fileTypes = res.getStringArray(typesRes);
										// The builder keeps the old id and name, copies
										// description, created time, existing tracks and image
										// URI, and then adds the tracks from the four arrays.
										playlist = expander.withDescription(playlist.getDescription())
												.withCreatedTime(playlist.getCreatedTime()).withTracks(playlist.getTracks())
												.withImageUri(playlist.getImageUri())
												.addTracks(fileRefs, fileTitles, fileDescriptions, fileTypes).build();
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
										playlist = null;
									}
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// A cancel that arrives during expansion overrides the built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent expanded = new Intent();
							expanded.setAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast, so a
							// receiver calling getPlaylist sees it.
							currentPlaylist = playlist;
							expanded.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expanded);
						}
						// Status then moves from EXPANDED to SAVING, and then to SAVED or
						// ERROR_SAVING.
						if (save)
							savePlaylist(playlist, filename);
					} else if (!cancelled) {
						// A cancel seen before expanding has been reported above.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				} else {
					// With no current playlist, the error carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again, and a null current playlist ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME");
				// A null current playlist or a null or empty filename ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(playlist, filename);
			} else if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so it can flag work already
		// running in onHandleIntent. cancelled is never cleared for this instance.
		if (intent != null
				&& "com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// The flag is set on the main thread while onHandleIntent may still be reading it on
			// the worker, which is why it is volatile.
			cancelled = true;
			if (playlistStore != null)
				playlistStore.state = JobState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// stopSelf() asks the service to stop, so onDestroy can follow and cancel whatever is
			// still running.
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}

package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on its worker
 * thread and reports each outcome as a broadcast. Its status is mirrored to a private preferences
 * file for the static queries.
 */
public class Audio106594_PlaylistManager extends IntentService {

	/**
	 * Most recently loaded, expanded or set {@link Playlist} object.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Current status of the PlaylistManager service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Current PlaylistFile object used to load or save a Playlist file.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Current PlaylistExpander object used to expand resource arrays of track files into a Playlist.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Signals to the PlaylistManager if any of its operations have been interrupted/cancelled.
	 */
	private volatile boolean cancelRequested;

	/**
	 * Default (empty) constructor.
	 */
	public Audio106594_PlaylistManager() {
		super("Audio106594_PlaylistManager");
	}



	/**
	 * Returns the most recently loaded, expanded or set playlist.
	 *
	 * @return the current/previous instance of {@link Playlist}.
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so shared by all instances and kept across service runs in the same process;
		// null until something is loaded, expanded or set.
		return currentPlaylist;
	}

	/**
	 * Returns the current status of the PlaylistManager service
	 * by reading it from the shared preferences file of this component.
	 * The default status is {@link PlaylistStatus#UNKNOWN UNKNOWN}.
	 *
	 * @param context the context whose shared preferences hold the status.
	 * @return the current status of the PlaylistManager service.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// get the preferences file for this component
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ellatix.simsim.chihab.Audio106594.PlaylistManager", Context.MODE_PRIVATE);
		// valueOf() throws IllegalArgumentException if the stored string names no PlaylistStatus
		// constant. The stored value outlives the service, so it keeps the last status written.
		if (prefs != null && prefs.contains("STATUS"))
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));

		return playlistStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}



	/**
	 * Loads a persisted playlist object from a local storage file.
	 * Sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING
	 * depending on the outcome.
	 *
	 * @param fileName          the filename of the playlist file to load.
	 * @param maxAgeMillisecond threshold over which the loaded playlist
	 *                          is considered out-of-date.
	 * @return the playlist object read from file.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecond) {
		Playlist playlist = null;

		// open playlist file
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The clock is read before open(), so time spent opening does not add to the
				// file's age.
				final long now = System.currentTimeMillis();
				// If open() ends cancelled without throwing, no status is set here, so the caller
				// still sees LOADING and gets null. A failed open sets ERROR_LOADING.
				playlistFile.open(this, fileName);
				// load playlist from file only if the job was neither cancelled nor failed.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// A negative age fails the check below and counts as STALE, and
					// maxAgeMillisecond <= 0 skips the check. Example: with the 86,400,000 ms
					// default, a file written 25 hours ago has age 90,000,000 and is STALE.
					final long age = now - playlistFile.timestamp;
					// check if the age of the loaded file is ok
					if (maxAgeMillisecond <= 0 || (age >= 0 && age <= maxAgeMillisecond)) {
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else setStatus(PlaylistStatus.STALE);
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException exp) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// ahead of the other to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exp) {
				exp.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Saves the playlist to a local storage file.
	 *
	 * @param playlist the playlist object to save to file.
	 * @param filename the name of the file to write the playlist object to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Open playlist file for writing
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					// SAVED is stored before the broadcast, so receivers reading getStatus() see
					// it.
					setStatus(PlaylistStatus.SAVED);
					// Broadcast result of saving the playlist.
					Intent handshake = new Intent();
					handshake.setAction("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.broadcast.PLAYLIST_SAVED");
					handshake.addCategory(Intent.CATEGORY_DEFAULT);
					handshake.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(handshake);
				} catch (IOException exp) {
					exp.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Sets the status flag of the PlaylistManager service
	 * and persists it in the shared preferences of this component.
	 * @param status the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// get the preferences file for this component
		SharedPreferences prefs = getSharedPreferences(
				"com.ellatix.simsim.chihab.Audio106594.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so the status is stored before any broadcast that
				// follows it.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast an error generated by the PlaylistManager service.
	 * @param filename the playlist file name, or null.
	 * @param playlistId the playlist id, or null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra holds the status at the time of the call, so callers set the error status
		// first.
		error.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			error.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			error.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(error);
	}

    /*
     * Status queries.
     */

	/**
	 * Check if a Playlist object is being prepared or modified
	 * by the PlaylistManager service.
	 * @param context the context whose shared preferences hold the status.
	 * @return true if the service is expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if a new {@link Playlist} is being loaded or prepared.
	 * @return true if a {@link Playlist} is being loaded or prepared.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// If the process dies mid-operation, the persisted status stays at its last value, such as
		// LOADING.
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if the service is either expanding a list of track files into a new
	 * {@link Playlist} or saving one to a local file.
	 * @return true if the service is either expanding or saving a new {@link Playlist}.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}




	/*
	 * IntentService (and Service) operations and callbacks:
	 * onCreate(), onDestroy(), onHandleIntent(), onStartCommand().
	 */

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A file job is left alone while SAVING, so destroying the service does not cut off a
		// write. This reads the in-memory status field, not the persisted one.
		if (   status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = JobState.CANCELLED;
		}
		if (playlistExpander != null)
			if (playlistExpander.isPending() || playlistExpander.isRunning())
				playlistExpander.cancel();

		super.onDestroy();
	}

	/**
	 * Handler at the heart of the {@link android.app.IntentService IntentService}.
	 * Serves an operation framed as an Intent. The Intent arguments specify
	 * both the type of the operation to execute, and the parameters of that operation.
	 * This is an asynchronous operation; on some threads other than the main thread.
	 * @param intent the Intent describing the work to be done.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// parse the load parameters from the intent
				final String filename = intent.getStringExtra(
						"com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME");
				// DateUtils.DAY_IN_MILLIS is 86,400,000 ms; a value of 0 or less disables the age
				// check.
				final long maxAge = intent.getLongExtra(
						"com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS",
						// set expiration period to 24 hours
						DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// load playlist from file
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// notify the caller if the load succeeded, or failed
					if (cancelRequested || (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// A CANCEL that arrived during the load wins over any result, even a
						// playlist that was read.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// Broadcast result of loading the playlist.
							if (playlist != null) {
								Intent handshake = new Intent();
								handshake.setAction("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.broadcast.PLAYLIST_LOADED");
								handshake.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so a receiver calling
								// getCurrentPlaylist() sees the loaded playlist.
								currentPlaylist = playlist;
								handshake.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(handshake);
							}
						} else {
							// The STATUS extra tells why nothing was read: NOT_FOUND, STALE,
							// or ERROR_LOADING.
							Intent handshake = new Intent();
							handshake.setAction("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							handshake.addCategory(Intent.CATEGORY_DEFAULT);
							handshake.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS", status.name());
							handshake.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(handshake);
						}
					}
				}
			}

			else if ("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.action.EXPAND".equals(action)) {
				// Without a current playlist this reports ERROR_EXPANDING with no PLAYLIST_ID
				// extra.
				setStatus(PlaylistStatus.EXPANDING);
				// parse the expand parameters
				Playlist existingPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String expandedListId = null;
				if (existingPlaylist != null) {
					expandedListId = existingPlaylist.getId();
					// parse parameters from the action
					final int filesResId = intent.getIntExtra(
							"com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID", 0);
					// All four resource ids must be supplied; the default 0 is not a valid
					// resource id, so getStringArray() below throws Resources.NotFoundException
					// and the request ends in ERROR_EXPANDING.
					final int titlesResId = intent.getIntExtra(
							"com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra(
							"com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra(
							"com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra(
							"com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME");
					// A null FILENAME passes this test, so a save requested without a name ends in
					// ERROR_SAVING from savePlaylist().
					final boolean saveExpandedPlaylist = !"".equals(filename)
							&& intent.getBooleanExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// check if we have been asked to stop prematurely
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.getId());
						// An expander left by an earlier request must not report this cancel again.
						playlistExpander = null;
					} else if (existingPlaylist != null) {
						// load arrays of files and other track info from resources
						final Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(
									existingPlaylist.getId(),
									existingPlaylist.getName());
							if (playlistExpander != null) {
								try {
									// setup the PlaylistExpander object
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descriptions = res.getStringArray(descsResId);
									final String[] types = res.getStringArray(typesResId);

									expandedPlaylist = playlistExpander
											.withTitle(existingPlaylist.getTitle())
											.withDescription(existingPlaylist.getDescription())
											.withImageUri(existingPlaylist.getImageUri())
											.setCreator(existingPlaylist.getCreator())
											.addTracks(files, titles, descriptions, types)
											.build();
								} catch (Resources.NotFoundException exp) {
									exp.printStackTrace();
								}
							}
						}
					}

					// A cancel during build() reports CANCELLED_EXPANDING even if a playlist came
					// back.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedListId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast result of expanding the playlist.
						if (expandedPlaylist != null) {
							Intent handshake = new Intent();
							handshake.setAction("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							handshake.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							handshake.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(handshake);
						}
						// Runs after the EXPANDED broadcast; the status then moves to SAVING and
						// SAVED or ERROR_SAVING.
						if (saveExpandedPlaylist) savePlaylist(expandedPlaylist, filename);
					} else if (!cancelRequested) {
						// A cancel seen before expanding has been reported above.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedListId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, expandedListId);
				}
			}

			else if ("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME");
				// save playlist to file
				savePlaylist(currentPlaylist, filename);
			}

			else if ("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Intent receiver. Listens for CANCEL actions and stops the running jobs.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued. A CANCEL therefore
		// reaches the running job at once instead of waiting behind it, and onHandleIntent later
		// ignores the queued CANCEL.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ellatix.simsim.chihab.Audio106594.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing in this class clears cancelRequested. Once it is set, every later LOAD
				// on this instance reports CANCELLED_LOADING, and every later EXPAND with a
				// current playlist reports CANCELLED_EXPANDING.
				cancelRequested = true;
				if (playlistFile != null)
					playlistFile.state = JobState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf() without a start id ends the service even while other intents are
				// still queued.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

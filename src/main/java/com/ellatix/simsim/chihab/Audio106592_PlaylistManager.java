/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent() dispatches on the action. LOAD reads a
 * file through PlaylistFile and, if it is recent enough, publishes it in the static
 * currentPlaylist. EXPAND takes that playlist, adds tracks from four string-array resources
 * through PlaylistExpander and can chain into a save, while SAVE writes currentPlaylist out. Each
 * step records its PlaylistStatus in a field and in private shared preferences, and cancel
 * requests caught in onStartCommand() reach the worker through volatile fields.
 */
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
 * An {@link IntentService} subclass for handling asynchronous playlist
 * loading, expanding and saving.
 */
public class Audio106592_PlaylistManager extends IntentService {

    /**
     * Action strings carry this class's own prefix, so only intents built with these exact values
     * are handled here.
     */
    private static final String ACTION_LOAD = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT; the ERROR and NOT_LOADED broadcasts also
     * carry the status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOTLOADED = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys have no per-class part, so the same keys serve both the request intents and the
     * outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the private preferences file that holds the last status under key STATUS;
     * setStatus() writes it and readStatus() reads it.
     */
    private static final String SHARED_PREFS_PLAYLISTMANAGER = "com.ellatix.simsim.chihab.Audio106592.PlaylistManager";
    private static final String PLAYLISTMANAGER_STATUS = "STATUS";

    /**
     * These fields are written by onStartCommand() on the main thread and read by onHandleIntent()
     * on the worker thread; volatile makes each write visible to the other thread. playlistFile
     * holds the job of the latest load or save, expander that of the latest expand.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;  // shows whether cancellation of the operation has been requested.
    /**
     * In-memory copy of the last status; broadcastError() and the NOT_LOADED broadcast read it, so
     * a status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so a playlist loaded by one request stays available to later EXPAND and SAVE
     * requests and to callers of the accessors, even across service instances in the same process;
     * only a successful LOAD or EXPAND replaces it here.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Creates an IntentService.
     */
    public Audio106592_PlaylistManager() {
        // The name given to IntentService names its worker thread.
        super("Audio106592_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * While the status is SAVING, a pending or running playlistFile job is left alone so a write
     * is not marked cancelled; a load job and any pending or running expander are cancelled.
     */
    @Override
    public void onDestroy() {
        // Cancel any running operation that could still be in progress.
        if (status != PlaylistStatus.SAVING &&
                playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = JobState.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one queued intent at a time, so LOAD, EXPAND and SAVE
     * never overlap; a null intent is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a file older than one day (DateUtils.DAY_IN_MILLIS,
                // 86,400,000 ms) counts as stale; a value of 0 or less turns the age check off in
                // loadPlaylist().
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty name ends at once in ERROR_LOADING, and the error broadcast then
                // carries no filename when it was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

                // Nothing in this class resets cancelled, and an expander cancelled during an
                // earlier EXPAND is still held here, so either makes this load report
                // CANCELLED_LOADING even if loadPlaylist() read a playlist; that playlist is then
                // not published.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (loadedPlaylist == null) {
                    // The status loadPlaylist() left (NOT_FOUND, STALE, ERROR_LOADING, or FRESH
                    // when readPlaylist() yielded nothing) goes out with NOT_LOADED, so listeners
                    // can tell why no playlist came.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOTLOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
                else {
                    if (loadedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Publishing before sending lets receivers fetch the playlist through
                        // getCurrentPlaylist() as soon as they hear LOADED; the intent itself
                        // carries only the filename.
                        currentPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                    // No need to set the FRESH state here because the status is set in loadPlaylist().
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot of the shared playlist; it is replaced by the expanded copy only after
                // a successful build.
                final Playlist initialPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (initialPlaylist != null) {
                    final String initialPlaylistId = initialPlaylist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String savingFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after the expand needs both the flag and a filename other than ""; a
                    // null filename passes this test, and savePlaylist() then reports
                    // ERROR_SAVING.
                    final boolean saving = !"".equals(savingFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this request was handled skips all resource
                    // work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.getId());
                        // An expander left by an earlier request must not report this cancel again.
                        expander = null;
                    }
                    else {
                        // The resource ids default to 0, which is not a valid id. getStringArray()
                        // throws Resources.NotFoundException for it, and a missing id then ends in
                        // ERROR_EXPANDING.
                        final Resources res = getResources();
                        if (initialPlaylist != null && res != null) {
                            // The new expander replaces any earlier one, so a cancel sent while
                            // this one builds reaches it through onStartCommand().
                            expander = new PlaylistExpander(initialPlaylist.getId(), initialPlaylist.getName());
                            if (expander != null) {
                                // Only Resources.NotFoundException is caught; it leaves
                                // expandedPlaylist null, which leads to ERROR_EXPANDING below
                                // unless the expander reports cancellation.
                                try {
                                    // Step 1: get the files, titles, descriptions and track types.
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    // Step 2: expand the playlist with metadata.
                                    expandedPlaylist = expander
                                            .withDescription(initialPlaylist.getDescription())
                                            .withCreatedTime(initialPlaylist.getCreatedTime())
                                            .with(initialPlaylist.getCategory())
                                            .withTracks(initialPlaylist.getTracks())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                                catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Checked before the result, so a cancel that reached the expander while it
                    // built wins even when build() returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        // The EXPANDED broadcast goes out first; a chained save then moves the
                        // status through SAVING to SAVED or ERROR_SAVING and sends its own
                        // broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent  = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saving)
                            savePlaylist(expandedPlaylist, savingFilename);
                    }
                    else if (!cancelled) {
                        // A cancel seen before expanding has been reported above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, initialPlaylistId);
                    }
                }
                else {
                    // Nothing has been loaded or set yet, so the error carries neither filename
                    // nor id; a LOAD or setCurrentPlaylist() must come before EXPAND.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                // The status is set here and again inside savePlaylist(); whatever currentPlaylist
                // holds when this request is handled is saved, not what it held when the request
                // was sent.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlistToBeSaved = currentPlaylist;
                final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlistToBeSaved, saveFilename);
            }

            else if (ACTION_CANCEL.equals(action))  {
                ;  // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread as each intent is delivered, before it is queued, so a CANCEL takes
     * effect while an earlier request is still running. The CANCEL intent still goes to super and
     * reaches the empty branch in onHandleIntent(); stopSelf() asks the service to stop, and
     * onDestroy() then cancels what is left.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            // Marks the current load or save job cancelled; after open(), loadPlaylist() checks
            // isCancelled() and then returns no playlist.
            if (playlistFile != null)
                playlistFile.state = JobState.CANCELLED;

            if (expander != null)
                expander.cancel();

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    // region: Loading.

    private Playlist loadPlaylist(final String filename, final long maxAgeMillisec) {

        // Returns the playlist only when the file opened and is recent enough; every other path
        // returns null after setting NOT_FOUND, STALE or ERROR_LOADING, and a cancelled open
        // returns null without a new status.
        Playlist loadedPlaylist = null;

        // A fresh job per load replaces the field, so onStartCommand() and onDestroy() act on the
        // current load.
        playlistFile = new PlaylistFile();

        if (playlistFile != null) {
            try {
                // The clock is read before open(), so the age is measured from the moment the load
                // started.
                final long now = System.currentTimeMillis();

                playlistFile.open(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long age = now - playlistFile.timestamp;

                    // With the default limit, a timestamp 2 hours back gives age 7,200,000 ≤
                    // 86,400,000, so the playlist is read and FRESH; 25 hours back gives
                    // 90,000,000, so STALE and null. A future timestamp gives a negative age,
                    // which is STALE unless maxAgeMillisec ≤ 0.
                    if (maxAgeMillisec <= 0 || (age >= 0 && age <= maxAgeMillisec)) {
                        loadedPlaylist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
                else if (playlistFile.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to keep NOT_FOUND apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    // endregion

    // region: Saving.

    private void savePlaylist(final Playlist playlistToBeSaved, final String saveFilename) {

        // A null playlist or a null or empty name fails without touching files; the error
        // broadcast includes the filename only when it is non-null.
        if (playlistToBeSaved == null || saveFilename == null || "".equals(saveFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The job built from the playlist replaces playlistFile; onDestroy() spares it while the
        // status is SAVING, but a CANCEL through onStartCommand() still marks it cancelled.
        playlistFile = new PlaylistFile(playlistToBeSaved);

        if (playlistFile != null) {
            try {
                playlistFile.save(this, saveFilename);
                // SAVED is set only after save() returns without an IOException, and the broadcast
                // then carries the filename.
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, saveFilename);
                sendBroadcast(broadcastIntent);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(saveFilename, null);
            }
        }
    }

    // endregion

    // region: Status.

    private void setStatus(final PlaylistStatus newStatus) {
        // The field is set first so later broadcasts read the new value; commit() writes
        // synchronously on the calling thread, so readStatus() elsewhere sees the change once this
        // returns.
        status = newStatus;

        SharedPreferences sharedPrefs =
                getSharedPreferences(SHARED_PREFS_PLAYLISTMANAGER, Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLISTMANAGER_STATUS, newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever written; PlaylistStatus.valueOf() throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences(SHARED_PREFS_PLAYLISTMANAGER, Context.MODE_PRIVATE);

        if (sharedPrefs != null && sharedPrefs.contains(PLAYLISTMANAGER_STATUS)) {
            readStatus = PlaylistStatus.valueOf(sharedPrefs.getString(PLAYLISTMANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
    }

    // endregion

    private void broadcastError(final String filename, final String initialPlaylistId) {
        // The status name is always included; filename and id are added only when non-null, so
        // receivers must treat both extras as optional.
        Intent broadcastErrorIntent = new Intent();

        broadcastErrorIntent.setAction(BROADCAST_ERROR);
        broadcastErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastErrorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            broadcastErrorIntent.putExtra(EXTRA_FILENAME, filename);

        if (initialPlaylistId != null)
            broadcastErrorIntent.putExtra(EXTRA_PLAYLIST_ID, initialPlaylistId);

        sendBroadcast(broadcastErrorIntent);
    }

    /**
     * These helpers go by the persisted status, so they answer from any context without a service
     * instance; EXPANDING satisfies all three checks.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING
                || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING
                || currentStatus == PlaylistStatus.EXPANDING;
    }
}

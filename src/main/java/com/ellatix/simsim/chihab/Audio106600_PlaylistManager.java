/*
 * Runs playlist loading, expanding and saving on an IntentService worker thread and reports each
 * outcome by broadcast, keeping one playlist in a static field that callers and later requests
 * share. Each step sets a status that is held in a volatile field and also written to private
 * SharedPreferences, so other components can check progress through readStatus and the is-helpers
 * without holding the service. Loading opens a PlaylistFile and rejects it as stale when its
 * timestamp falls outside a maximum age. Expanding builds a full playlist from the current reduced
 * one plus four string-array resources, then may save it. CANCEL is handled in onStartCommand on
 * the main thread, so it can flag work already running on the worker.
 */
package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Data manager for Playlist objects.
 */
public class Audio106600_PlaylistManager extends IntentService
{
    /**
     * Action strings choose the branch in onHandleIntent; CANCEL is acted on earlier, in
     * onStartCommand.
     */
    static final String ACTION_CANCEL = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.action.CANCEL";
    static final String ACTION_EXPAND = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.action.EXPAND";
    static final String ACTION_LOAD = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.action.SAVE";

    // Broadcasts
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_LOADED = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Error broadcasts carry EXTRA_STATUS, plus the filename or playlist id when the failing step
     * has one.
     */
    static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.ERROR";

    // Intent extras
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_FILES_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_FILENAME = "com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; LOAD uses one day when it is absent, and a value of zero or less turns the
     * age check off.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Honoured by EXPAND only when the filename extra is not the empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS";
    static final String EXTRA_TITLES_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The status is stored under this name and key as the enum's name() string, so readStatus can
     * map it back with valueOf.
     */
    static final String PREFS_NAME = "com.ellatix.simsim.chihab.Audio106600.PlaylistManager";
    static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Static so a playlist loaded or expanded by one service instance outlives it; EXPAND reads it
     * as the reduced playlist and SAVE writes it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile PlaylistExpander playlistBuilder;
    private volatile PlaylistFile playlistFile;

    /**
     * Set by CANCEL and not cleared in this class, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted status; broadcastError and the NOT_LOADED broadcast report this field,
     * so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio106600_PlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Audio106600_PlaylistManager");
    }

    /**
     * Null until a load or expand succeeds or setPlaylist is called.
     */
    static Playlist getPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file opens, is neither cancelled nor failed, and is young
     * enough; every other path returns null with the status set to STALE, ERROR_LOADING or
     * NOT_FOUND, or left unchanged on a quiet cancel.
     */
    private Playlist loadPlaylistFile(String filename, long maxAgeMilliseconds)
    {
        Playlist result = null;

        // Kept in the field so a CANCEL arriving during open can mark this job cancelled.
        playlistFile = new PlaylistFile();
        if (playlistFile != null)
        {
            try
            {
                // The time is taken before opening, so time spent reading does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                playlistFile.open(this, filename);
                // If the read was cancelled without an exception, the result stays null and the
                // status stays whatever the caller set. A failed read sets ERROR_LOADING.
                if ((!playlistFile.isCancelled()) && (!playlistFile.hasFailed())) // Not cancelled
                {
                    // Example: with the default limit of 86,400,000 ms and a timestamp 90,000,000
                    // ms before now, age exceeds the limit and the result is STALE; a timestamp
                    // later than now gives a negative age and is also STALE.
                    long age = now - playlistFile.timestamp;
                    if ((maxAgeMilliseconds > 0)&&((age < 0)||(age > maxAgeMilliseconds)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // Only a fresh file is parsed; a stale one is never read.
                        result = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so it is caught first and maps to
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Read the status of the data manager from Shared Preferences.
     *
     * @param context context object
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // UNKNOWN is returned when nothing has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Takes a ContextWrapper so activities and other services can query the status without a
        // service instance.
        SharedPreferences prefs = context.getSharedPreferences(Audio106600_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null)&&(prefs.contains(PREFS_KEY_STATUS)))
        {
            // valueOf throws IllegalArgumentException for a string that is no PlaylistStatus name;
            // setStatus stores status.name(), which maps back.
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Replaces the shared playlist, which the next EXPAND or SAVE then works from.
     */
    static void setPlaylist(Playlist playlist)
    {
        Audio106600_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save all end in
     * ERROR_SAVING plus an error broadcast; only success returns early.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null)&&(filename != null)&&(!"".equals(filename)))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null)
            {
                return;
            }
            try
            {
                playlistFile.save(this, filename);
                // SAVED is stored before the broadcast so receivers that call readStatus see the
                // finished state.
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);

                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Reached for rejected arguments and for a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so a status read from another component right after this call
     * sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(Audio106600_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null)
            {
                prefEditor.putString(PREFS_KEY_STATUS, status.name());
                prefEditor.commit();
            }
        }
    }

    /**
     * Reports the status field as it is now, so callers set the failure status first.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * Reads the persisted status rather than the field, so it answers from any context, even when
     * no service instance exists.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.LOADING)||(status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.SAVING)||(status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Kill the PlaylistFile
        if ((status != PlaylistStatus.SAVING)&&
            (playlistFile != null)&&
            ((playlistFile.isPending())||(playlistFile.isRunning())))
        {
            // A job is left alone while the status is SAVING, so a save in progress is not cut off
            // by destruction.
            playlistFile.state = JobState.CANCELLED;
        }

        // Kill the PlaylistBuilder
        if ((playlistBuilder != null)&&((playlistBuilder.isRunning())||(playlistBuilder.isPending())))
        {
            // The expander is cancelled whenever it is pending or running.
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Intents arrive here one at a time, in order, on the worker thread.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is stored before the filename check, so a request without a filename
                // moves from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if ((filename != null)&&(!"".equals(filename)))
                {
                    Playlist playlist = loadPlaylistFile(filename, maxAgeMilliseconds);
                    // Any of three cancel signals counts: the service flag, the file job, or an
                    // expander left by an earlier request.
                    if ((!cancelled)&&((playlistFile == null)||(!playlistFile.isCancelled()))&&((playlistBuilder == null)|| !playlistBuilder.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast, so receivers
                                // calling getPlaylist see the new one.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        }
                        else
                        {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                    else
                    {
                        // A cancel overrides whatever status loadPlaylistFile set, including
                        // FRESH.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                }
                else
                {
                    // A missing or empty filename is reported as a load error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The reduced playlist comes from the shared static field; when it is null the
                // request fails with no playlist id.
                Playlist reducedPlaylist = currentPlaylist;
                if (reducedPlaylist != null)
                {
                    // Read before building, so error broadcasts after a failed build can still
                    // name the playlist.
                    final String reducedPlaylistId = reducedPlaylist.getId();
                    // All four array ids default to 0. getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, and a missing one
                    // ends in ERROR_EXPANDING.
                    final int filesArrayResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only the empty string is excluded: a null filename with the flag set gives
                    // true, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename))&&(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (!cancelled)
                    {
                        if (reducedPlaylist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // Stored in the field so CANCEL or onDestroy can cancel it during
                                // addTracks or build.
                                playlistBuilder = new PlaylistExpander(reducedPlaylist.getId(), reducedPlaylist.getName());
                                if (playlistBuilder != null)
                                {
                                    try
                                    {
                                        // The four arrays are read in order; the first missing id
                                        // throws, the rest are skipped and the playlist stays
                                        // null.
                                        String[] files = resources.getStringArray(filesArrayResourceId);
                                        String[] titles = resources.getStringArray(titlesArrayResourceId);
                                        String[] descriptions = resources.getStringArray(descriptionsArrayResourceId);
                                        String[] trackTypes = resources.getStringArray(trackTypesArrayResourceId);

                                        playlist = playlistBuilder
                                                .setCreator(reducedPlaylist.getCreator())
                                                .withGenre(reducedPlaylist.getGenre())
                                                .withTags(reducedPlaylist.getTags())
                                                .withAlbum(reducedPlaylist.getAlbum())
                                                .addTracks(files, titles, descriptions, trackTypes)
                                                .build();
                                    }
                                    catch (Resources.NotFoundException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // The earlier null check guarantees reducedPlaylist is set here.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, reducedPlaylist.getId());
                        // An expander left by an earlier request must not report this cancel again.
                        playlistBuilder = null;
                    }

                    // Checked before the result, so a playlist built by an expander that was
                    // cancelled partway is discarded and reported as a cancel.
                    if ((playlistBuilder != null)&&(playlistBuilder.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, reducedPlaylistId);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is stored and broadcast before any save, so the persisted
                        // status then moves on to SAVING and SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // calling getPlaylist get the expanded one.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else if (!cancelled)
                    {
                        // A cancel seen before expanding has been reported above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, reducedPlaylistId);
                    }
                }
                else
                {
                    // No reduced playlist to expand, so no id can be reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Stored here as well so a request that savePlaylist rejects still passes through
                // SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // CANCEL still reaches here because onStartCommand passes it to the superclass;
                // its work is already done.
                ; // Do nothing here!
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread as soon as startService is called, even while the worker is
        // busy, which is why cancellation is done here.
        if ((intent != null)&&(ACTION_CANCEL.equals(intent.getAction())))
        {
            cancelled = true;  // Abort any loading/expanding while it's still in progress

            if (playlistFile != null)
            {
                playlistFile.state = JobState.CANCELLED;
            }

            if (playlistBuilder != null)
            {
                playlistBuilder.cancel();
            }

            // stopSelf without a start id stops the service even with intents still queued;
            // onDestroy then cancels any pending or running jobs again.
            stopSelf();
        }

        // The superclass queues the intent for onHandleIntent, including a CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Shows a track playlist as a list with play, pause, seek, shuffle and repeat controls, and drives
 * a bound AudioService that does the playing. onStart binds the service and registers three
 * receivers for service state, playlist-manager results and ringtone results; onStop saves,
 * unbinds and unregisters. The playlist comes either from Audio106600_PlaylistManager through
 * LOAD, EXPAND and SAVE intents, with the object passed in the manager's static slot, or straight
 * from resource arrays. Shuffle and repeat live in a separate preferences file and are pushed to
 * both the local and the service playlist.
 */
package com.ellatix.simsim.chihab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that shows the audio playlist and the music controls.
 */
public class Audio106600 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The id of the dialog showing track info
     */
    static final int DIALOG_TRACK_INFO_ID = 2;
    /**
     * The id of the progress
     * dialog for getting track info
     */
    static final int PROGRESS_DIALOG_TRACK_INFO_ID = 3;
    static boolean autoPlay = true;
    /**
     * The file name for the saved playlist
     */
    static final String PLAYLIST_FILENAME = "Audio106600_playlist.json";
    /**
     * The name of the built-in playlist
     */
    static final String MASTER_PLAYLIST_NAME = "Audio106600/playlist_556992_532887_106600";
    /**
     * Maximum age of a saved playlist before it is reloaded (one day)
     */
    static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;
    /**
     * A separate prefs file holds PLAYLIST_MODE and REPEAT_MODE as enum names. getPreferences(MODE_PRIVATE)
     * holds the scroll position and current track.
     */
    private static final String AUDIO_PREFS_NAME = "com.ellatix.simsim.chihab.AudioActivity";
    /**
     * Each receiver is created and registered in onStart only while null, then unregistered and
     * nulled in onStop, so it is registered at most once per start.
     */
    private Audio106600$AudioServiceReceiver audioServiceReceiver;
    private Audio106600$SetRingtoneReceiver setRingtoneReceiver;
    private Audio106600$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * onStop cancels this task with interruption and clears the reference.
     */
    private SecondaryCacheStateUpdateTask cacheStateTask;
    /**
     * Static, so one helper serves every instance; onCreate asks it whether to show home-as-up for
     * the classic theme.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * Inflated by onCreateDialog for the track info dialog and read later by onPrepareDialog and
     * onSaveInstanceState; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * The track info fields are filled by applyTrackMetadata, saved in the instance bundle and
     * written into the dialog by onPrepareDialog, where a null or empty value hides its section.
     * trackInfoScrollY keeps the dialog's scroll offset across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * AudioItem we want to get info for
     * in another thread
     */
    AudioItem pendingTrack;
    /**
     * AsyncTask to get info for pendingTrack in
     * another thread
     */
    InfoLoadTask trackInfoTask;
    /**
     * URI that differsFromLastHtml compares against: a live stream whose URI equals it gets empty
     * metadata at once instead of a background load. It is saved and restored with the instance
     * state, and being volatile, a read on any thread sees the latest write.
     */
    volatile String lastBad7Html;
    /**
     * True when the track resources need the playlist manager; it decides whether onStop saves and
     * onRestart reloads, and it is restored from the bundle.
     */
    private boolean playlistExpandable;
    /**
     * One-shot flag, set only when onCreate had no saved state; refreshListView clears it after
     * deciding whether to start the first track.
     */
    boolean needsSelectionRestore;
    /**
     * true while the activity is retained for a configuration change
     */
    private boolean configChanging;
    /**
     * List scroll state captured in onSaveInstanceState, read back by onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh item of the options menu, or null when the menu isn't built or has no refresh
     * action. startProgressWhenReady remembers a spinner request made before the item existed, and
     * needRefreshAction keeps the refresh item in the menu; both are saved in the bundle.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    /**
     * true if we are showing an info dialog
     */
    boolean showingTrackInfo;
    /**
     * Offset between list positions and playlist positions
     */
    private int playlistOffset;
    /**
     * The list's playlist; null until onCreate builds it or a PlaylistManagerReceiver broadcast
     * delivers one, so each use checks it first.
     */
    Playlist playlist;
    AudioCacheStore expandTask;
    /**
     * Handle on SeekBar
     */
    SeekBar seekBar;
    /**
     * Handle on View for current time
     */
    TextView timeCurrentView;
    /**
     * TextView for displaying total time
     */
    private TextView timeTotalView;
    /**
     * Looked up lazily by setTrackTitle and nulled by playTrackAt and onStop; updateSeekBar takes
     * a null here as the cue to reload the title from the service.
     */
    private TextView trackTitleView;
    /**
     * The view to display a background image
     */
    private ImageView backgroundImage;
    /**
     * Play button
     */
    private ImageButton playButton;
    /**
     * Pause button
     */
    private ImageButton pauseButton;
    /**
     * The text last shown as track title
     */
    String statusText;
    /**
     * The current theme Id
     */
    private int themeId = -1;
    /**
     * The kind of stream we are playing
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * The toast for showing feedback
     */
    private Toast toast = null;
    /**
     * Handle on AudioService
     */
    AudioService audioService;
    /**
     * ServiceConnection for the AudioService.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    boolean cacheBound;
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
    /**
     * Bound cache service, or null. Downloads and deletes fall back to an intent sent to
     * AudioCacheService when it is null, while cancel and priority changes need the binding.
     */
    AudioCacheService audioCacheService;
    /**
     * Track connection status
     */
    boolean serviceConnected = false;
    /**
     * True if we know we should be bound
     * to a service
     */
    private boolean serviceBindRequested = false;
    /*
     * Whether to offer the ringtone item in the context menu.
     */
    private boolean ringtoneEnabled = true;
    /*
     * Whether to offer the notification sound item in the context menu.
     */
    private boolean notificationEnabled = true;
    /*
     * Whether to offer the alarm sound item in the context menu.
     */
    private boolean alarmEnabled = true;
    /*
     * Whether to offer a share item in the context menu.
     */
    private boolean contextShareEnabled = true;
    /*
     * Whether to show the share item on the action menu.
     */
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Handler for injecting runnables
     * on the main thread
     */
    private final Handler mainHandler = new Handler();
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * Drives the blinking of the current time while paused; startTimeBlink and stopTimeBlink go
     * through it.
     */
    ProgressController blinkController = new ProgressController(new BlinkVisibilityRunnable(this));
    /**
     * updateSeekBar posts this on the seek bar one second ahead while playing, and onStop removes
     * it.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /**
     * Format a "listening to" string for a track
     * @param currentTrack
     * @return Track title with author, copyright and album if available
     */
    private String formatNowPlaying(AudioItem currentTrack) {
        // Builds the title plus a parenthesised list of artist, year and album, skipping empty
        // parts and joining the rest with ", ". For example, title Song, artist A, an empty year
        // and album B give "Song (A, B)". With no title the URI stands in, and every path ends in
        // the listening_to format.
        String title;
        String nowPlayingString = "";
        if (currentTrack != null) {
            title = currentTrack.getTitle();
            if (title != null && title.length() > 0) {
                String author = currentTrack.getArtist();
                String copyright = currentTrack.getYear();
                String album = currentTrack.getAlbum();
                boolean hasAuthor = author != null && author.length() > 0;
                boolean hasCopyright = copyright != null && copyright.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                nowPlayingString = title;
                if (hasAuthor || hasCopyright || hasAlbum) {
                    nowPlayingString = title + " (";
                    if (hasAuthor) {
                        nowPlayingString += author;
                        if (hasCopyright) {
                            nowPlayingString += ", " + copyright;
                        }
                        if (hasAlbum) {
                            nowPlayingString += ", " + album;
                        }
                    } else if (hasCopyright) {
                        nowPlayingString += copyright;
                        if (hasAlbum) {
                            nowPlayingString += ", " + album;
                        }
                    } else if (hasAlbum) {
                        nowPlayingString += album;
                    }
                    nowPlayingString += ")";
                }
                // Only titled tracks get the URI appended, after one space, and only when the item
                // asks for its URI to be shared.
                if (currentTrack.shouldShareUri()) {
                    if (nowPlayingString.length() > 0) {
                        nowPlayingString += " ";
                    }
                    nowPlayingString += currentTrack.getUri();
                }
            } else {
                // For an untitled track the URI alone is used, without artist details or a second
                // copy of the URI.
                title = currentTrack.getUri();
                if (title != null && title.length() > 0) {
                    nowPlayingString = currentTrack.getUri();
                } else {
                    nowPlayingString = "";
                }
            }
        } else {
            nowPlayingString = "";
        }
        return getString(R.string.listening_to, nowPlayingString);
    }

    /**
     * Use a track as ringtone, notification or alarm sound
     * @param position The position item to set
     * @param type The RingtoneManager type
     */
    private void setAsSound(int position, int type) {
        Playlist folderPlaylist;
        AudioItem item;
        // Checks run in order: storage mounted, playlist present, valid index, not a live stream,
        // then a phone radio for ringtones. Each failure shows its own long toast and stops. On
        // success SetRingtoneService receives the item, its playlist folder and the
        // RingtoneManager type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            folderPlaylist = playlist;
            if (folderPlaylist != null) {
                if (folderPlaylist.isValidIndex(position)) {
                    item = folderPlaylist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        /*
                         * Ringtones need a phone.
                         */
                        if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // onStart registers SetRingtoneReceiver for this service's
                            // RINGTONE_SET and ERROR actions.
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_FOLDER", folderPlaylist.getFolder());
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getTypeName throws for any type other than ringtone, notification or alarm;
            // onContextItemSelected passes only those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handle activity results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the system when the
     * user presses the back button
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Signals that the Playlist Manager should
     * load a playlist.
     * @param maxPlaylistAge The maximum desired age of the playlist, in milliseconds.
     */
    private void loadPlaylist(long maxPlaylistAge) {
        // The result is expected as the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
        // registered in onStart; the maximum age is passed through unchanged.
        Intent serviceIntent = new Intent("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.action.LOAD", null, this, Audio106600_PlaylistManager.class);
        serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
        startService(serviceIntent);
    }

    /**
     * Refresh the current list view
     * @param listView The list view to refresh
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // adapter so the list keeps the same adapter object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio106600));
            } else {
                PlaylistAdapter adapter;
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Now we can restore the scroll state if there is any
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // Restores the scroll position written by savePosition, meaning the first visible row
            // and its pixel offset; with nothing saved, both default to 0, the top of the list.
            if (prefs != null) {
                int savedListIndex = prefs.getInt("listIndex", 0);
                int savedListTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedListIndex, savedListTop);
            }
            // Runs once after a fresh start. When the service is idle, or stopped on another
            // playlist, the first track is started through playTrackAt, which also hands this
            // playlist to the service. A playing or paused service is left alone, and the flag is
            // cleared either way once a playlist and service exist.
            if (needsSelectionRestore && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
                    /*
                     * Select the first track
                     */
                    playTrackAt(0);
                }
                needsSelectionRestore = false;
            }
        }
    }

    /**
     * Store the track info for the info dialog.
     * @param track The track the info belongs to
     * @param metadata Stream metadata, or null if there is none
     */
    void applyTrackMetadata(AudioItem track, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity, so only that shared instance counts as
        // no metadata. A song title goes below the station title after a blank line: "Radio" and
        // "Tune" give Radio, an empty line, then Tune.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            // Holds the status, listener counts, peak, maximum and bitrate, one per line; a status
            // of 0 reads as offline and any other value as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked, so onPrepareDialog hides those sections; only the
        // title, stream info and description are shown.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    /**
     * The handler for loaded track metadata
     * @param metadata A StreamMetadata object if possible, otherwise null.
     */
    void showTrackMetadata(AudioItem track, StreamMetadata metadata) {
        /*
         * Always clear the reference
         * to the task and pending
         * track, so a new dialog
         * can be started.
         */
        trackInfoTask = null;
        // Both references are cleared at once, and the dialog update is posted to mainHandler,
        // which was created on the main thread with the activity, so this method can be called
        // from any thread.
        pendingTrack = null;
        if (mainHandler != null) {
            mainHandler.post(new TrackLoadedRunnable2(this, track, metadata));
        }
    }

    /**
     * Update the shuffle indicator.
     * @param playlistMode The playlist mode
     */
    private void updateShuffleIndicator(final PlayOrder playlistMode) {
        // Any mode other than SHUFFLE shows the off icon; nothing happens if the layout has no
        // indicator.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Set the playlist mode and optionally show a toast.
     * @param mode The playlist mode
     * @param toastMsg The optional toast message to display. Pass null or the empty string
     * if you don't want to show a toast.
     */
    private void setPlaylistMode(PlayOrder mode, String toastMsg) {
        Playlist servicePlaylist;
        // The local playlist is set first and is reshuffled on every switch to SHUFFLE.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        // The service's playlist gets the same mode. It is reshuffled only when its order differs
        // from the local one, so a list already in the local order keeps that order.
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // The mode is stored by enum name in the separate prefs file, where getPlaylistMode reads
        // it back; commit writes before returning.
        SharedPreferences playlistPrefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            SharedPreferences.Editor ed = playlistPrefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    /**
     * Update the repeat indicator
     * @param repeatMode The current repeat mode
     */
    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Set the repeat mode and optionally display a toast
     * @param repeatMode
     * @param toastMessage The (optional) toastMessage to display. Pass null or the
     * empty string to suppress the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Pushes the mode to the service, the local playlist, the indicator and the REPEAT_MODE
        // preference, then shows the toast if one is given; each target is skipped when absent.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences playlistPrefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            SharedPreferences.Editor ed = playlistPrefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /*
     * Show the pause button while this playlist is playing,
     * otherwise the play button.
     *
     * @param isPlaying true if the current AudioService is playing
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // When both buttons exist, exactly one is visible: pause only when isPlaying is true and
        // the service is on this playlist, play otherwise. The buttons are found lazily, so this
        // works even if onCreate's lookup has not run.
        boolean showPause = false;
        if (isPlaying && isPlayingThisPlaylist()) {
            showPause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @return true if the track's file exists in the audio cache
     */
    boolean isCached(String uri) {
        // Returns false without a bound cache service or with an empty URI; otherwise true when a
        // file exists at the path the cache service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    boolean differsFromLastHtml(String title) {
        // Null gives false; otherwise true unless the text equals lastBad7Html. With lastBad7Html
        // "a", the input "a" gives false and "b" gives true. onPrepareDialog loads stream metadata
        // only on true.
        boolean answer = false;
        if (title != null) {
            if (!title.equals(lastBad7Html)) {
                answer = true;
            }
        }
        return answer;
    }

    /*
     * Start playing the track at the given position.
     */
    void playTrackAt(int position) {
        // The position is used both as a playlist index and as an adapter row, so callers pass a
        // playlist index (list row plus playlistOffset). A list adapter must already be set.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null) {
            if (audioService != null) {
                // The service receives this playlist, and autoplay is turned off before the play
                // intent, which carries the track index.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX", position);
                startService(startIntent);
                // Clearing the view makes the next updateSeekBar reload the title from the
                // service.
                trackTitleView = null;
                // Without a connection, the same intent is used to bind; when already connected,
                // the seek bar is refreshed right away instead.
                if (!serviceConnected) {
                    serviceBindRequested = true;
                    bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Sync the service with a newly loaded playlist,
     * keeping the track the service is on.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Hands a newly fetched playlist to the service while keeping its place. When the
        // service's list differs in content from this.playlist and is not the same playlist as
        // newPlaylist, the method returns and the service keeps its list. Otherwise the service's
        // index is kept if that slot still holds its current item; if not, the item is looked up
        // in the new list with indexOf, then indexOfUri. For example, a track at service index 2
        // that now sits at new index 4 becomes index 4.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.contentEquals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            position = newPlaylist.indexOf(currentItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The playback state is copied whenever the service had a playlist; with none, the
                // new list goes to the service as it is.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Show a toast, reusing the previous one
     * if necessary.
     * @param message The message to display to the user
     */
    private void showToast(String message) {
        // Keeps one Toast and replaces its text, so repeated toggles reuse a single toast; null or
        // empty messages show nothing.
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getTypeName(int type) {
        // Names the three RingtoneManager types for messages; any other value throws
        // IllegalArgumentException.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Set the total time text
     * @param time : the formatted total time
     */
    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Set the current time text
     * @param time : the formatted current time
     */
    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Ask the playlist manager to expand the playlist
     * from the track resources.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio106600_PlaylistManager.class);
        // A skeleton playlist with the name, stored modes and owner class is put in the manager's
        // static slot. The intent carries only resource array ids and the file name, and asks for
        // a save after expanding. The result arrives as PLAYLIST_EXPANDED or ERROR in
        // PlaylistManagerReceiver.
        Playlist basicPlaylist = new PlaylistExpander(this).setName(MASTER_PLAYLIST_NAME)
        .setExpansionMode(ExpansionMode.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwnerClassName(getClass().getName())
        .build();
        if (basicPlaylist != null) {
            Audio106600_PlaylistManager.setPlaylist(basicPlaylist);
            serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID", R.array.Audio106600_track_files);
            serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio106600_track_titles);
            serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio106600_track_descriptions);
            serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio106600_track_types);
            serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            // The spinner is shown, or deferred until the menu exists; the receiver hides it on
            // PLAYLIST_EXPANDED or on an ERROR_EXPANDING error.
            showProgressAction();
        } else {
            // When the builder gives null, the list is only redrawn with the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Set the track title text
     * @param title : the text to show
     */
    final void setTrackTitle(String title) {
        // statusText is recorded even when the view is missing, because the receivers compare it
        // with the no-track text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * 
     * @return the current repeat mode
     */
    final RepeatMode getRepeatMode() {
        // The stored name wins: getString returns the OFF default when nothing is stored, so the
        // playlist, service and OFF fallbacks run only if the prefs object is null. A stored name
        // that is not a RepeatMode makes valueOf throw.
        RepeatMode repeatMode = null;
        SharedPreferences playlistPrefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            repeatMode = RepeatMode.valueOf(playlistPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * 
     * @return the current playlist mode
     */
    final PlayOrder getPlaylistMode() {
        // Follows the same scheme as getRepeatMode, with SEQUENTIAL as the default and the same
        // throw for an unknown stored name.
        PlayOrder playlistMode = null;
        SharedPreferences playlistPrefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            playlistMode = PlayOrder.valueOf(playlistPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Save the current list position
     */
    private void savePosition() {
        // Saves the first visible row and its top offset. For example, row 5 scrolled 30 px under
        // the top edge gives listIndex 5 and listTop -30, which refreshListView passes to
        // setSelectionFromTop. The playlist's state and index go into the same activity-private
        // prefs.
        int listIndex = getListView().getFirstVisiblePosition();
        View childView = getListView().getChildAt(0);
        int listTop = (childView == null) ? 0 : childView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // Returns false when the service is unbound or there is no playlist; otherwise
        // isSamePlaylist decides, so a true result also means audioService is non-null.
        boolean samePlaylist = false;
        if (audioService != null) {
            if (playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    samePlaylist = true;
                }
            }
        }
        return samePlaylist;
    }

    /**
     * Stop blinking the current time and make it visible.
     */
    void stopTimeBlink() {
        // Stops the blink and forces the time visible, since a blink may have left it hidden.
        // Until the time view has been looked up, nothing is done, the controller included.
        if (blinkController != null && timeCurrentView != null) {
            blinkController.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start blinking the current time.
     */
    void startTimeBlink() {
        if (blinkController != null) {
            blinkController.startBlinking();
        }
    }

    /**
     * Reset the seek bar and the current time.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Show the stored shuffle and repeat modes.
     */
    void updateModeIndicators() {
        // Shows the modes stored in preferences rather than the playlist's own fields.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Ends every service connection, with or without a playlist: the rows are redrawn so they
     * show the service's current track and state.
     */
    final void finishServiceConnect() {
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called once the stream info dialog is open. Only live streams reach it, and they are not
     * cacheable, so there is nothing to load.
     */
    void startCacheLoad(String uri) {
    }

    /**
     * @return true unless the device reports no phone radio
     */
    private boolean hasPhoneRadio() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a TelephonyManager counts as having a radio; only PHONE_TYPE_NONE gives
        // false.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds an intent to share what is being listened to.
     * 
     * @return the share intent
     */
    private Intent buildShareIntent() {
        String name = "";
        Playlist playlistToShare;
        // A service with a current track is shared from its now-playing text, whichever playlist
        // it plays, plus the URI when the item allows it; the no-track placeholder is not shared.
        // Otherwise the local playlist's current item is formatted. If both give nothing, the app
        // name fills the listening_to text.
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                name = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if ( (currentItem != null ) && currentItem.shouldShareUri()) {
                if (name.length() > 0) {
                    name += " ";
                }
                name += currentItem.getUri();
            }
        } else {
            playlistToShare = playlist;
            if (playlistToShare != null && playlistToShare.getCurrentIndex() != -1) {
                name = formatNowPlaying(playlistToShare.getCurrentItem());
            }
        }
        if (name.length() == 0) {
            name = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, name);
        return shareIntent;
    }

    /**
     * Turn on the progress action
     */
    private void showProgressAction() {
        // Before onCreateOptionsMenu has set refreshMenuItem, the request is kept in
        // startProgressWhenReady and replayed there.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Turn off the progress action
     */
    final void hideProgressAction() {
        // Also clears a pending request, so a later menu build does not start the spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Update the SeekBar and the time texts.
     */
    final void updateSeekBar() {
        // The seek bar is looked up again on each call, since onStop clears the reference. It is
        // enabled only while the service is on this playlist; otherwise it is only disabled and
        // its progress is left as it is.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    // The maximum is the service's duration; a position or duration of -1 shows
                    // 0:00.
                    seekBar.setMax(audioService.getDuration());
                    /*
                     * Set the track title.
                     */
                    if (trackTitleView == null) {
                        // Runs only after playTrackAt or onStop cleared the view reference;
                        // otherwise the title is left to the receivers.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    /*
                     * Set the progress
                     */
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // While playing, progressUpdater is posted for one second later; onStop
                    // removes it.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                /*
                 * Update the play and pause buttons.
                 */
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Save the playlist to file
     */
    final void savePlaylist() {
        // The playlist is handed over in the manager's static slot before the SAVE intent, which
        // names only the file; a null playlist is passed on as it is.
        Intent serviceIntent = new Intent("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.action.SAVE", null, this, Audio106600_PlaylistManager.class);
        serviceIntent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio106600_PlaylistManager.setPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Handle activity click events
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and starts at the playlist's current index,
            // or at 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    startIntent.putExtra("com.ellatix.simsim.chihab.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist, which
                // also means audioService is non-null. Otherwise they move only the local current
                // index and redraw the rows, without playing anything.
                boolean samePlaylist = isPlayingThisPlaylist();
                if (samePlaylist) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                boolean samePlaylist = isPlayingThisPlaylist();
                if (samePlaylist) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the stored mode.
                PlayOrder playMode = getPlaylistMode();
                if (playMode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Called when the user picks an option in the long-press menu
     * of a track. The group id selects the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled;
        Intent serviceIntent;
        int itemId = menuItem.getItemId();
        // The item id is the list row recorded by onCreateContextMenu; -1 means no row, so the
        // item goes to super. Adding playlistOffset turns the row into a playlist index.
        if (itemId != -1) {
            int contextPosition = playlistOffset + itemId;
            // The group id picks the action: 1 to 3 for sound types, 4 share, 6 info, and 11 to 19
            // for cache and playback actions. Each group handled here returns true.
            switch (menuItem.getGroupId()) {
            case 1: // Set Ringtone was selected
                if (ringtoneEnabled) {
                    setAsSound(contextPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsSound(contextPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsSound(contextPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (contextShareEnabled) {
                    Intent intent;
                    if (playlist != null) {
                        AudioItem currentTrack = playlist.getItem(contextPosition);
                        if (currentTrack != null) {
                            String nowPlaying = formatNowPlaying(currentTrack);
                            // An empty formatted text is replaced by the app name in the
                            // listening_to text.
                            String shareString = nowPlaying.length() == 0
                                    ? getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId))
                                    : nowPlaying;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareString);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6: // Track info
                if (playlist != null) {
                    AudioItem item = playlist.getItem(contextPosition);
                    if (item != null) {
                        item.getTrackType().isLiveStream();
                        // The track is parked in pendingTrack; onPrepareDialog for the progress
                        // dialog starts the loader for it.
                        pendingTrack = item;
                        showDialog(PROGRESS_DIALOG_TRACK_INFO_ID);
                    }
                }
                break;
            case 11: // Save offline and play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(contextPosition);
                    // Only cacheable, non-live items are saved. A bound cache service is called
                    // directly; otherwise a DOWNLOAD intent to AudioCacheService carries the URI
                    // and whether to play when done.
                    if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, true);
                        } else {
                            serviceIntent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", item.getUri());
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", true);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case 12: // Save offline
                if (playlist != null) {
                    AudioItem item = playlist.getItem(contextPosition);
                    if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, false);
                        } else {
                            serviceIntent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", item.getUri());
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case 13: // Cancel save offline
                // Cancelling needs the bound cache service; without it, nothing happens.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem item = playlist.getItem(contextPosition);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both start the row's track through playTrackAt.
                playTrackAt(contextPosition);
                break;
            case 15:
                playTrackAt(contextPosition);
                break;
            case 16: // Pause
                if ((audioService != null) && (playlist != null)) {
                    // Pause and stop apply only when the service is on this playlist and this row
                    // is its current track.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 17: // Stop
                if ((audioService != null) && (playlist != null)) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 18: {
                if ((audioService != null) && (playlist != null)) {
                    boolean playlistUpdated;
                    // For the current track of the service's playlist, playback seeks to 0; for
                    // any row, the cache priority is set to 0 when the cache service is bound.
                    // Rows are redrawn only when something changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getUriAt(contextPosition), 0);
                        }
                        playlistUpdated = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPriority(playlist.getUriAt(contextPosition), 0);
                        playlistUpdated = true;
                    } else {
                        playlistUpdated = false;
                    }
                    if (playlistUpdated) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: // Delete from cache
                if (playlist != null) {
                    AudioItem item = playlist.getItem(contextPosition);
                    if (item != null) {
                        if (audioCacheService != null) {
                            // Delete falls back to a DELETE intent to AudioCacheService when the
                            // cache service is not bound.
                            audioCacheService.deleteItem(item.getUri());
                        } else {
                            serviceIntent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", item.getUri());
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return super's answer directly and skip handled = true.
                return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Set up the controls, the theme and the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the controls are inflated from the stub before the button lookups,
        // and the playlist is loaded only after saved state has restored showingTrackInfo and
        // pendingTrack.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        /*
         * Inflate music controls 
         * with the ViewStub
         */
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the ids from their own layout, which the
            // lookups below rely on.
            controlsStub.setInflatedId(View.NO_ID);
            View inflatedTree = controlsStub.inflate();
            if (inflatedTree == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                try {
                    /*
                     * Set light title color for readability
                     */
                    TextView trackTitleView = (TextView) inflatedTree.findViewById(R.id.track_title);
                    if (trackTitleView != null) {
                        // parseColor throws IllegalArgumentException on a malformed color string,
                        // which the catch absorbs.
                        trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                } catch (IllegalArgumentException e) {}
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton rewButton = (ImageButton) findViewById(R.id.prev);
        if (rewButton != null) {
            rewButton.setOnClickListener(this);
        }
        ImageButton ffwdButton = (ImageButton) findViewById(R.id.next);
        if (ffwdButton != null) {
            ffwdButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // -1 means no theme has been chosen yet.
        if (themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtils.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }
        ListView list = getListView();
        registerForContextMenu(list);
        /*
         * Set a background image
         */
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio106600_background_image);
        }
        /*
         * Semi-transparent 'frosting' over the background
         * to keep the list readable
         */
        View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
            backgroundFrostingView.setBackgroundColor(0x7F333333);
        }
        // True when a track-info request or dialog was live at save time; it makes the load below
        // pass 0 instead of one day as the maximum age.
        boolean awaitingBackgroundCall = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                awaitingBackgroundCall = true;
            } else {
                awaitingBackgroundCall = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            /*
             * Restore the last status when the action bar is ready
             */
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, without saved state, may auto-start the first track in
        // refreshListView.
        needsSelectionRestore = savedInstanceState == null;

        /*
         * Load a saved playlist if the playlist can be expanded,
         * otherwise build it from the track resources.
         */
        if (!Audio106600_PlaylistManager.isLoadingOrExpanding(this)) {
            // With the manager idle, an expandable playlist is loaded through it, with the result
            // arriving through PlaylistManagerReceiver, and the refresh action is offered.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio106600_track_types, R.array.Audio106600_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((!showingTrackInfo && !awaitingBackgroundCall) ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            } else {
                // Otherwise the playlist is built here from the resource arrays with the stored
                // modes and shown at once, with no manager round trip.
                playlist = new PlaylistExpander(this).setName(MASTER_PLAYLIST_NAME)
                .fromResources(this, R.array.Audio106600_track_files, R.array.Audio106600_track_titles,
                    R.array.Audio106600_track_descriptions, R.array.Audio106600_track_types)
                .setExpansionMode(ExpansionMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(getClass().getName())
                .build();
                refreshListView(list);
            }
        } else {
            // The manager is already loading or expanding, so no new request is sent; its result
            // arrives through the receiver once onStart registers it. Only a fresh start
            // recomputes the expandable flag; a recreated activity keeps the restored value.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio106600_track_types, R.array.Audio106600_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio106600_PlaylistManager.isExpanding(this)) {
                // An expansion in progress shows the spinner, deferred until the menu exists.
                showProgressAction();
            }
        }

        /*
         * Attach the volume keys to the music stream.
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        DisplayUtils.init(this);
        WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Rotation stays -1 if the window manager gives no default display.
        Display display = w.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Build the long-press menu for a track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AudioItem item;
        // Items store the list row as their id, and onContextItemSelected adds playlistOffset
        // again. For a row outside the playlist, no items are added here.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = ((AdapterView.AdapterContextMenuInfo) menuInfo);
        int contextPosition = contextMenuInfo.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(contextPosition)) {
            item = playlist.getItem(contextPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a non-null item, and the other items depend on
                // their flags; the ringtone item also needs a phone radio.
                menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (contextShareEnabled) {
                menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Create the about, track info and progress dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is the about dialog. The track info dialog keeps its inflated view in
        // trackInfoView for onPrepareDialog. The progress dialog is indeterminate and gets
        // SecondaryLoadTaskCancelListener for cancellation.
        Dialog dialog;
        switch (id) {
        case 0: // About dialog
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO_ID: {
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
                new SecondaryLoadDialogOkListener(this))
            .setOnCancelListener(new SecondaryLoadDialogCancelListener(this))
            .create();
            break;
        }
        case PROGRESS_DIALOG_TRACK_INFO_ID: {
            dialog = new ProgressDialog(this);
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new SecondaryLoadTaskCancelListener(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /* 
     * Inflate the options menu with the Sherlock menu inflater.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built now, from the state at the time the menu is
        // created.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = 
                (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a spinner request made
        // earlier is replayed now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when activity is going away
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // A pending info loader is cancelled with interruption, and the pending track and service
        // handle are dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        // Drawables are cleared from the background image view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Play the clicked track.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int index, long id) {
        // The row plus playlistOffset gives the playlist index; negative results are ignored.
        int clickPosition = index + playlistOffset;
        if (clickPosition >= 0) {
            playTrackAt(clickPosition);
        }
        super.onListItemClick(listView, view, index, id);
    }

    /**
     * Called when an item in the menu is selected.
     * 
     * @param item The menu item that was selected
     * 
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved before re-expanding, so refreshListView can restore it
            // when the expanded playlist arrives.
            savePosition();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(buildShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            // The shuffle items leave handled false, so the item is still offered to
            // ThemeUtils.handleMenuItem and super.
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            /*
             * Ignore if there is no
             * active playlist
             */
            if (playlist != null) {
                // Repeat items count as handled only when there is a playlist; otherwise they fall
                // through like other unhandled items.
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            // A true isPlayingThisPlaylist means audioService is bound, so hasCurrentTrack is
            // reached only with a service. The selected row is the current index minus
            // playlistOffset.
            if (playlist != null && isPlayingThisPlaylist() && audioService.hasCurrentTrack()) {
                getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
        }
        return (handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
    }

    /**
     * Save the list position when the activity is
     * not visible.
     */
    @Override
    protected void onPause() {
        // Saving here keeps the scroll position for refreshListView; configChanging is reset, so
        // only a retain call after this pause sets it again.
        LifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        configChanging = false;
    }

    /**
     * Fill in the track info dialog, or start loading
     * track info for the progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The info dialog is filled only while showingTrackInfo is set and its view exists. Each
        // section has a heading, a rule and a text: all three are shown when the value is
        // non-empty and all three are hidden otherwise; an empty title shows the no-title text.
        if (id == DIALOG_TRACK_INFO_ID) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistRule = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistRule != null) {
                            artistRule.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistRule != null) {
                            artistRule.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumRule = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumRule != null) {
                            albumRule.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumRule != null) {
                            albumRule.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearRule = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearRule != null) {
                            yearRule.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearRule != null) {
                            yearRule.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastRule != null) {
                            shoutcastRule.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastRule != null) {
                            shoutcastRule.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionRule = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionRule != null) {
                            descriptionRule.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted to the scroll view, so it runs after the new description
                                // text is laid out.
                                scrollView.post(new SecondaryScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionRule != null) {
                            descriptionRule.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == PROGRESS_DIALOG_TRACK_INFO_ID) {
            // The progress dialog starts the loader for pendingTrack. Live streams use
            // HtmlLoadTask, unless their URI matches lastBad7Html, which shows empty metadata at
            // once. Assets use MetadataLoader on an opened file descriptor, and other tracks use
            // FileTrackInfoTask on the URI. Each task is kept in trackInfoTask.
            AudioItem audioItem = pendingTrack;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    if (!differsFromLastHtml(audioItem.getUri())) {
                        showTrackMetadata(audioItem, StreamMetadata.empty());
                    } else {
                        /*
                         * Load the stream's metadata in the background
                         */
                        PlaybackEventListener listener = new PlaybackEventListener(this, audioItem);
                        HtmlLoadTask loader = new HtmlLoadTask(listener);
                        trackInfoTask = loader;
                        loader.execute(new String[]{audioItem.getUri()});
                    }
                } else {
                    SecondaryTrackInfoApplier applier = new SecondaryTrackInfoApplier(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoader rawLoader = new MetadataLoader(applier);
                        trackInfoTask = rawLoader;
                        try {
                            String audioFileName = audioItem.getUri();
                            // Assets are opened from the playlist folder when one is set, e.g.
                            // folder "tracks" and URI "a.mp3" give "tracks/a.mp3". Until the
                            // playlist has loaded, as when this dialog is restored after a
                            // rotation, the screen's own folder is used.
                            String trackDirectory = playlist != null ? playlist.getFolder() : "Audio106600";
                            if (trackDirectory != null && !"".equals(trackDirectory)) {
                                audioFileName = trackDirectory + "/" + audioFileName;
                            }
                            // openFd throws IOException for a missing asset or one stored
                            // compressed; the catch then clears the task and track and posts a
                            // fallback to the main thread.
                            AssetFileDescriptor audioDescriptor = getAssets().openFd(audioFileName);
                            rawLoader.execute(new AssetFileDescriptor[]{audioDescriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (mainHandler != null) {
                                mainHandler.post(new SecondaryTrackInfoFallback(this, audioItem));
                            }
                        }
                    } else {
                        FileTrackInfoTask altLoader = new FileTrackInfoTask(applier);
                        trackInfoTask = altLoader;
                        altLoader.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // With no pending track, an error toast is posted instead of starting a load.
                if (mainHandler != null) {
                    mainHandler.post(new SecondaryTrackInfoErrorToast(this));
                }
            }
        }
    }

    /*
     * Check the current shuffle and repeat modes in their submenus.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu modeMenu = modeItem.getSubMenu();
            if (modeMenu != null) {
                PlayOrder playMode = getPlaylistMode();
                MenuItem checkMenuItem;
                // Any mode other than SEQUENTIAL checks the shuffle-on item; for repeat, a mode
                // outside the three known ones checks the off item.
                if (playMode == PlayOrder.SEQUENTIAL) {
                    checkMenuItem = modeMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    checkMenuItem = modeMenu.findItem(R.id.shuffle_mode_on);
                }
                if (checkMenuItem != null) {
                    checkMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int modeId;
                switch (repeatMode) {
                case OFF:
                    modeId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    modeId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    modeId = R.id.repeat_mode_all;
                    break;
                default:
                    modeId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkMenuItem = repeatMenu.findItem(modeId);
                if (checkMenuItem != null) {
                    checkMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reload or re-expand the playlist when the activity is restarted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed. After EXPANDED the resources are expanded
        // again, and after SAVED the file is loaded with the one-day age; other statuses leave the
        // playlist as it is.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio106600_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    /**
     * Restore the list state, if we need it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restore the list state when the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list state is applied once and cleared, so later resumes do not jump back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Remember that the activity is being retained
     * for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the list and track info state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys mirror the reads in onCreate and onRestoreInstanceState. pendingTrack is stored
        // only when set, and the dialog scroll only while the info dialog shows with its view;
        // otherwise onCreate reads 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Bind to the audio service and register the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ThemeUtils.applyActionBarTheme(actionBar, themeId);
        streamMode = PodcastPreferences.getPlayerType(this);
        // Binds only when the service is neither connected nor already requested, so repeated
        // starts do not bind twice; onStop resets both flags.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.ellatix.simsim.chihab.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ellatix.simsim.chihab.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only while null; each filter lists every
            // action its onReceive tests, plus the default category.
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio106600$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ellatix.simsim.chihab.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio106600$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106600.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio106600$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes the seek bar, which also restarts progressUpdater when the service is playing
        // this playlist.
        updateSeekBar();
    }

    /**
     * Save the playlist, unbind from the service and
     * unregister the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding; non-expandable
        // playlists are not saved.
        if (playlistExpandable && !Audio106600_PlaylistManager.isSavingOrExpanding(this)){
            savePlaylist();
        }
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
        // Unbinds when connected or while a bind is still pending, and resets both flags so
        // onStart binds again.
        if (serviceConnected || serviceBindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        /*
         * Set view references to null
         */
        trackTitleView = null;
        // The position updater stops here; updateSeekBar in onStart posts it again.
        if (seekBar != null) {
            seekBar.removeCallbacks(progressUpdater);
        }
        // Cleared so that updateSeekBar looks the view up again after the next onStart.
        seekBar = null;
        // Hides the spinner and clears any pending spinner request.
        hideProgressAction();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}

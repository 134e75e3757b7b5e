package com.ellatix.simsim.chihab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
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
 * Lists the audio tracks of a playlist and controls their playback.
 */
public class Audio106592 extends SherlockListActivity implements View.OnClickListener {
    static boolean autoPlay = true;

    /** ThemeProvider for ActionBarSherlock */
    private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();

    /** About dialog */
    private static final int DIALOG_ABOUT = 0;

    /** Dialog for track information */
    static final int DIALOG_TRACK_INFO = 2;

    /** Dialog used while displaying progress dialog */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /** Group of context menu item to set track as ringtone */
    private static final int SET_RINGTONE = 1;

    /** Group of context menu item to set track as notification sound */
    private static final int SET_NOTIFICATION = 2;

    /** Group of context menu item to set track as alarm sound */
    private static final int SET_ALARM = 3;

    /** Group of context menu item to share link */
    private static final int SHARE_LINK = 4;

    /** Group of context menu item to show track info */
    private static final int DISPLAY_INFO = 6;

    /** Group of menu item to download and play */
    private static final int DOWNLOAD_AND_PLAY = 11;

    /** Group of menu item to download (only) */
    private static final int DOWNLOAD_ONLY = 12;

    /** Group of menu item to cancel download */
    private static final int CANCEL_DOWNLOAD = 13;

    /** Group of menu item to play the selected track */
    private static final int PLAY_TRACK = 14;

    /** Group of menu item that also plays the selected track */
    private static final int START_TRACK = 15;

    /** Group of menu item to pause the selected track if it is current */
    private static final int PAUSE_TRACK = 16;

    /** Group of menu item to stop the selected track if it is current */
    private static final int STOP_TRACK = 17;

    /** Group of menu item to rewind the selected track */
    private static final int REWIND_TRACK = 18;

    /** Group of menu item to remove track from the cache */
    private static final int REMOVE_FROM_CACHE = 19;

    /** Used to receive information from playlist loader or expander */
    private PlaylistManagerReceiver playlistReceiver;

    /** Task used to load playlist */
    private CacheSyncTask playlistTask;

    /** Inflated view for DIALOG_TRACK_INFO */
    private View trackInfoView;

    /** Saved scroll position in DIALOG_TRACK_INFO */
    int trackInfoScrollY;

    /** Title shown in the track info dialog */
    String trackInfoTitle;

    /** Album shown in the track info dialog */
    String trackInfoAlbum;

    /** Artist shown in the track info dialog */
    String trackInfoArtist;

    /** Year shown in the track info dialog */
    String trackInfoYear;

    /** Shoutcast status of stream */
    String trackInfoShoutcast;

    /** Track description */
    String trackInfoDescription;

    /** Item being loaded in DIALOG_GETTING_TRACK_INFO */
    AudioItem pendingItem;

    /** Task used to load track information */
    InfoLoadTask trackInfoTask;

    /** Last HTML page fetched for stream information */
    volatile String lastHtml;

    /** Indicates whether the playlist can be expanded */
    private boolean playlistExpandable;

    /** Indicates whether the list should start playback once shown */
    boolean firstLoad;

    /** Indicates whether we're in the middle of retaining */
    private boolean retainingInstance;

    /** Saved state of track list */
    private Parcelable listState;

    /** Options menu item to refresh remote playlist */
    private MenuItem refreshItem;

    /** Indicates whether progress should be shown once the refresh item exists */
    private boolean progressPending;

    /** Indicates whether refresh action button is needed */
    private boolean needRefreshAction;

    /** Indicates whether DIALOG_TRACK_INFO is being shown */
    boolean showingTrackInfo;

    /** Offset added to list positions */
    private int indexOffset;

    /** Current playlist */
    Playlist playlist;

    /** Reference to cache */
    AudioCacheStore playlistLoader;

    /** SeekBar used to update time within current track */
    SeekBar seekBar;

    /** TextView used to display current time within current track */
    TextView currentTimeView;

    /** TextView used to display total time for current track */
    private TextView totalTimeView;

    /** TextView used to display name of current track */
    private TextView trackTitleView;

    /** Background ImageView */
    private ImageView backgroundImage;

    /**
     * The button is looked up lazily. Only one of Play and Pause is visible at a time.
     */
    private ImageButton playButton;

    /**
     * This button is shown only while the service plays this activity's playlist.
     */
    private ImageButton pauseButton;

    /** Saved activity-level status text */
    String statusText;

    /** Reference to service */
    AudioService audioService;

    /** Broadcast receiver used to receive messages from service */
    private AudioServiceReceiver audioReceiver;

    /** Indicates whether the cache service is bound */
    boolean cacheServiceBound;

    /** Reference to audio cache service */
    AudioCacheService cacheService;

    /** Used to receive results of setting a ringtone, etc. */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not yet resolved. onCreate replaces it with the activity's theme ID.
     */
    int themeId = -1;

    /** Type of player to use */
    private PlayerType playerType = PlayerType.STREAM;

    /** Reusable toast */
    private Toast toast = null;

    /** Indicates whether service is bound */
    boolean bound = false;

    /** Indicates whether service bind was requested */
    private boolean bindRequested = false;

    /** Indicates whether ringtone-related context menu items are enabled */
    private boolean ringtoneEnabled = true;

    /** Indicates whether notification-related context menu items are enabled */
    private boolean notificationEnabled = true;

    /** Indicates whether alarm-related context menu items are enabled */
    private boolean alarmEnabled = true;

    /** Indicates whether share context menu item is enabled */
    private boolean shareEnabled = true;

    /** Indicates whether share action provider action is enabled */
    private boolean shareActionEnabled = true;

    boolean blinkVisible = false;

    /** Handler used to post to the main thread */
    private final Handler mainHandler = new Handler();

    /** Display rotation when created */
    private int displayRotation = -1;

    /** Connection to the audio service */
    private ServiceConnection audioConnection = new SecondAudioServiceConnection(this);

    /** Connection to the audio cache service */
    private ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);

    /** Blinks the current time while paused */
    ProgressController blinkController = new ProgressController(new SecondBlinkRunnable(this));

    /** Used to update SeekBar while playing track */
    Runnable positionUpdater = new SecondProgressUpdateRunnable(this);


    /**
     * Returns a short description for display in share intent.
     *
     * @param item the audio item
     * @return description, even if a generic one
     */
    private String describeItem(AudioItem item)
    {
        String description;

        if (item != null) {
            description = item.getTitle();

            // Without a title, the URI alone is used, with no artist, album or year part.
            if ((description == null) || (description.length() <= 0)) {
                String uri = item.getUri();

                if ((uri != null) && (uri.length() > 0)) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean showArtist = ((artist != null) && (artist.length() > 0));
                boolean showAlbum = ((album != null) && (album.length() > 0));

                // Append only Artist, only Album, only Year, Artist + Album,
                // Artist + Year, Album + Year, or Artist + Album + Year
                // as appropriate
                boolean showYear = ((year != null) && (year.length() > 0));

                // The fields that are present are joined with ", " in the order artist, album,
                // year. For example, title "Song", artist "A", no album and year "Y" give "Song
                // (A, Y)". A URI, if any, then follows after a space.
                if (showArtist || showAlbum || showYear) {
                    description += " (";

                    if (showArtist) {
                        description += artist;

                        if (showAlbum) {
                            description += (", " + album);
                        }

                        if (showYear) {
                            description += (", " + year);
                        }
                    } else if (showAlbum) {
                        description += album;

                        if (showYear) {
                            description += (", " + year);
                        }
                    } else if (showYear) {
                        description += year;
                    }

                    description += ")";
                }

                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }

                    description += item.getUri();
                }
            }
        } else {
            description = "";
        }

        // Even a null item or an empty description is wrapped in the listening_to string.
        return getString(R.string.listening_to, description);
    }


    /**
     * Utility method used to set the selected track as the ringtone, etc.
     *
     * @param position index of playlist entry
     * @param type RingtoneManager.TYPE_RINGTONE, etc.
     */
    private void setAsRingtone(int position, int type) {
        // Setting a sound needs mounted external storage. Without it, only a toast naming the
        // sound type is shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item;

            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }

            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            } else {
                item = null;
            }

            if (item != null) {
                // Live streams cannot be set as a sound.
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getTypeName(type)), Toast.LENGTH_LONG).show();
                } else {
                    // Ringtones are refused on devices without telephony. Notification and alarm
                    // sounds are still allowed.
                    if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Set the sound in a background service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The work runs in SetRingtoneService. The result comes back through
                        // SetRingtoneReceiver as RINGTONE_SET or ERROR.
                        intent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Attempts to load the previously-saved playlist, ignoring it if it has
     * expired.
     *
     * @param maxAge maximum age in milliseconds
     */
    private void loadPlaylist(long maxAge) {
        // The saved JSON file is loaded in the background. The result arrives through
        // PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.action.LOAD", null, this,
                Audio106592_PlaylistManager.class);
        intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106592_playlist.json");
        intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }


    /**
     * Updates the list adapter.
     *
     * @param list the list widget
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio106592);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // This restores the position written by savePosition. Both the keys and
            // getPreferences, the per-activity file, must match that method. With no saved value
            // the list starts at row 0 with no offset.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView view = getListView();
                view.setSelectionFromTop(listIndex, listTop);
            }

            // firstLoad is true only when onCreate ran without saved state, so this runs once
            // per fresh start and never after a rotation. Track 0 is started when the service is
            // already playing, or is paused on a different playlist. The flag is cleared even when
            // nothing is played, so later list refreshes never restart playback.
            if (firstLoad && (playlist != null) && (audioService != null)) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
                    playTrack(0);
                }

                firstLoad = false;
            }
        }
    }


    /**
     * Fills the track info fields from the item and the stream metadata.
     *
     * @param item the item which was selected
     * @param metadata the metadata
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Metadata is compared by reference, so only the instance returned by
        // StreamMetadata.empty() counts as no metadata. Any other instance is formatted, even if
        // all its fields are zero.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // The stream's current song goes under the item title after a blank line. For
                // example, "Radio One", two line separators, then "Song B".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // A non-zero status reads as online and 0 as offline. The lines then show current
            // against limit listeners, the peak, the maximum and the bitrate, each on its own
            // line.
            trackInfoShoutcast = new StringBuilder()
                    .append((metadata.getStatus() != 0) ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Stream metadata supplies no artist, album or year. Clearing them makes onPrepareDialog
        // hide those rows rather than show values left from an earlier track.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }


    /**
     * Displays the track info dialog.
     *
     * @param item the item which was selected
     * @param metadata the metadata
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Clear the pending request before posting to the main thread
        trackInfoTask = null;
        // pendingItem is what onSaveInstanceState stores under "GettingTrackInfo". Clearing it
        // before the post means an activity recreated after this point does not fetch the same
        // info again.
        pendingItem = null;

        SecondPlayTrackRunnable runnable = new SecondPlayTrackRunnable(this, item, metadata);

        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }


    /**
     * Displays current shuffle mode
     *
     * @param mode the shuffle mode (shuffle or sequential) for the service or
     * current playlist
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffle != null) {
            // Any mode other than SHUFFLE shows the shuffle-off icon.
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }


    /**
     * Sets playlist mode and displays text toast, if any.
     *
     * @param mode the desired mode
     * @param text text for toast; no toast shown if empty or null
     */
    private void setPlaylistMode(PlayOrder mode, String text) {
        // Update playlist and service
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist trackList;

        if (audioService != null) {
            trackList = audioService.getPlaylist();
        } else {
            trackList = null;
        }

        if (trackList != null) {
            trackList.setPlayOrder(mode);

            // The activity's playlist was already reshuffled above. The service's list gets its
            // own new order only when it is not the same list by hasSameOrder, or when the activity
            // has no playlist. This avoids shuffling one list twice.
            if ((mode == PlayOrder.SHUFFLE)
                    && ((playlist == null) || !trackList.hasSameOrder(playlist))) {
                // Playlists are different, so create a new shuffled order
                // for the service's current track list
                trackList.shuffle();
            }
        }

        // Update title indicator
        updateShuffleIndicator(mode);

        // Persist the setting
        SharedPreferences prefs = getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // The stored string is the enum name that getPlaylistMode passes to
                // PlayOrder.valueOf. commit writes synchronously, so the next read on this thread
                // sees the new mode.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Notify user
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }


    /**
     * Displays current repeat mode
     *
     * @param mode the repeat mode for the service or current playlist
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }


    /**
     * Sets repeat mode and displays text toast, if any.
     *
     * @param mode the desired mode.
     * @param text text for toast; no toast shown if empty or null
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        // Update service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Update playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Update title indicator
        updateRepeatIndicator(mode);

        // Persist the setting
        SharedPreferences prefs = getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // The stored string is read back by getRepeatMode through RepeatMode.valueOf. The
                // key and file name must match there.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Notify user
        if ((text != null) && (text.length() > 0)) {
            showToast(text);
        }
    }


    /**
     * Shows either the play or the pause button.
     *
     * @param servicePlaying true if the service reports playback
     */
    private void updatePlayPause(boolean servicePlaying) {
        // Pause shows only while the service is playing this activity's playlist. When another
        // playlist is playing, Play is shown here.
        boolean playing = servicePlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Indicates whether the track at the URI has been cached.
     *
     * @param uri the track URI
     * @return true if the cached file exists
     */
    boolean isCached(String uri) {
        // This is true only when a cache service is bound, the URI is non-empty, and the file at
        // the service's cache path exists.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getPath(uri)).exists();
    }


    /**
     * Indicates whether saved HTML is different.
     *
     * @param html the current HTML
     * @return true if current and saved HTML are different, false if same
     */
    private boolean hasNewHtml(String html) {
        // A null page never counts as new, so a failed fetch that left a null page does not
        // trigger another one.
        return ((html != null) && !html.equals(lastHtml));
    }


    /**
     * Starts playing the selected track.
     *
     * @param index playlist index of track to be played
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            // The index is set on the playlist first because the same playlist object is handed to
            // the service just below.
            playlist.setCurrentIndex(index);
        }

        // The adapter is asked for the item at the same index. With no adapter this call fails.
        AudioItem currentItem = (AudioItem) getListAdapter().getItem(index);

        if ((currentItem != null) && (audioService != null)) {
            // Update service playlist and stop playback, setting current index
            audioService.setPlaylist(playlist);
            // Resetting playback and turning off auto-play come before the play intent, so the
            // service starts the chosen index and not a resumed track.
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX", index);
            startService(intent);
            // updateSeekBar calls setTrackTitle only while trackTitleView is null. Dropping the
            // cached view makes the next update show the new track's title.
            trackTitleView = null;

            if (!bound) {
                // bindRequested tells onStart a bind is already in progress, so it does not bind a
                // second time.
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }


    /**
     * Synchronizes the service with a newly loaded playlist, keeping the
     * current track where possible.
     *
     * @param newPlaylist the loaded playlist
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {

                // If the service holds a list other than the one this activity shows, the service
                // keeps it unless it is equivalent to the new one. That way, loading this list
                // never interrupts playback of an unrelated playlist.
                if (!servicePlaylist.contentEquals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's own index is kept only if the entry at that index is still the
                    // track the service reports as current. Otherwise the track is searched for in
                    // the new list.
                    int targetPosition = servicePlaylist.getCurrentIndex();

                    if ((targetPosition == -1)
                            || !AudioItem.isSameTrack(servicePlaylist.getItem(targetPosition),
                                    audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();

                        if (serviceItem != null) {
                            // The track is looked up by item first and by URI second. This covers
                            // a reloaded list whose item objects differ from the service's but
                            // point at the same stream or file. If neither lookup finds it, the
                            // result is -1.
                            targetPosition = newPlaylist.indexOf(serviceItem);

                            if (targetPosition == -1) {
                                targetPosition = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            targetPosition = -1;
                        }
                    }

                    // A result of -1 or an out-of-range index leaves the new playlist's current
                    // index as it was loaded.
                    if (newPlaylist.isValidIndex(targetPosition)) {
                        newPlaylist.setCurrentIndex(targetPosition);
                    }
                }

                // The playback state is copied from the service so the list rows draw the current
                // track as playing, paused or stopped.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Whenever a service is bound, this runs even if the service had no playlist, so the
            // new list always becomes the service's list here.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }


    /**
     * Convenience method for showing a toast.
     *
     * @param text text for toast; no toast will be shown if empty string
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            // One Toast instance is created on first use and then only its text is replaced, so
            // quick messages reuse it.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }


    /**
     * Gets the name for a ringtone, notification, or alarm type.
     *
     * @param type RingtoneManager.TYPE_RINGTONE,
     * RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM
     * @return capitalized name
     */
    private String getTypeName(int type) {
        String name;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                // Only the three RingtoneManager types are valid. Any other value throws, so
                // callers must pass one of them.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }


    /**
     * Sets total time text.
     *
     * @param totalTime text to be displayed
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }


    /**
     * Sets current time text.
     *
     * @param currentTime text to be displayed
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }


    /**
     * Starts asynchronous expansion of the remote playlist, or shows a
     * toast if no playlist could be built.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio106592_PlaylistManager.class);

        // Build the playlist to be expanded
        Playlist newPlaylist = new PlaylistExpander(this).
                setName("Audio106592/playlist_556992_532887_106592").
                setExpansionMode(ExpansionMode.AUTOMATIC).
                setPlayOrder(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwnerClassName(getClass().getName()).
                build();

        if (newPlaylist != null) {
            // The manager reads the playlist to expand from this static field, so it is set before
            // the service is started.
            Audio106592_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio106592_track_files);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio106592_track_titles);

            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio106592_track_descriptions);

            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio106592_track_types);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106592_playlist.json");
            // The expanded playlist is also written to the same JSON file that loadPlaylist reads.
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner starts now, or once the menu exists. PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status ends it.
            showRefreshing();
        } else {
            // No playlist, so show toast and update list
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When nothing could be built, the list is still refreshed with the playlist already
            // held, which may be null.
            updateList(getListView());
        }
    }


    /**
     * Sets title of current track.
     *
     * @param title text to be displayed
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }


    /**
     * Gets the repeat mode from preferences, the playlist, or the service.
     *
     * @return current repeat mode
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null) {
            // The default keeps the stored string non-null. A value that names no RepeatMode
            // constant makes valueOf throw, so renaming a constant breaks values already saved.
            // valueOf never returns null, so the fallback chain below runs only when prefs is
            // null.
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Gets the playlist mode from preferences, the playlist, or the service.
     *
     * @return current playlist mode
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null) {
            // As in getRepeatMode, the string must name a PlayOrder constant, or valueOf throws.
            // The playlist and service fallbacks are reached only without a preferences object.
            playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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
     * Persists the current list and playlist state.
     */
    private void savePosition() {
        // Nothing is written if the preferences or the editor is unavailable.
        int firstVisible = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // The pixel offset of the first visible row is saved as well as its index, so a
        // half-scrolled row comes back at the same place. An empty list has no child, so 0 is
        // used. For example, row 12 scrolled up by 40 px is saved as listIndex 12 and listTop -40.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);

                // Also save the playback state and current track
                if (playlist != null) {
                    // The playback state is stored by enum name, and the current index is stored
                    // as is, including -1 when no track is selected.
                    editor.putString("playerState",
                            playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }


    /**
     * Indicates whether playlist being shown is playing. Accounts for
     * the possibility that the service may be playing a different
     * playlist.
     *
     * @return true if service is playing the current list, false if playing a
     * different list
     */
    final boolean isPlayingPlaylist() {
        // The check uses equivalence, not identity, so a reloaded copy of the same playlist still
        // counts as the one being played.
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }


    /**
     * Indicates whether the device has telephony services.
     *
     * @return true if phone service available, false if not
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // With no telephony manager available, the device is treated as having phone service, so
        // the ringtone option is not hidden.
        if (telephonyManager == null) {
            hasPhoneService = true;
        } else {
            hasPhoneService = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return hasPhoneService;
    }


    /**
     * Convenience method for creating a consistent share intent.
     *
     * @return share intent with appropriate default text if necessary
     */
    private Intent createShareIntent() {
        // The service's current track takes priority. The playlist's current item is used only
        // when the service reports no current track. The theme label is used when neither gives
        // any text.
        String description = "";

        // See if the service has a track selected
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();

            // The "no track" text itself is not shared as a title. Only the URI is then used, if
            // the service item has one.
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
            {
                description = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if ((item != null) && item.shouldShareUri()) {
                if (description.length() > 0) {
                    description += " ";
                }

                description += item.getUri();
            }
        }

        // Otherwise, describe the current item of the playlist
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem item = playlist.getCurrentItem();
            description = describeItem(item);
        }

        // This also catches a service track with neither a usable title nor a URI.
        if (description.length() == 0) {
            description = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }


    /**
     * Convenience method for starting indeterminate progress. Defers it if
     * the menu item is not yet ready.
     */
    private void showRefreshing() {
        // refreshItem exists only after onCreateOptionsMenu. Until then the request is remembered
        // and replayed there.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }


    /**
     * Stops indeterminate refresh.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        // This is cleared even without a menu item, so a spinner that was deferred does not appear
        // after the work has ended.
        progressPending = false;
    }


    /**
     * Updates both playlist mode indicators.
     */
    void updateIndicators() {
        // Both icons are read from preferences, matching what the toggles and the menu show.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }


    /**
     * Stops blinking and shows the current time.
     */
    private void stopTimeBlink() {
        // Blinking stops only once the current-time view has been found. Until then this
        // call does nothing.
        if ((blinkController != null) && (currentTimeView != null)) {
            blinkController.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts blinking the current time.
     */
    void startTimeBlink() {
        if (blinkController != null) {
            blinkController.startBlinking();
        }
    }


    /**
     * Moves the seek bar and current time back to the start.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }


    /**
     * Updates the seek bar, dependent components, and playback buttons.
     */
    final void updateSeekBar() {
        // The seek bar is looked up each time because onStop sets the cached reference to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    // Duration and position come from the service in the same units. A value of -1
                    // for either means unknown and is shown as 0:00.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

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

                    // While playing, positionUpdater is scheduled on the seek bar's own queue
                    // every 1000 ms. It stops once the state is no longer playing.
                    if (audioService.isPlaying()) {
                        // Update the position again in one second
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    // No current track
                    seekBar.setProgress(0);
                }

                // The seek listener is set again on each update. When the service is not playing
                // this list, the bar is disabled and keeps whatever listener it had.
                seekBar.setOnSeekBarChangeListener(new SecondProgressSeekListener(this));
                updatePlayPause(audioService.isPlaying());
            } else {
                // This also covers a service that is not bound yet, so the user cannot seek before
                // playback is connected.
                seekBar.setEnabled(false);
            }
        }
    }


    /**
     * Asynchronously saves the playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.action.SAVE", null, this,
                Audio106592_PlaylistManager.class);
        intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106592_playlist.json");
        // The manager saves the playlist held in this static field, so it must be set before
        // startService.
        Audio106592_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }


    /**
     * Ends every audio service connect: the rows are drawn again with the playback state the
     * service gave the playlist.
     *
     * @param audio the activity
     */
    static void onConnectionDone(Audio106592 audio) {
        BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Forgets the audio cache service once its connection is lost.
     *
     * @param audio the activity
     */
    static void resetCacheState(Audio106592 audio) {
        audio.cacheService = null;
    }


    /**
     * Called once the track info dialog of a stream is open. Live streams are never cached, so
     * there is nothing to load.
     *
     * @param audio the activity
     * @param uri the stream URI
     */
    static void requestCacheLoad(Audio106592 audio, String uri) {
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Hand the playlist to the service and start playback
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Playback starts at the playlist's current index, or at 0 with no playlist.
                    intent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX", (playlist != null)
                            ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ellatix.simsim.chihab.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and Next go to the service only while it plays this list. Otherwise they
                // just move the playlist's selection and redraw the rows, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Select a track but do not start playback
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Switch between shuffle and sequential
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle through OFF, ONE_TRACK, and ALL_TRACKS
                RepeatMode mode = getRepeatMode();

                // Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                switch (mode) {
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


    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();

        // The menu item ID carries the list row position that onCreateContextMenu stored as
        // info.position, without the offset. The offset is added here in the same way, so both
        // methods resolve the same playlist entry. The group ID, not the item ID, selects the
        // action. An ID of -1 is not a row and goes to the superclass.
        if (position != -1) {
            position += indexOffset;
            Intent intent;

            switch (item.getGroupId()) {
                // Set as ringtone....
                case SET_RINGTONE:
                    // A disabled entry does nothing, even when its menu item arrives.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;

                // Notification sound....
                case SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;

                // Alarm sound...
                case SET_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }

                    break;

                // Share...
                case SHARE_LINK:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String description = describeItem(audioItem);

                                // If the description comes back empty, the theme label is shared
                                // instead.
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to,
                                            ThemeUtils.getAppName(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).
                                    show();
                            intent = null;
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;

                case DISPLAY_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                    break;

                case DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        // Only downloadable, non-stream items are fetched. Without a bound cache
                        // service, the request goes as an intent with AUTOPLAY true.
                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                // The fallback intent goes to AudioCacheService with the item's
                                // URI. Its AUTOPLAY flag matches the third argument of the bound
                                // call above.
                                Intent serviceIntent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        }
                    }

                    break;

                case DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent serviceIntent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }

                    break;

                case CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache service. No intent is sent as a fallback.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }

                    break;

                case PLAY_TRACK:
                    playTrack(position);
                    break;

                case START_TRACK:
                    playTrack(position);
                    break;

                case PAUSE_TRACK:
                    // Pause and Stop act only when the chosen row is the current track of the list
                    // the service is playing.
                    if ((audioService != null) && (playlist != null) && playlist.
                            isSamePlaylist(audioService.getPlaylist()) && playlist.
                            isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }

                    break;

                case STOP_TRACK:
                    if ((audioService != null) && (playlist != null) && playlist.
                            isSamePlaylist(audioService.getPlaylist()) && playlist.
                            isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }

                    break;

                case REWIND_TRACK:
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed;

                        // The current track is seeked to 0 in the service. For any other row, only
                        // its saved position in the cache is reset.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setPriority(playlist.getUriAt(position), 0);
                            }

                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setPriority(playlist.getUriAt(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;

                case REMOVE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                intent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;

                default:
                    // An unknown group returns the superclass result at once, skipping the handled
                    // flag.
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated controls keep the IDs from their own
            // layout. This lets findViewById find play, pause and the title.
            controlsStub.setInflatedId(View.NO_ID);

            View inflated = controlsStub.inflate();

            if (inflated == null) {
                // Hide the stub if nothing was inflated
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView status = (TextView) inflated.findViewById(R.id.track_title);

                if (status != null) {
                    // Set the track title color
                    try {
                        // If the color cannot be parsed, the title keeps the color from its
                        // layout.
                        status.setTextColor(Color.parseColor("#bebebe"));
                    } catch (final IllegalArgumentException e) {
                        // leave unchanged
                    }
                }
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

        ImageButton prevItem = (ImageButton) findViewById(R.id.prev);

        if (prevItem != null) {
            prevItem.setOnClickListener(this);
        }

        ImageButton nextItem = (ImageButton) findViewById(R.id.next);

        if (nextItem != null) {
            nextItem.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);

        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);

        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Get theme for ActionBar
        if (themeId == -1) {
            // -1 means no theme has been picked yet. It is resolved once here and reused by
            // onStart and the share text.
            themeId = ThemeUtils.getThemeId(this);
        }

        // Set up ActionBar look
        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            ThemeUtils.setupActionBar(bar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
            ThemeUtils.applyTheme(this, bar, themeId);
        }

        // Set up list and context menu
        ListView list = getListView();
        // The list is the only view registered for a context menu. onCreateContextMenu relies on
        // this when it casts menuInfo.
        registerForContextMenu(list);

        // Set up background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.
                    loadImage(backgroundImage, this.getResources(), R.drawable.audio106592_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);

        // The ARGB value has alpha 0x7F, which is 127 of 255 or about 50%, over a dark gray, so
        // the background image shows through.
        if (frosting != null) {
            // Add a frosted glass effect
            frosting.setBackgroundColor(0x7F333333);
        }

        // Indicates whether track info is shown or being fetched
        boolean restoringTrackInfo;

        if (savedInstanceState != null) {
            // Restore user interface state
            boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was in progress or the dialog was
            // open. Either one disables the age limit on the saved playlist.
            restoringTrackInfo = (pendingItem != null) || showing;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

            trackInfoDescription = savedInstanceState.
                    getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // This restores a spinner request that was made before the menu existed.
            // onCreateOptionsMenu replays it.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Pulls the playlist or the cached playlist
        firstLoad = (savedInstanceState == null);

        // A load or expansion already running, for example across a rotation, is not started
        // again. Its result reaches the receiver registered in onStart.
        if (!Audio106592_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio106592_track_types, R.array.Audio106592_track_files);

            // When the playlist can be expanded, it is loaded from the saved file. Otherwise it is
            // built from resources right away and shown.
            if (playlistExpandable) {
                // The saved copy may be at most 86400000 ms old, which is 24 × 60 × 60 × 1000, or
                // one day. While track info is being restored, 0 is passed instead.
                needRefreshAction = true;

                // Load the persisted copy of the playlist, limited to one day
                // unless track info is being restored
                loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L);
            } else {
                playlist = new PlaylistExpander(this).
                        setName("Audio106592/playlist_556992_532887_106592").
                        fromResources(this, R.array.Audio106592_track_files,
                                R.array.Audio106592_track_titles, R.array.Audio106592_track_descriptions,
                                R.array.Audio106592_track_types).
                        setExpansionMode(ExpansionMode.AUTOMATIC).
                        setPlayOrder(getPlaylistMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwnerClassName(getClass().getName()).
                        build();

                updateList(list);
            }
        } else {
            // After recreation, the flags come from the saved bundle, so they are worked out again
            // only on a fresh start.
            if (savedInstanceState == null) {
                // Get the state of the playlist
                playlistExpandable = Playlist.
                        isExpandable(this, R.array.Audio106592_track_types,
                                R.array.Audio106592_track_files);
                needRefreshAction = playlistExpandable;
            }

            // A running expansion restores the spinner, which may be deferred until the menu
            // exists.
            if (Audio106592_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        DisplayUtils.init(this);

        // Remember the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because the list view is the only view registered for a context menu in
        // onCreate, and a ListView supplies AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items added below use the raw info.position as their item ID. Only the validity check
        // and the lookup here use the offset-adjusted index. onContextItemSelected adds
        // indexOffset again when an item is chosen.
        int position = info.position + indexOffset;

        // Rows outside the playlist get no menu at all.
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Display information about the track
                menu.add(DISPLAY_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasPhoneService()) {
                // Set as ringtone, only on devices with phone service
                menu.add(SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                // Use as notification sound
                menu.add(SET_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                // Use as alarm sound
                menu.add(SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(SHARE_LINK, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // Shows the information of the selected track
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept, because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                DismissClickListener2 okListener = new DismissClickListener2(this);
                DismissCancelListener2 cancelListener = new DismissCancelListener2(this);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, okListener).
                        setOnCancelListener(cancelListener).
                        create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // Cancelling this dialog goes to CancelTaskListener. Its preparation, which
                // starts the fetch, is in onPrepareDialog.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                CancelTaskListener listener = new CancelTaskListener(this);
                progressDialog.setOnCancelListener(listener);
                break;


            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // Only an expandable playlist keeps the refresh item. Otherwise refreshItem stays null, so
        // showRefreshing only records progressPending.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            // showRefreshing may run before the menu exists, for example from onCreate. It then
            // only sets progressPending, and the spinner is started here once the refresh item is
            // known.
            if (progressPending) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // An info fetch still running is cancelled, so its callback does not reach the destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingItem = null;
        audioService = null;

        // Prevent memory leaks by releasing background image
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes, which can occur after the offset is added, are ignored rather than
        // passed to playTrack.
        int index = position + indexOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                break;

            case R.id.refresh:
                savePosition();

                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                // The shuffle and repeat radio items fall through to ThemeUtils and the superclass
                // after updating the mode.
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    // The repeat items count as handled only when a playlist exists. Without one,
                    // they pass to the theme helper and the superclass.
                    break;
                }

                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }

                handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }

                handled = false;
                break;

            case R.id.goto_current_track:
                if (isPlayingPlaylist() && audioService.hasCurrentTrack()) {
                    getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
                    break;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                handled = false;
                break;
        }

        // If menu click was not handled, pass to the theme helper and superclass
        if (!handled) {
            // The superclass is asked only when ThemeUtils did not handle the item.
            handled = ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // The list scroll and playback state are written on every pause, so the next updateList
        // can restore them.
        savePosition();

        // The flag covers only the span from onRetainNonConfigurationInstance to the next pause.
        retainingInstance = false;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // The view exists only after onCreateDialog inflated it. Each section below, heading,
            // divider line and text, is shown only when its field is non-empty, and is hidden
            // otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                // Update DIALOG_TRACK_INFO view with the track info fields
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleTextView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Show/enable and hide/disable Artist if not empty
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Show/enable and hide/disable Album if not empty
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                // Show/enable and hide/disable Year if not empty
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                // Show/enable and hide/disable Shoutcast if not empty
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                // Show/enable and hide/disable Description if not empty
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.
                        findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // This is posted rather than called directly, so it runs after the new
                            // description text has been laid out.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingItem;

            if (item != null) {
                // Streams take their metadata from a fetched page, and files from their own tags.
                if (item.getTrackType().isLiveStream()) {
                    // A stream's info page is fetched only when hasNewHtml reports a change.
                    // Otherwise the dialog opens at once with empty metadata, which shows just the
                    // item's title and description.
                    if (hasNewHtml(item.getUri())) {
                        // Fetch the stream information page
                        pendingItem = item;
                        TrackCallback callback = new TrackCallback(this, item);
                        HtmlLoadTask task = new HtmlLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        // The page has already been fetched without result
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    LoadInfoCallback callback = new LoadInfoCallback(this, item);

                    // Bundled assets are read through a file descriptor from the asset manager.
                    // Other non-stream items go to FileTrackInfoTask with their URI.
                    if (item.isAsset()) {
                        MetadataLoader task = new MetadataLoader(callback);
                        trackInfoTask = task;

                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : "Audio106592";

                            // A non-empty playlist folder is put in front of the asset name. For
                            // example, folder "audio" and URI "a.mp3" give "audio/a.mp3". A null
                            // or empty folder leaves the URI as is. Until the playlist has loaded,
                            // as when this dialog is restored after a rotation, the screen's own
                            // folder is used.
                            if ((folder != null) && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }

                            // The descriptor is opened here on the main thread. Only the parsing
                            // runs in the task.
                            task.execute(getAssets().openFd(uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the pending state is cleared so
                            // nothing is saved or retried, and the error is reported on the main
                            // thread.
                            trackInfoTask = null;
                            pendingItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new ShowInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, for example after the state was lost, the no-track message
                // is posted rather than leaving the progress dialog waiting.
                if (mainHandler != null) {
                    mainHandler.post(new UnableToLoadRunnable(this));
                }
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set the shuffle mode radio buttons accordingly
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        MenuItem subitem;

        if (item != null) {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null) {
                // The radio items mirror the stored preferences, which are also the source the
                // toggles in onClick use.
                subitem = submenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);

                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        // Set the repeat mode radio buttons accordingly
        item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int id;

                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                subitem = submenu.findItem(id);

                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio106592_PlaylistManager.readStatus(this);

            // After a restart, the list is rebuilt or reloaded according to the manager's last
            // recorded status. Any other status leaves the current list as it is.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // This uses the same one-day limit as onCreate: 24 × 60 × 60 × 1000 = 86400000 ms.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the previous list state
        listState = savedInstanceState.getParcelable("listState");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This is applied once in onResume, after the list exists, and then cleared so later
        // resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        // This is set while the instance is retained for a configuration change. onPause clears
        // it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persist the list state
        listState = getListView().onSaveInstanceState();
        // The list state goes both into the bundle and into listState. onRestoreInstanceState
        // reads it back and onResume applies it.
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            // Keep the item whose track info is being fetched
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only while the dialog is shown. Otherwise the last
        // saved value in trackInfoScrollY is left out of the bundle, and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Ensure that all fields in track info dialog are saved
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // This carries a spinner request that arrived before the options menu existed across
        // recreation. onCreateOptionsMenu replays it.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }


    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        // Apply the action bar theme
        ThemeUtils.applyActionBarTheme(getSupportActionBar(), themeId);
        // Fetch type of player to use
        playerType = PodcastPreferences.getPlayerType(this);

        // The service is bound once per start. An earlier bind from playTrack also counts, through
        // bindRequested.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.ellatix.simsim.chihab.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.ellatix.simsim.chihab.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Receive broadcasts from service
        if (audioReceiver == null) {
            // The null check keeps the receiver from being registered twice between onStart and
            // onStop.
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Receive broadcasts from the ringtone service
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ellatix.simsim.chihab.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Receive broadcasts from playlist manager
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // The seek bar and buttons are synced on start. Until the service connects, the bar stays
        // disabled.
        updateSeekBar();
    }



    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop, unless the manager is already saving or expanding, so the
        // next start can load a recent copy.
        if (playlistExpandable && !Audio106592_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }

        // A connection made or a bind still pending is released, and both flags are reset so
        // onStart binds again.
        if (bound || bindRequested) {
            unbindService(audioConnection);

            bound = false;
            bindRequested = false;
        }

        // All three receivers are unregistered and set to null here, so onStart registers them
        // again on the next start.
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These cached views are set to null so the next start looks them up again.
        trackTitleView = null;
        // The position updater stops here; updateSeekBar in onStart posts it again.
        if (seekBar != null) {
            seekBar.removeCallbacks(positionUpdater);
        }
        seekBar = null;
        hideRefreshing();
        LifecycleHelper.onStop(this);
    }


    @Override
    protected void onUserLeaveHint() {
    }


    /** Receives download status from the audio cache service */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio106592 audio;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache status is not shown in this list
        }
    }


    /** Receives playback broadcasts from the audio service */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Each receiver holds the activity that registered it. onStop unregisters it, so it is
         * never called after that.
         */
        final Audio106592 audio;

        public AudioServiceReceiver(final Audio106592 audio) {
            super();
            this.audio = audio;
        }


        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is compared by exact string, and unknown actions are ignored.
            String action = intent.getAction();

            // All playback broadcasts are ignored while the service plays a playlist other than
            // the one shown. This keeps another list's progress off this screen.
            if (audio.isPlayingPlaylist()) {
                if ("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED".equals(action)) {
                    String playerState = intent.getStringExtra("com.ellatix.simsim.chihab.extra.STATE");
                    intent.getIntExtra("com.ellatix.simsim.chihab.extra.PLAYER_TYPE", 0);

                    // The STATE extra must be the exact name of a PlaybackState constant. valueOf
                    // throws on any other string and on null.
                    switch (PlaybackState.valueOf(playerState)) {
                        case Preparing:
                            if (audio.audioService != null) {
                                audio.setTrackTitle(audio.audioService.getNowPlayingText());
                            }

                            audio.updatePlayPause(true);
                            audio.stopTimeBlink();

                            if (audio.seekBar != null) {
                                audio.seekBar.setProgress(0);
                            }

                            audio.setCurrentTime("0:00");
                            break;

                        case Stopped:
                            audio.resetSeekBar();
                            audio.updatePlayPause(false);
                            audio.stopTimeBlink();

                            // Clear the title unless it shows "no track"
                            if ((audio.statusText != null)
                                    && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                                // A stopped track clears the title. The "no track" text is kept so
                                // the empty state stays visible.
                                audio.setTrackTitle("");
                            }

                            break;

                        case Playing:
                            audio.updateSeekBar();
                            audio.updatePlayPause(true);
                            audio.stopTimeBlink();
                            break;

                        case Paused:
                            audio.updatePlayPause(false);
                            audio.startTimeBlink();
                            break;

                        default:
                            break;
                    }

                    // Update appearance of current track when playback state changes
                    BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED".equals(action)) {
                    if (audio.seekBar != null) {
                        int position = intent.getIntExtra("com.ellatix.simsim.chihab.extra.SEEK_POSITION", 0);
                        audio.seekBar.setProgress(position);
                        audio.setCurrentTime(TimeFormat.format(position));
                    }
                } else if ("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String myStatusText = intent.getStringExtra("com.ellatix.simsim.chihab.extra.NOW_PLAYING_TEXT");

                    // Empty text shows the "no track" string. Non-empty text that arrives while
                    // the service is stopped clears the title, unless "no track" is already shown.
                    if ((myStatusText == null) || (myStatusText.length() == 0)) {
                        myStatusText = audio.getString(R.string.no_track);
                    } else {
                        // This matches the Stopped case above, so text sent after a stop does not
                        // bring back the old title.
                        if ((audio.audioService != null)
                                && (audio.audioService.getState() == PlaybackState.Stopped)) {
                            if ((audio.statusText != null)
                                    && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                                myStatusText = "";
                            }
                        }
                    }

                    audio.setTrackTitle(myStatusText);
                } else if ("com.ellatix.simsim.chihab.broadcast.ERROR".equals(action)) {
                    // Show the message that caused the error instead of the title
                    String message = intent.getStringExtra("com.ellatix.simsim.chihab.extra.ERROR_MESSAGE");

                    if (message != null) {
                        audio.setTrackTitle(message);
                    }
                }
            }
        }
    }


    /** Receives results from the playlist manager */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio106592 audio;

        public PlaylistManagerReceiver(final Audio106592 audio) {
            super();
            this.audio = audio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            if ("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This must be computed before audio.playlist is replaced just below. It compares
                // the service's list with the playlist the activity showed before the load. With
                // no service it is false. With a service that holds no playlist it is true.
                boolean sameId = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null)
                                || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
                // The modes are read from preferences before the loaded list replaces the old one.
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder playlistMode = audio.getPlaylistMode();
                Playlist loadedPlaylist = Audio106592_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    // Replace current playlist with the one that was loaded
                    audio.playlist = loadedPlaylist;
                    // The loaded playlist takes the shuffle and repeat modes from preferences, so
                    // a saved or reloaded copy cannot bring back a stale mode. This runs before
                    // syncServicePlaylist hands the list to the service.
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(playlistMode);
                    audio.syncServicePlaylist(audio.playlist);

                    // Update the list and save the playlist
                    audio.updateList(audio.getListView());
                    audio.updateIndicators();
                    audio.savePlaylist();

                    // When the service was playing the old version of this list, it is moved onto
                    // the new object so that later identity and equivalence checks match.
                    if (sameId) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refreshPlaylist();
                    }

                    // Update playlist position indicator and playback progress
                    audio.updateSeekBar();

                    if ((audio.audioService != null) && audio.isPlayingPlaylist()
                            && (audio.audioService.getState() == PlaybackState.Paused)) {
                        audio.startTimeBlink();
                    }
                }
            } else if ("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or expired saved copy falls back to building the playlist again from
                // resources. The result arrives later as PLAYLIST_EXPANDED.
                audio.expandPlaylist();
            } else if ("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean sameId = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null)
                                || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder playlistMode = audio.getPlaylistMode();
                Playlist expandedPlaylist = Audio106592_PlaylistManager.getCurrentPlaylist();

                if (expandedPlaylist != null) {
                    // Replace current playlist with the one that was expanded
                    audio.playlist = expandedPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(playlistMode);
                    audio.syncServicePlaylist(audio.playlist);

                    // Update the list
                    audio.updateList(audio.getListView());
                    audio.updateIndicators();

                    // The refresh spinner is ended after this block whether or not the manager
                    // returned a playlist, so a null result cannot leave it running.
                    if (sameId) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refreshPlaylist();
                    }
                }

                // In all cases, end the "refreshing" state
                audio.hideRefreshing();
            } else if ("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to update
            } else if ("com.ellatix.simsim.chihab.Audio106592.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS");

                if (statusText != null) {
                    // The STATUS extra must be the exact name of a PlaylistStatus constant,
                    // because valueOf throws IllegalArgumentException for any other string. Only
                    // an expansion failure changes the UI, by ending the refresh spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                    switch (status) {
                        case ERROR_EXPANDING:
                            audio.hideRefreshing();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }


    /** Receives results from the ringtone service */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio106592 audio;

        public SetRingtoneReceiver(final Audio106592 audio) {
            super();
            this.audio = audio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            if ("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing is shown when the sound has been set
            } else if ("com.ellatix.simsim.chihab.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not shown here
            }
        }
    }
}

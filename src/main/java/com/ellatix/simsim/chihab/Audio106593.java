/*
 * Shows one fixed playlist as a list with transport controls. It drives a separately running
 * AudioService through start intents and reads that service's live state through a bound
 * connection and three broadcast receivers. The playlist is either built straight from resource
 * arrays or, when it is expandable, obtained from Audio106593_PlaylistManager, which loads,
 * expands and saves it in the background and answers with broadcasts that swap the new playlist in
 * and sync it to the service. onStart binds and registers and onStop undoes both, while shuffle
 * and repeat modes persist in shared preferences and the list scroll position in the activity's
 * own preferences. Context menus and dialogs handle ringtones, sharing, cache actions and a track
 * info dialog filled by background loaders.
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
 * Implements View.OnClickListener so the transport buttons and the shuffle and repeat boxes wired
 * in onCreate all route to onClick.
 */
public class Audio106593 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it; it only decides whether the action bar shows
     * home-as-up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * refills it every time it is shown.
     */
    private final static int DIALOG_ABOUT_ID = 0;
    final static int DIALOG_GET_TRACK_INFO_ID = 2;
    final static int DIALOG_PROGRESS_GETTING_INFO_ID = 3;

    static boolean autoPlay = true;
    /**
     * Scroll offset of the track info text. It is written in onSaveInstanceState while the dialog
     * shows and read back in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * True when the tracks cannot be built directly from the resource arrays and must go through
     * Audio106593_PlaylistManager. It also gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * shows the spinner, and showRefreshSpinner clears the flag once the spinner is applied.
     */
    private boolean refreshSpinning;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Null until the menu is created, and also when the refresh item has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Playlist index of list row 0, so a playlist index is listOffset plus the row position; with
     * 0, row 3 is track 3.
     */
    private int listOffset;
    private View trackInfoView;
    /**
     * Last text passed to setTrackTitleText. It is saved with the instance state, and the
     * receivers compare it with the no-track string to decide whether to blank the title.
     */
    String statusText;
    /**
     * Refreshed from preferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // position of list view retained during calls to onSaveInstanceState(),
    // onResume(), onRestoreInstanceState()
    private Parcelable listState;

    /**
     * True while the player service is bound. onStop unbinds and clears it together with
     * serviceBinding.
     */
    boolean serviceBound = false;

    // flag indicating we're binding to players service but haven't connected
    // to it yet
    private boolean serviceBinding = false;

    boolean serviceStarted;
    /**
     * -1 means not yet resolved; onCreate looks the theme up once per instance.
     */
    int themeIndex = -1;
    /**
     * Null until the connection hands over the service, and again after onDestroy. Callers test it
     * directly or through isCurrentPlaylistPlaying.
     */
    AudioService audioService;
    /**
     * When null, download and delete requests are sent to AudioCacheService as start intents
     * instead of direct calls.
     */
    AudioCacheService cacheService;

    /**
     * Null until it is built from resources or delivered by the playlist manager. Many methods
     * skip their work or show a toast while it is null.
     */
    Playlist playlist;
    AudioCacheStore pendingAction;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStatusTask backgroundTask;

    /**
     * Looked up lazily; stopTimeBlink does nothing until it has been found.
     */
    TextView currentTimeView;
    boolean blinkVisible;
    private TextView totalTimeView;
    /**
     * Looked up again by every updateSeekBar and set to null in onStop, so code outside
     * updateSeekBar checks it before use.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily. Setting it to null forces a fresh lookup, and updateSeekBar then reloads
     * the title from the service.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Created once and reused by showMessage, so a new message replaces the one on screen instead
     * of queueing behind it.
     */
    private Toast toast = null;

    // Background image
    private ImageView backgroundImage;

    boolean userSeeking = false;

    /**
     * Each receiver is created and registered in onStart, then unregistered and set to null in
     * onStop, so a non-null value means it is registered.
     */
    private Audio106593$AudioServiceReceiver audioServiceReceiver;
    private Audio106593$SetRingtoneReceiver ringtoneReceiver;
    private Audio106593$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Checked both when a menu is built and when its item is handled, so an entry already on
     * screen does nothing once its flag is off.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Track info dialog contents. Loaders fill them, onSaveInstanceState keeps them across
     * recreation, and onPrepareDialog hides every section whose value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * onPrepareDialog fills the track info dialog only while this is true.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched. It is saved with the instance state so a recreated
     * progress dialog can start the load again, and it is cleared once results are applied.
     */
    AudioItem pendingItem;
    /**
     * The loader now running; onDestroy cancels it.
     */
    InfoLoadTask infoLoadTask;

    // Last html page associated with an invalid URL (i.e. 404 Not Found)
    // got when loading stream metadata.
    volatile String lastBadHtml;

    // Handles updating the UI on the main thread
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotationValue = -1;

    /**
     * Set when the activity is retained for a configuration change; onPause clears it.
     */
    private boolean retainingConfig;
    /**
     * True only for an activity created without saved state. restoreListState uses it once to
     * start playback.
     */
    boolean firstLoad;

    /**
     * Both connection objects and the two runnables keep a reference to this activity.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    ProgressController progressIndicator = new ProgressController(new BlinkRunnable2(this));
    Runnable positionUpdater = new ProgressUpdater2(this);

    /**
     * Builds the views, wires the controls and restores the saved instance state. It then gets a
     * playlist in one of three ways: built directly from the resource arrays, requested from the
     * playlist manager, or left to a manager load that is already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub is replaced by the music controls layout; NO_ID keeps the id declared by that
        // layout's root instead of assigning another.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View stubInflated = stub.inflate();
            if (stubInflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView title = (TextView) stubInflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException for an unparsable string, and
                        // the title then keeps its layout color.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Both buttons are also looked up lazily in updatePlayControls, which is why the null
        // check guards the lookup.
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
        // Prev, next and the two indicator boxes are wired only if the layout has them.
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ThemeUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtils.setupActionBar(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeUtils.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio106593_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // A restored pendingItem means the progress dialog will load track info again, so a reload
        // below passes a max age of 0.
        boolean mightGetInfo = false;
        // Keys here must match those written in onSaveInstanceState; absent keys give null, false
        // or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                mightGetInfo = true;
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
                // The title is restored before any service connects, and statusText keeps the
                // value for the next save.
                setTrackTitleText(statusText);
            }

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        firstLoad = savedInstanceState == null;
        // When the manager is already loading or expanding, as after a rotation, no new request is
        // sent. The result arrives through the PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast
        // instead.
        boolean isLoading = Audio106593_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoading) {
            boolean needSaved = false;
            // The resource arrays decide whether the playlist can be built here or has to be
            // loaded or expanded by the manager.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio106593_track_types,
                    R.array.Audio106593_track_files);
            if (playlistExpandable) {
                needSaved = true;
            }
            else {
                // A plain playlist is built at once from the arrays, taking its play order and
                // repeat mode from preferences.
                playlist = new PlaylistExpander(this)
                    .setName("Audio106593/playlist_556992_532887_106593")
                    .fromResources(this,
                            R.array.Audio106593_track_files,
                            R.array.Audio106593_track_titles,
                            R.array.Audio106593_track_descriptions,
                            R.array.Audio106593_track_types)
                    .setExpansionMode(ExpansionMode.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(this.getClass().getName())
                    .build();
                needSaved = false;
                // No broadcast will arrive for this playlist, so the list is filled right away.
                restoreListState(listView);
            }

            if (needSaved) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours. When track info is showing or about to load, 0 is
                // passed instead.
                long maxAgeMillisecs = 86400000L;
                if (showingTrackInfo || mightGetInfo) {
                    maxAgeMillisecs = 0;
                }
                requestPlaylistLoad(maxAgeMillisecs);
            }
        }
        else {
            // On recreation the flags came from the bundle. A fresh start during a running load
            // computes them here so that the refresh item appears.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio106593_track_types,
                        R.array.Audio106593_track_files);
            }
            // refreshItem is still null because the menu is not built yet. This call therefore
            // only sets refreshSpinning, and onCreateOptionsMenu shows the spinner later.
            if (Audio106593_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        DisplayUtils.init(this);
        Display display =
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotationValue = display.getRotation();
        }
    }

    /**
     * Binds to the player service unless a bind is done or pending, registers the three broadcast
     * receivers, and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding stops a second bind while the first connection is still pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent =
                    new Intent("com.ellatix.simsim.chihab.audio.action.START",
                            null,
                            this,
                            AudioService.class);

            serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.PLAYER_TYPE", 0);

            // BIND_AUTO_CREATE creates the service if it is not running; audioService is set
            // later, when the connection callback runs.
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // onStop sets each receiver to null, so each onStart registers a fresh one exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED");
            filter.addAction("com.ellatix.simsim.chihab.broadcast.ERROR");
            // Intents carrying CATEGORY_DEFAULT match this filter, and intents with no category
            // match either way.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio106593$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

       if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ellatix.simsim.chihab.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio106593$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

       if (playlistManagerReceiver == null) {
           IntentFilter filter = new IntentFilter(
                   "com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_LOADED");
           filter.addAction("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
           filter.addAction("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_SAVED");
           filter.addAction("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
           filter.addAction("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.broadcast.ERROR");
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           playlistManagerReceiver = new Audio106593$PlaylistManagerReceiver(this);
           if (playlistManagerReceiver != null) {
               registerReceiver(playlistManagerReceiver, filter);
           }
       }

        // Until the service connection delivers audioService, this only disables the bar.
        updateSeekBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listState comes from onRestoreInstanceState. It is applied once and cleared so later
        // resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The row position and top offset go to preferences, where restoreListState reads them
        // after a reload.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Undoes onStart. It saves an expandable playlist, cancels the background task, unbinds the
     * player service, unregisters the receivers and stops the position updates.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // Skipped while the manager is saving or expanding; an expansion sent from this class
            // already asks the manager to save when done.
            if (!Audio106593_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // A bind still pending is released too.
        if (serviceBound || serviceBinding) {
            // Both flags are cleared so the next onStart binds again.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Broadcasts sent while stopped are missed; onStart's updateSeekBar reads the service
        // state directly.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Forces a fresh lookup, and lets the next updateSeekBar reload the title from the
        // service.
        trackTitleView = null;
        // The position updater stops here; updateSeekBar in onStart posts it again.
        if (seekBar != null) {
            seekBar.removeCallbacks(positionUpdater);
        }
        // resetSeekBar looks the bar up again, and the receivers skip it while it is null.
        seekBar = null;

        // Also clears refreshSpinning, so a spinner request does not outlive the stop.
        hideRefreshSpinner();

    	LifecycleHelper.onStop(this);
    }

    /**
     * Acts only for an expandable playlist. It reads the status the manager stored, then expands
     * again on EXPANDED or reloads the saved playlist with a 24-hour max age on SAVED; any other
     * status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio106593_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 86400000L;
                requestPlaylistLoad(maxAgeMillisecs);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancelled so its result no longer reaches this instance; pendingItem and the service
        // reference are dropped too.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;
        audioService = null;

        // Both drawables are cleared so the background image is released with the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position plus listOffset gives the playlist index; with an offset of 0, tapping
        // row 4 plays track 4.
        int listIndex = listOffset + position;
        if (listIndex >= 0) {
            playTrackAt(listIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onStart and before onResume, which applies this saved scroll state.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only when set. Otherwise onCreate reads null, and no info load restarts.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the dialog is showing; otherwise onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The spinner request and the refresh flag are saved so a recreated menu shows the same
        // refresh state.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
	protected void onUserLeaveHint() {
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a recreation for a configuration change; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built now, so it describes the track that is current at this moment.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(
                            "share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the share item so its entries follow it.
        inflater.inflate(R.menu.default_options_menu, menu);
        // A spinner requested before the menu existed is shown now that the refresh item can hold
        // it.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu opens, so the checked shuffle and repeat entries match the modes
        // stored in preferences.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu menus = item.getSubMenu();
            if (menus != null) {
                PlayOrder playOrder = getShuffleMode();
                MenuItem subitem = menus.findItem(
                        playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu menus = item.getSubMenu();
            if (menus != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subitem = menus.findItem(menuId);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();

        switch (itemId) {
        case R.id.stop:
            if (audioService != null) {
                // Stop goes to the service as a start intent with its stop action.
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The position is saved first because expansion rebuilds the list, and
            // restoreListState scrolls back from the saved values.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            // handled stays false, so the item is also offered to ThemeUtils.handleMenuItem and
            // then to super.
            setShuffleMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // Without a playlist the repeat items are not handled here and fall through to the
            // handlers in the return expression.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            // Selects the playing row, which is the playlist index minus listOffset: index 5 with
            // offset 0 selects row 5. Otherwise a toast says there is no current track.
            if (isCurrentPlaylistPlaying() && audioService.hasCurrentTrack()) {
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            }
            else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        default:
            break;
        }
        // Short-circuits, so ThemeUtils and then super see the item only when this method did not
        // handle it.
        return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the list view is the only view registered for a context menu
        // here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is a list row; listOffset converts it to a playlist index for the checks.
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // group 6: track info
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry needs a telephony radio, but notification and alarm sounds do
                // not. Each entry's id is the row, and its group picks the action in
                // onContextItemSelected.
                if (ringtoneMenuEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled) {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        Intent intent = null;

        // The item id is the row position stored when the menu was built; an id of -1 goes
        // straight to super.
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Row plus listOffset gives the playlist index; for example, row 2 with offset 0 is
            // track 2.
            itemId += listOffset;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationMenuEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmMenuEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareMenuEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                // An empty description falls back to a listening-to line with the
                                // app name.
                                String description = describeItem(audioItem);
                                if (description.length() == 0) {
                                    description = getString(
                                            R.string.listening_to,
                                            ThemeUtils.getAppName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                        intent = null;
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Set before showDialog, because onPrepareDialog reads it to choose
                            // and start the loader.
                            pendingItem = audioItem;
                            showDialog(DIALOG_PROGRESS_GETTING_INFO_ID);
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem eitem = playlist.getItem(itemId);
                        // Only cacheable items that are not live streams are downloaded. With the
                        // cache service bound the call is direct; otherwise an intent starts
                        // AudioCacheService with the URI and the autoplay flag, which is true for
                        // this entry.
                        if (eitem != null && eitem.isCacheable() && !eitem.getTrackType().isLiveStream()) {
                            String uriString = eitem.getUri();
                            if (cacheService != null) {
                                cacheService.download(uriString, false, true);
                            } else {
                                intent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", uriString);
                                intent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // download
                    if (playlist != null) {
                        // Same as download and play, with autoplay false.
                        AudioItem eitem = playlist.getItem(itemId);
                        if (eitem != null && eitem.isCacheable() && !eitem.getTrackType().isLiveStream()) {
                            String uriString = eitem.getUri();
                            if (cacheService != null) {
                                cacheService.download(uriString, false, false);
                            } else {
                                intent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", uriString);
                                intent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem eitem = playlist.getItem(itemId);
                        if (eitem != null) {
                            cacheService.cancelDownload(eitem.getUri());
                        }
                    }
                    break;
                case 19: // delete cached file
                    if (playlist != null) {
                        AudioItem eitem = playlist.getItem(itemId);
                        if (eitem != null) {
                            // Delete uses the bound service when present and a DELETE intent
                            // otherwise.
                            if (cacheService != null) {
                                cacheService.deleteItem(eitem.getUri());
                            } else {
                                intent = new Intent("com.ellatix.simsim.chihab.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", eitem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both start the track at this index.
                    playTrackAt(itemId);
                    break;
                case 15:
                    playTrackAt(itemId);
                    break;
                case 16: // pause
                    // Acts only when the service holds this playlist and the chosen track is its
                    // current one. The service refreshes its playlist and turns auto-play off
                    // before the pause intent goes out.
                    if (audioService != null && playlist != null) {
                        boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemId);

                        if (playlistMatches) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent =
                                    new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 17: // stop
                    // Same check as pause, followed by a stop intent.
                    if (audioService != null && playlist != null) {
                        boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemId);

                        if (playlistMatches) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent =
                                    new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 18: // clear resume position
                    if (audioService != null && playlist != null) {
                        // On the current track of the service's playlist, the service seeks to 0
                        // and the cache priority is reset. For any other track only the priority
                        // is reset, which needs the bound cache service. Rows are redrawn only
                        // when something was cleared.
                        boolean cleared = false;
                        boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemId);
                        if (playlistMatches) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPriority(playlist.getUriAt(itemId), 0);
                            }
                            cleared = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setPriority(playlist.getUriAt(itemId), 0);
                                cleared = true;
                            }
                        }
                        if (cleared) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's answer directly instead of reporting handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Called once per id. Later showDialog calls reuse the dialog and only onPrepareDialog
        // runs, so any content that changes belongs there.
        switch(id) {
        case DIALOG_ABOUT_ID:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;

        case DIALOG_GET_TRACK_INFO_ID:
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
            .setOnCancelListener(new DismissCancelListener(this))
            .create();
            break;

        case DIALOG_PROGRESS_GETTING_INFO_ID:
            ProgressDialog pdialog = new ProgressDialog(this);
            dialog = pdialog;
            pdialog.setMessage(getString(R.string.getting_track_info));
            // Set this to true when we can't figure out how long it
            // will take to download something.
            pdialog.setIndeterminate(true);
            pdialog.setOnCancelListener(new CancelLoadingListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
        case DIALOG_GET_TRACK_INFO_ID:
            // Nothing is filled unless the info is marked as showing and the view exists.
            if (!showingTrackInfo || trackInfoView == null) {
                break;
            }

            TextView titleView =
                (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleView != null) {
                // A null or empty title shows the no-title string rather than a blank line.
                if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                    titleView.setText(getString(R.string.track_has_no_title));
                }
                else {
                    titleView.setText(trackInfoTitle);
                }
            }

            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView =
                (TextView) trackInfoView.findViewById(R.id.artist_text);

            // Each section hides its heading, divider line and text when its value is null or
            // empty, and shows all three otherwise. The album, year, shoutcast and description
            // sections follow the same pattern.
            if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (artistTextView != null) {
                    artistTextView.setVisibility(View.GONE);
                }
            }
            else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (artistTextView != null) {
                    artistTextView.setText(trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            }

            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            View albumLineView = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView =
                (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(View.GONE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.GONE);
                }
                if (albumTextView != null) {
                    albumTextView.setVisibility(View.GONE);
                }
            }
            else {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(View.VISIBLE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.VISIBLE);
                }
                if (albumTextView != null) {
                    albumTextView.setText(trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            }

            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            View yearLineView = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView =
                (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear == null || trackInfoYear.length() == 0) {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(View.GONE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.GONE);
                }
                if (yearTextView != null) {
                    yearTextView.setVisibility(View.GONE);
                }
            }
            else {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(View.VISIBLE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.VISIBLE);
                }
                if (yearTextView != null) {
                    yearTextView.setText(trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            }

            View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView =
                (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            // Filled by setShoutcastTrackInfo for streams; it writes an empty string when no
            // metadata came, which hides this section.
            if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(View.GONE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.GONE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setVisibility(View.GONE);
                }
            }
            else {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(View.VISIBLE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.VISIBLE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            }

            View descHeadingView = trackInfoView.findViewById(R.id.description_heading);
            View descLineView = trackInfoView.findViewById(R.id.description_line);
            TextView descTextView =
                (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                if (descHeadingView != null) {
                    descHeadingView.setVisibility(View.GONE);
                }
                if (descLineView != null) {
                    descLineView.setVisibility(View.GONE);
                }
                if (descTextView != null) {
                    descTextView.setVisibility(View.GONE);
                }
            }
            else {
                if (descHeadingView != null) {
                    descHeadingView.setVisibility(View.VISIBLE);
                }
                if (descLineView != null) {
                    descLineView.setVisibility(View.VISIBLE);
                }
                if (descTextView != null) {
                    descTextView.setText(trackInfoDescription);
                    descTextView.setVisibility(View.VISIBLE);
                    // Only a visible description triggers the scroll restore. The runnable is
                    // posted so it runs after the new text has been laid out.
                    final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (sv != null) {
                        sv.post(new ScrollToPositionRunnable(this, sv));
                    }
                }
            }
            break;

        // Starts a loader chosen by track type each time the progress dialog is shown.
        case DIALOG_PROGRESS_GETTING_INFO_ID:
            if (pendingItem != null) {
                final AudioItem item = pendingItem;
                if (item.getTrackType().isLiveStream()) {
                    // A stream URI equal to lastBadHtml is not fetched again; empty metadata is
                    // applied at once instead.
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        HtmlLoadTask shoutcastTask =
                            new HtmlLoadTask(new TrackStreamListener(this, item));
                        // Kept in infoLoadTask so onDestroy can cancel it.
                        infoLoadTask = shoutcastTask;
                        shoutcastTask.execute(item.getUri());
                    }
                    else {
                        applyTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    final TrackInfoCallback metadataTaskHandler =
                        new TrackInfoCallback(this, item);
                    // Asset items are opened through the AssetManager, and other items go to
                    // FileTrackInfoTask with their URI.
                    if (item.isAsset()) {
                        MetadataLoader metadataLoader =
                            new MetadataLoader(metadataTaskHandler);
                        infoLoadTask = metadataLoader;
                        try {
                            String path = item.getUri();
                            String directory = playlist != null ? playlist.getFolder() : "Audio106593";
                            // Builds the asset path from the playlist folder, for example folder
                            // "music" and URI "a.mp3" give "music/a.mp3". With a null or empty
                            // folder the URI is used as is. Until the playlist has loaded, as when
                            // this dialog is restored after a rotation, the screen's own folder is
                            // used.
                            if (directory != null && !"".equals(directory)) {
                                directory += "/";
                                directory += path;
                                path = directory;
                            }
                            // openFd throws for an asset stored compressed, as well as for a
                            // missing one, and both cases land in the catch below.
                            metadataLoader.execute(getAssets().openFd(path));
                        }
                        catch (IOException e) {
                            // On failure the load state is cleared and ShowTrackInfoRunnable is
                            // posted with the item.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(
                                        new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        FileTrackInfoTask fileLoader =
                            new FileTrackInfoTask(metadataTaskHandler);
                        infoLoadTask = fileLoader;
                        fileLoader.execute(item.getUri());
                    }
                }
            } else if (uiHandler != null) {
                // With no pending item, as when the dialog is restored with nothing to load, the
                // error runnable is posted.
                uiHandler.post(
                        new TrackInfoErrorRunnable(this));
            }
            break;
        }
    }

    /**
     * Looks the view up on first use and does nothing while the layout lacks it.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Builds the share text for one item. A titled item gets its artist, album and year in
     * parentheses, comma separated in that order, then its URI if it may be shared; title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)". An untitled item uses its URI
     * alone, or an empty string. The result is always wrapped in the listening-to string, even for
     * a null item.
     */
    private String describeItem(AudioItem item) {
        String description = "";

        if (item != null) {
            description = item.getTitle();
            if (description == null || description.length() <= 0) {
                description = item.getUri();
                if (description != null && description.length() > 0) {
                    description = item.getUri();
                }
                else {
                    description = "";
                }
            }
            else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    }
                    else if (hasYear) {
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
        }

        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Prefers the service's now-playing text when it has a track, skipping the no-track
     * placeholder and appending the current item's URI if that URI may be shared. Without a
     * service track, the playlist's current item is described. An empty result falls back to a
     * listening-to line with the app name.
     */
    private Intent buildShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0) {
                if (!trackName.equals(getString(R.string.no_track))) {
                    description = getString(R.string.listening_to, trackName);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            description = getString(
                    R.string.listening_to, ThemeUtils.getAppName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        return intent;
    }

    /**
     * When the refresh item exists, the spinner replaces its icon at once and the pending flag is
     * cleared. Otherwise the request is kept in refreshSpinning for onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        }
        else {
            refreshSpinning = true;
        }
    }

    /**
     * Restores the refresh icon and drops any pending spinner request.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Re-finds the seek bar on every call. When the service holds this playlist, it sets the bar's
     * range and position and both time labels from the service, posts positionUpdater while
     * playing, installs the seek listener and updates the play controls. Otherwise it disables the
     * bar.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView  == null) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }

                    int currentTime = audioService.getPosition();
                    // A position of -1 shows as 0:00, and a duration of -1 below does the same.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText(TimeFormat.format(currentTime));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormat.format(totalTime));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The first update is delayed 1000 ms and is posted only while the service
                        // is playing.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                }
                else {
                    // With no current track the bar stays enabled at 0.
                    seekBar.setProgress(0);
                }
                // A fresh listener is installed on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                updatePlayControls(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * statusText is stored even when the view is missing, so the text is still saved with the
     * instance state.
     */
    final void setTrackTitleText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Shows pause and hides play only when playing is true and the service holds this playlist;
     * otherwise it shows play and hides pause.
     */
    void updatePlayControls(boolean playing) {
        boolean showPause = playing && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                 playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the loader state first so a later request can start a new load. It then posts
     * ShowTrackRunnable through uiHandler, so the dialog work runs on the main thread.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        infoLoadTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(
                    new ShowTrackRunnable(
                            this,
                            item, metadata));
        }
    }

    // Fills the track info fields from a stream's metadata.
    void setShoutcastTrackInfo(AudioItem item, StreamMetadata metadata) {
        // empty() is compared by identity, so only that shared instance counts as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A song title goes under the station title after a blank line, for example
                // "Station", two line separators, then "Song".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // A nonzero status reads as online. The remaining lines list current and unique
            // listeners, the peak, the maximum and the bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream info has no artist, album or year, so those sections are hidden; the description
        // comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True whenever the service holds this playlist, whatever its playback state; a missing
     * service or playlist gives false.
     */
    final boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * False for null and for the URI stored in lastBadHtml; any other string counts as new.
     */
    boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Needs the bound cache service and a non-empty URI. It is true when the file at the service's
     * path for that URI exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    // Ends every service connection, with or without a playlist: the rows are redrawn so they show
    // the service's current track and state.
    void finishConnect() {
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // The cache service went away, so its calls stop until it is bound again.
    void clearCacheState() {
        cacheService = null;
    }

    // Called once the stream info dialog is open. Only live streams reach it, and they are not
    // cacheable, so there is nothing to load.
    void startCacheLoad(String uri) {
    }

    /**
     * Stores the first visible row and its pixel top, which is negative when that row is partly
     * scrolled off, plus the playlist's state and current index. commit writes synchronously.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View listRow = getListView().getChildAt(0);
        if (listRow != null) {
            listTop = listRow.getTop();
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    // Saved only when a playlist exists; the list position is saved either way.
                    prefsEditor.putString("playerState", playlist.getPlaybackState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * A missing telephony manager is treated as having telephony; only PHONE_TYPE_NONE reports
     * none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist,
     * then scrolls to the saved row and offset. On the first load with a connected service, it
     * starts track 0 when the service is idle, or when it is stopped on another playlist.
     */
    void restoreListState(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio106593));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int currentItem = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // With nothing saved, the list goes to row 0 with no offset.
                getListView().setSelectionFromTop(currentItem, top);
            }
            if (firstLoad && playlist != null && audioService != null) {
                boolean matchesServiceList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isStopped() &&
                        !matchesServiceList)) {
                    playTrackAt(0);
                }
                // firstLoad is cleared only when this check ran, so a call made before the service
                // connects can still autoplay later.
                firstLoad = false;
            }
        }
    }

    /**
     * Makes trackIndex current, hands the playlist to the service and sends a play intent carrying
     * the index. The adapter must already be set, since the item is read from it.
     */
    void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);

            // Forces updateSeekBar to reload the title for the new track.
            trackTitleView = null;

            // When unbound, the same intent is used to bind, and the seek bar waits for the
            // connection.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the track
    // that the service is currently on selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // With equal content the current index needs no work, and only the playback state
                // is copied.
                if (!servicePlaylist.contentEquals(playlist)) {
                    // A service playlist that is a different playlist is left alone, and the new
                    // one is not handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    // When the service's index does not point at its current item, that item is
                    // looked up in the new playlist, first as an item and then by URI. For
                    // example, if the item moved from index 2 to 5, index 5 becomes current.
                    if (currentTrackIndex == -1
                            || !AudioItem.isSameTrack(servicePlaylist.getItem(currentTrackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service with no playlist also receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the order to the local and service playlists, updates the icon, stores the order
     * under PLAYLIST_MODE, and shows the message if there is one.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service's list is shuffled only when there is no local playlist or
                // hasSameOrder reports a different order.
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(playOrder);

        SharedPreferences prefs =
                getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes synchronously, so getShuffleMode reads the new value right away.
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlayOrder playOrder) {
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and the playlist, updates the icon, and stores the mode under
     * REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs =
                getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatModeView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatModeView != null) {
            switch(repeatMode) {
                case OFF:
                    repeatModeView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatModeView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatModeView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatModeView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Both icons follow the modes stored in preferences.
     */
    void updateModeIndicators() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Reads PLAYLIST_MODE with SEQUENTIAL as the default; a stored name that is not a PlayOrder
     * constant makes valueOf throw. The playlist, service and SEQUENTIAL fallbacks apply only when
     * the preferences object is null.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(
                    prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Same scheme as getShuffleMode, using REPEAT_MODE with OFF as the default.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Play hands this playlist to the service and plays its current index, or index 0 without a
     * playlist; pause and stop send intents. Prev and next go to the service when it holds this
     * playlist, and otherwise only move the local cursor and redraw. The boxes toggle shuffle and
     * cycle repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ellatix.simsim.chihab.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent =
                        new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent previousIntent =
                        new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
                }
                else {
                    // Without the service on this playlist nothing plays; only the playlist's
                    // current index moves and the rows are redrawn.
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent nextIntent =
                        new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reuses the bar if it was already found, and resets the label even when the bar is missing.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    void startTimeBlink() {
        if (progressIndicator != null) {
            progressIndicator.startBlinking();
        }
    }

    /**
     * Does nothing until currentTimeView has been found, and forces the label visible once the
     * blinking stops.
     */
    void stopTimeBlink() {
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires mounted external storage and a valid index. Live streams are refused, and the
     * ringtone type also needs telephony while notification and alarm sounds do not. The item, the
     * playlist folder and the type go to SetRingtoneService.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(serviceIntent);
                    }
                    else {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than the three RingtoneManager types used
     * by the context menu.
     */
    private String ringtoneTypeLabel(int ringtoneType) {
        String label = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Asks the manager to load the saved playlist, passing the file name and the maximum age in
     * milliseconds.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.action.LOAD", null,
                this, Audio106593_PlaylistManager.class);
        intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106593_playlist.json");
        intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Builds an unfilled playlist with the stored modes and registers it as the manager's current
     * playlist. It then sends the resource array ids so the manager fills it and saves afterwards,
     * and shows the spinner, which the playlist receiver or onStop hides. If the builder returns
     * null, a toast shows and the list is rebuilt from the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.action.EXPAND", null,
                   getApplicationContext(), Audio106593_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        String baseUri = "Audio106593/playlist_556992_532887_106593";
        Playlist expanded =
                expander.setName(baseUri)
                .setExpansionMode(ExpansionMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(this.getClass().getName())
                .build();
        if (expanded != null) {
            Audio106593_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio106593_track_files);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio106593_track_titles);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio106593_track_descriptions);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio106593_track_types);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106593_playlist.json");
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * The playlist is set on the manager before the intent is sent, because the SAVE intent
     * carries only the file name.
     */
    final void savePlaylistToFile() {
        Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106593.PlaylistManager.action.SAVE", null, this,
                Audio106593_PlaylistManager.class);
        intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106593_playlist.json");
        Audio106593_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

}

/*
 * An activity that lists one screen's audio tracks, mirrors the bound AudioService in its seek
 * bar, time labels, title and play/pause buttons, and sends the user's playback, ringtone, share,
 * cache and track-info actions to services as intents. The playlist comes from one of two sources.
 * It is built at once from resource arrays, or, when expandable, it is loaded or expanded by
 * Audio106589_PlaylistManager, which returns it through a static getter and a broadcast.
 * PlaylistManagerReceiver then swaps it in, syncs it with the service and redraws the list. The
 * service binding and all three receivers are set up in onStart and torn down in onStop, so
 * updates arrive only while the screen is visible. Shuffle and repeat choices live in shared
 * preferences that both the setters and the getters use, so every path reads the same modes.
 */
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
import android.media.AudioManager;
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
 * The nested receivers read and write package-visible fields such as seekBar, statusText, playlist
 * and audioService directly, so those fields are shared between this activity and its receivers on
 * the main thread.
 */
public class Audio106589 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ignores every intent it receives; nothing in this activity registers it.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio106589 host;

		@Override
    	public void onReceive(Context context, Intent intent) {
			// No cache events are handled here.
    	}
    }
    
	/**
	 * Turns AudioService broadcasts into changes to the host's controls. onStart creates and
	 * registers it, and onStop unregisters it and drops it.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio106589 host;

    	public AudioServiceReceiver(Audio106589 activity) {
    		host = activity;
        }
        
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		// isPlayingPlaylist compares the host's list with the service's list. When another
    		// screen's playlist is playing, every broadcast is dropped, so this screen's seek bar
    		// and title are not overwritten by a track it does not show.
    		if (!host.isPlayingPlaylist()) {
    			// It's not my list that's playing.
    			return;
    		}
    		
    		if ("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED".equals(action)) {
       			String stateName = intent.getStringExtra("com.ellatix.simsim.chihab.extra.STATE");
    			if (stateName == null) {
    				return;
    			}
    			PlaybackState state;
    			// valueOf throws on a name that is not a PlaybackState constant, so an unknown
    			// state string ends the handling quietly instead of crashing the receiver.
    			try {
    				state = PlaybackState.valueOf(stateName);
    			} catch (IllegalArgumentException e) {
    				return;
    			}
    			switch (state) {
    			case Playing:
    				host.updateSeekBar();
    				host.updatePlayPauseButtons(true);
    				host.showTimeCurrent();
    				break;
    			// On pause only the buttons and the blinking time label change; the seek bar keeps
    			// its last position.
    			case Paused:
    				host.updatePlayPauseButtons(false);
    				host.startTimeBlink();
    				break;

    			case Stopped:
    				// seekBar is nulled in onStop, so it is looked up again here; if the layout
    				// has no seek bar the reset is skipped.
    				if (host.seekBar == null) {
    					host.seekBar = (SeekBar) host.findViewById(R.id.seekbar);
    				}
    				if (host.seekBar != null) {
    					host.seekBar.setProgress(0);
    				}
    				host.setTimeCurrent("0:00");
    				host.updatePlayPauseButtons(false);
    				host.showTimeCurrent();
    				// A real track title is cleared on stop, but the no_track text is left in
    				// place. The same rule is applied in the NOW_PLAYING_TEXT_CHANGED branch
    				// below.
    				if (host.statusText != null && !host.statusText.equals(host.getString(R.string.no_track))) {
    					host.setTrackTitle("");
    				}
    				break;

    			case Preparing:
    				// Preparing already shows the pause button (true) and resets the position to
    				// 0:00 before the service reports its first position.
    				if (host.audioService != null) {
    					host.setTrackTitle(host.audioService.getNowPlayingText());
    				}
    				host.updatePlayPauseButtons(true);
    				host.showTimeCurrent();
    				if (host.seekBar != null) {
    					host.seekBar.setProgress(0);
    				}
    				host.setTimeCurrent("0:00");
    				break;
    			default:
    				break;
    			}
    			// Every recognised state change, including the default case, redraws the rows so
    			// the adapter can mark the current track with its new state.
    			BaseAdapter baseAdapter = (BaseAdapter) host.getListAdapter();
    			if (baseAdapter != null) {
    				baseAdapter.notifyDataSetChanged();
    			}
       		} else if ("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED".equals(action)) {
    			// Position updates that arrive before updateSeekBar has found the seek bar are
    			// dropped; the value feeds the progress and the current-time label alike.
    			if (host.seekBar != null) {
    				// The broadcast is for updating the seek position.
    				int position = intent.getIntExtra("com.ellatix.simsim.chihab.extra.SEEK_POSITION", 0);
    				host.seekBar.setProgress(position);
    				host.setTimeCurrent(TimeFormat.format(position));
    			}
       		} else if ("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
   				// The broadcast is for updating the song title.
   				String nowPlaying = intent.getStringExtra("com.ellatix.simsim.chihab.extra.NOW_PLAYING_TEXT");
    			// A null or empty text becomes the no_track string. A real title that arrives
    			// while the service is stopped is blanked, but only when the shown text is not
    			// already no_track.
    			if (nowPlaying == null || nowPlaying.length() == 0) {
    				nowPlaying = host.getString(R.string.no_track);
    			} else if (host.audioService != null && host.audioService.getState() == PlaybackState.Stopped 
    					&& host.statusText != null && !host.statusText.equals(host.getString(R.string.no_track))) {
    				nowPlaying = "";
    			}
    			host.setTrackTitle(nowPlaying);
        	} else if ("com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED".equals(action)) {
        		// Track changes need no handling here.
        	} else if ("com.ellatix.simsim.chihab.broadcast.ERROR".equals(action)) {
        		String errorMessage = intent.getStringExtra("com.ellatix.simsim.chihab.extra.ERROR_MESSAGE");
        		// A null message leaves the current title unchanged.
        		if (errorMessage != null) {
        			host.setTrackTitle(errorMessage);
        		}
        	}
        }
    }

	/**
	 * Handles the result broadcasts of Audio106589_PlaylistManager. The playlist itself is not in
	 * the intent: it is fetched from the manager's static getPlaylist.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio106589 host;

		public PlaylistManagerReceiver(Audio106589 activity) {
			host = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
       		String action = intent.getAction();
       		
       		if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
       			// Computed before host.playlist is replaced, so the test uses the old list. The
       			// service is handed the new list only if it had no list, or was playing this
       			// screen's list.
       			boolean connectPlaylist = 
       				(host.audioService != null && (host.audioService.getPlaylist() == null || 
       						host.audioService.getPlaylist().isSamePlaylist(host.playlist)));
       			// The user's repeat and order modes are read from preferences before the swap and
       			// applied to the new list, so a reload never resets them.
       			RepeatMode repeatMode = host.getRepeatMode();
       			PlayOrder playMode = host.getPlaylistMode();
       			Playlist receivePlaylist = Audio106589_PlaylistManager.getPlaylist();
       			if (receivePlaylist != null) {
       				host.playlist = receivePlaylist;
       				host.playlist.setRepeatMode(repeatMode);
        			host.playlist.setPlayOrder(playMode);
           			// syncPlaylist carries the service's current track and state into the new list
           			// before the rows are drawn, so the highlighted row matches what is playing.
           			host.syncPlaylist(host.playlist);
           			host.updateList(host.getListView());
           			host.updateShuffleIndicator(host.getPlaylistMode());
           			host.updateRepeatIndicator(host.getRepeatMode());
           			// A loaded list is written back through savePlaylist. The expanded branch
           			// below does not save, since expandPlaylist already asks the manager to save
           			// after expanding.
           			host.savePlaylist();
           			if (connectPlaylist) {
           				host.audioService.setPlaylist(host.playlist);
           				host.audioService.refreshPlaylist();
                	}
           			// Runs even when connectPlaylist was false; updateSeekBar then disables the
           			// bar unless this list is the service's list.
           			host.updateSeekBar();
   					if (host.audioService != null && host.isPlayingPlaylist() && host.audioService.getState() 
   							== PlaybackState.Paused) {
   						host.startTimeBlink();
   					}
       			}
       		} else if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
       			// No usable saved list exists, so the list is expanded instead; that result comes
       			// back as PLAYLIST_EXPANDED.
       			host.expandPlaylist();
       		} else if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
       			// Same swap as PLAYLIST_LOADED, minus the save. It must also end the refresh
       			// spinner that expandPlaylist started.
       			boolean connectPlaylist = (host.audioService != null 
       					&& (host.audioService.getPlaylist() == null 
       					|| host.audioService.getPlaylist().isSamePlaylist(host.playlist)));
       			RepeatMode repeatMode = host.getRepeatMode();
       			PlayOrder playMode = host.getPlaylistMode();
       			Playlist receivePlaylist = Audio106589_PlaylistManager.getPlaylist();
       			if (receivePlaylist != null) {
       				host.playlist = receivePlaylist;
       				host.playlist.setRepeatMode(repeatMode);
        			host.playlist.setPlayOrder(playMode);
           			host.syncPlaylist(host.playlist);
           			host.updateList(host.getListView());
           			host.updateShuffleIndicator(host.getPlaylistMode());
           			host.updateRepeatIndicator(host.getRepeatMode());
           			if (connectPlaylist) {
           				host.audioService.setPlaylist(host.playlist);
           				host.audioService.refreshPlaylist();
                	}
       			}
       			// Hidden whether or not a list arrived, so a null result does not leave the
       			// spinner running.
       			host.hideRefreshProgress();
       		} else if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
       			// Nothing to do once the playlist is saved.
       		} else if ("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.ERROR".equals(action)) {
       			String statusStr = intent.getStringExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.STATUS");
       			if (statusStr != null) {
       				// A missing or unknown status is ignored. Of the known statuses, only
       				// ERROR_EXPANDING acts, by ending the refresh spinner.
       				PlaylistStatus status = null;
       				try {
       					status = PlaylistStatus.valueOf(statusStr);
       				} catch (IllegalArgumentException e) {
       					status = null;
       				}
       				if (status != null) {
       					switch (status) {
       					case ERROR_EXPANDING:
       						host.hideRefreshProgress();
       						break;
       					default:
       						break;
       					}
       				}
       			}
       		}
		}
	}
    
    /**
     * Registered in onStart for SetRingtoneService's two result actions; both branches do nothing.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
    	final Audio106589 host;
    	
    	public SetRingtoneReceiver(Audio106589 activity) {
    		host = activity;
        }
        
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET".equals(action)) {
    			// Nothing to report when the ringtone is set.
    		} else if ("com.ellatix.simsim.chihab.SetRingtoneService.ERROR".equals(action)) {
    			// Errors are not reported here.
    		}
    	}
    }
    
    /**
     * Both intents in this class that carry this extra put 0.
     */
    private final static String EXTRA_PLAYER_TYPE = "com.ellatix.simsim.chihab.extra.PLAYER_TYPE";

    static boolean autoPlay = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up arrow.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    private PlaylistManagerReceiver playlistReceiver;
    private LegacyCacheStatusTask infoTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, kept across rotation through TRACK_INFO_POSITION.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings hold the text of the track info dialog. applyMetadata fills them,
     * onPrepareDialog shows them, and they go through the instance-state bundle so the dialog can
     * be rebuilt after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. A non-null value in saved state makes onCreate treat
     * the dialog as open; showMetadata clears it when a result is ready.
     */
    AudioItem pendingItem;
    /**
     * The running info loader, cancelled in onDestroy and cleared in showMetadata or when an asset
     * cannot be opened.
     */
    InfoLoadTask metadataTask;
    /**
     * A live-stream URI equal to this value is not fetched again. isNewBadHtml returns false for
     * it, so onPrepareDialog shows empty metadata at once.
     */
    volatile String lastBadHtml;
    /**
     * When true, the list comes from the manager (load or expand). This flag also decides whether
     * onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh create. updateList uses it to start track 0 once, and clears it only
     * when both a playlist and the service are present.
     */
    boolean firstLoad;
	private boolean retainingInstance;
	/**
	 * ListView state taken in onSaveInstanceState, handed over in onRestoreInstanceState and
	 * applied once in onResume, then dropped.
	 */
	private Parcelable listState;
	/**
	 * Stays null until onCreateOptionsMenu keeps the refresh item. Until then, showRefreshProgress
	 * can only set progressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed, so onCreateOptionsMenu can replay
	 * it; it is also saved across rotation.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh item stays in the options menu. It is set for expandable playlists.
	 */
	private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a row position to get a playlist index, and subtracted when scrolling to a playlist
     * index.
     */
    private int listOffset;
    Playlist playlist;
    AudioCacheStore playlistHolder;
    /**
     * Found lazily. onStop nulls seekBar and trackTitleView, so later lookups find the current
     * views.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text passed to setTrackTitle, even when no view was found. It is saved as
     * STATUS_TEXT and compared with no_track by the receivers.
     */
    String statusText;
    boolean cacheBound;
    
    /**
     * -1 means the theme is not yet resolved; onCreate fills it in once, from ThemeUtils.
     */
    int themeMode = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Keys for the instance-state bundle. LIST_POSITION and LIST_TOP are used in the activity's
     * own preferences instead.
     */
    private final static String RETAIN_INSTANCE_LIST_STATE = "listState";
    private Toast toast = null;
    private final static String LIST_POSITION = "listIndex";
    private final static String LIST_TOP = "listTop";
    private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
    private final static String LAST_BAD7_HTML = "LastBad7Html";
    private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
    private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private final static String TRACK_INFO_YEAR = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private final static String TRACK_INFO_POSITION = "TrackInfoScrollY";
    private final static String START_PROGESS_ON_ACTION_READY = "StartProgressWhenActionReady";
    private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private final static String STATUS_TEXT = "StatusText";
	/**
	 * serviceBound and serviceBindRequested are tested together: onStart binds only when both are
	 * false, and onStop unbinds when either is true and then clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * These flags gate the context-menu entries and the share action; all start true here.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI thread
     * even when a background loader posts them.
     */
    private final Handler uiHandler = new Handler();
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Dialog ids for showDialog; id 0 is the about dialog in onCreateDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;
    private ServiceConnection audioConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	/**
	 * progressController drives the blinking of the time label through BlinkRunnable.
	 * progressTicker is posted one second ahead by updateSeekBar and removed in onStop.
	 */
	ProgressController progressController = new ProgressController(new BlinkRunnable(this));
	Runnable progressTicker = new ProgressUpdater(this);
	
    /**
     * Builds the share text for one item. For example, title "Song", artist "A", no album and year
     * "1999" gives "Song (A, 1999)" inside the listening_to string. The URI is appended after a
     * space when the item asks to share it. With no title the URI alone is used, and a null item
     * gives an empty name.
     */
    private String describeItem(AudioItem item) {
		String title;
		
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Parentheses are added only when at least one of artist, album or year is
				// non-empty, so a bare title stays bare.
				if (haveArtist || haveAlbum || haveYear) {
					String detail = title + " (";
					if (haveArtist) {
						detail += artist;
						if (haveAlbum) {
							detail += ", " + album;
						}
						if (haveYear) {
							detail += ", " + year;
						}
					} else if (haveAlbum) {
						detail += album;
						if (haveYear) {
							detail += ", " + year;
						}
					} else if (haveYear) {
						detail += year;
					}
					title = detail + ")";
				}
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		} else {
			title = "";
		}
		
		return getString(R.string.listening_to, title);
    }

	/**
	 * Checks run in a fixed order: external storage mounted, a playlist present, a valid index
	 * with an item, not a live stream, and telephony for the ringtone type only. The first failed
	 * check shows a long toast and stops. Otherwise SetRingtoneService gets the item, the playlist
	 * folder and the type.
	 */
	private void setRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
	    		AudioItem playItem = null;
	    		// An out-of-range index leaves playItem null, which leads to the
	    		// could-not-get-selected-item toast instead of an exception.
	    		if (playlist.isValidIndex(index)) {
	    			playItem = playlist.getItem(index);
	    		}
	    		if (playItem != null) {
	    			// A live stream can't be used as a ringtone.
	    			if (playItem.getTrackType().isLiveStream()) {
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), 
		    					Toast.LENGTH_LONG).show();
	    			} else if (!hasTelephony() && type == android.media.RingtoneManager.TYPE_RINGTONE) {
	    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    			} else {
		    	    	Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		    	    	ringtoneIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_ITEM", playItem);
		    	    	ringtoneIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	    	ringtoneIntent.putExtra("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_TYPE", type);
		    	    	startService(ringtoneIntent);
	    			}
		    	} else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
	    } else {
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
	    		ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
	    }
	}
    
	/**
	 * Asks the manager to load the saved json if it is within maxAge. The answer returns as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.LOAD", null, this,
				Audio106589_PlaylistManager.class);
		intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106589_playlist.json");
    	intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
    }
    
    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, so the list view
     * keeps its adapter. It restores the scroll position that savePosition stored, and on a fresh
     * start it may begin playback.
     */
    void updateList(ListView listView) {
		if (listView != null) { 
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
					R.layout.audio_list_row_audio106589));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int position = settings.getInt(LIST_POSITION, 0);
				int top = settings.getInt(LIST_TOP, 0);
				// Uses the activity's own list view, not the listView parameter, which only guards
				// against null. A stored top of -30 with position 12 puts row 12 thirty pixels
				// above the top edge.
				getListView().setSelectionFromTop(position, top);
			}
			if (firstLoad && playlist != null && audioService != null) {
				boolean connected = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts only if the service is idle, or is stopped on a different list. A
				// stopped service still holding this list is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !connected)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

    /**
     * Fills the trackInfo fields for a stream. With a song title, the dialog title becomes the
     * item title, two line separators, then the song title. A non-zero status reads as online, and
     * the listener and bitrate lines follow. Artist, album and year are always blanked here. The
     * != test compares identity with StreamMetadata.empty(), so only that exact object counts as
     * empty.
     */
    void applyMetadata(AudioItem item, StreamMetadata meta) {
    	if (meta != null && meta != StreamMetadata.empty()) {
    		String separator = System.getProperty("line.separator");
    		if (meta.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + separator + separator + meta.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		trackInfoShoutcast = new StringBuilder()
    				.append(meta.getStatus() != 0 ? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline)).append(separator)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
    				.append(separator)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(meta.getPeakListeners()))).append(separator)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(meta.getMaxListeners()))).append(separator)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(meta.getBitrate()))).toString();
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item first, so a rotation after this point does not start the
     * fetch again. The display step is posted to the UI handler because callers may be on another
     * thread.
     */
    void showMetadata(AudioItem item, StreamMetadata meta) {
		metadataTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable(this, item, meta));
		}
	}
    
    /**
     * Any mode other than SHUFFLE shows the off icon. mode must not be null, since a switch on a
     * null enum throws.
     */
    void updateShuffleIndicator(PlayOrder mode) {
    	ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null) {
	    	switch (mode) {
	    	case SEQUENTIAL:
	    		shuffleIndicator.setImageDrawable(
	    				getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	case SHUFFLE:
	    		shuffleIndicator.setImageDrawable(
	    				getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    		break;
	    	default:
	    		shuffleIndicator.setImageDrawable(
	    				getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	}
    	}
    }
    
    /**
     * Applies the order to this screen's list and to the service's list, shuffling each. The
     * service's list is reshuffled only when its order differs from the local one. When both hold
     * the same order it is not shuffled a second time, so the service keeps the order just made.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String message) {
    	Playlist servicePlaylist = null;
    	if (playlist != null) {
        	playlist.setPlayOrder(playlistMode);
        	if (playlistMode == PlayOrder.SHUFFLE) {
        		playlist.shuffle();
    		}
    	}
    	if (audioService != null) {
    		servicePlaylist = audioService.getPlaylist();
    	}
    	if (servicePlaylist != null) {
        	servicePlaylist.setPlayOrder(playlistMode);
    		if (playlistMode == PlayOrder.SHUFFLE 
    				&& (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
        		servicePlaylist.shuffle();
    		}
    	}
    	updateShuffleIndicator(playlistMode);
    	// Stored under the shared "com.ellatix.simsim.chihab.AudioActivity" preferences, which
    	// getPlaylistMode reads back; commit writes synchronously before the toast.
    	SharedPreferences settings = 
    		getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", 
    				Context.MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", 
    					playlistMode.name());
    			editor.commit();
    		}
    	}
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }
    
    /**
     * ONE_TRACK and ALL_TRACKS each have an icon; any other mode shows the off icon. mode must not
     * be null.
     */
    void updateRepeatIndicator(RepeatMode mode) {
    	ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null) {
	    	switch (mode) {
	    	case OFF:
	        	repeatIndicator.setImageDrawable(
	        			getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	case ONE_TRACK:
	        	repeatIndicator.setImageDrawable(
	        			getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    		break;
	    	case ALL_TRACKS:
	        	repeatIndicator.setImageDrawable(
	        			getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    		break;
	    	default:
	        	repeatIndicator.setImageDrawable(
	        			getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	}
    	}
    }
    
    /**
     * Sets the service first, then the local list, then the icon. The mode is committed under
     * REPEAT_MODE, where getRepeatMode reads it back. Options-menu callers pass a null message, so
     * no toast is shown.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
        	playlist.setRepeatMode(repeatMode);
    	}
    	updateRepeatIndicator(repeatMode);
    	SharedPreferences settings = 
    		getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", 
    				Context.MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", 
    					repeatMode.name());
    			editor.commit();
    		}
    	}
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }

    /**
     * Exactly one of the two buttons is visible when both exist. Pause shows only when playback is
     * on and the service holds this screen's list, so another screen's playback leaves play
     * visible here.
     */
    private void updatePlayPauseButtons(boolean playing) {
	    boolean playingList = playing && isPlayingPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (playingList) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (playingList) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * service's path for it.
     */
    boolean isCached(String uri) {
    	return cacheService != null && uri != null && uri.length() > 0
    			&& new File(cacheService.getPath(uri)).exists();
    }

    /**
     * A null URL counts as not new, so a live stream without a URI skips the HTML fetch.
     */
    private boolean isNewBadHtml(String url) {
		return (url != null && !url.equals(lastBadHtml));
	}
    
	/**
	 * The index is set on the activity's list before the service receives the play intent, and the
	 * whole list is handed to the service each time. setAutoPlay(false) is called before every
	 * start.
	 */
	private void playTrack(int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
       	// getListAdapter must already be set, since it is dereferenced without a check. The index
       	// is read through the adapter, so it must be valid for the rows shown.
       	AudioItem item = (AudioItem) getListAdapter().getItem(index);
    	if (item != null) {
    		if (audioService != null) {
    			audioService.setPlaylist(playlist);
    			audioService.refreshPlaylist();
    			audioService.setAutoPlay(false);
    			Intent intent = 
    				new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
       			intent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX", index);
       			startService(intent);
				// Cleared so that updateSeekBar sets the track title again.
   				trackTitleView = null;
       			// When not yet bound, the play intent is also used to bind; otherwise the seek bar
       			// is refreshed at once, and that refresh sets the title again.
       			if (!serviceBound) {
       				serviceBindRequested = true;
       				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
       			} else {
       		    	updateSeekBar(); 
       			}
    		}
    	}
	}
    
	/**
	 * Hands newList to the service while keeping the service's current track. If the service's
	 * list differs in content from the playlist field but is the same playlist as newList, the
	 * track is found in newList. The stored index is used if it still points at the service's
	 * current item, then an equal item, then the same URI. For example, a track moved from index 3
	 * to 5 is found by indexOf as 5. A service list for another screen's playlist makes it return
	 * without handing anything over.
	 */
	private void syncPlaylist(Playlist newList) {
		if (audioService == null || newList == null) {
    		return;
    	}
    	Playlist current = audioService.getPlaylist();
    	if (current != null) {
    		if (!current.contentEquals(playlist)) {
	    		if (!current.isSamePlaylist(newList)) {
	    			return;
	    		}
	    		int index = current.getCurrentIndex();
	    		if (index == -1 || (!AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem()))) {
		    		AudioItem item = audioService.getCurrentItem();
		    		if (item == null) {
		    			index = -1;
		    		} else {
		    			index = newList.indexOf(item);
			    		if (index == -1) {
			    			index = newList.indexOfUri(item.getUri());
			    		}
		    		}
	    		}
	    		if (newList.isValidIndex(index)) {
	    			newList.setCurrentIndex(index);
	    		}
    		}
    		// The playback state is copied whenever the service had a list, even when the contents
    		// already matched.
    		newList.setPlaybackState(audioService.getState());
    	}
    	// Also reached when the service had no list at all, so newList simply becomes its list.
    	audioService.setPlaylist(newList);
    	audioService.refreshPlaylist();
    }

    /**
     * Reuses one Toast, so quick repeated toggles replace the text rather than queue several
     * toasts; empty text shows nothing.
     */
    private void showToast(String text) {

		if (text == null || text.length() <= 0) {
			return;
		}
		
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		
		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}
    
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String ringtoneTypeName(int type) {
    	String result = "";
    	switch (type) {
    	case android.media.RingtoneManager.TYPE_RINGTONE:
    		result = getString(R.string.ringtone);
    		break;
    	case android.media.RingtoneManager.TYPE_NOTIFICATION:
    		result = getString(R.string.notification_sound);
    		break;
    	case android.media.RingtoneManager.TYPE_ALARM:
    		result = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return result;
    }
    
    private void setTimeTotal(String text) {
    	if (timeTotalView == null) {
    		timeTotalView = (TextView) findViewById(R.id.time_total);
    	}
    	if (timeTotalView != null) {
			timeTotalView.setText(text);
    	}
    }
    
	final void setTimeCurrent(String text) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
			timeCurrentView.setText(text);
    	}
    }

    /**
     * Stops the blinking and forces the label visible, since a blink may have left it hidden.
     * Nothing happens until the label has been found by setTimeCurrent.
     */
    private void showTimeCurrent() {
    	if (progressController != null && timeCurrentView != null) {
    		progressController.stopBlinking();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    void startTimeBlink() {
    	if (progressController != null) {
    		progressController.startBlinking();
    	}
    }
    
    /**
     * Builds the expanded list on the calling thread, stores it in the manager's static slot and
     * only then starts EXPAND, with the four resource arrays and a request to save afterwards. The
     * result returns as PLAYLIST_EXPANDED, which ends the spinner. A null result shows a toast and
     * redraws the current list instead.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Audio106589_PlaylistManager.class);
   		PlaylistExpander expander = 
   			new PlaylistExpander(this).setName("Audio106589/playlist_556992_532887_106589");
   		Playlist expanded = expander
   			.setExpansionMode(ExpansionMode.AUTOMATIC)
   			.setPlayOrder(getPlaylistMode())
   			.setRepeatMode(getRepeatMode())
   			.setOwnerClassName(getClass().getName())
   			.build();
    	if (expanded != null) {
    		Audio106589_PlaylistManager.setPlaylist(expanded);
        	intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILES_RES_ID",
        			R.array.Audio106589_track_files);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TITLES_RES_ID",
            		R.array.Audio106589_track_titles);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            		R.array.Audio106589_track_descriptions);
            intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            		R.array.Audio106589_track_types);
       		intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106589_playlist.json");
       		intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
       		startService(intent);
       		showRefreshProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
		}
    }

	/**
	 * statusText is updated even when the view is missing, so saved state and the receivers'
	 * no_track checks follow the latest text.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Reads REPEAT_MODE, defaulting to "OFF" when nothing is stored. valueOf never returns null
	 * and throws on an unknown name, so the fallbacks to the playlist, the service or OFF run only
	 * when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
    	SharedPreferences settings = 
    		getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", 
    				Context.MODE_PRIVATE);
    	if (settings != null) {
    		repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", 
    				RepeatMode.OFF.name()));
    	}
    	if (repeatMode == null) {
	    	if (playlist != null) {
	    		repeatMode = playlist.getRepeatMode();
	    	} else {
	    		if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
	    	}
    	}
    	return repeatMode;
	}
    
	/**
	 * Same scheme for PLAYLIST_MODE with SEQUENTIAL as the default; setPlaylistMode writes the
	 * name() that valueOf reads back here.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
    	SharedPreferences settings = 
    		getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", 
    				Context.MODE_PRIVATE);
    	if (settings != null) {
    		playlistMode = 
    			PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", 
    					PlayOrder.SEQUENTIAL.name()));
    	}
    	if (playlistMode == null) {
	    	if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
	    	} else {
	    		if (audioService != null) {
					playlistMode = audioService.getPlayOrder();
				} else {
					playlistMode = PlayOrder.SEQUENTIAL;
				}
	    	}
    	}
    	return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset in the activity's preferences, for
	 * updateList to restore. When a playlist exists, the playback state and current index are
	 * stored as well. commit writes before returning.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View firstVisible = getListView().getChildAt(0);
		int top = 0;
		if (firstVisible != null) {
			top = firstVisible.getTop();
		}
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
		        editor.putInt(LIST_POSITION, position);
		        editor.putInt(LIST_TOP, top);
				if (playlist != null) {
			        editor.putString("playerState", playlist.getPlaybackState().name());
			        editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
		        editor.commit();
			}
		}
	}

    /**
     * The result drives nearly every UI update: it is true only when both objects exist and the
     * service's list is this screen's playlist.
     */
    final boolean isPlayingPlaylist() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // True unless the device reports that it has no telephony.
    private boolean hasTelephony() {
    	// A missing TelephonyManager counts as having a phone, so the ringtone entry stays
    	// available then.
    	boolean hasPhone = false;
    	TelephonyManager telephonyManager = 
    		(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	if (telephonyManager == null) {
    		hasPhone = true;
    	} else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
    		hasPhone = true;
    	}
    	return hasPhone;
    }

    /**
     * Prefers the service's now-playing text when it has a track, skipping the no_track string,
     * and adds the URI when the item allows it. Otherwise it describes the local current item.
     * Empty text falls back to the app name inside listening_to.
     */
    private Intent buildShareIntent() {
    	String shareText = "";
    	if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeItem(playlist.getCurrentItem());
		}
    	if (shareText.length() == 0) {
    		shareText = getString(R.string.listening_to, 
    				ThemeUtils.getAppName(this, themeMode));
    	}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
    }

	/**
	 * If the menu is not built yet, the request is kept in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Looks the seek bar up again each time, because onStop clears it. The bar is enabled only
	 * while this list is the service's list. Its max is the duration, and a -1 position or
	 * duration shows as 0:00. While playing, the ticker is posted for one second later. A null
	 * trackTitleView, left by playTrack or onStop, triggers a fresh title.
	 */
	final void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean enable = false;
			if (audioService != null && isPlayingPlaylist()) {
				enable = true;
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTimeTotal(TimeFormat.format(totalTime));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressTicker, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh that has this list playing.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			if (!enable) {
				seekBar.setEnabled(false);
			}
		}
    }

	/**
	 * Ends every service connection, with or without a list: the rows are redrawn so they show
	 * the service's current track and state.
	 */
	final void finishServiceConnect() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list goes into the manager's static slot before the SAVE intent starts, so the service
	 * finds it when it handles the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.action.SAVE", null, this,
				Audio106589_PlaylistManager.class);
    	intent.putExtra("com.ellatix.simsim.chihab.PlaylistManager.extra.FILENAME", "Audio106589_playlist.json");
    	Audio106589_PlaylistManager.setPlaylist(playlist);
		startService(intent);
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

	/**
	 * Play sends the local current index, or 0 with no playlist. Prev and next go to the service
	 * only while this list is playing; otherwise just the local current index moves and the rows
	 * are redrawn. Shuffle toggles SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}			
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent intent = 
					new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int index = 0;
				if (playlist != null) {
					index = playlist.getCurrentIndex();
				}
       			intent.putExtra("com.ellatix.simsim.chihab.extra.TRACK_INDEX", index);
       			intent.putExtra(EXTRA_PLAYER_TYPE, 0);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = 
					new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = 
					new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				Intent intent = 
					new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = 
					new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			PlayOrder currentMode = getPlaylistMode();
			if (currentMode == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode currentMode = getRepeatMode();
			switch (currentMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		// An item without an id is left to the superclass.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		// Item ids are displayed row positions; add listOffset to get the playlist index.
		int index = listOffset + itemId;
    	switch (item.getGroupId()) {
    	// Each ringtone entry also checks its enable flag again, and setRingtone repeats the index
    	// and item checks.
    	case 1:
    		if (ringtoneEnabled) {
    			setRingtone(index, android.media.RingtoneManager.TYPE_RINGTONE);
    		}
    		break;
    	case 2:
    		if (notificationEnabled) {
    			setRingtone(index, android.media.RingtoneManager.TYPE_NOTIFICATION);
    		}
    		break;
    	case 3:
    		if (alarmEnabled) {
    			setRingtone(index, android.media.RingtoneManager.TYPE_ALARM);
    		}
    		break;
    	// Share builds a plain-text send intent from describeItem for the chosen row and starts it
    	// only when an item was found.
    	case 4:
    		if (shareEnabled) {
    			Intent intent = null;
    			if (playlist != null) {
        			AudioItem currentItem = playlist.getItem(index);
        			if (currentItem != null) {
        				String shareText = describeItem(currentItem);
        				if (shareText.length() == 0) {
        					shareText = this.getString(R.string.listening_to, 
        						ThemeUtils.getAppName(this, themeMode));
        				}
        				intent = new Intent(Intent.ACTION_SEND);
        				intent.setType("text/plain");
        				intent.putExtra(Intent.EXTRA_TEXT, shareText);
        			} else {
        				Toast.makeText(this, 
        						R.string.error_could_not_get_selected_item, 
        						Toast.LENGTH_LONG).show();
        			}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, 
    						Toast.LENGTH_LONG).show();
    			}
    			if (intent != null) {
    				this.startActivity(intent);
    			}
    		}
    		break;    		

    	case 6:
    		// Get track info
    		if (playlist != null) {
    			AudioItem currentItem = playlist.getItem(index);
    			if (currentItem != null) {
    				currentItem.getTrackType().isLiveStream();
    				pendingItem = currentItem;
    				showDialog(DIALOG_GET_TRACK_INFO);
    			}
    		}
    		break;
    
    	case 11:
    		// Cache this track and play it
    		if (playlist != null) {
    			AudioItem currentItem = playlist.getItem(index);
    			// Only cacheable, non-live items are cached. A bound cache service is called
    			// directly; otherwise an intent starts it with the same request. Here the last
    			// argument and AUTOPLAY are both true, so playback follows the download.
    			if (currentItem != null && currentItem.isCacheable() && !currentItem.getTrackType().isLiveStream()) {
    				if (cacheService != null) {
    					cacheService.download(currentItem.getUri(), false, true);
    				} else {
        				Intent intent = 
        					new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD", null, 
        							this.getApplicationContext(), AudioCacheService.class);
        				intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", currentItem.getUri());
        				intent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", true);
        				startService(intent);
    				}
    			}
    		}
    		break;
    		
    	case 12:
    		// Cache this track
    		if (playlist != null) {
    			AudioItem currentItem = playlist.getItem(index);
    			// Same as group 11, but with autoplay false.
    			if (currentItem != null && currentItem.isCacheable() && !currentItem.getTrackType().isLiveStream()) {
    				if (cacheService != null) {
    					cacheService.download(currentItem.getUri(), false, false);
    				} else {
        				Intent intent = 
        					new Intent("com.ellatix.simsim.chihab.AudioCache.action.DOWNLOAD", null, 
        							this.getApplicationContext(), AudioCacheService.class);
        				intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", currentItem.getUri());
        				intent.putExtra("com.ellatix.simsim.chihab.extra.AUTOPLAY", false);
        				startService(intent);
    				}
    			}
    		}
    		break;
    		
    	case 13:
    		// Don't cache this track
    		if (playlist != null && cacheService != null) {
    			AudioItem currentItem = playlist.getItem(index);
    			if (currentItem != null) {
    				cacheService.cancelDownload(currentItem.getUri());
    			}
    		}
    		break;

    	case 14:
    		playTrack(index);
    		break;

    	case 15:
    		playTrack(index);
    		break;

    	case 16:
    		// Pause this track
			if (audioService != null) {
	    		if (playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
		        		Intent intent = 
		        			new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		        		startService(intent);
					}
	    		}
			}
    		break;

    	case 17:
    		// Stop this track
			if (audioService != null) {
	    		if (playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
		        		Intent intent = 
		        			new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        		startService(intent);
					}
	    		}
			}
    		break;

    	case 18:
			// For the current track, playback seeks to 0 and the cache priority resets. For any
			// other row only the priority resets, and only with a bound cache. The rows are
			// redrawn only when one of these happened.
			boolean changed = false; 
			if (audioService != null) {
	    		if (playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPriority(playlist.getUriAt(index), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setPriority(playlist.getUriAt(index), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}		
					}
	    		}
			}
			break;
    		
    	case 19:
    		// Delete song from cache
    		if (playlist != null) {
    			AudioItem currentItem = playlist.getItem(index);
    			if (currentItem != null) {
    				if (cacheService != null) {
    					cacheService.deleteItem(currentItem.getUri());
    				} else {
    					Intent intent = 
    						new Intent("com.ellatix.simsim.chihab.AudioCache.action.DELETE", null,
    								this.getApplicationContext(), AudioCacheService.class);
    					intent.putExtra("com.ellatix.simsim.chihab.extra.FROM_URI", currentItem.getUri());
    					startService(intent);
    				}
    			}
    		}
    		break;

    	default:
    		return super.onContextItemSelected(item);
    	}
    	
        return true;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        boolean showTrackInfoOnStart = false;

        ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own view ids, so the findViewById lookups
			// below find the buttons.
			playerStub.setInflatedId(View.NO_ID);
			View inflated = playerStub.inflate();
			if (inflated == null) {
				playerStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// Light grey.
						trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
    	ImageButton button = (ImageButton) findViewById(R.id.prev);
    	if (button != null) {
    		button.setOnClickListener(this);
    	}
    	button = (ImageButton) findViewById(R.id.next);
    	if (button != null) {
    		button.setOnClickListener(this);
    	}
    	
    	View box = findViewById(R.id.indicator_shuffle_box);
    	if (box != null) {
    		box.setOnClickListener(this);
    	}
    	
    	box = findViewById(R.id.indicator_repeat_box);
    	if (box != null) {
    		box.setOnClickListener(this);
    	}
    	
    	if (themeMode == -1) {
    		themeMode = ThemeUtils.getThemeId(this);
    	}
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	ThemeUtils.setupActionBar(actionBar, false, 
	    			themeHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, themeMode);
	    }
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = 
			(ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
					R.drawable.audio106589_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// The track info dialog counts as open when a fetch was in progress or the dialog
			// itself was showing.
			showTrackInfoOnStart = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_POSITION, 0);
			// Pre-populate just the text views that get set programmatically.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(START_PROGESS_ON_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// Only a fresh create may autoplay; a restored screen keeps whatever the service is doing.
		firstLoad = savedInstanceState == null;
		
		if (!Audio106589_PlaylistManager.isLoadingOrExpanding(this)) {
			
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio106589_track_types, R.array.Audio106589_track_files);
			if (playlistExpandable) {
		    	// The list is drawn once the saved or expanded playlist arrives.
				needRefreshAction = true;

				// Maximum age of the saved playlist, in milliseconds.
				long maxAge;
				// With the track info dialog being restored, the load is asked with a max age of 0
				// instead of one day (24*60*60*1000 = 86,400,000 ms).
				if (showingTrackInfo || showTrackInfoOnStart) {
					maxAge = 0;
				} else {
					maxAge = 24 * 60 * 60 * 1000;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this).setName("Audio106589/playlist_556992_532887_106589").fromResources(this, 
						R.array.Audio106589_track_files,
						R.array.Audio106589_track_titles,
						R.array.Audio106589_track_descriptions,
						R.array.Audio106589_track_types)
					.setExpansionMode(ExpansionMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName())
					.build();
				updateList(listView);
        	}
       	} else {
       		// On a restored screen these flags came from the bundle above, so they are recomputed
       		// only on a fresh start.
       		if (savedInstanceState == null) {
       			playlistExpandable = Playlist.isExpandable(this, 
   					R.array.Audio106589_track_types, R.array.Audio106589_track_files);
       			needRefreshAction = playlistExpandable;
       		}

	    	// A running expansion restarts the spinner; a plain load shows none.
	    	if (Audio106589_PlaylistManager.isExpanding(this)) { 
	    		showRefreshProgress();
	    	}
		}
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this,
        		(LinearLayout) findViewById(R.id.contentLayout));
        DisplayUtils.init(this);
        
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// The menu is built for playlist index info.position + listOffset, but each item stores
    	// the row position as its id, which onContextItemSelected turns back into an index. A null
    	// item gets the generic header and no info entry, yet the other entries are still added.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	/* See onContextItemSelected */
    	int clickIndex = info.position + listOffset;
    	// No menu items are added for an index outside the playlist. The track info entry also
    	// needs a non-null item, and the ringtone entry also needs hasTelephony.
    	if (playlist != null) {
    		if (playlist.isValidIndex(clickIndex)) {
    			AudioItem item = playlist.getItem(clickIndex);
    			if (item != null) {
    	    		menu.setHeaderTitle(item.getTitle());
    	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    			} else {
    				menu.setHeaderTitle(R.string.audio_context_menu_title);
    			}
    	    	if (ringtoneEnabled && hasTelephony()) {
    	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    	    	}
    	    	if (notificationEnabled) {
    	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    	    	}
    	    	if (alarmEnabled) {
    	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    	    	}
    	    	if (shareEnabled) {
    	    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    	    	}
    		}
    	}
   	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
	        LayoutInflater factory = LayoutInflater.from(this);
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        dialog =
	        	new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new LegacyDismissClickListener(this))
					.setOnCancelListener(new LegacyDismissCancelListener(this))
					.create();
	        break;
		case DIALOG_GET_TRACK_INFO:
	        ProgressDialog progress = new ProgressDialog(this);
	        dialog = progress;
	        progress.setMessage(getString(R.string.getting_track_info));
	        progress.setIndeterminate(true);
	        progress.setOnCancelListener(new LegacyCancelLoadingListener(this));
	        break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
	    	}
		} else {
			menu.removeItem(R.id.share);
		}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressPending) {
    			showRefreshProgress();
    		}
    	} else {
    		// Cleared along with removing the item, so showRefreshProgress falls back to
    		// progressPending.
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
    	super.onDestroy();
    	// The loader is cancelled, so it does not run on into a destroyed activity. The service
    	// reference and background image are dropped.
    	if (metadataTask != null) {
    		metadataTask.cancel(true);
    		metadataTask = null;
    	}
    	pendingItem = null;
    	audioService = null;
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
     	}

    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The clicked row is offset by listOffset to get the playlist index.
    	int index = position + listOffset;
    	// A negative index is ignored, but the superclass is still told of the click.
    	if (index >= 0) {
			playTrack(index);
        }
		super.onListItemClick(l, v, position, id);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
    	// The shuffle items leave handled false, so they still reach ThemeUtils and the
    	// superclass. The repeat items count as handled only when a playlist exists.
    	switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
    			Intent intent = 
    				new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    			startService(intent);
    		}
    		handled = true;
    		break;
    		
    	case R.id.refresh:
    		savePosition();
       		expandPlaylist();
    		handled = true;
    		break;
    		
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
    		
    	case R.id.shuffle_mode_on:
    		setPlaylistMode(PlayOrder.SHUFFLE, null);
    		break;
    		
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlayOrder.SEQUENTIAL, null);
    		break;
    		
    	case R.id.repeat_mode_off:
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
    		if (playlist != null && isPlayingPlaylist() && audioService.hasCurrentTrack()) {
    			// Converts the playlist index back to a row by subtracting listOffset; with no
    			// current track of this list, a toast is shown instead.
    			getListView().setSelection(playlist.getCurrentIndex() - listOffset);
    		} else {
    			Toast.makeText(this, R.string.no_current_track, 
    					Toast.LENGTH_LONG).show();
    		}
    		handled = true;
    		break;

    	default:
    		break;
    	}
    	
        return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);
    	super.onPause();
    	// The scroll position is written on every pause, so updateList can restore it after the
    	// next load.
    	savePosition();
		retainingInstance = false;		
    }
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	switch (id) {
    	case DIALOG_TRACK_INFO:
    		if (showingTrackInfo) {
    			if (trackInfoView != null) {
    				TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
    				if (trackTitle != null) {
    					// An empty title shows the track_has_no_title text instead of a blank
    					// line.
    					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    						trackTitle.setText(trackInfoTitle);
    					} else {
    						trackTitle.setText(getString(R.string.track_has_no_title));
    					}
    				}
    				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    				View artistLine = trackInfoView.findViewById(R.id.artist_line);
    				TextView artistValue = (TextView) trackInfoView.findViewById(R.id.artist_text);
					
   					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
   						if (artistHeading != null) {
   							artistHeading.setVisibility(View.VISIBLE);
   						}
   						if (artistLine != null) {
   							artistLine.setVisibility(View.VISIBLE);
   						}
   						if (artistValue != null) {
   							artistValue.setText(trackInfoArtist);
   							artistValue.setVisibility(View.VISIBLE);
   						}
    				} else {
   						if (artistHeading != null) {
   							artistHeading.setVisibility(View.GONE);
   						}
   						if (artistLine != null) {
   							artistLine.setVisibility(View.GONE);
   						}
   						if (artistValue != null) {
   							artistValue.setVisibility(View.GONE);
   						}
    				}
   					
    				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
   					View albumLine = trackInfoView.findViewById(R.id.album_line);
    				TextView albumValue = (TextView) trackInfoView.findViewById(R.id.album_text);
    				
   					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
   						if (albumHeading != null) {
   							albumHeading.setVisibility(View.VISIBLE);
   						}
   						if (albumLine != null) {
   							albumLine.setVisibility(View.VISIBLE);
   						}
   						if (albumValue != null) {
   							albumValue.setText(trackInfoAlbum);
   							albumValue.setVisibility(View.VISIBLE);
   						}
    				} else {
   						if (albumHeading != null) {
   							albumHeading.setVisibility(View.GONE);
   						}
   						if (albumLine != null) {
   							albumLine.setVisibility(View.GONE);
   						}
   						if (albumValue != null) {
   							albumValue.setVisibility(View.GONE);
   						}
    				}
   					
    				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    				View yearLine = trackInfoView.findViewById(R.id.year_line);
    				TextView yearValue = (TextView) trackInfoView.findViewById(R.id.year_text);
    				
   					if (trackInfoYear != null && trackInfoYear.length() > 0) {
   						if (yearHeading != null) {
   							yearHeading.setVisibility(View.VISIBLE);
   						}
   						if (yearLine != null) {
   							yearLine.setVisibility(View.VISIBLE);
   						}
   						if (yearValue != null) {
   							yearValue.setText(trackInfoYear);
   							yearValue.setVisibility(View.VISIBLE);
   						}
    				} else {
   						if (yearHeading != null) {
   							yearHeading.setVisibility(View.GONE);
   						}
   						if (yearLine != null) {
   							yearLine.setVisibility(View.GONE);
   						}
   						if (yearValue != null) {
   							yearValue.setVisibility(View.GONE);
   						}
    				}
    				
    				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
   					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    				TextView shoutcastValue = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    				
   					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
   						if (shoutcastHeading != null) {
   							shoutcastHeading.setVisibility(View.VISIBLE);
   						}
   						if (shoutcastLine != null) {
   							shoutcastLine.setVisibility(View.VISIBLE);
   						}
   						if (shoutcastValue != null) {
   							shoutcastValue.setText(trackInfoShoutcast);
   							shoutcastValue.setVisibility(View.VISIBLE);
   						}
    				} else {
   						if (shoutcastHeading != null) {
   							shoutcastHeading.setVisibility(View.GONE);
   						}
   						if (shoutcastLine != null) {
   							shoutcastLine.setVisibility(View.GONE);
   						}
   						if (shoutcastValue != null) {
   							shoutcastValue.setVisibility(View.GONE);
   						}
    				}
    				
   					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
   					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
   					TextView descriptionValue = (TextView) trackInfoView.findViewById(R.id.description_text);
   					
    				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
   						if (descriptionHeading != null) {
   							descriptionHeading.setVisibility(View.VISIBLE);
   						}
   						if (descriptionLine != null) {
   							descriptionLine.setVisibility(View.VISIBLE);
   						}
   						if (descriptionValue != null) {
   	    					descriptionValue.setText(trackInfoDescription);
   	    					descriptionValue.setVisibility(View.VISIBLE);
   	    					final ScrollView scrollView = 
   	    						(ScrollView) trackInfoView.findViewById(R.id.scrollview);
   	    					if (scrollView != null) {
   	    						// The scroll is posted rather than run at once, so it happens
   	    						// after this call has set the text.
   	    						LegacyScrollToPositionRunnable scrollRunnable = 
   	    							new LegacyScrollToPositionRunnable(this, scrollView);
   		    					scrollView.post(scrollRunnable);
   	    					}
   						}
    				} else {
   						if (descriptionHeading != null) {
   							descriptionHeading.setVisibility(View.GONE);
   						}
   						if (descriptionLine != null) {
   							descriptionLine.setVisibility(View.GONE);
   						}
   						if (descriptionValue != null) {
   							descriptionValue.setVisibility(View.GONE);
   						}
    				}
    			}
    		}
    		break;
    	case DIALOG_GET_TRACK_INFO:
    		// A live stream fetches HTML metadata unless its URI equals lastBadHtml, which shows
    		// empty metadata right away. An asset is read through a file descriptor from the
    		// assets. Any other item is read by URI. With no pending item, an error runnable is
    		// posted.
    		AudioItem item = pendingItem;
    		if (item != null) {
        		if (item.getTrackType().isLiveStream()) {
    				if (isNewBadHtml(item.getUri())) {
	    				pendingItem = item;
	    	        	LegacyTrackStreamListener streamListener = new LegacyTrackStreamListener(this, item);
	    				HtmlLoadTask metadataHtmlTask = 
	    					new HtmlLoadTask(streamListener);
	    				metadataTask = metadataHtmlTask;
	    				metadataHtmlTask.execute(item.getUri());
    				} else {
    					showMetadata(item, StreamMetadata.empty());
    				}
        		} else {
    				pendingItem = item;
    				LegacyTrackInfoCallback infoCallback = new LegacyTrackInfoCallback(this, item);
        			if (item.isAsset()) {
						MetadataLoader metadataLoader = new MetadataLoader(infoCallback);
        				metadataTask = metadataLoader;
        				try {
        					String assetName = item.getUri();
                    		// Asset paths are "folder/uri" when the playlist names a folder,
                    		// otherwise the bare URI. Until the playlist has loaded, as when this
                    		// dialog is restored after a rotation, it is the screen's own folder.
                    		String assetFolder = playlist != null ? playlist.getFolder() : "Audio106589";
    						if (assetFolder != null && !"".equals(assetFolder)) {
    							assetName = assetFolder + "/" + assetName;
    						}
							// openFd throws IOException for a missing asset. The catch then clears
							// the task and item and posts the info display anyway.
							metadataLoader.execute(getAssets().openFd(assetName));
           				} catch (IOException e) {
        					e.printStackTrace();
        					metadataTask = null;
        					pendingItem = null;
        					if (uiHandler != null) {
        						LegacyShowTrackInfoRunnable showTrackInfo = 
        							new LegacyShowTrackInfoRunnable(this, item);
        						uiHandler.post(showTrackInfo);
        					}
           				}
        			} else {
        				FileTrackInfoTask fileLoader = new FileTrackInfoTask(infoCallback);
        				metadataTask = fileLoader;
        				fileLoader.execute(item.getUri());
        			}
        		}
    		} else {
    			if (uiHandler != null) {
    				LegacyTrackInfoErrorRunnable errorRunnable = 
    					new LegacyTrackInfoErrorRunnable(this);
    				uiHandler.post(errorRunnable);
    			}
    		}
       		break;
    	default:
    		break;
    	}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null){
    		SubMenu submenu = item.getSubMenu();
    		if (submenu != null) {
    			MenuItem submenuItem;
    			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
    				submenuItem = submenu.findItem(R.id.shuffle_mode_off);
    			} else {
    				submenuItem = submenu.findItem(R.id.shuffle_mode_on);	
    			}
    			if (submenuItem != null) {
    				submenuItem.setChecked(true);
    			}
    		}
    	}
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null){
    		SubMenu submenu = item.getSubMenu();
    		if (submenu != null) {
    			RepeatMode repeat = getRepeatMode();
    			int repeatId;
    			switch (repeat) {
    			case OFF:
    				repeatId = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				repeatId = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
   					repeatId = R.id.repeat_mode_all;
	    			break;
	    		default:
	    			repeatId = R.id.repeat_mode_off;
					break;
    			}
    			MenuItem submenuItem = submenu.findItem(repeatId);
    			if (submenuItem != null) {
    				submenuItem.setChecked(true);
    			}
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists react. An EXPANDED status expands again, and a SAVED status
		// reloads with a one-day max age. Any other status leaves the list as it is.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio106589_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
	
   	@Override
   	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list view, by which point the list has an adapter
		// to restore against.
		listState = savedInstanceState.getParcelable(RETAIN_INSTANCE_LIST_STATE);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
 		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	LifecycleHelper.onResume(this);
    }

	@Override
    public Object onRetainNonConfigurationInstance() {
		// Flags that the instance is being kept across a configuration change; onPause sets it
		// back to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(RETAIN_INSTANCE_LIST_STATE, listState);
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(LAST_BAD7_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScroll = 
    			trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScroll != null) {
				trackInfoScrollY = trackInfoScroll.getScrollY();
				outState.putInt(TRACK_INFO_POSITION, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGESS_ON_ACTION_READY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}
    
	@Override
    protected void onStart() {
    	super.onStart();
		LifecycleHelper.onStart(this);
	    ThemeUtils.applyActionBarTheme(getSupportActionBar(), themeMode);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = 
				new Intent("com.ellatix.simsim.chihab.audio.action.START", null, this, AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED");
			filter.addAction("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED");
			filter.addAction("com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED");
			filter.addAction("com.ellatix.simsim.chihab.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}		
    	if (ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.ellatix.simsim.chihab.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
    	}
    	if (playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter(
    				"com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.ellatix.simsim.chihab.Audio106589.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, filter);
    		}
     	}
    	updateSeekBar();	
	}

	@Override
    protected void onStop() {
    	super.onStop();
       	// An expandable list is saved on stop unless the manager is already saving or expanding,
       	// which would otherwise start a second write.
       	if (playlistExpandable && !Audio106589_PlaylistManager.isSavingOrExpanding(this)) {
       		savePlaylist();
       	}
       	if (infoTask != null) {
       		infoTask.cancel(true);
       		infoTask = null;
       	}
		// A bind still pending is released too, so that onStart binds again.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
    		serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
        }
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
		// Cleared so updateSeekBar sets the title again after the next onStart.
		trackTitleView = null;
		// The position updater stops here; updateSeekBar in onStart posts it again.
		if (seekBar != null) {
			seekBar.removeCallbacks(progressTicker);
		}
		seekBar = null;
		// The spinner is hidden and progressPending is cleared, so a manager result arriving while
		// stopped cannot leave it running.
		hideRefreshProgress();
    	LifecycleHelper.onStop(this);
    }
    
	@Override
    protected void onUserLeaveHint() {
    }

}

/*
 * Keeps one MediaPlayer for the current track: startTrack creates it, and stop, failure and
 * destroy release it. Commands come in through onStartCommand and change state only through
 * setState. setState mirrors the state into the playlist, broadcasts it, and starts or stops a
 * one-second position ticker on the main looper. Callbacks from an older player are dropped by
 * comparing against player, so a late prepare, completion or error cannot affect the next track.
 * autoPlay is a one-shot flag that a bound screen sets before sending PLAY.
 */
package com.ellatix.simsim.chihab;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the tracks of the Playlist handed to it with a MediaPlayer: assets under the playlist's
 * folder, local files, and http(s) URLs (prepared asynchronously). Started with the play, pause,
 * stop, previous and next actions and bound by the screens (ServiceBinder). Every change is
 * written to the playlist and broadcast with CATEGORY_DEFAULT. States go Preparing, Playing and
 * Paused, and back to Stopped.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String ACTION_PLAY = "com.ellatix.simsim.chihab.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.ellatix.simsim.chihab.audio.action.PAUSE";
    static final String ACTION_STOP = "com.ellatix.simsim.chihab.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.ellatix.simsim.chihab.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.ellatix.simsim.chihab.audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = "com.ellatix.simsim.chihab.extra.TRACK_INDEX";
    static final String BROADCAST_STATE_CHANGED = "com.ellatix.simsim.chihab.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
            "com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.broadcast.ERROR";
    static final String EXTRA_STATE = "com.ellatix.simsim.chihab.extra.STATE";
    static final String EXTRA_PLAYER_TYPE = "com.ellatix.simsim.chihab.extra.PLAYER_TYPE";
    static final String EXTRA_SEEK_POSITION = "com.ellatix.simsim.chihab.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.ellatix.simsim.chihab.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.ellatix.simsim.chihab.extra.ERROR_MESSAGE";
    private static final long POSITION_PERIOD_MS = 1000L;

    /**
     * The ticker and the player callbacks run on the main thread, so they do not race with the
     * commands.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker reposts itself only while Playing, so after a pause or stop the loop ends
            // on its next run. Playing for 3.5 s broadcasts at about 1, 2 and 3 s.
            if (state == PlaybackState.Playing) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, POSITION_PERIOD_MS);
            }
        }
    };
    private Playlist playlist;
    private MediaPlayer player;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * True from onPrepared until releasePlayer; it gates seekTo, getPosition and getDuration,
     * because MediaPlayer has no valid position before prepare.
     */
    private boolean prepared;
    private boolean streaming;
    private boolean idle = true;
    /** Set by the screens before a command; the command after it reads it, then it is true again. */
    private boolean autoPlay = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder around this same service.
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // A missing index arrives as -1, and play replaces it with a valid one.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // When advance returns false, nothing changes and playback is not stopped; previous
            // works the same way.
            if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
                startTrack(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                startTrack(playlist.getCurrentIndex());
            }
        }
        // The flag is reset after every command, including unknown or null intents, so a false
        // value affects only one command.
        autoPlay = true;
        // START_NOT_STICKY means the system does not restart the service after killing it, so
        // playback is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed so that none run after destroy.
        handler.removeCallbacks(positionTicker);
        releasePlayer();
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** The list handed over by setPlaylist takes the service's state and, if it holds it, the loaded track as current. */
    public void refreshPlaylist() {
        if (playlist == null) {
            return;
        }
        // For example, if X is playing and the new list holds X at index 3 while its current index
        // is 0, the index becomes 3; if X is absent, the list's index is kept.
        if (currentItem != null && !AudioItem.isSameTrack(currentItem, playlist.getCurrentItem())) {
            int index = playlist.indexOfUri(currentItem.getUri());
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
        }
        playlist.setPlaybackState(state);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void seekTo(int ms) {
        if (prepared) {
            // Calls before prepare are ignored, and ms is passed on as given.
            player.seekTo(ms);
            broadcastPosition(ms);
        }
    }

    /** Milliseconds into the loaded track, -1 while none is prepared. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The loaded track's length in milliseconds, -1 while none is prepared or for a live stream. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True until the first track is played. */
    public boolean isIdle() {
        return idle;
    }

    public boolean isStreaming() {
        // stop clears currentItem but not streaming, so the currentItem check is what makes this
        // false after a stop.
        return currentItem != null && streaming;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    /**
     * An invalid index falls back to the list's current index, else 0. The loaded track, when
     * autoPlay is on, is resumed if paused and left alone otherwise; any other track is started.
     */
    private void play(int index) {
        // An empty or missing playlist makes PLAY do nothing.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // For example, index 7 in a five-item list with current index 2 plays item 2, and with
            // current index -1 plays item 0.
            index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
        }
        // With autoPlay false, the same track is restarted from the start through startTrack.
        // While Preparing, a second PLAY for the same track does nothing.
        if (autoPlay && state != PlaybackState.Stopped
                && AudioItem.isSameTrack(currentItem, playlist.getItem(index))) {
            playlist.setCurrentIndex(index);
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        startTrack(index);
    }

    private void pause() {
        // A pause while Preparing is ignored, and the track starts once prepared.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    /** Stopped, the service no longer needs to run once no screen is bound. */
    private void stop() {
        // The player is released and the item cleared before Stopped is broadcast, so receivers
        // that query the service see no track.
        releasePlayer();
        currentItem = null;
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    private void startTrack(int index) {
        // Releasing first clears prepared and replaces player, so callbacks from the old player
        // fail the mp != player checks.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        idle = false;
        // The track and title are broadcast before preparing, so screens can show the title while
        // a stream buffers.
        sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED)
                .putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        setState(PlaybackState.Preparing);
        String uri = currentItem.getUri();
        // streaming selects the prepare mode below and is reported by isStreaming.
        streaming = uri.startsWith("http://") || uri.startsWith("https://");
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.getFolder();
                // For example, folder "music" and uri "a.mp3" open "music/a.mp3", while an empty
                // folder opens "a.mp3".
                AssetFileDescriptor afd = getAssets().openFd(folder.length() == 0 ? uri : folder + "/" + uri);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed whether or not setDataSource succeeds.
                    afd.close();
                }
            } else {
                player.setDataSource(uri);
            }
            if (streaming) {
                // prepareAsync returns at once, and onPrepared starts playback later.
                player.prepareAsync();
            } else {
                player.prepare();
                // prepare blocks until it is done, so playback is started by calling onPrepared
                // directly; a later listener call for this player returns early because prepared
                // is already true.
                onPrepared(player);
            }
        } catch (IOException | RuntimeException e) {
            fail(getString(R.string.unable_to_play_track, getNowPlayingText()));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player || prepared) {
            return;
        }
        prepared = true;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** The next track by the playlist's order and repeat mode, or Stopped after the last one. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // When advance returns false, such as after the last track, stop ends playback and asks
        // the service to stop.
        if (playlist != null && playlist.advance(AdvanceReason.COMPLETION)) {
            startTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            fail(getString(R.string.unable_to_play_track, getNowPlayingText()));
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    private void fail(String message) {
        // The caller builds the message before stop clears currentItem, so it still names the
        // track; the error broadcast follows the Stopped broadcast.
        stop();
        sendBroadcast(newBroadcast(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        sendBroadcast(newBroadcast(BROADCAST_STATE_CHANGED)
                .putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, 0));
        // The ticker is removed on every change and posted again only for Playing, so at most one
        // tick is pending.
        handler.removeCallbacks(positionTicker);
        if (newState == PlaybackState.Playing) {
            handler.postDelayed(positionTicker, POSITION_PERIOD_MS);
        }
    }

    private void broadcastPosition(int ms) {
        sendBroadcast(newBroadcast(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, ms));
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared is cleared even when there is no player, so the gated getters return -1 after
        // any release.
        prepared = false;
    }
}

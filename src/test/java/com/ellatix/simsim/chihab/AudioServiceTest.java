/*
 * Drives the playback service with start intents, as the system would deliver them, and checks
 * what it broadcasts and reports afterward. setUp keeps every player the shadow creates, so a test
 * can fire a player's error listener, and registers a receiver that turns each state or error
 * broadcast into one string in events. The playlist is built from the four resource arrays and
 * handed to the service before any command. command() settles the system after each start, so
 * every broadcast has arrived before a test compares events with the expected sequence.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The playback service's own rules, on the asset list of Audio106589 (three tracks). */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Received broadcasts in arrival order: the state name, or "ERROR " followed by the message
     * when the intent has no state extra.
     */
    private final List<String> events = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private AndroidSystem system;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        system = new AndroidSystem();
        // Every MediaPlayer created from here on is kept in creation order, so players.get(0) is
        // the first one the service opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        system.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(AudioService.EXTRA_STATE);
                // A broadcast without a state extra can only be the error action of the filter, so
                // its message extra is read instead.
                events.add(state != null ? state : "ERROR " + intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
            }
        }, filter);
        service = system.service(AudioService.class);
        playlist = new PlaylistExpander(system.app).setName("Audio106589/playlist_556992_532887_106589")
                .fromResources(system.app, R.array.Audio106589_track_files, R.array.Audio106589_track_titles,
                        R.array.Audio106589_track_descriptions, R.array.Audio106589_track_types)
                .build();
        service.setPlaylist(playlist);
    }

    /**
     * Actions that need no track, such as pause, are sent index -1.
     */
    private void command(String action, int index) {
        system.start(new Intent(action, null, system.app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, index));
        system.settle();
    }

    @Test
    public void playsAnAssetTrackThroughPreparingToPlaying() {
        // Before any command the service has no track, and position and duration are both -1
        // rather than 0.
        assertEquals(-1, service.getPosition());
        assertEquals(-1, service.getDuration());
        assertFalse(service.hasCurrentTrack());

        command(service.getPlayAction(), 1);

        assertEquals(Arrays.asList("Preparing", "Playing"), events);
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Noon Tone", service.getNowPlayingText());
        assertEquals(AndroidSystem.TRACK_MS, service.getDuration());
    }

    @Test
    public void aMediaPlayerErrorStopsThenIsBroadcast() {
        command(service.getPlayAction(), 0);
        events.clear();

        // Fires an unknown-error callback on the first player, the one opened for track 0.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        system.settle();

        // Stopped is broadcast before the error, and the current item and position are cleared by
        // the time both have arrived.
        assertEquals(Arrays.asList("Stopped", "ERROR Unable to play Morning Tone"), events);
        assertNull(service.getCurrentItem());
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void playOnThePausedTrackResumesUnlessAutoPlayIsOff() {
        command(service.getPlayAction(), 0);
        command(service.getPauseAction(), -1);
        // A second play on the same paused index resumes it: Playing follows Paused with no
        // Preparing in between.
        command(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), events);

        command(service.getPauseAction(), -1);
        service.setAutoPlay(false);
        command(service.getPlayAction(), 0);
        // Events 4 to 6 are the second pause and the play after auto-play is turned off, which
        // prepares the track again before Playing.
        assertEquals(Arrays.asList("Paused", "Preparing", "Playing"), events.subList(4, 7));
    }
}

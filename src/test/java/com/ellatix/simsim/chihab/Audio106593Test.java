/*
 * Drives the Audio106593 playlist, whose four rows mix two asset tracks, a remote file and a live
 * stream, the remote ones pointing at localhost port 8765. setUp keeps the ActivityController so a
 * test can recreate the activity as a rotation would and then read the new screen back from it.
 * The tests cover streaming a remote row, a data source the player refuses, share text that
 * carries a track's URI, and stream info taken from a status page that StreamStandInProcess serves
 * on that same port, or, when nothing answers there, the stream URL remembered in lastBadHtml.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * The Audio106593 screen (two assets, a remote track and a live stream), started from the
 * launcher's third row. Only what differs from Audio106589's path is tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio106593Test {
    private AndroidSystem system;
    /**
     * Kept so a test can rebuild the activity; screen must then be re-read from controller.get(),
     * because the old instance is gone.
     */
    private ActivityController<Audio106593> controller;
    private Audio106593 screen;
    private AudioService service;

    @Before
    public void setUp() {
        system = new AndroidSystem();
        controller = system.startScreen(2);
        screen = controller.get();
        service = system.service(AudioService.class);
    }

    /** Asks for a row's track info from its context menu and waits for the info dialog. */
    private Dialog trackInfo(int index) {
        // The second argument is the row index, matching the row whose info the caller then
        // asserts on.
        system.context(6, index);
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheExpandedTracksAndAutoplaysTheFirst() {
        // The list expands to four rows, the last two being the remote file and the live stream.
        assertEquals(4, screen.getListView().getAdapter().getCount());
        assertEquals("Remote Chime", system.row(2));
        assertEquals("Live Radio", system.row(3));
        assertTrue(service.isPlaying());
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Harbour Bell", system.row(0));
    }

    @Test
    public void rotatingWhileAnAssetsInfoLoadsShowsTheInfo() {
        system.context(6, 0);
        // Recreating destroys the screen while the info load started from the context menu is
        // still pending; the new instance must still end up showing that info.
        controller.recreate();
        screen = controller.get();
        // Android restores the progress dialog that was showing: created, prepared and shown again.
        screen.showDialog(3);

        assertTrue(system.waitFor(() -> screen.showingTrackInfo));
        assertEquals("Harbour Bell", system.text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void tappingTheRemoteRowStreamsIt() {
        // Row 2 is a remote http URL, so playing it streams instead of opening an asset.
        system.tapRow(2);

        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());
        assertEquals("Remote Chime", system.text(R.id.track_title));
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Remote Chime", system.row(2));
    }

    @Test
    public void aTrackTheDeviceRefusesStopsAndShowsWhy() {
        // Registers an IOException for exactly row 2's URL with the shadow media player, so
        // setting that data source fails while the other tracks still play.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8765/audio/t1.mp3"),
                new IOException("refused"));
        system.tapRow(2);

        assertTrue(service.isStopped());
        assertEquals("Unable to play Remote Chime", system.text(R.id.track_title));
    }

    @Test
    public void pausingBlinksTheTimeAndTheControlsMoveTheService() {
        View time = screen.findViewById(R.id.time_current);
        system.click(R.id.pause);
        assertTrue(service.isPaused());
        system.idle(500);
        // Paused, the time label goes INVISIBLE after 500 ms and VISIBLE after another 500 ms;
        // once playing again it stays VISIBLE past the same interval.
        assertEquals(View.INVISIBLE, time.getVisibility());
        system.idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        system.click(R.id.play);
        assertTrue(service.isPlaying());
        system.idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        system.click(R.id.next);
        // From Harbour Bell at index 0, next moves to Garden Bell and prev returns; both are read
        // from the service's current item, not from the title label.
        assertEquals("Garden Bell", service.getCurrentItem().getTitle());
        system.click(R.id.prev);
        assertEquals("Harbour Bell", service.getCurrentItem().getTitle());
        system.menu(R.id.stop);
        assertTrue(service.isStopped());
    }

    @Test
    public void seekingMovesTheServiceAndTheTimeLabel() {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        system.settle();

        assertEquals(3000, service.getPosition());
        assertEquals("0:03", system.text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatMenuItemsSetTheServiceAndAreChecked() {
        system.menu(R.id.shuffle_mode_on);
        system.menu(R.id.repeat_mode_all);
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());

        // A fresh menu is inflated and handed to onPrepareOptionsMenu, so the checked states
        // asserted below come only from that method reading the service's modes.
        MenuBuilder options = new MenuBuilder(screen);
        screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, options);
        screen.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(options.findItem(R.id.repeat_mode_all).isChecked());
        assertFalse(options.findItem(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void sharingANonAssetTrackAddsItsUri() {
        // context returns true when the entry was handled; row 3 is a stream, not an asset, so the
        // shared text ends with its URI.
        assertTrue(system.context(4, 3));
        assertEquals("Listening to Live Radio http://localhost:8765/stream",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        system.tapRow(2);
        // The menu share names the playing remote track, again followed by its URI.
        system.menu(R.id.share);
        assertEquals("Listening to Remote Chime http://localhost:8765/audio/t1.mp3",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensTheDialog() {
        system.menu(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Audio Playlists", shadowOf((AlertDialog) about).getTitle().toString());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRowElseToasts() {
        system.tapRow(3);
        screen.getListView().setSelection(0);
        system.menu(R.id.goto_current_track);
        // The stream row can itself be the playing one, and selection follows it to index 3.
        assertEquals(3, screen.getListView().getSelectedItemPosition());

        system.menu(R.id.stop);
        system.menu(R.id.goto_current_track);
        assertEquals("No track is playing from this list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamInfoComesFromTheStreamStatusPage() throws Exception {
        try (StreamStandInProcess standIn = new StreamStandInProcess(8765);
                InputStream listener = new URL(standIn.url("/stream")).openStream()) {
            // Reading the first bytes makes sure this connection is established, matching the
            // single listener the status text below expects.
            listener.read(new byte[256]);
            Dialog info = trackInfo(3);
            assertEquals("Stream is up\nListeners: 1 (1 unique)\nPeak listeners: 1\nMax listeners: 100\nBitrate: 64 kbps",
                    system.text(info, R.id.shoutcast_text));
            assertEquals("Live Radio\n\nStand-In Radio - Quiet Hour, Live",
                    system.text(info, R.id.title_text));
            assertEquals("A live stream", system.text(info, R.id.description_text));
            // An idle main looper afterwards shows that filling the dialog posted no further work.
            assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        }
    }

    @Test
    public void anUnreachableStreamShowsItsTitleAndIsNotAskedAgain() {
        // Nothing listens on 8765 in this test, so the status page cannot be fetched: the dialog
        // keeps the plain title, hides the status text, and lastBadHtml holds the stream URL.
        Dialog info = trackInfo(3);
        assertEquals("Live Radio", system.text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals("http://localhost:8765/stream", screen.lastBadHtml);

        info.dismiss();
        system.context(6, 3);
        // A second request for the same stream starts no load task; settle then lets the dialog
        // show without one.
        assertNull(screen.infoLoadTask);
        system.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

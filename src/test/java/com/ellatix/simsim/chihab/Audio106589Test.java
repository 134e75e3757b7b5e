/*
 * Tests the first launcher screen end to end through the real AudioService. AndroidSystem stands
 * in for the device, and each test reads the service state next to what the screen shows. Setup
 * opens the screen from launcher row 0, which autoplays track 0. Each test then drives clicks,
 * menus, taps or clock time and checks the playlist index, the row marks, the control visibility,
 * the toasts and the stored preferences.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Audio106589 screen (three asset tracks), started from the launcher's first row. */
@RunWith(RobolectricTestRunner.class)
public class Audio106589Test {
    private AndroidSystem system;
    private Audio106589 screen;
    private AudioService service;

    @Before
    public void setUp() {
        system = new AndroidSystem();
        // Launcher row 0 opens this screen; startScreen settles, so binding and autoplay have run
        // by the time get() returns.
        screen = system.<Audio106589>startScreen(0).get();
        // The same instance the screen is bound to, since AndroidSystem creates each service only
        // once.
        service = system.service(AudioService.class);
    }

    /**
     * Advancing the clock by one track length lets the fake player reach its end, and settle
     * delivers what the service does next.
     */
    private void playToEnd() {
        system.idle(AndroidSystem.TRACK_MS);
        system.settle();
    }

    /**
     * True only when play is showing and pause is hidden; while a track plays the two are swapped,
     * so this is false.
     */
    private boolean playShown() {
        return screen.findViewById(R.id.play).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.pause).getVisibility() == View.GONE;
    }

    @Test
    public void listsTheTracksOfItsArraysAndAutoplaysTheFirst() {
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertEquals("Noon Tone", system.row(1));
        assertEquals("Evening Tone", system.row(2));

        assertTrue(service.isPlaying());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        // The MARK_PLAYING prefix marks the current row, while the other rows show the bare title.
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Morning Tone", system.row(0));
        assertEquals("Morning Tone", system.text(R.id.track_title));
        assertFalse(playShown());
    }

    @Test
    public void tappingARowPlaysIt() {
        system.tapRow(2);

        assertTrue(service.isPlaying());
        assertEquals("Evening Tone", service.getCurrentItem().getTitle());
        assertEquals("Evening Tone", system.text(R.id.track_title));
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Evening Tone", system.row(2));
        // Moving to another track clears the old row's mark.
        assertEquals("Morning Tone", system.row(0));
        assertFalse(playShown());
    }

    @Test
    public void controlsMoveTheServiceAndTheScreen() {
        system.click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(playShown());
        // Pausing changes the mark to MARK_PAUSED rather than removing it.
        assertEquals(PlaylistAdapter.MARK_PAUSED + "Morning Tone", system.row(0));

        system.click(R.id.play);
        assertTrue(service.isPlaying());
        assertFalse(playShown());

        // The index steps from 0 to 1, then to 2, and prev brings it back to 1.
        system.click(R.id.next);
        assertEquals("Noon Tone", system.text(R.id.track_title));
        system.click(R.id.next);
        system.click(R.id.prev);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Noon Tone", system.row(1));

        system.menu(R.id.stop);
        assertTrue(service.isStopped());
        assertTrue(playShown());
        // Stopping removes the mark, but unlike pausing it keeps no MARK_PAUSED prefix.
        assertEquals("Noon Tone", system.row(1));
    }

    @Test
    public void theStopButtonStopsPlayback() {
        system.click(R.id.stop);
        assertTrue(service.isStopped());
        assertTrue(playShown());
    }

    @Test
    public void seekingMovesTheServiceAndTheTimeLabel() {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The bar's maximum is the track length in milliseconds: 5000 ms is shown as "0:05".
        assertEquals(AndroidSystem.TRACK_MS, bar.getMax());
        assertEquals("0:05", system.text(R.id.time_total));

        // The listener is called directly with fromUser true, as if the user dragged the thumb to
        // 3000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        system.settle();

        assertEquals(3000, service.getPosition());
        // 3000 ms is formatted as "0:03".
        assertEquals("0:03", system.text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatIndicatorsCycleToastAndPersist() {
        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        // The screens store their modes in this preferences file under PLAYLIST_MODE and
        // REPEAT_MODE, by the enum's name.
        android.content.SharedPreferences prefs =
                screen.getSharedPreferences("com.ellatix.simsim.chihab.AudioActivity", 0);

        // Shuffle switches between SHUFFLE and SEQUENTIAL, and each click updates the icon, a
        // toast, the preference and the service together.
        system.click(R.id.indicator_shuffle_box);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        system.click(R.id.indicator_shuffle_box);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));

        // Entry i is the state after i+1 clicks, starting from OFF: ONE_TRACK, then ALL_TRACKS,
        // then back to OFF.
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
                R.drawable.ic_indicator_repeat_off};
        String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
        String[] modes = {"ONE_TRACK", "ALL_TRACKS", "OFF"};
        for (int i = 0; i < 3; i++) {
            system.click(R.id.indicator_repeat_box);
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], prefs.getString("REPEAT_MODE", null));
            assertEquals(RepeatMode.valueOf(modes[i]), service.getRepeatMode());
        }
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        // The last row with repeat off: once it ends, playback stops instead of wrapping to the
        // first row.
        system.tapRow(2);
        playToEnd();
        assertTrue(service.isStopped());
        assertTrue(playShown());

        // Two clicks go from OFF to ONE_TRACK and then to ALL_TRACKS, so the end of the last row
        // now wraps to row 0.
        system.click(R.id.indicator_repeat_box);
        system.click(R.id.indicator_repeat_box);
        system.tapRow(2);
        playToEnd();
        assertTrue(service.isPlaying());
        assertEquals("Morning Tone", system.text(R.id.track_title));
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Morning Tone", system.row(0));
    }

    @Test
    public void sharesTheTrackPlayingAndATappedTrack() {
        system.menu(R.id.share);
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Morning Tone", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Group 4 is the share entry and 1 is the row index, so the text names row 1 even though
        // row 0 is playing.
        assertTrue(system.context(4, 1));
        shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Noon Tone", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensTheDialogWithNameAndVersion() {
        system.menu(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The About dialog takes its title from the application label and shows the version in
        // app_version.
        assertEquals("About Audio Playlists", shadowOf((android.app.AlertDialog) about).getTitle().toString());
        assertEquals("Version 1.0", system.text(about, R.id.app_version));
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRowElseToasts() {
        system.tapRow(2);
        // The selection is moved away first, so landing on 2 shows the menu item moved it.
        screen.getListView().setSelection(0);
        system.menu(R.id.goto_current_track);
        assertEquals(2, screen.getListView().getSelectedItemPosition());

        system.menu(R.id.stop);
        // With playback stopped there is no current row to select, so the screen shows a toast
        // instead.
        system.menu(R.id.goto_current_track);
        assertEquals("No track is playing from this list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamInfoFillsTheTrackInfoDialogOnce() {
        AudioItem item = service.getPlaylist().getItem(1);
        // The empty instance stands for "no server figures", so the dialog fills only the item's
        // own fields.
        screen.showMetadata(item, StreamMetadata.empty());
        system.settle();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Noon Tone", system.text(info, R.id.title_text));
        assertEquals(item.getDescription(), system.text(info, R.id.description_text));
        // The server-figures text stays hidden when the metadata is the empty instance.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        // An idle main looper shows the dialog left nothing posted to refresh itself, so it was
        // filled once.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}

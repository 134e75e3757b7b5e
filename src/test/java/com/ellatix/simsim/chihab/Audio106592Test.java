/*
 * Drives the Audio106592 playlist screen end to end through AndroidSystem, which starts it as the
 * launcher's second row, taps rows and controls, opens menus and lets queued work run. Each test
 * gets a fresh system in setUp, so the screen has just autoplayed its first track, and the
 * AudioService it uses is read back to confirm what the UI asked for. Most assertions pair a
 * visible effect, such as a row's MARK_PLAYING prefix or a label's text, with the service state
 * behind it.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Audio106592 screen ("Evening Playlist", three asset tracks), started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class Audio106592Test {
    private AndroidSystem system;
    private Audio106592 screen;
    private AudioService service;

    @Before
    public void setUp() {
        system = new AndroidSystem();
        // The type witness lets get() return the concrete screen, so tests can reach its fields
        // such as showingTrackInfo and trackInfoTask.
        screen = system.<Audio106592>startScreen(1).get();
        service = system.service(AudioService.class);
    }

    /**
     * Reads a view's text from whichever dialog was shown last, so it must be called only after
     * the dialog under test has appeared.
     */
    private String dialogText(int id) {
        return system.text(ShadowDialog.getLatestDialog(), id);
    }

    @Test
    public void listsThePlaylistAndAutoplaysTheFirstTrack() {
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertEquals("Middle Hum", system.row(1));
        assertTrue(service.isPlaying());
        // Only the playing row carries the MARK_PLAYING prefix; row 1 above reads as its bare
        // title.
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Low Hum", system.row(0));
        assertEquals("Low Hum", system.text(R.id.track_title));
        // The first track is five seconds long, shown as minutes and zero-padded seconds.
        assertEquals("0:05", system.text(R.id.time_total));
    }

    @Test
    public void tappedRowPlaysAndAnotherStartOfTheScreenKeepsIt() {
        system.tapRow(2);
        assertEquals("High Hum", service.getNowPlayingText());

        // The service already plays this list: a new screen must not restart it at track 0.
        system.startScreen(1);
        assertEquals("High Hum", service.getNowPlayingText());
        assertEquals(PlaylistAdapter.MARK_PLAYING + "High Hum", system.row(2));
    }

    @Test
    public void controlsPauseBlinkPlayNextPreviousAndMenuStop() {
        system.click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // While paused the time label blinks.
        View time = screen.findViewById(R.id.time_current);
        // The visibility is compared with its own earlier value rather than a fixed one, since the
        // test only needs the 500 ms idle to flip it.
        int before = time.getVisibility();
        system.idle(500);
        assertNotEquals(before, time.getVisibility());

        system.click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        system.click(R.id.next);
        assertEquals("Middle Hum", system.text(R.id.track_title));
        system.click(R.id.prev);
        assertEquals("Low Hum", service.getNowPlayingText());

        system.menu(R.id.stop);
        assertTrue(service.isStopped());
        // After stop no row keeps the mark, so row 0 is back to its bare title.
        assertEquals("Low Hum", system.row(0));
    }

    @Test
    public void seekBarSeeksTheService() {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would, at 3000 ms; after
        // settle the service is at 3000 and the label shows 0:03.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        system.settle();
        assertEquals(3000, service.getPosition());
        assertEquals("0:03", system.text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatToggleWithToasts() {
        system.click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        system.click(R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SEQUENTIAL, service.getPlayOrder());

        // Repeat starts off here, so successive clicks step ONE_TRACK, ALL_TRACKS, then back to
        // OFF, each with its own toast.
        system.click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        system.click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        system.click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, service.getRepeatMode());
    }

    @Test
    public void sharesATrackAndWhatIsPlaying() {
        // Row 1's context entry shares that row's track even though row 0 is playing; the menu
        // share below names the playing track instead.
        system.context(4, 1);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Middle Hum", sent.getStringExtra(Intent.EXTRA_TEXT));

        system.menu(R.id.share);
        assertEquals("Listening to Low Hum",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        system.menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("About Audio Playlists", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRowElseToasts() {
        system.tapRow(2);
        // Resetting the selection to row 0 first means the later position 2 can only come from the
        // menu action, not from the tap.
        screen.getListView().setSelection(0);
        system.menu(R.id.goto_current_track);
        assertEquals(2, screen.getListView().getSelectedItemPosition());

        // Once stopped there is no playing row to select, so the same action answers with a toast.
        system.menu(R.id.stop);
        system.menu(R.id.goto_current_track);
        assertEquals("No track is playing from this list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoOfAnAssetOpensTheInfoDialog() {
        system.context(6, 0);
        // The info loads asynchronously; waitFor polls until the screen reports the dialog shown,
        // and trackInfoTask is cleared once the load has ended.
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));
        assertEquals("Low Hum", dialogText(R.id.title_text));
        assertEquals("A deep hum", dialogText(R.id.description_text));
        assertEquals(null, screen.trackInfoTask);
    }

    @Test
    public void streamInfoFillsTheDialogOnce() {
        // Calls showTrackInfo directly for row 1 with empty stream metadata, bypassing the context
        // menu.
        screen.showTrackInfo(screen.playlist.getItem(1), StreamMetadata.empty());
        system.settle();
        assertEquals("Middle Hum", dialogText(R.id.title_text));
        // An idle main looper after settle shows that filling the dialog posted no further work,
        // so it ran once.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}

package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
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
        screen = system.<Audio106592>startScreen(1).get();
        service = system.service(AudioService.class);
    }

    private String row(int i) {
        ListView list = screen.getListView();
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1))
                .getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        system.settle();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        system.settle();
    }

    private void tapRow(int i) {
        shadowOf(screen.getListView()).performItemClick(i);
        system.settle();
    }

    @Test
    public void listsThePlaylistAndAutoplaysTheFirstTrack() {
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertEquals("Middle Hum", row(1));
        assertTrue(service.isPlaying());
        assertEquals(PlaylistAdapter.MARK_PLAYING + "Low Hum", row(0));
        assertEquals("Low Hum", text(R.id.track_title));
        assertEquals("0:05", text(R.id.time_total));
    }

    @Test
    public void tappedRowPlaysAndAnotherStartOfTheScreenKeepsIt() {
        tapRow(2);
        assertEquals("High Hum", service.getNowPlayingText());

        // The service already plays this list: a new screen must not restart it at track 0.
        Audio106592 again = system.<Audio106592>startScreen(1).get();
        assertEquals("High Hum", service.getNowPlayingText());
        assertEquals(PlaylistAdapter.MARK_PLAYING + "High Hum", ((TextView) again.getListView().getAdapter()
                .getView(2, null, again.getListView()).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void controlsPauseBlinkPlayNextPreviousAndMenuStop() {
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // While paused the time label blinks.
        View time = screen.findViewById(R.id.time_current);
        int before = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(before, time.getVisibility());

        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        click(R.id.next);
        assertEquals("Middle Hum", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Low Hum", service.getNowPlayingText());

        menu(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals("Low Hum", row(0));
    }

    @Test
    public void seekBarSeeksTheService() {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        system.settle();
        assertEquals(3000, service.getPosition());
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatToggleWithToasts() {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        click(R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SEQUENTIAL, service.getPlayOrder());

        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, service.getRepeatMode());
    }

    @Test
    public void sharesATrackAndWhatIsPlaying() {
        RoboMenuItem share = new RoboMenuItem(1);
        share.setGroupId(4);
        screen.onContextItemSelected(share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Middle Hum", sent.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.share);
        assertEquals("Listening to Low Hum",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("About Audio Playlists", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRowElseToasts() {
        tapRow(2);
        screen.getListView().setSelection(0);
        menu(R.id.goto_current_track);
        assertEquals(2, screen.getListView().getSelectedItemPosition());

        menu(R.id.stop);
        menu(R.id.goto_current_track);
        assertEquals("No track is playing from this list", ShadowToast.getTextOfLatestToast());
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoOfAnAssetOpensTheInfoDialog() {
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));
        assertEquals("Low Hum", dialogText(R.id.title_text));
        assertEquals("A deep hum", dialogText(R.id.description_text));
        assertEquals(null, screen.trackInfoTask);
    }

    @Test
    public void streamInfoFillsTheDialogOnce() {
        screen.showTrackInfo(screen.playlist.getItem(1), StreamMetadata.empty());
        system.settle();
        assertEquals("Middle Hum", dialogText(R.id.title_text));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}

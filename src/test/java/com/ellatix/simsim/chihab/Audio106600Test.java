/*
 * Drives the Audio106600 screen, three asset tracks started as the launcher's fourth row, reading
 * AudioService back after each action. Besides the controls, menus and track info, it checks how
 * two screens share the one service: a new start takes over the service only while it is stopped
 * and leaves another screen's playing track alone. Sharing while stopped names the list's current
 * track rather than a playing one.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Audio106600 screen (three asset tracks), started from the launcher's fourth row. Only what
 * differs from Audio106589's path is tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio106600Test {
    private AndroidSystem system;
    private Audio106600 screen;
    private AudioService service;

    @Before
    public void setUp() {
        system = new AndroidSystem();
        screen = system.<Audio106600>startScreen(3).get();
        service = system.service(AudioService.class);
    }

    @Test
    public void listsTheTracksAndAutoplaysTheFirst() {
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertEquals("Third Step", system.row(2));
        assertTrue(service.isPlaying());
        assertEquals(PlaylistAdapter.MARK_PLAYING + "First Step", system.row(0));
        assertEquals("First Step", system.text(R.id.track_title));
    }

    @Test
    public void aNewStartTakesOverAStoppedServiceButNotAPlayingOne() {
        system.menu(R.id.stop);
        // With this screen stopped, starting Audio106589 takes the idle service and autoplays its
        // own first track, Morning Tone.
        Audio106589 other = system.<Audio106589>startScreen(0).get();
        assertEquals("Morning Tone", service.getNowPlayingText());

        // Restarting this screen while Morning Tone plays leaves the service alone: no row carries
        // the mark and the play button shows.
        screen = system.<Audio106600>startScreen(3).get();
        assertEquals("Morning Tone", service.getNowPlayingText());
        assertEquals("First Step", system.row(0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        // Stops through the other screen's own menu handler with a hand-built menu item, since
        // that screen is not the one under test; settle lets the stop reach the service.
        other.onOptionsItemSelected(new ActionMenuItem(other, 0, R.id.stop, 0, 0, ""));
        system.settle();
        // With the service stopped again, this new start takes it over and autoplays row 0.
        screen = system.<Audio106600>startScreen(3).get();
        assertTrue(service.isPlaying());
        assertEquals(PlaylistAdapter.MARK_PLAYING + "First Step", system.row(0));
    }

    @Test
    public void pausingBlinksTheTimeAndTheControlsMoveTheService() {
        View time = screen.findViewById(R.id.time_current);
        system.click(R.id.pause);
        assertTrue(service.isPaused());
        system.idle(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        system.idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        system.click(R.id.play);
        assertTrue(service.isPlaying());
        // Play resumes the same track, so the playlist index is still 0.
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        // From index 0, next, next and prev walk to 1, 2, then back to 1, which is Second Step.
        system.click(R.id.next);
        system.click(R.id.next);
        system.click(R.id.prev);
        assertEquals("Second Step", system.text(R.id.track_title));
        system.menu(R.id.stop);
        assertTrue(service.isStopped());
        // After stop the play button shows again in place of pause.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void seekingMovesTheServiceAndTheTimeLabel() {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The first track lasts five seconds, shown as 0:05; seeking to 2000 ms below shows 0:02.
        assertEquals("0:05", system.text(R.id.time_total));
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        system.settle();

        assertEquals(2000, service.getPosition());
        assertEquals("0:02", system.text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatReachTheServiceAndTheMenuChecks() {
        system.click(R.id.indicator_shuffle_box);
        system.click(R.id.indicator_repeat_box);
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        // Only the repeat toast is checked, because it was the last one shown.
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        // The shuffle indicator is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());

        // The menu items set each mode directly instead of stepping through modes as the indicator
        // boxes do.
        system.menu(R.id.shuffle_mode_off);
        system.menu(R.id.repeat_mode_all);
        assertEquals(PlayOrder.SEQUENTIAL, service.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        MenuBuilder options = new MenuBuilder(screen);
        screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, options);
        screen.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.shuffle_mode_off).isChecked());
        assertTrue(options.findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void sharingWhenStoppedNamesTheListsCurrentTrack() {
        // Tapping row 1 makes it the list's current track; after stop, share still names it rather
        // than row 0.
        system.tapRow(1);
        system.menu(R.id.stop);
        system.menu(R.id.share);
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Second Step", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Sharing from row 2's context entry names that row; settle runs any queued work before
        // the started activity is read.
        assertTrue(system.context(4, 2));
        system.settle();
        assertEquals("Listening to Third Step",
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
        system.tapRow(2);
        // Row 0 is selected first so that position 2 can only come from the menu action.
        screen.getListView().setSelection(0);
        system.menu(R.id.goto_current_track);
        assertEquals(2, screen.getListView().getSelectedItemPosition());

        system.menu(R.id.stop);
        system.menu(R.id.goto_current_track);
        assertEquals("No track is playing from this list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assetTrackInfoShowsTheTitleAndTheDescription() {
        system.context(6, 1);
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Second Step", system.text(dialog, R.id.title_text));
        assertEquals("The second of three", system.text(dialog, R.id.description_text));
        // An asset track has no stream status, so that text stays GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        // Once the dialog shows, both the load task and the track waiting on it have been cleared.
        assertEquals(null, screen.trackInfoTask);
        assertEquals(null, screen.pendingTrack);
    }
}

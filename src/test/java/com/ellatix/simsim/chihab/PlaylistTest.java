/*
 * Builds Audio106593's four-track playlist from resource arrays with a chosen play order and
 * repeat mode, then steps through it with advance and previous, checking which moves succeed and
 * where the index lands. advance takes a reason, so a completion and a manual skip can move
 * differently. The last test checks what each track type decides, then writes an item to a Parcel,
 * reads it back, and finds the copy in the list.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules a playlist moves by, and what a track's type decides. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Audio106593's list: two assets, a remote track and a live stream. */
    private Playlist list(PlayOrder order, RepeatMode repeat) {
        return new PlaylistExpander(app).setName("Audio106593/playlist_556992_532887_106593")
                .fromResources(app, R.array.Audio106593_track_files, R.array.Audio106593_track_titles,
                        R.array.Audio106593_track_descriptions, R.array.Audio106593_track_types)
                .setPlayOrder(order).setRepeatMode(repeat).build();
    }

    @Test
    public void sequentialStopsAtTheEndsUnlessAllTracksRepeat() {
        Playlist off = list(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        // On a fresh list the first advance lands on track 0, and previous from the first track
        // fails under OFF.
        assertTrue(off.advance(AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        assertFalse(off.previous());
        off.setCurrentIndex(3);
        // At the last index, 3, a completion under OFF fails and leaves the index where it was.
        assertFalse(off.advance(AdvanceReason.COMPLETION));
        assertEquals(3, off.getCurrentIndex());

        Playlist all = list(PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(3);
        // ALL_TRACKS wraps both ways: 3 goes to 0 on completion, and previous from 0 goes back to
        // 3.
        assertTrue(all.advance(AdvanceReason.COMPLETION));
        assertEquals(0, all.getCurrentIndex());
        assertTrue(all.previous());
        assertEquals(3, all.getCurrentIndex());
    }

    @Test
    public void oneTrackRepeatsOnlyOnCompletion() {
        Playlist one = list(PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK keeps index 1 on completion, but a manual advance still moves on to 2.
        assertTrue(one.advance(AdvanceReason.COMPLETION));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.advance(AdvanceReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOneAndBack() {
        Playlist shuffled = list(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        shuffled.setCurrentIndex(2);
        // Track 2 is chosen first, then the order is switched and shuffled, so the shuffled order
        // must begin at track 2.
        shuffled.setPlayOrder(PlayOrder.SHUFFLE);
        shuffled.shuffle();
        int[] played = new int[4];
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            played[i] = shuffled.getCurrentIndex();
            seen.add(played[i]);
            // With four tracks and repeat OFF, the first three advances succeed and the fourth
            // fails, leaving the index on played[3].
            assertEquals(i < 3, shuffled.advance(AdvanceReason.COMPLETION));
        }
        assertEquals(2, played[0]);
        assertEquals(4, seen.size());
        assertTrue(shuffled.previous());
        // previous follows the shuffled order back from played[3] to played[2], not the index
        // order.
        assertEquals(played[2], shuffled.getCurrentIndex());

        Playlist sequential = list(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        // Repeat mode does not count toward hasSameOrder, but a shuffled order does.
        assertTrue(sequential.hasSameOrder(list(PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS)));
        assertFalse(sequential.hasSameOrder(shuffled));
    }

    @Test
    public void trackTypesDecideExpansionCachingAndSharing() {
        // Audio106593's types include a remote track and a live stream and make the list
        // expandable; Audio106589's asset-only list is not.
        assertTrue(Playlist.isExpandable(app, R.array.Audio106593_track_types, R.array.Audio106593_track_files));
        assertFalse(Playlist.isExpandable(app, R.array.Audio106589_track_types, R.array.Audio106589_track_files));
        Playlist list = list(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        // The folder equals the part of the playlist name before the slash.
        assertEquals("Audio106593", list.getFolder());
        AudioItem asset = list.getItem(0);
        AudioItem remote = list.getItem(2);
        AudioItem live = list.getItem(3);
        assertTrue(asset.isAsset() && !asset.shouldShareUri() && !asset.isCacheable());
        assertTrue(remote.isCacheable() && remote.shouldShareUri() && !remote.getTrackType().isLiveStream());
        assertTrue(live.getTrackType().isLiveStream() && !live.isCacheable());
        // An index past the end gives null rather than throwing.
        assertNull(list.getItem(4));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(live, 0);
        // The read must start at the beginning, where the item was written.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader(), AudioItem.class);
        assertTrue(copy.isSameAs(live) && copy.getTrackType().isLiveStream());
        assertEquals(live.getDescription(), copy.getDescription());
        // The copy is a new object from the parcel, so indexOf finding it at 3 shows the list
        // matches items by content.
        assertEquals(3, list.indexOf(copy));
    }
}

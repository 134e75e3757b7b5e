/*
 * Holds one playlist's tracks and metadata, plus the cursor that playback moves. advance and
 * previous step through sequence(), which is either plain index order or the cached shuffled
 * order. The cached order is rebuilt whenever its length no longer matches the items, and
 * positionOf maps the current index back into it. shuffle puts the current item first, so a new
 * shuffle does not replay it before the others. isSamePlaylist compares ids only, while
 * contentEquals also compares the tracks and the current index.
 */
package com.ellatix.simsim.chihab;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A list of tracks with a current index, a play order (with its shuffled sequence), a repeat mode and
 * the playback state shown for it. Screen and service hold the same instance after setPlaylist; it
 * moves between them through static fields and JSON files (PlaylistFile). Built by PlaylistExpander.
 */
public class Playlist {
    final String id;
    final String name;
    String title;
    String description;
    String category;
    String genre;
    String album;
    String options;
    String imageUri;
    String creator;
    long createdTime;
    List<String> tags = new ArrayList<String>();
    final List<AudioItem> items = new ArrayList<AudioItem>();

    /**
     * -1 means no current item. setCurrentIndex does no range check, and getItem and
     * getCurrentItem turn any index outside the list into null.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /** The shuffled sequence of item indexes, made on first need in SHUFFLE order. */
    private int[] order;

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** True when any listed track is remote or live: such lists are built by a playlist manager. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesRes);
        String[] files = res.getStringArray(filesRes);
        // The loop stops at the shorter array, so a file with no matching type entry is never
        // looked at.
        for (int i = 0; i < files.length && i < types.length; i++) {
            if (TrackType.of(types[i]) != TrackType.ASSET) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The folder part of the name ("Audio106589" for "Audio106589/playlist_..."), "" for none. */
    public String getFolder() {
        // Without a slash, lastIndexOf gives -1, which max raises to 0, so the result is empty;
        // "a/b/c" gives "a/b".
        return name == null ? "" : name.substring(0, Math.max(0, name.lastIndexOf('/')));
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getGenre() {
        return genre;
    }

    public String getAlbum() {
        return album;
    }

    public String getOptions() {
        return options;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getCreator() {
        return creator;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<AudioItem> getTracks() {
        // Callers get a read-only view; changes go through the package-private items list.
        return Collections.unmodifiableList(items);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null for an index outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * Unlike getItem, this does no range check, so an index outside the list throws.
     */
    public String getUriAt(int index) {
        return items.get(index).getUri();
    }

    /** The index of the item with the same URI and title, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            AudioItem candidate = items.get(i);
            // The title must also match on top of isSameAs, so the same URI listed twice under
            // different titles yields different indexes.
            if (candidate.isSameAs(item) && candidate.getTitle().equals(item.getTitle())) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins when a URI occurs more than once.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The current item's index, -1 for none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check means no row counts as current while nothing is selected, even when -1 is
        // passed in.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /** A new shuffled sequence that starts with the current item, so that every other one follows it. */
    public void shuffle() {
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        // Example: with 4 items and current index 2, a shuffle of [3,0,2,1] becomes [2,3,0,1].
        // Integer.valueOf makes remove drop the value 2 rather than the element at position 2.
        Collections.shuffle(indexes);
        if (isValidIndex(currentIndex)) {
            indexes.remove(Integer.valueOf(currentIndex));
            indexes.add(0, currentIndex);
        }
        order = new int[indexes.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = indexes.get(i);
        }
    }

    /** True when the other list plays in the same order, so that no new shuffle is needed. */
    public boolean hasSameOrder(Playlist other) {
        // Sequential lists match on play order alone. For SHUFFLE, either sequence() call may
        // first rebuild a missing or stale order.
        return other != null && playOrder == other.playOrder
                && (playOrder == PlayOrder.SEQUENTIAL || Arrays.equals(sequence(), other.sequence()));
    }

    /**
     * Moves to the next item of the play order; from none, to the first. At the end ALL_TRACKS wraps
     * around and the other modes stay on the last item and return false. ONE_TRACK keeps the current
     * item when the track has completed. Returns whether an item is to be played.
     */
    public boolean advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // ONE_TRACK repeats only for COMPLETION, so any other reason still moves on. With no
        // current item, the call falls through and starts at the first item.
        if (currentIndex != -1 && reason == AdvanceReason.COMPLETION && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // Example: with sequence [2,0,1], index 0 sits at position 1, so the next position is 2
        // and the next index is 1. From index 1 the position becomes 3, past the end.
        int position = currentIndex == -1 ? 0 : positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            // Outside ALL_TRACKS, currentIndex is left as it was.
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = sequence()[position];
        return true;
    }

    /** As advance, backwards: from the first item ALL_TRACKS wraps to the last, else false. */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        // From no current item, previous also picks position 0, the first item in play order, not
        // the last.
        int position = currentIndex == -1 ? 0 : positionOf(currentIndex) - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = items.size() - 1;
        }
        currentIndex = sequence()[position];
        return true;
    }

    /** The item indexes in play order. */
    private int[] sequence() {
        if (playOrder == PlayOrder.SHUFFLE) {
            // The order is rebuilt when it is missing or its length no longer matches the item
            // count. A change that keeps the count reuses the old order.
            if (order == null || order.length != items.size()) {
                shuffle();
            }
            return order;
        }
        // Built anew on every call; only the shuffled order is cached.
        int[] sequential = new int[items.size()];
        for (int i = 0; i < sequential.length; i++) {
            sequential[i] = i;
        }
        return sequential;
    }

    private int positionOf(int index) {
        int[] sequence = sequence();
        for (int i = 0; i < sequence.length; i++) {
            if (sequence[i] == index) {
                return i;
            }
        }
        // -1 for an index that is not in the sequence. advance then goes to position 0 (-1 + 1),
        // and previous gets -2, so it wraps or returns false.
        return -1;
    }

    /** Same playlist (same id); the argument may be null. */
    public boolean isSamePlaylist(Playlist other) {
        // A null id never matches, not even another null id.
        return other != null && id != null && id.equals(other.id);
    }

    /** True when the other object is this list, or the same playlist with the same tracks and current index. */
    public boolean contentEquals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Playlist) || !isSamePlaylist((Playlist) other)) {
            return false;
        }
        Playlist list = (Playlist) other;
        // The size and current index are checked before the items are walked. Play order, repeat
        // mode and metadata are not compared.
        if (list.size() != size() || list.currentIndex != currentIndex) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(list.items.get(i))) {
                return false;
            }
        }
        return true;
    }
}

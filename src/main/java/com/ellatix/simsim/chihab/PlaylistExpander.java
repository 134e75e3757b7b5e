/*
 * Collects metadata and track sources, and build() turns them into one Playlist. Ready AudioItems
 * added with withTracks come first. Groups of four parallel arrays queued by addTracks follow,
 * turned into items in order at build time. A volatile JobState moves from PENDING through RUNNING
 * to DONE or FAILED, and once cancel() sets CANCELLED, moveTo refuses every later step.
 */
package com.ellatix.simsim.chihab;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Screens name it (new PlaylistExpander(context).setName(...)) and either add the
 * four track arrays with fromResources, or build the reduced list that a playlist manager expands;
 * managers start from a reduced list's id and name, copy its attributes and add the arrays with
 * addTracks. build() runs on the caller's thread; cancel() may come from another one.
 */
public class PlaylistExpander {
    private String id;
    private String name;
    private String title;
    private String description;
    private String category;
    private String genre;
    private String album;
    private String options;
    private String imageUri;
    private String creator;
    private long createdTime;
    private List<String> tags = new ArrayList<String>();
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * The arrays are held flat, four per addTracks call, in the order files, titles, descriptions,
     * types; build reads them back in steps of four.
     */
    private final List<String[]> trackArrays = new ArrayList<String[]>();
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * volatile so that isCancelled and the checks inside build see another thread's cancel()
     * without taking the lock.
     */
    private volatile JobState state = JobState.PENDING;

    public PlaylistExpander(Context context) {
    }

    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Names the list; a list built by a screen takes its name as id too. */
    public PlaylistExpander setName(String name) {
        this.name = name;
        return this;
    }

    /** Adds the tracks of four parallel string arrays: files (URIs), titles, descriptions and types. */
    public PlaylistExpander fromResources(Context context, int files, int titles, int descriptions, int types) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(files), res.getStringArray(titles),
                res.getStringArray(descriptions), res.getStringArray(types));
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        trackArrays.add(files);
        trackArrays.add(titles);
        trackArrays.add(descriptions);
        trackArrays.add(types);
        return this;
    }

    public PlaylistExpander withTracks(List<AudioItem> tracks) {
        // Copies the entries, so later changes to the argument list do not reach the builder; the
        // AudioItems themselves are shared.
        this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistExpander withTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander with(String category) {
        this.category = category;
        return this;
    }

    public PlaylistExpander withGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public PlaylistExpander withAlbum(String album) {
        this.album = album;
        return this;
    }

    public PlaylistExpander withTags(List<String> tags) {
        // The list is kept by reference and handed to the Playlist as is, so the caller and the
        // playlist share one list.
        this.tags = tags;
        return this;
    }

    public PlaylistExpander withOptions(String options) {
        this.options = options;
        return this;
    }

    public PlaylistExpander withImageUri(String imageUri) {
        this.imageUri = imageUri;
        return this;
    }

    public PlaylistExpander withCreatedTime(long createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public PlaylistExpander setCreator(String creator) {
        this.creator = creator;
        return this;
    }

    /** AUTOMATIC is the one mode, and build() works the same for every owner: neither is kept. */
    public PlaylistExpander setExpansionMode(ExpansionMode expansionMode) {
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setOwnerClassName(String ownerClassName) {
        return this;
    }

    /**
     * The list: the given tracks, then one item per entry of the added arrays. Null when cancelled,
     * or when the arrays differ in length or name an unknown track type.
     */
    public Playlist build() {
        // A cancel before build starts makes it return null at once, with nothing built.
        if (!moveTo(JobState.RUNNING)) {
            return null;
        }
        // A screen-built list has no id, so its name becomes the id, and isSamePlaylist then
        // matches such lists by name.
        Playlist playlist = new Playlist(id != null ? id : name, name);
        playlist.title = title;
        playlist.description = description;
        playlist.category = category;
        playlist.genre = genre;
        playlist.album = album;
        playlist.options = options;
        playlist.imageUri = imageUri;
        playlist.creator = creator;
        // 0 counts as unset and is replaced by the build time, so an explicit 0 cannot be kept.
        playlist.createdTime = createdTime != 0 ? createdTime : System.currentTimeMillis();
        playlist.tags = tags;
        playlist.items.addAll(tracks);
        for (int a = 0; a < trackArrays.size(); a += 4) {
            String[] files = trackArrays.get(a);
            String[] titles = trackArrays.get(a + 1);
            String[] descriptions = trackArrays.get(a + 2);
            String[] types = trackArrays.get(a + 3);
            // One mismatched group fails the whole build, and groups already added are dropped
            // with the playlist. For example, 3 files with 2 titles set FAILED and return null.
            if (titles.length != files.length || descriptions.length != files.length || types.length != files.length) {
                moveTo(JobState.FAILED);
                return null;
            }
            for (int i = 0; i < files.length; i++) {
                // Checked per track, so a cancel during a long group stops the build within one
                // item.
                if (isCancelled()) {
                    return null;
                }
                TrackType type;
                try {
                    type = TrackType.of(types[i]);
                } catch (IllegalArgumentException e) {
                    moveTo(JobState.FAILED);
                    return null;
                }
                // Items built from arrays carry no artist, album or year.
                playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], type, null, null, null));
            }
        }
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        if (playOrder == PlayOrder.SHUFFLE) {
            // Shuffled while currentIndex is still -1, so no item is forced to the front and the
            // order exists before the list is handed out.
            playlist.shuffle();
        }
        // A cancel that arrives after the loop still discards the finished list.
        return moveTo(JobState.DONE) ? playlist : null;
    }

    /** Moves on to the next state unless cancelled meanwhile; false when cancelled. */
    private synchronized boolean moveTo(JobState next) {
        // CANCELLED is the only state moveTo will not leave. From DONE or FAILED, a second build()
        // on the same builder runs again.
        if (state == JobState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    /**
     * Synchronized with moveTo, so a move cannot pass its check and then overwrite a cancel that
     * arrived in between.
     */
    public synchronized void cancel() {
        state = JobState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }
}

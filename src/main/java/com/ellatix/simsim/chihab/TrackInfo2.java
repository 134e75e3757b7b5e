/*
 * A mutable holder of a track's tags, whose text fields all start as "" and whose tag list starts
 * empty.
 */
package com.ellatix.simsim.chihab;

import java.util.ArrayList;
import java.util.List;

// Five text fields and a list, all starting empty
final class TrackInfo2 {
    /**
     * The shared instance is built with no owner; its fields are package-visible, so anything
     * assigned to it is seen by every caller of empty().
     */
    private static final TrackInfo2 EMPTY = new TrackInfo2(null);
    String title;
    String artist;
    String album;
    String genre;
    String year;
    List tags;
    /**
     * Set once at construction and never reassigned.
     */
    private final MetadataBuilder owner;

    /**
     * Every text field starts as "" rather than null, so the getters return "" until a caller
     * assigns a field.
     */
    TrackInfo2(final MetadataBuilder owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.year = "";
        this.tags = new ArrayList();
    }

    static TrackInfo2 empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}

package com.ellatix.simsim.chihab;

import java.util.ArrayList;
import java.util.List;

// Four text fields and a list, all starting empty
final class TrackInfo {
    String title;
    String artist;
    String album;
    String genre;
    List tags;
    /**
     * Set once at construction and never reassigned.
     */
    private final TrackInfoSource owner;

    private TrackInfo(final TrackInfoSource owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.tags = new ArrayList();
    }

    /**
     * The byte argument is ignored; it only exposes this constructor within the package.
     */
    TrackInfo(final TrackInfoSource owner, final byte marker) {
        this(owner);
    }
}

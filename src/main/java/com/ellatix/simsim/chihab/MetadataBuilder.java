/*
 * The fluent setters record each tag as it is read. build() gives the TrackInfo2 the builder
 * itself, then the title, artist, album, year and genre; the duration stays in the builder.
 */
package com.ellatix.simsim.chihab;

// Collects the tags MetadataLoader reads and builds the TrackInfo2 that owns them
final class MetadataBuilder {

    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    MetadataBuilder title(final String title) {
        this.title = title;
        return this;
    }

    MetadataBuilder artist(final String artist) {
        this.artist = artist;
        return this;
    }

    MetadataBuilder album(final String album) {
        this.album = album;
        return this;
    }

    MetadataBuilder year(final String year) {
        this.year = year;
        return this;
    }

    /**
     * Kept by the builder only; TrackInfo2 holds no duration.
     */
    MetadataBuilder duration(final String duration) {
        this.duration = duration;
        return this;
    }

    MetadataBuilder genre(final String genre) {
        this.genre = genre;
        return this;
    }

    TrackInfo2 build() {
        // Each call makes a new TrackInfo2 from the builder's current values, so one builder can
        // be changed and built again.
        final TrackInfo2 trackInfo = new TrackInfo2(this);
        trackInfo.title = title;
        trackInfo.artist = artist;
        trackInfo.album = album;
        trackInfo.year = year;
        trackInfo.genre = genre;
        return trackInfo;
    }
}

/*
 * Holds one parsed reading of a stream server's status page as immutable values. A single shared
 * empty instance stands for "no metadata", so callers can test for it with ==.
 */
package com.ellatix.simsim.chihab;

// The figures of a stream server's status page (7.html), in the page's order
final class StreamMetadata {

    /**
     * Its status of 0 means the empty instance reads as a down stream with no song.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    /**
     * Listeners connected at the moment the page was read.
     */
    private final int currentListeners;
    private final int status;
    /**
     * The highest listener count the server has seen.
     */
    private final int peakListeners;
    /**
     * The server's configured listener limit.
     */
    private final int maxListeners;
    /**
     * Distinct listeners, as the server counts them.
     */
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * The argument order follows the page's field order; swapping two int arguments still compiles
     * but mislabels the figures.
     */
    StreamMetadata(final int currentListeners, final int status, final int peakListeners,
            final int maxListeners, final int uniqueListeners, final int bitrate, final String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The one "no metadata" instance; callers compare with it by reference.
     */
    static StreamMetadata empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * 1 while the stream is up, 0 when it is down.
     */
    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * In kbps.
     */
    int getBitrate() {
        return bitrate;
    }

    /**
     * Never null; "" when the stream names no song.
     */
    String getSongTitle() {
        return songTitle;
    }
}

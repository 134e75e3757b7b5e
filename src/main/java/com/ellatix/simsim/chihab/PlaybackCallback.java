/*
 * Success hands over a StreamMetadata; failure hands back the URI, so a caller that loads several
 * streams can tell which one failed.
 */
package com.ellatix.simsim.chihab;

// Receives a live stream's status page, or the error that kept it from loading
interface PlaybackCallback {

    void onTrackReady(StreamMetadata metadata);

    /**
     * @param uri  the stream URI as given to the task
     * @param code -1 for an HTTP or I/O failure, -3 for a status page that could not be parsed
     */
    void onError(String uri, int code);
}

/*
 * One method, handed the TrackInfo2 once its tags have been read.
 */
package com.ellatix.simsim.chihab;

// Receives the tags a track-info task has read
interface MetadataCallback2 {

    void onMetadataLoaded(TrackInfo2 trackInfo);
}

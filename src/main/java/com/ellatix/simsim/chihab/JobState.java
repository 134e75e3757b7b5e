/*
 * Steps of a PlaylistFile read or write job.
 */
package com.ellatix.simsim.chihab;

// The state of a PlaylistFile read or write.
public enum JobState {
    PENDING, RUNNING, DONE, FAILED, CANCELLED
}

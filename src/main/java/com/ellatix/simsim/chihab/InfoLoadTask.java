/*
 * Lets a screen cancel either track-info task through one type. Both tasks drop their callback
 * when cancelled.
 */
package com.ellatix.simsim.chihab;

// A running track-info load; AsyncTask's own cancel meets it
interface InfoLoadTask {

    boolean cancel(boolean mayInterruptIfRunning);
}

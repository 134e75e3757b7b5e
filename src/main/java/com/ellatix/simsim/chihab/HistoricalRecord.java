/*
 * Holds one weighted pick of an activity; HistoryPersisterImpl sums the weights of all records
 * that name the same activity.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;

// One choice in a ChooserHistoryModel's history: which activity, when, and with what weight.
final class HistoricalRecord {

    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(final ComponentName activity, final long time, final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}

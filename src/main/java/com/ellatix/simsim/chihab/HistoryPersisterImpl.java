/*
 * Recomputes every entry's weight from scratch and sorts the list in place. For example, records A
 * 1.0, B 0.5 and A 0.5 give A 1.5 and B 0.5, so A comes first.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Gives each activity entry the summed weight of its records and orders the entries heaviest first.
final class HistoryPersisterImpl implements HistoryPersister {

    /**
     * The model argument is not kept.
     */
    HistoryPersisterImpl(final ChooserHistoryModel model) {
    }

    @Override
    public final void update(final List activities, final List records) {
        Map entriesByName = new HashMap();
        for (int i = 0; i < activities.size(); ++i) {
            ActivityEntry entry = (ActivityEntry) activities.get(i);
            // Weights are reset first, so repeated calls do not add up.
            entry.weight = 0.0F;
            // The key is built from package and class name so that it equals the ComponentName in
            // each record. With two entries for one component, only the last one listed keeps its
            // key and gets the weight.
            entriesByName.put(new ComponentName(entry.resolveInfo.activityInfo.packageName, entry.resolveInfo.activityInfo.name), entry);
        }
        for (int i = 0; i < records.size(); ++i) {
            HistoricalRecord record = (HistoricalRecord) records.get(i);
            ActivityEntry entry = (ActivityEntry) entriesByName.get(record.activity);
            // Records for activities missing from the list are ignored.
            if (entry != null) {
                entry.weight += record.weight;
            }
        }
        Collections.sort(activities, new Comparator() {
            @Override
            public int compare(final Object first, final Object second) {
                // Second is compared to first to sort in descending order. The sort is stable, so
                // entries with equal weight keep their earlier order.
                return Float.compare(((ActivityEntry) second).weight, ((ActivityEntry) first).weight);
            }
        });
    }
}

/*
 * Pairs one resolved activity with a mutable weight; the constructor sets only resolveInfo, so
 * weight starts at 0.0 until something assigns it.
 */
package com.ellatix.simsim.chihab;

import android.content.pm.ResolveInfo;

// One activity that can take a ChooserHistoryModel's intent, weighted by the history of choices.
final class ActivityEntry {

    final ResolveInfo resolveInfo;
    float weight;

    ActivityEntry(final ChooserHistoryModel model, final ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }
}

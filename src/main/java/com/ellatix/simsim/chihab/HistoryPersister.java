/*
 * Keeps a ChooserHistoryModel's entries in step with its records. The lists are raw, so
 * implementations cast their elements.
 */
package com.ellatix.simsim.chihab;

import java.util.List;

// Brings a ChooserHistoryModel's activity entries in line with its historical records.
interface HistoryPersister {

    void update(List activities, List records);
}

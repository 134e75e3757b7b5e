/*
 * Serializes the chooser history as UTF-8 XML. A records root holds one record element per
 * HistoricalRecord, and its activity, time and weight attributes carry the flattened component
 * name, the timestamp and the weight. LoadHistoryTask reads the file with these same constants, so
 * the file format is defined here.
 */
package com.ellatix.simsim.chihab;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Writes a copy of a ChooserHistoryModel's records to its app-private history file, one element per
// record; LoadHistoryTask reads them back.
final class PersistHistoryTask implements Runnable {

    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTR_ACTIVITY = "activity";
    static final String ATTR_TIME = "time";
    static final String ATTR_WEIGHT = "weight";

    private final ChooserHistoryModel model;

    PersistHistoryTask(final ChooserHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.instanceLock) {
            // The copy is taken under the model's lock and written outside it, so the file I/O
            // never holds the lock and later changes to the model do not disturb the loop.
            records = new ArrayList(model.historicalRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file rather than appending to it.
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_RECORDS);
            for (int i = 0; i < records.size(); ++i) {
                HistoricalRecord record = (HistoricalRecord) records.get(i);
                serializer.startTag(null, TAG_RECORD);
                serializer.attribute(null, ATTR_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ATTR_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTR_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_RECORD);
            }
            serializer.endTag(null, TAG_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
        } finally {
            // out stays null when openFileOutput itself fails, and then there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

/*
 * Parses the saved XML into HistoricalRecord objects and merges them into the model under its
 * instance lock, so no reader of historicalRecords sees a half-added batch. The notification is
 * posted to the handler rather than called, so observers run on that handler's thread. The element
 * and attribute names are PersistHistoryTask's constants, so the two classes must change together.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Reads a ChooserHistoryModel's history file (written by PersistHistoryTask) in front of the
// records it holds, then lets its observers know on the model's handler. No file means no history.
final class LoadHistoryTask implements Runnable {

    private final ChooserHistoryModel model;

    LoadHistoryTask(final ChooserHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        // Records collect here first and reach the model only after the whole file has been read,
        // so a parse failure leaves the model untouched.
        List loaded = new ArrayList();
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException e) {
            // Returning here skips both the merge and the notification, so observers hear nothing
            // when there is no file.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only start tags with the record element's name count; the enclosing records element
            // and every other event are passed over.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && PersistHistoryTask.TAG_RECORD.equals(parser.getName())) {
                    loaded.add(new HistoricalRecord(
                            ComponentName.unflattenFromString(parser.getAttributeValue(null, PersistHistoryTask.ATTR_ACTIVITY)),
                            Long.parseLong(parser.getAttributeValue(null, PersistHistoryTask.ATTR_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, PersistHistoryTask.ATTR_WEIGHT))));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A malformed or unreadable file drops every record read so far, so the model gets all
            // or nothing. The code below still merges the empty list and notifies the observers.
            loaded.clear();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        synchronized (model.instanceLock) {
            // Index 0 puts the loaded batch ahead of any records already in the model, and keeps
            // the file's order within the batch.
            model.historicalRecords.addAll(0, loaded);
        }
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                model.notifyOnChanged();
            }
        });
    }
}

/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a list of past choices. getInstance hands out the instance under a static lock and, on first
 * use, queues a LoadHistoryTask on a single background thread. Each recorded choice is appended,
 * trimmed to historyMaxSize, and queued for saving with PersistHistoryTask. It is then pushed
 * through historyPersister.update before observers are told.
 */
package com.ellatix.simsim.chihab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable {

    static final String LOG_TAG = ChooserHistoryModel.class.getSimpleName();

    /**
     * Guards modelsByHistoryFile so that two callers with the same name get one instance.
     */
    private static final Object LOCK = new Object();

    final Object instanceLock = new Object();
    private static final Map modelsByHistoryFile = new HashMap();
    /**
     * There is one thread, so load and save tasks for all models run one at a time in submission
     * order.
     */
    private static final Executor historyExecutor = Executors.newSingleThreadExecutor();

    private final List activities = new ArrayList();
    /**
     * Oldest first: new records are appended and pruning removes from index 0.
     */
    final List historicalRecords = new ArrayList();
    private Intent intent;
    private HistoryPersister historyPersister;
    private OnChooseActivityListener chooseListener;
    private int historyMaxSize;
    private boolean canReadHistory;
    private boolean readHistoryDone;
    boolean canWriteHistory;
    final Handler handler;
    final Context context;
    final String historyFileName;

    public static ChooserHistoryModel getInstance(Context context, String historyFileName) {
        synchronized(LOCK) {
            ChooserHistoryModel instance = (ChooserHistoryModel)modelsByHistoryFile.get(historyFileName);
            if (instance == null) {
                instance = new ChooserHistoryModel(context, historyFileName);
                modelsByHistoryFile.put(historyFileName, instance);
            }

            // Both flags start true, so the first call for a new instance queues a load and sets
            // readHistoryDone, which addHistoricalRecord requires.
            synchronized(instance.instanceLock) {
                if (instance.canReadHistory && instance.canWriteHistory) {
                    instance.canReadHistory = false;
                    instance.readHistoryDone = true;
                    if (!TextUtils.isEmpty(instance.historyFileName)) {
                        // With an empty or null name nothing is loaded, but readHistoryDone is
                        // still set.
                        historyExecutor.execute(new LoadHistoryTask(instance));
                    }
                }

                return instance;
            }
        }
    }

    private ChooserHistoryModel(Context context, String historyFileName) {
        this.historyPersister = new HistoryPersisterImpl(this);
        this.historyMaxSize = 50;
        this.canReadHistory = true;
        this.readHistoryDone = false;
        this.canWriteHistory = true;
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        // Example: "recent" becomes "recent.xml", "recent.xml" stays as is, and an empty or null
        // name is kept as given.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }

    }

    /**
     * Returns ArrayList.add's result. readHistoryDone is set by getInstance, so the check below
     * holds for instances obtained there.
     */
    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        synchronized(this.instanceLock) {
            boolean added = this.historicalRecords.add(historicalRecord);
            if (added) {
                this.canWriteHistory = true;
                this.pruneExcessiveRecords();

                synchronized(this.instanceLock) {
                    if (!this.readHistoryDone) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    // canWriteHistory was just set true, so each added record queues one
                    // PersistHistoryTask when the file name is non-empty.
                    if (this.canWriteHistory) {
                        this.canWriteHistory = false;
                        this.canReadHistory = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            historyExecutor.execute(new PersistHistoryTask(this));
                        }
                    }
                }

                this.notifyOnChanged();
            }

            return added;
        }
    }

    final void notifyOnChanged() {
        synchronized(this.instanceLock) {
            // Observers are not told while no activities are resolved or the persister is null;
            // update receives a read-only view of the records.
            if (this.historyPersister != null && !this.activities.isEmpty()) {
                HistoryPersister historyPersister = this.historyPersister;
                historyPersister.update(this.activities, Collections.unmodifiableList(this.historicalRecords));
                this.notifyChanged();
            }
        }
    }

    final void pruneExcessiveRecords() {
        List historicalRecords = this.historicalRecords;
        // Example: 53 records against the cap of 50 give 3, which removes the three oldest.
        int pruneCount = historicalRecords.size() - this.historyMaxSize;
        if (pruneCount > 0) {
            this.canWriteHistory = true;

            for(int i = 0; i < pruneCount; ++i) {
                historicalRecords.remove(0);
            }
        }

    }

    public final int getActivityCount() {
        synchronized(this.instanceLock) {
            return this.activities.size();
        }
    }

    /**
     * Matches by reference rather than equals, and returns -1 if no entry holds that exact
     * ResolveInfo.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List activities = this.activities;
        int activityCount = activities.size();

        for(int i = 0; i < activityCount; ++i) {
            ActivityEntry currentActivity = (ActivityEntry)activities.get(i);
            if (currentActivity.resolveInfo == activity) {
                return i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized(this.instanceLock) {
            return ((ActivityEntry)this.activities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized(this.instanceLock) {
            // Compared by reference, so passing the same Intent again does not re-query the
            // package manager.
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    List resolveInfos = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    int resolveInfoCount = resolveInfos.size();

                    for(int i = 0; i < resolveInfoCount; ++i) {
                        ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
                        this.activities.add(new ActivityEntry(this, resolveInfo));
                    }

                    this.notifyOnChanged();
                } else {
                    // A null intent leaves the list empty and notifies observers directly, since
                    // notifyOnChanged skips an empty list.
                    this.notifyChanged();
                }

            }
        }
    }

    public final void setOnChooseActivityListener(OnChooseActivityListener listener) {
        this.chooseListener = listener;
    }

    public final Intent chooseActivity(int index) {
        ActivityEntry chosenEntry = (ActivityEntry)this.activities.get(index);
        ComponentName chosenName = new ComponentName(chosenEntry.resolveInfo.activityInfo.packageName, chosenEntry.resolveInfo.activityInfo.name);
        // The returned intent is a copy of the current intent, made explicit by the chosen
        // component.
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosenName);
        if (this.chooseListener != null) {
            // A blocked choice returns null and records nothing.
            if (this.chooseListener.isChoiceBlocked()) {
                return null;
            }
        }

        // Each pick counts with weight 1.0.
        HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F);
        this.addHistoricalRecord(historicalRecord);
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized(this.instanceLock) {
            return this.activities.isEmpty() ? null : ((ActivityEntry)this.activities.get(0)).resolveInfo;
        }
    }

    public final void setDefaultActivity(int index) {
        ActivityEntry newDefaultActivity = (ActivityEntry)this.activities.get(index);
        ActivityEntry oldDefaultActivity = (ActivityEntry)this.activities.get(0);
        float weight;
        if (oldDefaultActivity != null) {
            // Example: an old default weight of 3.0 and a chosen weight of 1.0 give 3.0 - 1.0 +
            // 5.0 = 7.0.
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F;
        } else {
            weight = 1.0F;
        }

        ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
        HistoricalRecord historicalRecord = new HistoricalRecord(defaultName, System.currentTimeMillis(), weight);
        this.addHistoricalRecord(historicalRecord);
    }
}

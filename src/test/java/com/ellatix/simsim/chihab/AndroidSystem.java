package com.ellatix.simsim.chihab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the Android system's part under Robolectric, and no more: creates the app's real services,
 * hands their binders to bound connections, delivers started intents to onStartCommand and idles the
 * loopers so that IntentService work and broadcasts arrive. MediaPlayer is Robolectric's device.
 */
public final class AndroidSystem {
    /** Duration that Robolectric's MediaPlayer reports for every track. */
    public static final int TRACK_MS = 5000;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gives access to the started-service queue and to the bind table that bindable fills.
     */
    public final ShadowApplication shadowApp = shadowOf(app);
    private final Map<String, Service> services = new LinkedHashMap<>();
    /**
     * Counts up from 1 across every delivered intent, as the system's start ids do.
     */
    private int startId;
    /** The screen started last, in front: the user's helpers below act on it. */
    private SherlockListActivity front;

    public AndroidSystem() {
        // MediaInfo(TRACK_MS, 0) gives every source a 5000 ms duration and no preparation delay,
        // so prepare completes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // Robolectric hands the last binder set here to every bind; no screen binds the cache service.
        bindable("com.ellatix.simsim.chihab.AudioCacheService");
        bindable("com.ellatix.simsim.chihab.AudioService");
    }

    /** Creates the service now so that bindService calls receive its binder. */
    private void bindable(String className) {
        // A class that is not on the test classpath is skipped, so the constructor still works
        // when that service is absent.
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        Service service = service(className);
        // Binding is done once, at construction; every later bindService call gets this same
        // binder and reaches the one service instance.
        IBinder binder = service.onBind(new Intent(app, service.getClass()));
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, className), binder);
    }

    /** The one instance of a service, created as the system would on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(String className) {
        // Creating the service runs its onCreate once; later calls return the cached object, so
        // state is shared across tests' calls.
        Service service = services.get(className);
        if (service == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(className);
                service = Robolectric.buildService(type).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, service);
        }
        return (T) service;
    }

    public <T extends Service> T service(Class<T> type) {
        return service(type.getName());
    }

    /** Delivers one intent to its service's onStartCommand, as startService would. */
    public void start(Intent intent) {
        // Needs an explicit intent: an intent with no component throws NullPointerException here.
        Service service = service(intent.getComponent().getClassName());
        // An IntentService only queues the intent onto its worker looper here; settle runs that
        // queued work.
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Runs every started intent and posted task until nothing is left (bounded). */
    public void settle() {
        // Capped at 50 rounds, so services that keep restarting each other cannot hang a test.
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            // Drains intents that screens and services started during the previous idling.
            Intent next = shadowApp.getNextStartedService();
            boolean worked = false;
            while (next != null) {
                // Implicit intents have no service to go to and are dropped, but they still count
                // as work for this round.
                if (next.getComponent() != null) {
                    start(next);
                }
                worked = true;
                next = shadowApp.getNextStartedService();
            }
            for (Service service : services.values()) {
                // IntentService keeps its worker looper in a private field, which is read by
                // reflection because no accessor exists.
                Looper looper = service instanceof IntentService
                        ? ReflectionHelpers.getField(service, "mServiceLooper") : null;
                if (looper != null) {
                    // A background looper looks idle while it runs a task: idle() waits for it.
                    worked |= !shadowOf(looper).isIdle();
                    shadowOf(looper).idle();
                }
            }
            // A second pass over the main looper delivers the broadcasts and callbacks that the
            // worker threads just posted.
            ShadowLooper.idleMainLooper();
            // Stops only after a round that did nothing and left no started intent and no
            // main-looper task.
            if (!worked && shadowApp.peekNextStartedService() == null && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Settles until the condition holds, for work on real background threads (bounded). */
    public boolean waitFor(BooleanSupplier condition) {
        // Allows 10 seconds of wall-clock time, for threads that Robolectric's loopers do not
        // drive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep gives real background threads time to finish between settles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the test runner still sees the interruption.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check, so a condition that became true right at the deadline still counts.
        return condition.getAsBoolean();
    }

    /** The launcher, started as the device's home screen would. */
    public ActivityController<LauncherActivity> launcher() {
        // setup runs the launcher through create, start, resume and becoming visible, as a real
        // launch would.
        return Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    /** Taps row {@code row} of the launcher and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> startScreen(int row) {
        // A new launcher is built on every call, so earlier taps leave no state behind.
        LauncherActivity launcher = launcher().get();
        ListView list = launcher.getListView();
        shadowOf(list).performItemClick(row);
        // The launcher's click only records the intent; the screen is built from it below so its
        // extras arrive unchanged.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Only list screens are supported; the cast fails for any other activity.
            front = (SherlockListActivity) controller.get();
            // Lets the screen's service binding and any autoplay finish before the test looks at
            // it.
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a TextView under {@code root}. */
    public String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The text of a TextView on the screen in front. */
    public String text(int id) {
        return text(front.getWindow().getDecorView(), id);
    }

    /** What row {@code index} of the screen's list shows. */
    public String row(int index) {
        ListView list = front.getListView();
        // Passing a null convertView builds a fresh row view, so the text reflects the adapter's
        // current data.
        return text(list.getAdapter().getView(index, null, list), android.R.id.text1);
    }

    /** The user clicks a view of the screen. */
    public void click(int id) {
        front.findViewById(id).performClick();
        settle();
    }

    /** The user chooses an options menu item. */
    public void menu(int id) {
        // Only the item id matters here; the menu item is given an empty title.
        front.onOptionsItemSelected(new ActionMenuItem(front, 0, id, 0, 0, ""));
        settle();
    }

    /** The user taps row {@code index} of the list. */
    public void tapRow(int index) {
        shadowOf(front.getListView()).performItemClick(index);
        settle();
    }

    /** The user chooses an entry (its group) of row {@code index}'s context menu; true if handled. */
    public boolean context(int group, int index) {
        // The RoboMenuItem's item id carries the row index, and the group picks which context-menu
        // entry was chosen.
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(group);
        return front.onContextItemSelected(item);
    }

    /** Lets {@code ms} of the main looper's time pass. */
    public void idle(long ms) {
        // Advances the main looper's clock and runs every post that falls due, such as the fake
        // player's completion after TRACK_MS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

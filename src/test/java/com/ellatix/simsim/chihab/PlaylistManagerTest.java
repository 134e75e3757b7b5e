/*
 * Exercises each playlist manager service through intents built from strings: actions are prefix +
 * id + ".PlaylistManager.action.X", and extras are prefix + "PlaylistManager.extra.X". A test
 * hands the manager a reduced playlist through its static setter, then sends EXPAND, LOAD or
 * CANCEL. run() starts the intents, settles, and returns only the broadcasts sent since its last
 * call, with the action prefix stripped. status() reads the STATUS string each manager keeps in
 * its own shared preferences. To time a cancellation, the service's worker looper is paused, so
 * CANCEL arrives while the earlier work is still queued.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The playlist managers, started as the system would, expanding a screen's arrays, saving and loading. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Common prefix of most managers; the Audio106590 and Audio106591 managers use
     * "com.example.player." instead.
     */
    private static final String P = "com.ellatix.simsim.chihab.";
    private final AndroidSystem system = new AndroidSystem();
    /**
     * Number of broadcasts already returned by run(), which makes it a cursor into the app's
     * broadcast log across calls within one test.
     */
    private int seen;

    @Test
    public void manager106590ExpandsSavesAndLoads() {
        // The Audio106590 manager is tested on the Audio106589 arrays, and the Audio106594 manager
        // below on Audio106592's.
        expandSaveLoad("com.example.player.", "Audio106590", Audio106590_PlaylistManager.class, "Audio106589",
                Audio106590_PlaylistManager::setCurrentPlaylist, Audio106590_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void manager106592ExpandsSavesAndLoads() {
        expandSaveLoad(P, "Audio106593", Audio106593_PlaylistManager.class, "Audio106593",
                Audio106593_PlaylistManager::setCurrentPlaylist, Audio106593_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void manager106594ExpandsSavesAndLoads() {
        expandSaveLoad(P, "Audio106594", Audio106594_PlaylistManager.class, "Audio106592",
                Audio106594_PlaylistManager::setCurrentPlaylist, Audio106594_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void manager106589ExpandsSavesAndLoads() {
        expandSaveLoad(P, "Audio106589", Audio106589_PlaylistManager.class, "Audio106589",
                Audio106589_PlaylistManager::setPlaylist, Audio106589_PlaylistManager::getPlaylist);
    }

    @Test
    public void manager106600ExpandsSavesAndLoads() {
        expandSaveLoad(P, "Audio106600", Audio106600_PlaylistManager.class, "Audio106600",
                Audio106600_PlaylistManager::setPlaylist, Audio106600_PlaylistManager::getPlaylist);
    }

    @Test
    public void loadReportsMissingAgedAndBrokenFilesAndCancelStopsQueuedWork() throws Exception {
        String id = "Audio106598";
        Class<? extends Service> type = Audio106598_PlaylistManager.class;
        // With no saved file, LOAD ends in PLAYLIST_NOT_LOADED, and both its broadcast and the
        // stored status say NOT_FOUND.
        assertEquals(List.of("PLAYLIST_NOT_LOADED"), run(P, id, type, load(P, id, type)));
        assertEquals("NOT_FOUND", last().getStringExtra(P + "PlaylistManager.extra.STATUS"));
        assertEquals("NOT_FOUND", status(P, id));

        Playlist list = screenList("Audio106589", true);
        PlaylistFile aged = new PlaylistFile(list);
        // Backdating the saved timestamp by 25 hours makes the next LOAD report STALE, so the
        // default maximum age is less than that.
        aged.timestamp -= 25L * 60 * 60 * 1000;
        aged.save(system.app, id + "_playlist.json");
        assertEquals(List.of("PLAYLIST_NOT_LOADED"), run(P, id, type, load(P, id, type)));
        assertEquals("STALE", last().getStringExtra(P + "PlaylistManager.extra.STATUS"));
        assertEquals("STALE", status(P, id));

        try (FileOutputStream out = system.app.openFileOutput(id + "_playlist.json", Context.MODE_PRIVATE)) {
            // A readable first line with a timestamp, then a cut-off second line, so the file is
            // found but cannot be parsed.
            out.write("{\"timestamp\":1}\n{\"id\":".getBytes());
        }
        // Timestamp 1 would otherwise be stale; with the age limit set to 0 the result is
        // ERROR_LOADING, so the failure comes from parsing.
        Intent noAgeCheck = load(P, id, type).putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        assertEquals(List.of("PLAYLIST_NOT_LOADED"), run(P, id, type, noAgeCheck));
        assertEquals("ERROR_LOADING", status(P, id));

        // Arrays of unequal length: the expander builds nothing.
        Audio106598_PlaylistManager.setCurrentPlaylist(screenList("Audio106589", false));
        // Audio106593's four files with Audio106589's three titles give arrays of unequal length.
        Intent mismatched = expand(P, id, type, "Audio106593")
                .putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audio106589_track_titles);
        assertEquals(List.of("ERROR"), run(P, id, type, mismatched));
        assertEquals("ERROR_EXPANDING", status(P, id));

        // A CANCEL reaches onStartCommand while a LOAD still waits in the queue.
        Looper looper = ReflectionHelpers.getField(system.service(type), "mServiceLooper");
        shadowOf(looper).pause();
        system.start(load(P, id, type));
        system.start(new Intent(P + id + ".PlaylistManager.action.CANCEL").setClass(system.app, type));
        // No intents are passed, so run() only settles and collects what the two starts above
        // produced: one ERROR for the cancelled LOAD.
        assertEquals(List.of("ERROR"), run(P, id, type));
        assertEquals("CANCELLED_LOADING", last().getStringExtra(P + "PlaylistManager.extra.STATUS"));
        assertEquals("CANCELLED_LOADING", status(P, id));
    }

    @Test
    public void aMissingArrayOrAnEarlyCancelEndsAnExpandWithOneError() {
        expandErrors("com.example.player.", "Audio106590", Audio106590_PlaylistManager.class,
                Audio106590_PlaylistManager::setCurrentPlaylist);
        expandErrors("com.example.player.", "Audio106591", Audio106591_PlaylistManager.class,
                Audio106591_PlaylistManager::setCurrentPlaylist);
        expandErrors(P, "Audio106592", Audio106592_PlaylistManager.class, Audio106592_PlaylistManager::setCurrentPlaylist);
        expandErrors(P, "Audio106593", Audio106593_PlaylistManager.class, Audio106593_PlaylistManager::setCurrentPlaylist);
        expandErrors(P, "Audio106594", Audio106594_PlaylistManager.class, Audio106594_PlaylistManager::setCurrentPlaylist);
        expandErrors(P, "Audio106597", Audio106597_PlaylistManager.class, Audio106597_PlaylistManager::setCurrentPlaylist);
        expandErrors(P, "Audio106589", Audio106589_PlaylistManager.class, Audio106589_PlaylistManager::setPlaylist);
        expandErrors(P, "Audio106598", Audio106598_PlaylistManager.class, Audio106598_PlaylistManager::setCurrentPlaylist);
        expandErrors(P, "Audio106600", Audio106600_PlaylistManager.class, Audio106600_PlaylistManager::setPlaylist);
    }

    /** An EXPAND without its titles array, then one that a CANCEL reaches before it makes its own expander. */
    private void expandErrors(String prefix, String id, Class<? extends Service> type, Consumer<Playlist> setPlaylist) {
        setPlaylist.accept(screenList("Audio106589", false));
        Intent noTitles = expand(prefix, id, type, "Audio106589");
        // With the titles extra removed, only three of the four arrays are given, which must end
        // in a single ERROR and ERROR_EXPANDING.
        noTitles.removeExtra(prefix + "PlaylistManager.extra.TITLES_RES_ID");
        // The manager id is the assertion message, so a failure names the manager that broke the
        // rule.
        assertEquals(id, List.of("ERROR"), run(prefix, id, type, noTitles));
        assertEquals(id, "ERROR_EXPANDING", status(prefix, id));

        Looper looper = ReflectionHelpers.getField(system.service(type), "mServiceLooper");
        shadowOf(looper).pause();
        system.start(expand(prefix, id, type, "Audio106589"));
        system.start(new Intent(prefix + id + ".PlaylistManager.action.CANCEL").setClass(system.app, type));
        // The cancelled EXPAND also broadcasts exactly one ERROR, and the stored status is
        // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
        assertEquals(id, List.of("ERROR"), run(prefix, id, type));
        assertEquals(id, "CANCELLED_EXPANDING", status(prefix, id));
    }

    private void expandSaveLoad(String prefix, String id, Class<? extends Service> type, String screen,
            Consumer<Playlist> setPlaylist, Supplier<Playlist> getPlaylist) {
        // The reduced list has its name and modes but no tracks, for the manager to fill in from
        // the arrays.
        setPlaylist.accept(screenList(screen, false));
        Intent expand = expand(prefix, id, type, screen)
                .putExtra(prefix + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // SAVE_AFTER_EXPANDING makes the manager save right after expanding, so two broadcasts
        // arrive in that order and the file appears in the app's files directory.
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), run(prefix, id, type, expand));
        assertEquals("SAVED", status(prefix, id));
        assertTrue(new File(system.app.getFilesDir(), id + "_playlist.json").isFile());
        List<String> expanded = titles(getPlaylist.get());
        // The expanded list must match the list built directly from the four arrays, title and URI
        // for each track.
        assertEquals(titles(screenList(screen, true)), expanded);
        assertTrue(expanded.size() >= 2);

        // Clearing the manager's playlist makes sure what getPlaylist returns after LOAD came from
        // the saved file.
        setPlaylist.accept(null);
        assertEquals(List.of("PLAYLIST_LOADED"), run(prefix, id, type, load(prefix, id, type)));
        assertEquals("FRESH", status(prefix, id));
        assertEquals(expanded, titles(getPlaylist.get()));
        // substring(5) drops the leading "Audio", so "Audio106589" gives an id ending in
        // "_106589", the same name screenList set.
        assertEquals(screen + "/playlist_556992_532887_" + screen.substring(5), getPlaylist.get().getId());
    }

    /** The list a screen builds: reduced (to expand) or with its four arrays. */
    private Playlist screenList(String screen, boolean withArrays) {
        PlaylistExpander expander = new PlaylistExpander(system.app)
                .setName(screen + "/playlist_556992_532887_" + screen.substring(5));
        if (withArrays) {
            expander.fromResources(system.app, array(screen, "files"), array(screen, "titles"),
                    array(screen, "descriptions"), array(screen, "types"));
        }
        return expander.setExpansionMode(ExpansionMode.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwnerClassName(P + screen).build();
    }

    private int array(String screen, String part) {
        // Resolves an array such as "Audio106589_track_titles" by name in the app's package;
        // getIdentifier returns 0 when no such array exists.
        return system.app.getResources().getIdentifier(screen + "_track_" + part, "array", system.app.getPackageName());
    }

    private Intent expand(String prefix, String id, Class<? extends Service> type, String screen) {
        String extra = prefix + "PlaylistManager.extra.";
        return new Intent(prefix + id + ".PlaylistManager.action.EXPAND").setClass(system.app, type)
                .putExtra(extra + "FILES_RES_ID", array(screen, "files"))
                .putExtra(extra + "TITLES_RES_ID", array(screen, "titles"))
                .putExtra(extra + "DESCRIPTIONS_RES_ID", array(screen, "descriptions"))
                .putExtra(extra + "TRACK_TYPES_RES_ID", array(screen, "types"))
                .putExtra(extra + "FILENAME", id + "_playlist.json");
    }

    private Intent load(String prefix, String id, Class<? extends Service> type) {
        return new Intent(prefix + id + ".PlaylistManager.action.LOAD").setClass(system.app, type)
                .putExtra(prefix + "PlaylistManager.extra.FILENAME", id + "_playlist.json");
    }

    /** Starts the intents, lets the service work, and returns the manager broadcasts sent meanwhile. */
    private List<String> run(String prefix, String id, Class<? extends Service> type, Intent... intents) {
        for (Intent intent : intents) {
            system.start(intent);
        }
        system.settle();
        List<String> actions = new ArrayList<>();
        List<Intent> sent = system.shadowApp.getBroadcastIntents();
        // The log only grows, so the sublist from seen to the end holds just the broadcasts sent
        // by this call.
        for (Intent intent : sent.subList(seen, sent.size())) {
            actions.add(intent.getAction().replace(prefix + id + ".PlaylistManager.broadcast.", ""));
            // Every manager broadcast must carry the default category.
            assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        }
        seen = sent.size();
        return actions;
    }

    private Intent last() {
        List<Intent> sent = system.shadowApp.getBroadcastIntents();
        // The newest broadcast in the log; this throws if nothing has been sent.
        return sent.get(sent.size() - 1);
    }

    private String status(String prefix, String id) {
        // Each manager has its own preferences file, named like its action prefix; the status is
        // null until that manager has run.
        return system.app.getSharedPreferences(prefix + id + ".PlaylistManager", Context.MODE_PRIVATE)
                .getString("STATUS", null);
    }

    private static List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            // Pairing each title with its URI means a reordered list or a wrong address fails the
            // comparison.
            titles.add(playlist.getItem(i).getTitle() + " " + playlist.getUriAt(i));
        }
        return titles;
    }
}

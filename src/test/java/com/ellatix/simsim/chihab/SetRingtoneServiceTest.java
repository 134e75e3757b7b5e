/*
 * Starts SetRingtoneService with an AudioItem, a folder and a ringtone type as extras, lets it
 * run, and reads the action of the last broadcast it sent, RINGTONE_SET or ERROR. A local HTTP
 * server serves only /audio/t2.mp3, so any other remote name can be read only from the cache, or
 * fails. copied() follows the new default URI into the media store. It checks that the stored
 * RELATIVE_PATH is the standard directory for that type followed by a slash, then returns the
 * file's bytes.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SetRingtoneService started by intent as a screen starts it, run as the system would; remote
 * tracks come from a plain server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String SERVICE = "com.ellatix.simsim.chihab.SetRingtoneService.";
    /**
     * The standard media directory each default sound type is expected to be stored under.
     */
    private static final Map<Integer, String> DIRECTORIES = Map.of(
            RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES,
            RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS,
            RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
    /**
     * A known payload, so the copy can be matched byte for byte with what the server sent.
     */
    private static final byte[] DOWNLOAD = "bytes of a remote track".getBytes();

    private final AndroidSystem system = new AndroidSystem();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; a request for any other path gets the server's 404.
        server.createContext("/audio/t2.mp3", exchange -> {
            exchange.sendResponseHeaders(200, DOWNLOAD.length);
            exchange.getResponseBody().write(DOWNLOAD);
            exchange.close();
        });
        server.start();
        // base ends in "/audio/", so base + "t2.mp3" reaches the handler above.
        base = "http://localhost:" + server.getAddress().getPort() + "/audio/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the service for one item and returns the action of what it broadcast. */
    private String setAs(String uri, TrackType type, String folder, int ringtoneType) {
        Intent intent = new Intent(system.app, SetRingtoneService.class)
                .putExtra(SERVICE + "AUDIO_ITEM", new AudioItem(uri, "A title", "", type, null, null, null))
                .putExtra(SERVICE + "AUDIO_FOLDER", folder)
                .putExtra(SERVICE + "RINGTONE_TYPE", ringtoneType);
        system.app.startService(intent);
        system.settle();
        List<Intent> sent = system.shadowApp.getBroadcastIntents();
        // Earlier broadcasts stay in the log, so only the newest one belongs to this start.
        return sent.get(sent.size() - 1).getAction();
    }

    /** The bytes of the file that the default sound of this type now names. */
    private byte[] copied(int ringtoneType) throws Exception {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(system.app, ringtoneType);
        try (Cursor row = system.app.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            row.moveToFirst();
            // For TYPE_ALARM, for example, the expected relative path is DIRECTORY_ALARMS plus
            // "/".
            assertEquals(DIRECTORIES.get(ringtoneType) + "/", row.getString(1));
            return Files.readAllBytes(new File(row.getString(0)).toPath());
        }
    }

    @Test
    public void setsASoundFromADownloadAndFromACachedCopy() throws Exception {
        // Assets are set through the screens in RingtoneJobsTest.
        assertEquals(SERVICE + "RINGTONE_SET", setAs(base + "t2.mp3", TrackType.REMOTE, "",
                RingtoneManager.TYPE_NOTIFICATION));
        assertArrayEquals(DOWNLOAD, copied(RingtoneManager.TYPE_NOTIFICATION));

        // The server has no t3.mp3: only the cache's copy can be the source.
        File cached = new File(AudioCacheMap.EMPTY.generatePath(base + "t3.mp3"));
        // The cache directory may not exist yet in a fresh test environment.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "cached bytes".getBytes());
        assertEquals(SERVICE + "RINGTONE_SET", setAs(base + "t3.mp3", TrackType.REMOTE, "",
                RingtoneManager.TYPE_ALARM));
        assertArrayEquals("cached bytes".getBytes(), copied(RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aTrackThatCannotBeReadIsAnErrorAndLeavesTheDefault() {
        // missing.mp3 gets a 404 and none.ogg is not among Audio106593's assets, so both starts
        // end in ERROR.
        assertEquals(SERVICE + "ERROR", setAs(base + "missing.mp3", TrackType.REMOTE, "",
                RingtoneManager.TYPE_RINGTONE));
        assertEquals(SERVICE + "ERROR", setAs("none.ogg", TrackType.ASSET, "Audio106593",
                RingtoneManager.TYPE_RINGTONE));
        // Neither failed start changed the ringtone default, which is still unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(system.app, RingtoneManager.TYPE_RINGTONE));
    }
}

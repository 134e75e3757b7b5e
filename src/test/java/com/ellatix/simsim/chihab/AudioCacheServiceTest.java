package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cache service started by intent, its downloader, saver and loader run as the system would,
 * against a plain HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action prefix of the service's broadcasts; a name such as DOWNLOADED is appended to match
     * one kind.
     */
    private static final String BROADCAST = "com.ellatix.simsim.chihab.AudioCache.broadcast.";
    private static final byte[] AUDIO = "ID3 not really an mp3 but bytes".getBytes();
    private static final byte[] NEWER = "ID3 a newer take of the track".getBytes();

    /**
     * Holds the slow endpoint open until tearDown counts it down, so a stalled transfer ends with
     * the test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the server's handler thread reads it while the test thread may swap in
     * NEWER.
     */
    private volatile byte[] served = AUDIO;
    private HttpServer server;
    private String base;
    private AndroidSystem system;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> answer(exchange, 200, "audio/mpeg", served));
        server.createContext("/page", exchange -> answer(exchange, 200, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Announces 1 << 20, that is 1048576 bytes, far more than is ever sent, so the client
            // keeps waiting for the rest.
            exchange.sendResponseHeaders(200, 1 << 20);
            OutputStream body = exchange.getResponseBody();
            try {
                // A slow track: a few bytes at a time until the test ends.
                while (!release.await(20, TimeUnit.MILLISECONDS)) {
                    body.write(AUDIO);
                    body.flush();
                }
            } catch (InterruptedException | java.io.IOException e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        system = new AndroidSystem();
        cache = system.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String type, byte[] body)
            throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void send(String action, String extra, String value) {
        // The intent names the service class explicitly, so system.start runs AudioCacheService
        // with this action.
        Intent intent = new Intent(action, null, system.app, AudioCacheService.class);
        intent.putExtra(extra, value);
        system.start(intent);
        // Settling after every start lets the download, save or load finish before the test reads
        // broadcasts or files.
        system.settle();
    }

    private void download(String uri) {
        send(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);
    }

    /** The last AudioCache broadcast of this name, or null. */
    private Intent broadcast(String name) {
        Intent found = null;
        // found is overwritten on every match, so the last one sent wins and a test that repeats
        // an action reads its newest result.
        for (Intent intent : system.shadowApp.getBroadcastIntents()) {
            if ((BROADCAST + name).equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void downloadStoresTheFileThenReportsItAlreadyInCache() throws Exception {
        String uri = base + "/track.mp3";
        download(uri);

        Intent downloaded = broadcast("DOWNLOADED");
        assertNotNull(downloaded);
        assertEquals(uri, downloaded.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        String path = downloaded.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // The file at the reported path holds exactly the served bytes.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(cache.getItem(uri).isComplete());
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(uri));

        // A second request without OVERWRITE is answered with ALREADY_IN_CACHE and the same path,
        // and the entry's status becomes READY.
        download(uri);
        assertEquals(path, broadcast("ALREADY_IN_CACHE").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertEquals(CacheStatus.READY, cache.getStatus(uri));

        // With OVERWRITE the track is fetched again into the same file.
        served = NEWER;
        Intent overwrite = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, system.app, AudioCacheService.class);
        overwrite.putExtra(AudioCacheService.EXTRA_FROM_URI, uri).putExtra(AudioCacheService.EXTRA_OVERWRITE, true);
        system.start(overwrite);
        system.settle();
        assertArrayEquals(NEWER, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void htmlAnswerOrMissingTrackEndsInErrorWithUriAndMessage() {
        String page = base + "/page";
        // The page answers 200 but as text/html, so the download ends in ERROR with that type in
        // the message.
        download(page);
        Intent error = broadcast("ERROR");
        assertEquals(page, error.getStringExtra(AudioCacheService.EXTRA_FILE));
        assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
        assertEquals(CacheStatus.ERROR, cache.getStatus(page));

        String missing = base + "/missing.mp3";
        // No context matches /missing.mp3, so the server answers 404; nothing is cached and no
        // file is left at its path.
        download(missing);
        error = broadcast("ERROR");
        assertEquals(missing, error.getStringExtra(AudioCacheService.EXTRA_FILE));
        assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("404"));
        assertFalse(cache.isCached(missing));
        assertFalse(new File(cache.getPath(missing)).exists());
    }

    @Test
    public void deleteRemovesTheFile() {
        String uri = base + "/track.mp3";
        download(uri);
        File file = new File(cache.getPath(uri));
        assertTrue(file.exists());

        send(AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, uri);
        // The test waits for the DELETED broadcast rather than relying on settle alone before
        // checking the file.
        assertTrue(system.waitFor(() -> broadcast("DELETED") != null));
        assertFalse(file.exists());
        assertFalse(cache.isCached(uri));
        // The entry itself stays, with status READY; only the file and the cached flag go.
        assertEquals(CacheStatus.READY, cache.getStatus(uri));
    }

    @Test
    public void savedCacheIsRestoredByLoad() {
        String uri = base + "/track.mp3";
        download(uri);
        String path = cache.getPath(uri);
        send(AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        assertEquals("test_cache.dat", broadcast("SAVED").getStringExtra(AudioCacheService.EXTRA_FILENAME));

        // The map of a service that did not download is replaced by the one read back.
        AndroidSystem fresh = new AndroidSystem();
        cache = fresh.service(AudioCacheService.class);
        system = fresh;
        assertFalse(cache.contains(uri));
        send(AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        assertNotNull(broadcast("LOADED"));
        assertTrue(cache.isCached(uri));
        assertEquals(path, cache.getPath(uri));
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(uri));

        // The loaded map announces its status changes.
        cache.setStatus(uri, CacheStatus.PLAYING);
        ShadowLooper.idleMainLooper();
        // idleMainLooper lets the posted status-change broadcast go out before it is read.
        assertEquals("PLAYING", broadcast("STATUS_CHANGE").getStringExtra(AudioCacheService.EXTRA_STATUS));
    }

    @Test
    public void cancelStopsARunningDownload() {
        String uri = base + "/slow.mp3";
        Intent intent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, system.app, AudioCacheService.class);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
        system.start(intent);
        // The downloader's worker blocks on the stalled answer, so only the main looper is idled.
        system.start(system.shadowApp.getNextStartedService());
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, idling only the main looper, until the status turns
        // DOWNLOADING.
        while (cache.getStatus(uri) != CacheStatus.DOWNLOADING && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(CacheStatus.DOWNLOADING, cache.getStatus(uri));

        // Cancelling mid-transfer must leave neither the final file nor its .part file behind.
        cache.cancelDownload(uri);
        assertTrue(system.waitFor(() -> cache.getStatus(uri) == CacheStatus.CANCELLED));
        assertFalse(cache.isCached(uri));
        assertFalse(new File(cache.getPath(uri)).exists());
        assertFalse(new File(cache.getPath(uri) + ".part").exists());
    }
}

package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * "Track info" from a row's context menu, on the screens as the launcher starts them: asset tags on
 * Audio106589, the live stream of Audio106593 (its data points at localhost:8765).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoJobsTest {
    private final AndroidSystem system = new AndroidSystem();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Chooses "Track info" for a row, as the screen's context menu item does. */
    private static void trackInfo(Activity screen, int row) {
        RoboMenuItem info = new RoboMenuItem(row);
        info.setGroupId(6);
        assertTrue(screen.onContextItemSelected(info));
    }

    /** Stands on localhost:8765 in place of the stream server: every path goes to the handler. */
    private void serve(Handler handler) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            handler.handle(exchange);
            exchange.close();
        });
        server.start();
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    @Test
    public void assetTrackInfoShowsItsTags() throws IOException {
        Audio106589 screen = system.<Audio106589>startScreen(0).get();
        // setDataSource(fd, offset, length) is keyed by the descriptor's identity plus the offset, and
        // every openFd makes a new descriptor: keyed here by the asset's offset in the package alone.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor asset = system.app.getAssets().openFd("Audio106589/track2.ogg")) {
            String key = "asset@" + asset.getStartOffset();
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Noon Album");
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        }
        trackInfo(screen, 1);
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));

        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Noon Tone", text(info, R.id.title_text));
        assertEquals("Tone Maker", text(info, R.id.artist_text));
        assertEquals("Noon Album", text(info, R.id.album_text));
        assertEquals("2016", text(info, R.id.year_text));
        assertEquals("A middle tone", text(info, R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void liveStreamInfoShowsTheStandInFigures() throws IOException {
        try (StreamStandInProcess standIn = new StreamStandInProcess(8765);
                InputStream listener = new URL(standIn.url("/stream")).openStream()) {
            listener.readNBytes(512);
            Audio106593 screen = system.<Audio106593>startScreen(2).get();
            trackInfo(screen, 3);
            assertTrue(system.waitFor(() -> screen.showingTrackInfo));

            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals("Live Radio\n\nStand-In Radio - Quiet Hour, Live", text(info, R.id.title_text));
            assertEquals("Stream is up\nListeners: 1 (1 unique)\nPeak listeners: 1\nMax listeners: 100\n"
                    + "Bitrate: 64 kbps", text(info, R.id.shoutcast_text));
        }
    }

    @Test
    public void aMissingStatusPageShowsTheTitleOnlyAndIsNotFetchedAgain() throws IOException {
        AtomicInteger pages = new AtomicInteger();
        serve(exchange -> {
            if (exchange.getRequestURI().getPath().equals("/7.html")) {
                pages.incrementAndGet();
            }
            exchange.sendResponseHeaders(404, -1);
        });
        Audio106593 screen = system.<Audio106593>startScreen(2).get();
        trackInfo(screen, 3);
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Live Radio", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.settle();
        trackInfo(screen, 3);
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));
        assertEquals("Live Radio", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        assertEquals(1, pages.get());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLoad() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        serve(exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] page = "<html><body>0,1,0,100,0,64,Song</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
        });
        Audio106593 screen = system.<Audio106593>startScreen(2).get();
        trackInfo(screen, 3);
        system.settle();
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) screen.infoLoadTask;
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        progress.cancel();
        system.settle();
        answer.countDown();
        assertTrue(system.waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED));
        assertTrue(load.isCancelled());
        assertNull(screen.infoLoadTask);
        assertFalse(progress.isShowing());
        assertFalse(screen.showingTrackInfo);
    }
}

/*
 * Two Robolectric tests open the track-info dialog through AndroidSystem's context-menu helper and
 * then check the screen's fields and dialogs. The asset test seeds ShadowMediaMetadataRetriever,
 * so the dialog's tag fields have known values. The cancel test holds its own HTTP server's answer
 * on a latch, so the load is still running when its progress dialog is cancelled. The server is a
 * field so that tearDown stops it even after a failed assertion, which frees port 8765 for the
 * next test.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * "Track info" from a row's context menu, on the screens as the launcher starts them: asset tags on
 * Audio106589, a cancelled load of Audio106593's live stream (its data points at localhost:8765).
 * The stream's figures and the fallback of an unreachable status page are in Audio106593Test.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoJobsTest {
    /**
     * JUnit 4 makes a new instance per test method, so each test gets a fresh AndroidSystem.
     */
    private final AndroidSystem system = new AndroidSystem();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // With a delay of 0, stop closes the listener without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void assetTrackInfoShowsItsTags() throws IOException {
        Audio106589 screen = system.<Audio106589>startScreen(0).get();
        // setDataSource(fd, offset, length) is keyed by the descriptor's identity plus the offset, and
        // every openFd makes a new descriptor: keyed here by the asset's offset in the package alone.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor asset = system.app.getAssets().openFd("Audio106589/track2.ogg")) {
            // The key is built the same way as the transform builds it, from the asset's start
            // offset, so any descriptor later opened on this asset maps to these seeded tags.
            String key = "asset@" + asset.getStartOffset();
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Noon Album");
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        }
        assertTrue(system.context(6, 1));
        // Once the dialog is flagged as showing, the screen is expected to have already cleared
        // metadataTask.
        assertTrue(system.waitFor(() -> screen.showingTrackInfo));
        assertNull(screen.metadataTask);

        Dialog info = ShadowDialog.getLatestDialog();
        // Title and description are not among the seeded tags; only artist, album and year come
        // from the retriever.
        assertEquals("Noon Tone", system.text(info, R.id.title_text));
        assertEquals("Tone Maker", system.text(info, R.id.artist_text));
        assertEquals("Noon Album", system.text(info, R.id.album_text));
        assertEquals("2016", system.text(info, R.id.year_text));
        assertEquals("A middle tone", system.text(info, R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLoad() throws Exception {
        // Stands in for the stream server of Audio106593's data: its status page answers when let go.
        CountDownLatch answer = new CountDownLatch(1);
        // Binds the address and port that Audio106593's data names; if something else holds 8765,
        // create throws before the screen starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        // A cached pool keeps the handler that is blocked on the latch from stalling other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/7.html", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Seven comma-separated figures, in the same layout that StreamStandIn serves.
            byte[] page = "<html><body>0,1,0,100,0,64,Song</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        Audio106593 screen = system.<Audio106593>startScreen(2).get();
        assertTrue(system.context(6, 3));
        system.settle();
        // Captured before cancelling, because the screen clears infoLoadTask, as asserted below.
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) screen.infoLoadTask;
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        // cancel, unlike dismiss, also fires the dialog's cancel listener; this is the path the
        // test expects to stop the load.
        progress.cancel();
        system.settle();
        // The answer is released only after the cancel, so the task cannot have completed normally
        // first, and isCancelled must hold once it finishes.
        answer.countDown();
        assertTrue(system.waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED));
        assertTrue(load.isCancelled());
        assertNull(screen.infoLoadTask);
        // Both dialogs must be gone: the progress dialog is closed and the info dialog never
        // opened.
        assertFalse(progress.isShowing());
        assertFalse(screen.showingTrackInfo);
    }
}

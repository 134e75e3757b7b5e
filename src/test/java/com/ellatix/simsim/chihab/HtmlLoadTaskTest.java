/*
 * Runs HtmlLoadTask against a local HTTP server whose reply to /7.html uses the status and page
 * fields, which each test sets before the task runs. load() resets the recorded calls and
 * metadata, starts the task on the stream URL, and waits up to ten seconds for its background
 * work. It then idles the main looper so callbacks posted there have run before the result is
 * read. The callback records an error as its code followed by the URI and a ready call as "ready",
 * so both the order and the codes can be asserted.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The status-page error rules of HtmlLoadTask against a plain server on 127.0.0.1 that answers
 * /7.html with a set status and body (a good page and an unreachable server: Audio106593Test).
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlLoadTaskTest {
    private HttpServer server;
    private String stream;
    private int status;
    private String page;
    private final List<String> calls = new ArrayList<>();
    private StreamMetadata ready;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the stream URL below uses the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The handler reads page and status only when a request arrives, so load() must set
            // both before execute.
            byte[] body = page.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The task is given this /stream URL while only /7.html is served, and the distinct codes
        // for a 200 and a 404 show the task reached that page.
        stream = "http://localhost:" + server.getAddress().getPort() + "/stream";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private StreamMetadata load(int status, String body) throws Exception {
        this.status = status;
        this.page = body;
        calls.clear();
        ready = null;
        HtmlLoadTask task = new HtmlLoadTask(new PlaybackCallback() {
            @Override
            public void onTrackReady(StreamMetadata metadata) {
                calls.add("ready");
                ready = metadata;
            }

            @Override
            public void onError(String uri, int code) {
                calls.add(code + " " + uri);
            }
        });
        task.execute(stream).get(10, TimeUnit.SECONDS);
        // Without idling the main looper, callbacks posted to the main thread would not have run
        // yet, and calls would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return ready;
    }

    @Test
    public void malformedLineIsAParseError() throws Exception {
        // Three bad bodies: too few comma fields, a non-numeric field where a number is expected,
        // and text with no body element at all.
        for (String line : new String[] {"12,1,40", "12,up,40,100,9,128,Song", "no body here"}) {
            assertNull(load(200, line.startsWith("no") ? line : "<html><body>" + line + "</body></html>"));
            // After the parse error, onTrackReady is still called, with null metadata, so a caller
            // always gets a final ready call.
            assertEquals(line, Arrays.asList("-3 " + stream, "ready"), calls);
        }
    }

    @Test
    public void missingPageIsAnHttpError() throws Exception {
        assertNull(load(404, "<html><body>not found</body></html>"));
        // A 404 reply gives code -1, distinct from the parse error's -3.
        assertEquals(Arrays.asList("-1 " + stream, "ready"), calls);
    }
}

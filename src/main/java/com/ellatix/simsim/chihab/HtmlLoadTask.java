/*
 * Derives the status-page URL from a stream URI, fetches it on a worker thread and parses its
 * single data line into StreamMetadata. On failure the worker stores an error code, which
 * onPostExecute reports before delivering the result. Cancelling drops the callback.
 */
package com.ellatix.simsim.chihab;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Async task that reads a live stream's status page, the 7.html of the stream's host
public final class HtmlLoadTask extends AsyncTask<String, Void, StreamMetadata> implements InfoLoadTask {

    /**
     * Passed to onError when the request fails or the status is not 200.
     */
    static final int ERROR_HTTP = -1;
    /**
     * Passed to onError when the page was read but its line does not have the expected form.
     */
    static final int ERROR_PARSE = -3;

    private PlaybackCallback callback;
    private String uri;
    /**
     * Zero means success. It is set on the worker and read in onPostExecute, which AsyncTask runs
     * after the background work.
     */
    private int errorCode;

    public HtmlLoadTask(final PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * The page is one line, "CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,
     * UNIQUELISTENERS,BITRATE,SONGTITLE" inside the body; the song title is the rest of the line
     * and may hold commas. Returns null when the line does not have that form.
     */
    static StreamMetadata parse(final String html) {
        // The lowercase copy is used only to find the tags; the fields are cut from the original
        // text.
        final String lower = html.toLowerCase();
        final int bodyTag = lower.indexOf("<body>");
        final int bodyEnd = lower.indexOf("</body>");
        if (bodyTag < 0 || bodyEnd < bodyTag) {
            return null;
        }
        // Six is the length of "<body>". A limit of 7 keeps commas in the title, so
        // "<body>3,1,10,100,2,128,A - B, Live</body>" gives the figures 3, 1, 10, 100, 2, 128 and
        // the title "A - B, Live".
        final String[] fields = html.substring(bodyTag + 6, bodyEnd).trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            final int[] figures = new int[6];
            for (int i = 0; i < 6; i++) {
                // Spaces around a number are allowed; any non-integer field makes the whole line
                // invalid.
                figures[i] = Integer.parseInt(fields[i].trim());
            }
            return new StreamMetadata(figures[0], figures[1], figures[2], figures[3], figures[4],
                    figures[5], fields[6]);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected StreamMetadata doInBackground(final String... params) {
        uri = params[0];
        final StringBuilder html = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            final URL stream = new URL(uri);
            // Keeps the stream's protocol, host and port; a port of -1, when the URI gives none,
            // means the protocol's default.
            final URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // Stream servers answer a player's request with the stream itself, so ask as a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_HTTP;
                return null;
            }
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
            try {
                // Line breaks are dropped while joining; a cancel stops the reading early.
                for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
                    html.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (final IOException e) {
            // This also covers a malformed stream URI.
            errorCode = ERROR_HTTP;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final StreamMetadata metadata = parse(html.toString());
        if (metadata == null) {
            errorCode = ERROR_PARSE;
        }
        return metadata;
    }

    @Override
    protected void onCancelled() {
        // As in MetadataLoader, a cancelled load delivers nothing.
        this.callback = null;
    }

    /**
     * A failure is reported through onError, then onTrackReady(null) lets the screen show the
     * item without stream figures.
     */
    @Override
    protected void onPostExecute(final StreamMetadata metadata) {
        // onError comes first, then onTrackReady, with null on any failure.
        if (!isCancelled() && callback != null) {
            if (errorCode != 0) {
                callback.onError(uri, errorCode);
            }
            callback.onTrackReady(metadata);
        }
    }
}

/*
 * Reads artist, album and year from a local path or an http(s) URL on a worker thread and delivers
 * one TrackInfo2 to the callback on the UI thread. Any failure becomes TrackInfo2.empty(), so the
 * callback is still called unless the task is cancelled. Cancelling drops the callback, so nothing
 * is delivered afterwards.
 */
package com.ellatix.simsim.chihab;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

// Async task that reads the tags of a local file or an http URL, as MetadataLoader does for assets
public final class FileTrackInfoTask extends AsyncTask<String, Void, TrackInfo2> implements InfoLoadTask {

    /**
     * Not final, because onCancelled clears it.
     */
    private MetadataCallback2 callback;

    public FileTrackInfoTask(final MetadataCallback2 callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo2 doInBackground(final String... params) {
        // Only the first parameter is used.
        final String uri = params[0];
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                // The plain path form opens files only; the headers form opens http URLs.
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            // Keys as in MetadataLoader: the artist, else the album artist; the album; the year.
            final String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                    ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            // The artist stays null when neither tag is present; the other values are passed as
            // extracted.
            return new MetadataBuilder()
                    .artist(artist)
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (final RuntimeException e) {
            // An unreadable source throws a runtime exception from setDataSource or extraction,
            // and it is turned into an empty result here.
            e.printStackTrace();
            return TrackInfo2.empty();
        } finally {
            try {
                // Release is guarded separately, so its own failure cannot replace the value
                // already being returned.
                retriever.release();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this on the UI thread instead of onPostExecute.
        this.callback = null;
    }

    @Override
    protected void onPostExecute(final TrackInfo2 trackInfo) {
        if (!isCancelled() && callback != null) {
            callback.onMetadataLoaded(trackInfo);
        }
    }
}

package com.ellatix.simsim.chihab;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

// Async task that reads the tags of a local file or an http URL, as MetadataLoader does for assets
public final class FileTrackInfoTask extends AsyncTask<String, Void, TrackInfo2> implements InfoLoadTask {

    private MetadataCallback2 callback;

    public FileTrackInfoTask(final MetadataCallback2 callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo2 doInBackground(final String... params) {
        final String uri = params[0];
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                // The plain path form opens files only; the headers form opens http URLs.
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            // Keys as in MetadataLoader: artist 2 else album artist 13, album 1, year 8.
            final String artist = retriever.extractMetadata(2) != null
                    ? retriever.extractMetadata(2)
                    : retriever.extractMetadata(13);
            return new MetadataBuilder()
                    .artist(artist)
                    .album(retriever.extractMetadata(1))
                    .year(retriever.extractMetadata(8))
                    .build();
        } catch (final RuntimeException e) {
            e.printStackTrace();
            return TrackInfo2.empty();
        } finally {
            try {
                retriever.release();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.callback = null;
    }

    @Override
    protected void onPostExecute(final TrackInfo2 trackInfo) {
        if (!isCancelled() && callback != null) {
            callback.onMetadataLoaded(trackInfo);
        }
    }
}

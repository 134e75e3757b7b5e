/*
 * Reads a track's tags on an AsyncTask background thread and delivers them on completion.
 * extractMetadata points a MediaMetadataRetriever at the asset descriptor's byte range and copies
 * six tags into a TrackInfo2 through MetadataBuilder. A null descriptor or a failure produces
 * TrackInfo2.empty() instead. onPostExecute hands the result to the callback unless the task was
 * cancelled, and onCancelled clears the callback.
 */
package com.ellatix.simsim.chihab;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

// Async task that loads MediaMetadataRetriever metadata for a track
public final class MetadataLoader extends AsyncTask implements InfoLoadTask {

    private MetadataCallback2 callback;

    public MetadataLoader(final MetadataCallback2 callback) {
        this.callback = callback;
    }

    /**
     * Only descriptors[0] is read. If it is null, no retriever is created and the method returns
     * TrackInfo2.empty().
     */
    private static TrackInfo2 extractMetadata(final AssetFileDescriptor... descriptors) {
        if (descriptors[0] != null) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                final AssetFileDescriptor afd = descriptors[0];
                // The start offset and length limit reading to the asset's own byte range inside
                // its backing file.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                final MetadataBuilder builder = new MetadataBuilder();

                // Try to get artist from primary, fallback to album artist
                final String title    = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                // The album artist is used only when the artist key returns null; any non-null value
                // is kept as it is.
                final String artist   = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                // Keys missing from the file come back as null and are passed to the builder
                // unchanged.
                final String album    = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                final String year     = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                // MediaMetadataRetriever reports duration as a string of milliseconds, not a
                // number.
                final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                final String genre    = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                return builder
                        .title(title)
                        .artist(artist)
                        .album(album)
                        .year(year)
                        .duration(duration)
                        .genre(genre)
                        .build();
            } catch (final IllegalArgumentException e) {
                // After logging, control runs the finally block and then reaches the empty
                // TrackInfo2 return.
                e.printStackTrace();
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The finally block runs on every path, including after build() has produced
                    // the return value.
                    retriever.release();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo2.empty();
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Only params[0] is used, so one task handles one descriptor.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the callback means a cancelled task never reports back and no longer references
        // it.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final TrackInfo2 trackInfo = (TrackInfo2) result;
        // Both checks guard delivery, because the callback may already have been cleared by
        // onCancelled.
        if (!this.isCancelled() && this.callback != null) {
            this.callback.onMetadataLoaded(trackInfo);
        }
    }
}

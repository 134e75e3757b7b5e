/*
 * An immutable value for one playlist track, parcelled field by field so it can travel in intents.
 * Identity is the URI alone: two items with different titles but the same URI count as the same
 * track. The track type decides the handling: AudioService plays ASSET items from the app's
 * assets, and only REMOTE items are cacheable.
 */
package com.ellatix.simsim.chihab;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (also the cache key), title, description and type, and the
 * artist, album and year that a playlist file may carry.
 */
public class AudioItem implements Parcelable {
    /**
     * A shared placeholder with empty strings and a null artist, album and year; its type is
     * ASSET, so it is neither cacheable nor shared by URI.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, null, null, null);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, TrackType trackType,
            String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both items are there and name the same track. */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        // A null a gives false, and so does a null b through isSameAs; two nulls are not the same
        // track.
        return a != null && a.isSameAs(b);
    }

    public boolean isSameAs(AudioItem other) {
        // The uri of this item must not be null, since equals is called on it.
        return other != null && uri.equals(other.uri);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    public boolean isCacheable() {
        // Only REMOTE tracks count, so an ASSET is never cached.
        return trackType == TrackType.REMOTE;
    }

    /** Share texts add the URI of a track that can be reached from outside the app. */
    public boolean shouldShareUri() {
        // Every type but ASSET is shared with its URI.
        return !isAsset();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // trackType must not be null, since its name is written; writeString accepts the nullable
        // artist, album and year.
        out.writeString(trackType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so reading inside the constructor call
            // keeps the order of writeToParcel.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}

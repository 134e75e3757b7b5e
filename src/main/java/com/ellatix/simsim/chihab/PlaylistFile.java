/*
 * Reads and writes a Playlist as two UTF-8 lines: a header object with the save time, then the
 * playlist as JSON made by toJson and parsed back by fromJson. open and readPlaylist each open the
 * file anew. readPlaylist skips the header and uses the filename that open stored, so open must
 * come first. A volatile JobState changes only through the synchronized moveTo, so a cancel from
 * another thread outlasts every later step.
 */
package com.ellatix.simsim.chihab;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist file in the app's private files: a header line {"timestamp": epoch ms} followed by the
 * playlist as one JSON line, so that a reader can judge the file's age before reading the list.
 * new PlaylistFile() reads (open, then readPlaylist); new PlaylistFile(playlist) writes (save).
 * A missing file throws FileNotFoundException, any other failure IOException. Setting state to
 * CANCELLED from another thread stops a read.
 */
public class PlaylistFile {
    /**
     * Package-visible and volatile, so another thread can set CANCELLED directly and have it seen
     * here without a lock.
     */
    volatile JobState state = JobState.PENDING;
    /** When the playlist was saved: read from the header, or the time this writer was made. */
    long timestamp;
    private final Playlist playlist;
    private String filename;

    public PlaylistFile() {
        this(null);
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
        this.timestamp = System.currentTimeMillis();
    }

    /** Reads the header of the file into timestamp. */
    public void open(Context context, String filename) throws IOException {
        // Once cancelled, open returns quietly without reading, and timestamp keeps its
        // construction time.
        if (!moveTo(JobState.RUNNING)) {
            return;
        }
        this.filename = filename;
        try (BufferedReader reader = reader(context)) {
            // A first line that is not JSON, or that lacks a long timestamp, throws JSONException,
            // which becomes an IOException below.
            timestamp = new JSONObject(line(reader)).getLong("timestamp");
        } catch (JSONException e) {
            moveTo(JobState.FAILED);
            throw new IOException(e);
        } catch (IOException e) {
            moveTo(JobState.FAILED);
            throw e;
        }
    }

    /** Reads the playlist of the opened file; null when cancelled. */
    public Playlist readPlaylist(Context context) throws IOException {
        try (BufferedReader reader = reader(context)) {
            // Skips the header that open has already read; a file with only a header ends early
            // and throws.
            line(reader);
            String body = line(reader);
            // Checked after the read but before parsing, so a cancel during the read skips the
            // JSON work.
            if (isCancelled()) {
                return null;
            }
            Playlist read = fromJson(new JSONObject(body));
            return moveTo(JobState.DONE) ? read : null;
        } catch (JSONException | IllegalArgumentException e) {
            moveTo(JobState.FAILED);
            throw new IOException(e);
        } catch (IOException e) {
            moveTo(JobState.FAILED);
            throw e;
        }
    }

    /** Writes the playlist with timestamp in its header. */
    public void save(Context context, String filename) throws IOException {
        // The result is ignored, so a cancelled writer still writes the file, and its state stays
        // CANCELLED afterwards.
        moveTo(JobState.RUNNING);
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE),
                StandardCharsets.UTF_8)) {
            // JSONObject's toString puts each object on a single line, and the newline after each
            // lets the reader split them with readLine.
            writer.write(new JSONObject().put("timestamp", timestamp) + "\n" + toJson(playlist) + "\n");
        } catch (JSONException e) {
            moveTo(JobState.FAILED);
            throw new IOException(e);
        } catch (IOException e) {
            moveTo(JobState.FAILED);
            throw e;
        }
        moveTo(JobState.DONE);
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == JobState.FAILED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }

    /**
     * CANCELLED is never left, so a cancel that races with a step always stands.
     */
    private synchronized boolean moveTo(JobState next) {
        if (state == JobState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    private BufferedReader reader(Context context) throws IOException {
        return new BufferedReader(new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8));
    }

    private static String line(BufferedReader reader) throws IOException {
        // Turns an early end of file into an IOException, so no caller has to check for null.
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("playlist file ends early");
        }
        return line;
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.items) {
            // Writes every AudioItem field that fromJson reads back. A null artist, album or year
            // makes put drop the key, and optString's null default restores it.
            tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                    .put("description", item.getDescription()).put("type", item.getTrackType().name())
                    .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
        }
        // Null string fields are dropped by put and read back as null through optString.
        // createdTime, tags, playOrder, repeatMode and tracks are always written, and fromJson
        // requires them.
        return new JSONObject().put("id", playlist.id).put("name", playlist.name).put("title", playlist.title)
                .put("description", playlist.description).put("category", playlist.category)
                .put("genre", playlist.genre).put("album", playlist.album).put("options", playlist.options)
                .put("imageUri", playlist.imageUri).put("creator", playlist.creator)
                .put("createdTime", playlist.createdTime).put("tags", new JSONArray(playlist.tags))
                .put("playOrder", playlist.getPlayOrder().name()).put("repeatMode", playlist.getRepeatMode().name())
                .put("tracks", tracks);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        // id is required: a missing id throws JSONException, which readPlaylist reports as
        // IOException.
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null));
        playlist.title = json.optString("title", null);
        playlist.description = json.optString("description", null);
        playlist.category = json.optString("category", null);
        playlist.genre = json.optString("genre", null);
        playlist.album = json.optString("album", null);
        playlist.options = json.optString("options", null);
        playlist.imageUri = json.optString("imageUri", null);
        playlist.creator = json.optString("creator", null);
        // getLong and getJSONArray throw when a key is missing, so such a file fails the read
        // rather than falling back to defaults.
        playlist.createdTime = json.getLong("createdTime");
        JSONArray tags = json.getJSONArray("tags");
        List<String> tagList = new ArrayList<String>();
        for (int i = 0; i < tags.length(); i++) {
            tagList.add(tags.getString(i));
        }
        playlist.tags = tagList;
        playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // uri, title, description and type are required for every track; artist, album and
            // year may be absent.
            playlist.items.add(new AudioItem(track.getString("uri"), track.getString("title"),
                    track.getString("description"), TrackType.valueOf(track.getString("type")),
                    track.optString("artist", null), track.optString("album", null), track.optString("year", null)));
        }
        return playlist;
    }
}

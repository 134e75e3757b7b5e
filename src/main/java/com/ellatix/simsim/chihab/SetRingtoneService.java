/*
 * Works on one intent at a time on the IntentService worker thread. onHandleIntent reads the item,
 * folder and type from the extras, opens the audio through openAudio and streams it into the media
 * store. On Android Q and later the content resolver supplies the output stream; before Q the file
 * is written into the public folder first and then registered. Whatever the outcome, exactly one
 * broadcast is sent to this app's own package.
 */
package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies a track to external storage, adds it to the MediaStore as a ringtone, notification or
 * alarm sound and makes it the default of that type. Reports by RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Parcelable AudioItem; when absent, item is null, the dereference below throws, and the
     * RuntimeException handler reports ERROR.
     */
    public static final String EXTRA_AUDIO_ITEM = "com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_ITEM";
    /**
     * Asset subfolder prepended by openAudio; null or empty means the asset sits at the top level.
     */
    public static final String EXTRA_AUDIO_FOLDER = "com.ellatix.simsim.chihab.SetRingtoneService.AUDIO_FOLDER";
    /**
     * One of RingtoneManager's TYPE_ constants; it is absent by default and treated as
     * TYPE_RINGTONE.
     */
    public static final String EXTRA_RINGTONE_TYPE = "com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_TYPE";
    public static final String BROADCAST_RINGTONE_SET = "com.ellatix.simsim.chihab.SetRingtoneService.RINGTONE_SET";
    public static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as success and is switched to ERROR by either catch block, so the broadcast below
        // is always sent.
        String action = BROADCAST_RINGTONE_SET;
        try {
            // TYPE_ALARM goes to Alarms and TYPE_NOTIFICATION to Notifications; every other value,
            // including an unknown one, goes to Ringtones.
            final String directoryName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // The file keeps the source's last path segment; for example, ".../tones/bell.mp3" is
            // stored as "bell.mp3".
            final String name = Uri.parse(item.getUri()).getLastPathSegment();
            // Opened before either branch. copy closes it on success, and the finally below also
            // covers a refused insert that happens before copy runs.
            final InputStream in = openAudio(item, folder);
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The type is looked up from the name's extension, such as "mp3" to "audio/mpeg", and
            // is null when the extension is unknown.
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            values.put(MediaStore.Audio.Media.ARTIST, item.getArtist());
            // For the three known types exactly one of these flags is true, and IS_MUSIC is
            // cleared so the track is kept apart from the music library.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            final Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            final Uri uri;
            try {
                // Both branches end with uri set to the inserted row, which is the value handed to
                // RingtoneManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The media store places the file in the public folder and hands out its stream.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryName + "/");
                    // The row is inserted before any data is written, and its URI is then opened
                    // for the copy.
                    uri = getContentResolver().insert(table, values);
                    if (uri == null) {
                        throw new IOException("MediaStore refused " + name);
                    }
                    copy(in, getContentResolver().openOutputStream(uri));
                } else {
                    // Before Q the bytes are written straight to the public folder, and the row is
                    // created afterwards pointing at that path through DATA.
                    final File directory = Environment.getExternalStoragePublicDirectory(directoryName);
                    // The result is not checked; if the folder cannot be made, the
                    // FileOutputStream below throws and ERROR is reported.
                    directory.mkdirs();
                    final File file = new File(directory, name);
                    copy(in, new FileOutputStream(file));
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    // A copy set before has a row already; it is replaced.
                    getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?",
                            new String[] { file.getAbsolutePath() });
                    uri = getContentResolver().insert(table, values);
                    if (uri == null) {
                        throw new IOException("MediaStore refused " + file);
                    }
                }
            } finally {
                in.close();
            }
            // Reached only after the copy and insert succeed. A SecurityException from this call
            // is a RuntimeException and also ends in ERROR.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException e) {
            e.printStackTrace();
            action = BROADCAST_ERROR;
        } catch (RuntimeException e) {
            e.printStackTrace();
            action = BROADCAST_ERROR;
        }
        final Intent result = new Intent(action);
        // setPackage keeps the result inside this app; CATEGORY_DEFAULT lets intent filters that
        // declare that category match it.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        sendBroadcast(result);
    }

    /**
     * An asset is "folder/uri" (the bare URI without a folder); an http track is read from its
     * cached copy when there is one, else downloaded; anything else is a local file.
     */
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        final String uri = item.getUri();
        if (item.isAsset()) {
            // For example, folder "tones" and uri "bell.mp3" open the asset "tones/bell.mp3".
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // The cache map's path scheme decides where a cached copy would be, so a track played
            // before is copied without touching the network.
            final File cached = new File(AudioCacheMap.EMPTY.generatePath(uri));
            if (cached.isFile()) {
                return new FileInputStream(cached);
            }
            // The request asks for audio only; any status other than 200, redirects included, is
            // reported as an IOException after disconnecting.
            final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("Accept", "audio/*");
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + uri);
            }
            return connection.getInputStream();
        }
        return new FileInputStream(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
    }

    /**
     * Streams in 8 KB chunks and closes both streams even when a read or write fails, so neither
     * can be used after the call.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}

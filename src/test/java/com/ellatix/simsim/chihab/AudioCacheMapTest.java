/*
 * Checks AudioCacheMap on its own: only setStatus creates an entry, its listener hears only real
 * status changes, generated cache paths are stable per URI and keep the URI's extension, and a map
 * written to a Parcel reads back with its status, path and completion intact.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    private static final String URI = "http://localhost/music/track.mp3";

    @Test
    public void onlyAStatusAddsAnEntryAndOnlyAChangeIsAnnounced() {
        AudioCacheMap map = new AudioCacheMap();
        List<CacheStatus> heard = new ArrayList<>();
        map.setListener((uri, status) -> heard.add(status));

        // Before any status is set, setComplete and setPath are ignored: there is no entry, status
        // reads NONE and the temp path is empty.
        map.setComplete(URI, true);
        map.setPath(URI, "/x");
        assertFalse(map.contains(URI));
        assertEquals(CacheStatus.NONE, map.getStatus(URI));
        assertEquals("", map.getTempPath(URI));

        map.setStatus(URI, CacheStatus.QUEUED);
        // The repeated QUEUED is not announced, so the listener hears two changes, not three.
        map.setStatus(URI, CacheStatus.QUEUED);
        map.setStatus(URI, CacheStatus.DOWNLOADING);
        assertEquals(List.of(CacheStatus.QUEUED, CacheStatus.DOWNLOADING), heard);
        assertFalse(map.isCached(URI));
        // A status alone does not make a track cached; completion must also be set.
        map.setComplete(URI, true);
        assertTrue(map.isCached(URI));
    }

    @Test
    public void pathsKeepTheExtensionAndDifferPerUri() {
        AudioCacheMap map = new AudioCacheMap();
        String path = map.generatePath(URI);
        assertTrue(path.startsWith(map.getCacheDirectory()) && path.endsWith(".mp3"));
        assertEquals(path, map.generatePath(URI));
        assertNotEquals(path, map.generatePath(URI + "?v=2"));
    }

    @Test
    public void entriesTravelInAParcel() {
        AudioCacheMap map = new AudioCacheMap();
        map.setStatus(URI, CacheStatus.DOWNLOADED);
        map.setPath(URI, "/cache/a.mp3");
        map.setComplete(URI, true);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start at its end.
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(CacheStatus.DOWNLOADED, copy.getStatus(URI));
        assertEquals("/cache/a.mp3", copy.getPath(URI));
        // The temp path is the stored path plus ".tmp", here /cache/a.mp3.tmp.
        assertEquals("/cache/a.mp3.tmp", copy.getTempPath(URI));
        assertTrue(copy.isCached(URI));
    }
}

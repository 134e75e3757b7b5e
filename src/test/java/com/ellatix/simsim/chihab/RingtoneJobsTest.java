/*
 * Opens a screen, picks a row's context menu entry through system.context(group, row), and checks
 * the result. With storage mounted, each choice makes the row's asset the default sound of its
 * type. copied() follows the default URI into the media store's DATA column and compares that file
 * byte for byte with the asset. Without mounted storage, or for a live stream, the screen shows a
 * toast and starts no service. contextMenu() opens a row's menu as a long press would and lists
 * the titles of the dialog it shows.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * "Set as ringtone / notification sound / alarm sound" from a row's context menu (groups 1, 2, 3):
 * Audio106589 for its asset tracks, Audio106593 for its live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobsTest {
    private final AndroidSystem system = new AndroidSystem();

    /** The bytes of the file that the default sound of this type names. */
    private byte[] copied(int type) throws IOException {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(system.app, type);
        try (Cursor row = system.app.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A default URI with no media store row fails here rather than at the file read.
            assertTrue(row.moveToFirst());
            return Files.readAllBytes(new File(row.getString(0)).toPath());
        }
    }

    private byte[] asset(String name) throws IOException {
        // Assets live under the screen's folder, here Audio106589, with tracks named track1.ogg to
        // track3.ogg.
        try (InputStream in = system.app.getAssets().open("Audio106589/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void setsARingtoneANotificationAndAnAlarmSound() throws IOException {
        // Storage is mounted before the screen starts; the next test unmounts only after the
        // start, so the state is checked when an entry is picked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio106589 screen = system.<Audio106589>startScreen(0).get();
        // No ringtone default exists beforehand, so the one read later was set by these jobs.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(system.app, RingtoneManager.TYPE_RINGTONE));
        // Group 1 sets the ringtone, group 2 the notification sound and group 3 the alarm sound;
        // rows 0, 1 and 2 map to track1, track2 and track3.
        assertTrue(system.context(1, 0));
        assertTrue(system.context(2, 1));
        assertTrue(system.context(3, 2));
        // Settling lets all three queued jobs finish before their files are read.
        system.settle();

        assertArrayEquals(asset("track1.ogg"), copied(RingtoneManager.TYPE_RINGTONE));
        assertArrayEquals(asset("track2.ogg"), copied(RingtoneManager.TYPE_NOTIFICATION));
        assertArrayEquals(asset("track3.ogg"), copied(RingtoneManager.TYPE_ALARM));
        // Each type gets its own entry rather than one shared URI.
        assertNotEquals(RingtoneManager.getActualDefaultRingtoneUri(system.app, RingtoneManager.TYPE_RINGTONE),
                RingtoneManager.getActualDefaultRingtoneUri(system.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void withoutExternalStorageItToastsAndStartsNothing() {
        Audio106589 screen = system.<Audio106589>startScreen(0).get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(system.context(2, 0));
        assertEquals("Unable to set the notification sound: no external storage", ShadowToast.getTextOfLatestToast());
        // The storage check stops the job before any service is started.
        assertNull(system.shadowApp.peekNextStartedService());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(system.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void aLiveStreamIsRefused() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Screen 2 is Audio106593, and row 3 is its live stream, the fourth track.
        Audio106593 screen = system.<Audio106593>startScreen(2).get();
        assertTrue(system.context(3, 3));
        assertEquals("A live stream cannot be set as the alarm sound", ShadowToast.getTextOfLatestToast());
        assertNull(system.shadowApp.peekNextStartedService());
    }

    /** The entries of a row's context menu, opened on the list as a long press does. */
    private List<String> contextMenu(Audio106589 screen, int row) {
        ListView list = screen.getListView();
        // The menu appears as an AlertDialog, which getLatestDialog then returns.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        ListAdapter entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(entries.getItem(i).toString());
        }
        return titles;
    }

    @Test
    public void withoutTelephonyTheRingtoneEntryIsAbsent() {
        Audio106589 screen = system.<Audio106589>startScreen(0).get();
        assertTrue(contextMenu(screen, 0).contains("Set as ringtone"));

        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // The menu is built again on the second opening, so a phone type of none removes only the
        // ringtone entry.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        List<String> titles = contextMenu(screen, 0);
        assertFalse(titles.contains("Set as ringtone"));
        assertTrue(titles.contains("Set as notification sound") && titles.contains("Set as alarm sound"));
    }
}

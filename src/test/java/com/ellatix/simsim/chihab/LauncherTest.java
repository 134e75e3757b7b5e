/*
 * Starts the launcher activity and checks that it lists four screens, with "Evening Playlist"
 * second, then clicks the fourth row and checks the next started activity is Audio106600 with
 * FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.ellatix.simsim.chihab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void listsTheFourScreensAndStartsTheTappedOne() {
        LauncherActivity launcher = new AndroidSystem().launcher().get();
        ListView list = launcher.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Evening Playlist", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(3);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Audio106600.class.getName(), started.getComponent().getClassName());
        // Masking with the flag tests that one bit, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}

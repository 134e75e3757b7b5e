/*
 * Shows the titles from one string array and, on a tap, opens the screen named at the same index
 * of a second array.
 */
package com.ellatix.simsim.chihab;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

// The app's start: lists the playlist screens and opens the one tapped
public class LauncherActivity extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_titles)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes both arrays, so launcher_titles and launcher_screens must list the
        // screens in the same order. The tapped title is passed along with the screen name.
        ActivityLauncher.launchClassByName(this, getResources().getStringArray(R.array.launcher_screens)[position],
                (String) l.getItemAtPosition(position));
    }
}

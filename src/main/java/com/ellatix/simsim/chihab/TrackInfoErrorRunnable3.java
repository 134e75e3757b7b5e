/*
 * Ends a failed track-info load by removing the progress dialog and showing a long toast.
 * trackInfoTask and pendingTrack are left as they were.
 */
package com.ellatix.simsim.chihab;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio106600 activity;

    TrackInfoErrorRunnable3(Audio106600 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
            activity.removeDialog(Audio106600.PROGRESS_DIALOG_TRACK_INFO_ID);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }
}

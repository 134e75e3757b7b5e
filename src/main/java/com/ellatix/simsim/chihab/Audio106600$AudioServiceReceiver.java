/*
 * Turns AudioService broadcasts into screen updates on the owning Audio106600. State changes set
 * the play and pause buttons, the time blink, the seek bar and the title; position changes move
 * the seek bar; text changes set the title; errors show their message. onStart creates and
 * registers one instance and onStop unregisters it, so updates arrive only while the activity is
 * started. A broadcast is dropped unless the service is on the activity's own playlist.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for AudioService broadcasts
 * */
public class Audio106600$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The reference to this activity
     */
    final Audio106600 activity;

    /**
     * Holds the activity so onReceive can read its service handle, playlist and views; the
     * receiver keeps no other state.
     */
    public Audio106600$AudioServiceReceiver(Audio106600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        /*
         * Only react while the service is playing this activity's playlist.
         */
        if (activity.isPlayingThisPlaylist()) {
            if ("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold an exact PlaybackState name, because valueOf throws on
                // null or on any other string.
                String status = intent.getStringExtra("com.ellatix.simsim.chihab.extra.STATE");
                /*
                 * Update play and pause buttons
                 * and the time display
                 */
                switch (PlaybackState.valueOf(status)) {
                // Preparing shows the pause button, resets progress to the start and takes the
                // title from the service before any position arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // Stopped clears the title unless it already shows the no-track text, so that
                    // placeholder stays in place.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;
                default:
                    break;
                }
                // After any state change the list rows are redrawn, so rows that depend on the
                // service's state are updated.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED".equals(action)) {
                /*
                 * Update the seek bar
                 */
                if (activity.seekBar != null) {
                    // The position is used as seek-bar progress and is also formatted for the time
                    // text; a missing extra reads as 0.
                    int seekPosition = intent.getIntExtra("com.ellatix.simsim.chihab.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
            } else if ("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ellatix.simsim.chihab.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. A real text is blanked
                // while the service is stopped and the title isn't already the placeholder, which
                // matches the Stopped case above.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && 
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if (!"com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ellatix.simsim.chihab.broadcast.ERROR".equals(action)) {
                String reason = intent.getStringExtra("com.ellatix.simsim.chihab.extra.ERROR_MESSAGE");
                if (reason != null) {
                    activity.setTrackTitle(reason);
                }
            }
        }
    }
}

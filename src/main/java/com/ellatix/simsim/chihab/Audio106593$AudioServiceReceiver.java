/*
 * Turns the audio service's playback broadcasts into updates on the activity passed to its
 * constructor. Each broadcast is dropped unless the activity's playlist is the one the service
 * holds, so events for another playlist leave this screen alone. A state change sets the play or
 * pause button, the seek bar, the blinking time and the title, and then redraws the list rows.
 * Position, now-playing text and error broadcasts each update a single view.
 */
package com.ellatix.simsim.chihab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio106593$AudioServiceReceiver extends BroadcastReceiver {
    final Audio106593 activity;

    public Audio106593$AudioServiceReceiver(Audio106593 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked first for every action, so nothing below runs while the service is on a
        // different playlist or not yet connected.
        if (activity.isCurrentPlaylistPlaying()) {
            if ("com.ellatix.simsim.chihab.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ellatix.simsim.chihab.extra.STATE");
                // The extra must hold the exact name of a PlaybackState constant; valueOf throws
                // when it is missing or unknown.
                PlaybackState serviceState = PlaybackState.valueOf(state);
                switch (serviceState) {
                    // A new track is starting, so the title is taken from the service and the
                    // position shown is reset to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            String nowPlaying = activity.audioService.getNowPlayingText();
                            activity.setTrackTitleText(nowPlaying);
                        }
                        activity.updatePlayControls(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        activity.updateSeekBar();

                        activity.updatePlayControls(true);
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updatePlayControls(false);
                        activity.startTimeBlink();
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayControls(false);
                        activity.stopTimeBlink();
                        // The no-track placeholder is left on screen; any other title is cleared.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitleText("");
                        }
                        break;
                    default:
                        break;
                }
                // Redrawn after each state change so the rows are rebuilt with the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ellatix.simsim.chihab.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives 0. The same value moves the bar and is formatted for
                    // the label, so both stay in step.
                    int time = intent.getIntExtra("com.ellatix.simsim.chihab.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(time);
                    activity.setCurrentTimeText(TimeFormat.format(time));
                }
            }
            else if ("com.ellatix.simsim.chihab.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.ellatix.simsim.chihab.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no-track string.
                if (statusText == null || statusText.length() == 0) {
                    statusText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null) {
                    // While the service is stopped and the screen shows a real title, the new text
                    // is discarded and the title is blanked. If the screen shows the no-track
                    // placeholder, the new text is shown as usual.
                    if (activity.audioService.getState() == PlaybackState.Stopped
                    && (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))))
                    {
                        statusText = "";
                    }
                }
                activity.setTrackTitleText(statusText);
            }
            else if ("com.ellatix.simsim.chihab.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ellatix.simsim.chihab.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ellatix.simsim.chihab.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitleText(message);
                }
            }
        }
    }
}

/*
 * Adapts a Playlist to a list view with one row per item, and the row position serves as both the
 * item id and the playlist index. setPlaylist swaps the list and asks the view to redraw; with no
 * playlist the view shows no rows. Each row's mark comes from the shared Playlist's current index
 * and playback state. A change to either shows only after the view redraws.
 */
package com.ellatix.simsim.chihab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a playlist: title in android.R.id.text1 and description in android.R.id.text2 of the
 * screen's row layout. The current row's title starts with a mark of the list's playback state
 * (Preparing, Playing or Paused); a stopped list marks no row.
 */
public class PlaylistAdapter extends BaseAdapter {
    static final String MARK_PREPARING = "\u2026 ";
    static final String MARK_PLAYING = "\u25B6 ";
    static final String MARK_PAUSED = "\u2016 ";

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /** The AudioItem at position, or null outside the list. */
    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the track, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts, so both texts are set on every call to overwrite the
        // previous item's values.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        String mark = "";
        // isCurrentIndex is false for every row while the current index is -1.
        if (playlist.isCurrentIndex(position)) {
            switch (playlist.getPlaybackState()) {
            case Preparing:
                mark = MARK_PREPARING;
                break;
            case Playing:
                mark = MARK_PLAYING;
                break;
            case Paused:
                mark = MARK_PAUSED;
                break;
            default:
                break;
            }
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(mark + item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}

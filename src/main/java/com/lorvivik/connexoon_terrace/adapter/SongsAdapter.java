/*
 * Each call reads the music manager's current song list, so the count and items match that list at
 * the moment of asking. Only the highlighted position is held here.
 */
package com.lorvivik.connexoon_terrace.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.manager.ConnexoonMusicManager;
import com.lorvivik.connexoon_terrace.model.CSong;

/**
 * The phone's songs, in the music manager's order, with their album art; the selected one stands out.
 */
public class SongsAdapter extends BaseAdapter {

    /**
     * Read once, when the adapter is built. Later changes must come through setSelectedPosition.
     */
    private int mSelectedPosition = ConnexoonMusicManager.getInstance().getPresentPlayingPosition();

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Redraws the visible rows so that the highlight moves.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ConnexoonMusicManager.getInstance().getAllCSongs().size();
    }

    @Override
    public CSong getItem(int position) {
        return ConnexoonMusicManager.getInstance().getAllCSongs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position stands in as the id, so ids follow the manager's order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call. That way, no reused row
        // keeps the last song's text, art or highlight.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        CSong song = getItem(position);
        ((TextView) row.findViewById(R.id.txt_song_title)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.txt_song_artist)).setText(song.getArtist() + " - " + song.getAlbum());
        byte[] art = song.getArt();
        ImageView artView = row.findViewById(R.id.img_song_art);
        if (art != null) {
            // The art is decoded again each time a row is drawn, on the thread that draws the
            // list.
            artView.setImageBitmap(BitmapFactory.decodeByteArray(art, 0, art.length));
        } else {
            artView.setImageResource(R.drawable.ic_song_no_art);
        }
        row.setSelected(position == mSelectedPosition);
        // Both outcomes set a background, so a recycled row that was highlighted is cleared.
        row.setBackgroundResource(position == mSelectedPosition ? R.color.connexoon_terrace_appcolor_light : android.R.color.transparent);
        return row;
    }
}

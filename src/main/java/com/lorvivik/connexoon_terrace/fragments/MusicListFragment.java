/*
 * Playlist screen that lists the songs through SongsAdapter, highlights the playing row, shows
 * title, artist and album art, and shares transport controls with the music manager singleton. The
 * pos field mirrors the highlighted row and is moved by setListCheck after a row tap, next or
 * previous, and automatic advance, always reading the manager's position back. Album art is
 * decoded off the UI thread by AlbumArtClass. handleAlbumArt cancels any earlier task first, so
 * only the latest request updates the image. The menu is locked in onActivityCreated and unlocked
 * in onDestroy, and listener registration spans onResume to onStop.
 */
package com.lorvivik.connexoon_terrace.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.adapter.SongsAdapter;
import com.lorvivik.connexoon_terrace.manager.ConnexoonMusicManager;
import com.lorvivik.connexoon_terrace.model.CSong;

public class MusicListFragment extends ConnexoonFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        ConnexoonMusicManager.ConnexoonMusicManagerListener {

    private TextView songTitle;
    private TextView songArtist;
    private TextView txtTimeCurrent;
    private TextView txtTimeTotal;
    private ImageButton previous;
    private ImageButton play;
    private ImageButton playPause;
    private ImageButton next;
    private ImageView albumArt;
    private SeekBar seek;
    private SongsAdapter songAdapter;
    /**
     * Index of the highlighted row. onItemClick compares taps against it, and onActivityCreated
     * and setListCheck overwrite it.
     */
    private int pos = 0;
    private ListView lv;
    /**
     * Most recently started album-art task, kept so that handleAlbumArt can cancel it before
     * starting another.
     */
    private AlbumArtClass mAlbumArtClass = null;

    public MusicListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_list, container, false);

        songTitle = rootView.findViewById(R.id.trackTitle);
        songArtist = rootView.findViewById(R.id.trackSubTitle);
        txtTimeCurrent = rootView.findViewById(R.id.timeCurrent);
        txtTimeTotal = rootView.findViewById(R.id.timeTotal);
        previous = rootView.findViewById(R.id.btnPRV);
        play = rootView.findViewById(R.id.btnPlay);
        playPause = rootView.findViewById(R.id.btnPlayPause);
        next = rootView.findViewById(R.id.btnNXT);
        albumArt = rootView.findViewById(R.id.imgb_albumart);

        seek = rootView.findViewById(R.id.seek);
        lv = rootView.findViewById(R.id.playList);

        // mBackClickListener is inherited; this class does not declare it.
        rootView.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with lockMenu in onActivityCreated, so leaving this screen always releases the
        // menu.
        unlockMenu();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lockMenu();
        // A fresh adapter is built each time the activity is created, and rows are taken from it
        // without the fragment passing any data.
        songAdapter = new SongsAdapter();
        lv.setAdapter(songAdapter);
        lv.setOnItemClickListener(this);

        // Album art is only requested here when playback is already running. In the first-time
        // branch it waits for a nowPlaying callback.
        if (!ConnexoonMusicManager.getInstance().isAlreadyPlaying()) {
            ConnexoonMusicManager.getInstance().initMediaPlayerView(getActivity(), play, playPause, seek, txtTimeCurrent, txtTimeTotal, next, previous);

        } else {
            ConnexoonMusicManager.getInstance().initAgainMediaPlayerView(play, playPause, seek, txtTimeCurrent, txtTimeTotal, next, previous);
            ConnexoonMusicManager.getInstance().playMedia();
            handleAlbumArt(ConnexoonMusicManager.getInstance().getPresentCSong());

        }

        CSong song = ConnexoonMusicManager.getInstance().getPresentCSong();
        if (song != null) {

            //Show the title and artist of the current song
            songTitle.setText(song.getTitle());
            songArtist.setText(song.getArtist());
        }

        // The position is taken from the manager, so a tap on the row that is already playing is
        // ignored by onItemClick.
        pos = ConnexoonMusicManager.getInstance().getPresentPlayingPosition();
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        ConnexoonMusicManager.getInstance().registerListener(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        ConnexoonMusicManager.getInstance().registerListener(null);
        super.onStop();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index,
                            long id) {
        // Ignore a click on the song that is already selected
        if (index != pos) {
            // The row is highlighted before playback starts, and the art is then requested for
            // whatever song the manager reports afterwards. For example, with pos 2, tapping row 2
            // does nothing, while tapping row 5 sets pos to 5 and plays getAllSongs().get(5).
            setListCheck(index);
            ConnexoonMusicManager.getInstance().playMedia(ConnexoonMusicManager.getInstance().getAllSongs().get(index));
            handleAlbumArt(ConnexoonMusicManager.getInstance().getPresentCSong());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNXT) {
            ConnexoonMusicManager.getInstance().playNext();
            // The highlight follows the position the manager reports after skipping, not a locally
            // incremented index.
            setListCheck(ConnexoonMusicManager.getInstance().getPresentPlayingPosition());

        } else if (view.getId() == R.id.btnPRV) {
            ConnexoonMusicManager.getInstance().playPrevious();
            setListCheck(ConnexoonMusicManager.getInstance().getPresentPlayingPosition());
        }
    }

    @Override
    public void nowPlaying(CSong cSong, Uri uriOfCurrentSong) {
        // Art is requested before the null check. A null song therefore still runs a task that
        // returns null, and that hides the image.
        handleAlbumArt(cSong);

        if (cSong == null)
            return;
        songTitle.setText(cSong.getTitle());
        songArtist.setText(cSong.getArtist());


    }

    @Override
    public void onAutoNext(CSong cSong) {
        // On automatic advance only the highlight moves; title and artist arrive through
        // nowPlaying.
        setListCheck(ConnexoonMusicManager.getInstance().getPresentPlayingPosition());
    }

    private void setListCheck(int index) {
        // A negative index, such as -1 from the manager, leaves both the highlight and pos
        // unchanged.
        if (index < 0) { return; }
        songAdapter.setSelectedPosition(index);
        pos = index;
    }

    /**
     * Inner task that decodes a song's embedded art bytes in the background. On the UI thread it
     * then shows the bitmap in albumArt, or hides the view when there is nothing to show.
     */
    public class AlbumArtClass extends AsyncTask<CSong,Void,Bitmap> {


        protected void onPreExecute() {
        }

        protected Bitmap doInBackground(CSong... cSongs) {
            // Skips decoding entirely if the task was cancelled before it began.
            if (isCancelled()) {
                return null;
            }
            CSong song = cSongs[0];
            // Only the first song argument is read. A null song or missing art yields null, which
            // leads to the image being hidden.
            if (song != null && song.getArt() != null) {
                return BitmapFactory.decodeByteArray(song.getArt(), 0, song.getArt().length);
            }
            return null;
        }

        protected void onPostExecute(final Bitmap bitmap) {
            // A decoded bitmap makes the view visible even if an earlier result hid it. When the
            // task was cancelled or has no bitmap, the view is set to GONE unless it already is.
            if (bitmap != null && !isCancelled()) {
                albumArt.setVisibility(View.VISIBLE);
                albumArt.setImageBitmap(bitmap);
            } else if (albumArt.getVisibility() != View.GONE) {
                albumArt.setVisibility(View.GONE);
            }
        }
    }

    private void handleAlbumArt(CSong song) {
        // cancel(true) may interrupt the older decode, so a slow earlier song cannot replace the
        // art of the newer one.
        if (mAlbumArtClass != null) {
            mAlbumArtClass.cancel(true);
        }
        mAlbumArtClass = new AlbumArtClass();
        mAlbumArtClass.execute(song);
    }
}

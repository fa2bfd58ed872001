/*
 * Shows the title and artist of the current song with playback controls, and hands its controls to
 * the shared ConnexoonMusicManager singleton, which drives them. In onActivityCreated the fragment
 * either binds its views to the manager for the first time and calls handleUI, or, when playback
 * is already running, re-binds them and calls playMedia. The labels are filled from
 * getPresentCSong once at start, then through nowPlaying while the fragment is registered as
 * listener, from onResume until onStop. Both the home-edit action and the list image open
 * MusicListFragment; the image only does so when isSongPresent reports a song.
 */
package com.lorvivik.connexoon_terrace.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonPagerFragment;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.manager.ConnexoonMusicManager;
import com.lorvivik.connexoon_terrace.model.CSong;

public class MusicFragment extends ConnexoonPagerFragment implements View.OnClickListener,
        ConnexoonMusicManager.ConnexoonMusicManagerListener {

    private TextView songTitle;
    private TextView songArtist;
    private TextView txtTimeCurrent;
    private TextView txtTimeTotal;
    private ImageButton previous;
    private ImageButton play;
    private ImageButton playPause;
    private ImageButton next;
    private ImageView openList;
    private SeekBar seek;

    public MusicFragment() {
    }

    @Override
    protected void onHomeEditClicked() {
        // Unlike the list-image tap in onClick, this opens the song list without checking
        // isSongPresent.
        replaceFragment(new MusicListFragment(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    @Override
    protected void onDisableFence() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);

        songTitle = rootView.findViewById(R.id.trackTitle);
        songArtist = rootView.findViewById(R.id.trackSubTitle);

        txtTimeCurrent = rootView.findViewById(R.id.timeCurrent);
        txtTimeTotal = rootView.findViewById(R.id.timeTotal);
        previous = rootView.findViewById(R.id.btnPRV);
        play = rootView.findViewById(R.id.btnPlay);
        playPause = rootView.findViewById(R.id.btnPlayPause);
        next = rootView.findViewById(R.id.btnNXT);
        openList = rootView.findViewById(R.id.image_sensor);


        seek = rootView.findViewById(R.id.seek);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The choice depends on manager state, not on this fragment. With nothing playing, the
        // views get a first-time setup with a context plus handleUI. Otherwise the already-running
        // playback is re-attached to these new views and playMedia is called.
        if (!ConnexoonMusicManager.getInstance().isAlreadyPlaying()) {
            ConnexoonMusicManager.getInstance().initMediaPlayerView(getContext(), play, playPause, seek, txtTimeCurrent, txtTimeTotal, next, previous);
            ConnexoonMusicManager.getInstance().handleUI();

        } else {
            ConnexoonMusicManager.getInstance().initAgainMediaPlayerView(play, playPause, seek, txtTimeCurrent, txtTimeTotal, next, previous);
            ConnexoonMusicManager.getInstance().playMedia();
        }

        // When no song is present, the title and artist views keep whatever text the layout gives
        // them.
        CSong song = ConnexoonMusicManager.getInstance().getPresentCSong();
        if (song != null) {

            //Show the title and artist of the current song
            songTitle.setText(song.getTitle());
            songArtist.setText(song.getArtist());
        }

        // Only next, previous and the list image report clicks here; play, playPause and the seek
        // bar were handed to the manager above.
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        openList.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.image_sensor) {
            // Tapping the list image does nothing until the manager reports a song.
            if (ConnexoonMusicManager.getInstance().isSongPresent()) {
                replaceFragment(new MusicListFragment(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);

            }
        } else if (v.getId() == R.id.btnNXT) {
            ConnexoonMusicManager.getInstance().playNext();

        } else if (v.getId() == R.id.btnPRV) {
            ConnexoonMusicManager.getInstance().playPrevious();
        }
    }

    @Override
    public void onResume() {
        // Registration happens on every resume, so callbacks only reach a fragment that is at
        // least started.
        ConnexoonMusicManager.getInstance().registerListener(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        // Passes null in place of this fragment, pairing with the registration in onResume so a
        // stopped fragment is not handed to the manager as listener.
        ConnexoonMusicManager.getInstance().registerListener(null);
        super.onStop();
    }

    @Override
    public void nowPlaying(CSong cSong, Uri uriOfCurrentSong) {
        // A null song leaves the previous title and artist on screen.
        if (cSong == null)
            return;
        songTitle.setText(cSong.getTitle());
        songArtist.setText(cSong.getArtist());
    }

    /**
     * This screen has no list to re-highlight on automatic advance; its labels change only through
     * nowPlaying and onActivityCreated.
     */
    @Override
    public void onAutoNext(CSong cSong) {

    }
}

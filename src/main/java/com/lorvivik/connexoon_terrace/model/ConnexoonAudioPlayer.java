/*
 * Keeps one process-wide MediaPlayer for the current song and mirrors its state into whichever
 * views are attached. init releases the previous player and prepares a new one synchronously.
 * play, pause and release change the player and then refresh the views: the play and pause views
 * swap visibility, and the seek bar range is set from the duration. While the song plays, a
 * main-thread tick reposts itself every 500 ms to move the seek bar and the time texts, and it
 * stops once the player no longer plays. Views may be attached before or after init, since each
 * setter refreshes at once and every refresh allows for missing views and a missing player.
 */
package com.lorvivik.connexoon_terrace.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Plays one song on the phone's MediaPlayer and drives the player views: the play view shows while
 * paused, the pause view while playing, the seek bar and the times follow the song.
 */
public class ConnexoonAudioPlayer {

    /**
     * The interval between time refreshes while playing, so the seek bar moves in half-second
     * steps.
     */
    private static final long TICK_MS = 500;
    private static ConnexoonAudioPlayer sInstance;

    /**
     * Bound to the main looper, so the tick updates views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps insertion order and holds no duplicates. Each listener runs once per completion, in
     * the order added, and stays for every later player, because init never clears the set.
     */
    private final Set<MediaPlayer.OnCompletionListener> mCompletionListeners = new LinkedHashSet<>();
    private MediaPlayer mMediaPlayer;
    private View mPlayView;
    private View mPauseView;
    private SeekBar mSeekBar;
    private TextView mRuntimeView;
    private TextView mTotalTimeView;

    /**
     * Refreshes the times, then reposts itself only while the player plays. The loop therefore
     * ends by itself after a pause, at the end of the song, or after release.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            refreshTime();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static ConnexoonAudioPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new ConnexoonAudioPlayer();
        }
        return sInstance;
    }

    /**
     * Prepares a new player for the song, in place of the previous one.
     */
    public ConnexoonAudioPlayer init(Context context, Uri uri) {
        // Releasing first stops the tick and frees the old player, so at most one MediaPlayer is
        // held; if the new one fails, the instance is left with none.
        release();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            // prepare blocks until the source is ready, so the duration is known when refreshViews
            // sets the seek bar range.
            player.prepare();
        } catch (Exception e) {
            Log.w("ConnexoonAudioPlayer", "cannot play " + uri, e);
            // The failed player is freed here because it was never stored. init still returns
            // this, so chained setters keep working.
            player.release();
            return this;
        }
        // On completion the views switch back to the play state before the shared listeners run.
        player.setOnCompletionListener(mp -> {
            refreshViews();
            for (MediaPlayer.OnCompletionListener listener : mCompletionListeners) {
                listener.onCompletion(mp);
            }
        });
        mMediaPlayer = player;
        refreshViews();
        return this;
    }

    public ConnexoonAudioPlayer setPlayView(View view) {
        mPlayView = view;
        view.setOnClickListener(v -> play());
        refreshViews();
        return this;
    }

    public ConnexoonAudioPlayer setPauseView(View view) {
        mPauseView = view;
        view.setOnClickListener(v -> pause());
        refreshViews();
        return this;
    }

    public ConnexoonAudioPlayer setSeekBar(SeekBar seekBar) {
        mSeekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mMediaPlayer != null) {
                    // Progress is in milliseconds, because refreshViews sets the max to the
                    // duration, so the user's position goes straight to seekTo. Changes made by
                    // refreshTime carry fromUser false and are ignored here.
                    mMediaPlayer.seekTo(progress);
                    if (mRuntimeView != null) {
                        mRuntimeView.setText(format(progress));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        refreshViews();
        return this;
    }

    public ConnexoonAudioPlayer setRuntimeView(TextView view) {
        mRuntimeView = view;
        refreshTime();
        return this;
    }

    public ConnexoonAudioPlayer setTotalTimeView(TextView view) {
        mTotalTimeView = view;
        refreshTime();
        return this;
    }

    /**
     * Heard at the end of each song, whichever player plays it.
     */
    public void addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListeners.add(listener);
    }

    public void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        // Runs even without a player, so the views still refresh and one tick runs, which does not
        // repost.
        setPlaying();
    }

    /**
     * Shows the views in the state of the player, which plays already.
     */
    public void setPlaying() {
        refreshViews();
        // Removing the tick before posting it keeps a single tick loop when play is called
        // repeatedly.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        refreshViews();
    }

    public void release() {
        // The tick is removed before the player is freed, so no queued tick queries a released
        // player.
        mHandler.removeCallbacks(mTick);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Once cleared, every later refresh shows zero times, a zero seek range and the play
            // view.
            mMediaPlayer = null;
        }
        refreshViews();
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    private void refreshViews() {
        boolean playing = mMediaPlayer != null && mMediaPlayer.isPlaying();
        if (mPlayView != null) {
            mPlayView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (mPauseView != null) {
            mPauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
        if (mSeekBar != null) {
            mSeekBar.setMax(mMediaPlayer == null ? 0 : mMediaPlayer.getDuration());
        }
        refreshTime();
    }

    private void refreshTime() {
        int position = mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        if (mSeekBar != null) {
            mSeekBar.setProgress(position);
        }
        if (mRuntimeView != null) {
            mRuntimeView.setText(format(position));
        }
        if (mTotalTimeView != null) {
            mTotalTimeView.setText(format(mMediaPlayer == null ? 0 : mMediaPlayer.getDuration()));
        }
    }

    private static String format(int ms) {
        // Truncates to minutes and seconds: 125400 ms gives 2:05. Minutes are not folded into
        // hours, so 3723000 ms gives 62:03.
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}

/*
 * Keeps one shared playlist of music Uris, with a matching CSong at the same index, and drives the
 * shared ConnexoonAudioPlayer through it. initialize starts a background MediaStore query.
 * onPostExecute replaces both lists and selects the first Uri, and the views passed to
 * initMediaPlayerView are then bound to that song. Play, next and previous calls move mPresentUri,
 * rebuild the player for it, refresh the next and previous buttons through handleUI, and report
 * the song to the one registered listener. initMediaPlayerView registers onCompletion with the
 * player, and onCompletion moves on to the following Uri when a track ends.
 */
package com.lorvivik.connexoon_terrace.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarefen.epos.manager.EPOSManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon_terrace.model.CSong;
import com.lorvivik.connexoon_terrace.model.ConnexoonAudioPlayer;

import java.io.File;
import java.util.ArrayList;

public class ConnexoonMusicManager implements EPOSManager, MediaPlayer.OnCompletionListener {

    /**
     * nowPlaying is sent after a play request and onAutoNext after onCompletion has moved on;
     * neither is sent when no CSong matches the current Uri.
     */
    public interface ConnexoonMusicManagerListener
    {
        public void onAutoNext(CSong cSong);
        public void nowPlaying(CSong cSong,Uri uri);
    }
    /**
     * Created on the first getInstance call and then reused, so the lists and bound views below
     * are shared by every caller.
     */
    private static ConnexoonMusicManager sInstance;
    /**
     * songs and cSongs are parallel: entry i of cSongs describes Uri i of songs, and
     * getPresentCSong relies on this when it maps a position back to a song.
     */
    private ArrayList<Uri> songs = new ArrayList<>();
    private ArrayList<CSong> cSongs = new ArrayList<>();

    private boolean isInitialised = false;
    /**
     * The Uri the player is set up for. It stays null until a sync finds at least one song, and
     * while it is null the navigation helpers return null or -1.
     */
    private Uri mPresentUri = null;

    private Context mContext = null;

    private View mNextView = null;
    private View mPrevView = null;
    private View mPlay = null;
    private View mPlayPause = null;
    private SeekBar mSeekBar = null;
    private TextView mRunTime = null;
    private TextView mTotalTime = null;

    /**
     * Opacity for controls that cannot be used; ALPHA_ENABLE restores full opacity.
     */
    private final float ALPHA_DISABLE = 0.5f;
    private final float ALPHA_ENABLE = 1f;

    private ConnexoonMusicManagerListener mListener = null;


    public static ConnexoonMusicManager getInstance()
    {
        if( sInstance == null)
        {
            sInstance = new ConnexoonMusicManager();
        }
        return sInstance;
    }

    /**
     * Use to add a song and its uri to the song lists
     */
    public void addSong(Uri url,CSong cSong)
    {
        if( songs == null)
        {
            songs = new ArrayList<>();
        }
        songs.add(url);
        cSongs.add(cSong);
    }

    public void setSongs(ArrayList<Uri> uris)
    {
        if( uris == null)
        {
            songs.clear();
        }
        songs = uris;
    }
    public ArrayList<Uri> getAllSongs()
    {
        if( songs == null)
        {
            return new ArrayList<>(0);
        }
        // Returns a copy, so callers can change it without touching the playlist.
        return new ArrayList<>(songs);
    }

    public ArrayList<CSong> getAllCSongs()
    {
        if( cSongs == null)
        {
            return new ArrayList<CSong>(0);
        }
        // Unlike getAllSongs, this returns the live list itself, so changes made by the caller
        // affect the playlist.
        return cSongs;
    }

    @Override
    public void initialize() {
        // isInitialised becomes true only in onPostExecute, after the query finishes; clear()
        // resets it so a later call syncs again.
        if( !isInitialised)
        {
            new synchSongs().execute(Environment.getExternalStorageDirectory());
        }

    }

    @Override
    public void clear() {
        if( songs != null)
        {
            songs.clear();
        }
        if( cSongs != null)
        {
            cSongs.clear();
        }
        // Only the flag and the lists are reset; mPresentUri and the bound views are kept.
        isInitialised = false;
    }

    /**
     * Use to search all songs
     */
    public ArrayList<File> findSongs(File root)
    {
        // Recursive walk that adds each subdirectory's matches in listing order. Only names ending
        // exactly in lower-case ".mp3" match, so "a.MP3" is skipped.
        if( root == null)
        {
            return null;
        }
        ArrayList<File> songFiles = new ArrayList<File>();
        // listFiles gives null when root is not a directory or cannot be read. Both that case and
        // an empty folder yield an empty list, not null.
        File[] files = root.listFiles();
        if( files == null || files.length == 0)
        {
            return new ArrayList<>();
        }
        for(File singleFile : files )
        {
            if( singleFile.isDirectory()  )
            {
                songFiles.addAll(findSongs(singleFile));
            }
            else
            {
                if( singleFile.getName().endsWith(".mp3"))
                {
                    songFiles.add(singleFile);
                }
            }
        }
        return  songFiles;
    }

    /**
     * Runs the MediaStore query off the main thread into its own list; onPostExecute then runs on
     * the main thread and publishes the result.
     */
    private class synchSongs extends AsyncTask<File,Integer,String>
    {
        /**
         * Rows are collected here instead of in songs, so doInBackground never changes the shared
         * lists.
         */
        private final ArrayList<CSong> found = new ArrayList<>();

        @Override
        protected String doInBackground(File... params) {
            try
            {
                ContentResolver musicResolver = Connexoon.CONTEXT.getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String where = MediaStore.Audio.Media.IS_MUSIC+" = 1";
                // A null projection returns all columns, and the IS_MUSIC filter leaves out audio
                // not flagged as music.
                Cursor musicCursor = musicResolver.query(uri,null,where,null,null);
                if(musicCursor!=null)
                {
                    // An empty result returns early, but onPostExecute still runs and empties the
                    // playlists.
                    if(!musicCursor.moveToFirst())
                    {
                        musicCursor.close();
                        return "";
                    }
                    // CSong takes id, title, artist and album in that order.
                    int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int titleColumn = musicCursor.getColumnIndex
                            (MediaStore.Audio.Media.TITLE);
                    int albumColumn = musicCursor.getColumnIndex
                            (MediaStore.Audio.Media.ALBUM);
                    int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int idColumn = musicCursor.getColumnIndex
                            (MediaStore.Audio.Media._ID);
                    //add songs to list
                    do {
                        // Each row becomes one CSong, whose getUri later supplies the playlist Uri
                        // in onPostExecute.
                        CSong cSong = new CSong(musicCursor.getLong(idColumn), musicCursor
                                .getString(titleColumn), musicCursor.getString(artistColumn), musicCursor.getString(albumColumn));
                        found.add(cSong);
                    }
                    while (musicCursor.moveToNext());
                    musicCursor.close();
                }
                else
                {
                    return "";
                }
            }
            catch(Exception e)
            {
                // A failure is only logged. The task still returns "Done" and keeps whatever rows
                // were added before it.
                e.printStackTrace();
            }

            return "Done";
        }

        public void onPostExecute(String result)
        {
            // Both lists are emptied first, so a re-sync replaces the previous playlist instead of
            // extending it.
            songs.clear();
            cSongs.clear();
            for (CSong cSong : found)
            {
                addSong(cSong.getUri(),cSong);
            }
            if( songs != null && songs.size() > 0) {
                // Example: with three rows found, songs ends as [u0, u1, u2] and the selection
                // moves to u0.
                mPresentUri = songs.get(0);
            }
            isInitialised = true;
        }
    }


    public boolean isSongPresent()
    {
        return songs != null && songs.size() > 0;
    }

    /**
     * Use to initialise view to work with media player
     */
    public void initMediaPlayerView(Context ctx,View playView,View pauseView,SeekBar seekbar,TextView runtime,TextView totalTime,View next,View prev)
    {
        mContext = ctx;
        // A null ctx falls back to the application-wide Connexoon.CONTEXT.
        if( mContext == null)
        {
            mContext = Connexoon.CONTEXT;
        }

        mPlay = playView;
        mPlayPause = pauseView;
        mSeekBar = seekbar;
        mRunTime = runtime;
        mTotalTime = totalTime;
        mNextView = next;
        mPrevView = prev;

        // With no song selected, the play control and seek bar are dimmed and disabled, handleUI
        // updates next and previous, and no player is created.
        if( mPresentUri == null) {
            //disable all media player stuff
            playView.setEnabled(false);
            playView.setAlpha(ALPHA_DISABLE);
            seekbar.setAlpha(ALPHA_DISABLE);
            seekbar.setEnabled(false);

            handleUI();
            return;
        }


        // Creates the player for the current Uri and hands it the views, then registers this
        // manager so the end of each track reaches onCompletion.
        ConnexoonAudioPlayer.getInstance().init(mContext,mPresentUri).setPlayView(playView).setPauseView(pauseView).setSeekBar(seekbar).setRuntimeView(runtime).setTotalTimeView(totalTime);
        ConnexoonAudioPlayer.getInstance().addOnCompletionListener(this);
    }
    /**
     * Rebinds new views to the existing player without calling init; mContext and the completion
     * listener are left as they were.
     */
    public void initAgainMediaPlayerView(View playView,View pauseView,SeekBar seekbar,TextView runtime,TextView totalTime,View next,View prev)
    {
        mPlay = playView;
        mPlayPause = pauseView;
        mSeekBar = seekbar;
        mRunTime = runtime;
        mTotalTime = totalTime;
        mNextView = next;
        mPrevView = prev;

        if( mPresentUri == null) {
            //disable all media player stuff
            seekbar.setEnabled(false);
            playView.setEnabled(false);
            playView.setAlpha(ALPHA_DISABLE);
            seekbar.setAlpha(ALPHA_DISABLE);
            handleUI();
            return;
        }

        ConnexoonAudioPlayer.getInstance().setPlayView(playView).setPauseView(pauseView).setSeekBar(seekbar).setRuntimeView(runtime).setTotalTimeView(totalTime);
    }

    private void localInit()
    {
        // Reuses the views stored by the last init call; playMedia(Uri) calls this after the old
        // player is released.
        ConnexoonAudioPlayer.getInstance().init(mContext,mPresentUri).setPlayView(mPlay).setPauseView(mPlayPause).setSeekBar(mSeekBar).setRuntimeView(mRunTime).setTotalTimeView(mTotalTime);
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // If the finished song was the last one, playNext only pauses and mPresentUri stays put,
        // so onAutoNext gets that same song; for example, with [A, B] ending on B, listeners
        // receive B.
        playNext();
        notifyNextPlaying(getPresentCSong());
    }

    public void playMedia()
    {
        // A running player is only marked as playing; otherwise it starts, provided a song is
        // selected.
        if( isAlreadyPlaying())
        {
            ConnexoonAudioPlayer.getInstance().setPlaying();
        }
        else if( mPresentUri != null)
        {
            ConnexoonAudioPlayer.getInstance().play();
        }

        handleUI();
        // No song is told when the current Uri is no longer in songs (after clear() or a re-sync).
        notifyNowPlaying(getPresentCSong());

    }
    public void pauseMedia()
    {
        ConnexoonAudioPlayer.getInstance().pause();
    }
    public void releaseMedia()
    {
        ConnexoonAudioPlayer.getInstance().release();
    }

    public int getPresentPlayingPosition()
    {
        if( mPresentUri == null || songs == null || songs.size() == 0)
        {
            return -1;
        }

        // indexOf returns the first match, or -1 when the current Uri is no longer in songs, for
        // example after clear().
        return songs.indexOf(mPresentUri);
    }
    public Uri  getNext()
    {
        int nextPos = getPresentPlayingPosition();
        if(  nextPos == -1)
        {
            return null;
        }
        // Example: with four songs at position 3, nextPos becomes 4, which equals the size, so
        // null is returned.
        nextPos = nextPos + 1;
        if( nextPos >= songs.size())
        {
            return null;
        }
        return songs.get(nextPos);
    }
    public Uri getPrevious()
    {
        int previousPos = getPresentPlayingPosition();
        if(  previousPos == -1)
        {
            return null;
        }
        // At position 0 the index becomes -1, so the first song has no previous one.
        previousPos = previousPos - 1;
        if( previousPos < 0)
        {
            return null;
        }
        return songs.get(previousPos);
    }

    public void playMedia(Uri uri)
    {
        // The old player is paused and released before the null check, so passing null stops
        // playback and leaves no song selected.
        mPresentUri = uri;
        ConnexoonAudioPlayer.getInstance().pause();
        ConnexoonAudioPlayer.getInstance().release();
        if( mPresentUri == null)
        {
            return;
        }
        // handleUI runs after mPresentUri changes so next and previous reflect the new position;
        // localInit then rebuilds the player for the new Uri before play.
        handleUI();
        localInit();
        ConnexoonAudioPlayer.getInstance().play();

        notifyNowPlaying(getPresentCSong());
    }

    public void handleUI()
    {
        // Does nothing until views have been bound by one of the init methods.
        if( mNextView == null || mPrevView == null)
        {
            return;
        }
        // Example: with three songs and the first selected, next is enabled at full opacity and
        // previous is disabled at half opacity.
        if( getNext() == null)
        {
            mNextView.setEnabled(false);
            mNextView.setAlpha(ALPHA_DISABLE);
        }
        else{
            mNextView.setEnabled(true);
            mNextView.setAlpha(ALPHA_ENABLE);
        }
        if( getPrevious() == null)
        {
            mPrevView.setEnabled(false);
            mPrevView.setAlpha(ALPHA_DISABLE);
        }
        else{
            mPrevView.setEnabled(true);
            mPrevView.setAlpha(ALPHA_ENABLE);
        }
    }
    public boolean isAlreadyPlaying()
    {
        // Returns false when no player has been created yet.
        return ConnexoonAudioPlayer.getInstance().getMediaPlayer() != null && ConnexoonAudioPlayer.getInstance().getMediaPlayer().isPlaying();
    }

    public void playPrevious()
    {
        Uri uri = getPrevious();
        // At the first song this stops playback and frees the player, while playNext at the last
        // song only pauses.
        if( uri == null)
        {
            pauseMedia();
            releaseMedia();
        }
        else{
           playMedia(uri);
        }
    }
    public void playNext()
    {
        Uri uri = getNext();
        if( uri == null)
        {
            pauseMedia();
        }
        else{
            playMedia(uri);
        }

    }

    public void registerListener(ConnexoonMusicManagerListener l)
    {
        // Only one listener is kept; registering a new one replaces the previous one.
        mListener = l;
    }
    public void notifyNowPlaying(CSong cSong)
    {
        if( mListener != null)
        {
            if( cSong != null) {
                mListener.nowPlaying(cSong, cSong.getUri());
            }
        }
    }
    public void notifyNextPlaying(CSong cSong)
    {
        if( mListener != null)
        {
            if( cSong != null) {
                mListener.onAutoNext(cSong);
            }
        }
    }

    public CSong getPresentCSong()
    {
        // Uses the same index in cSongs as in songs, which holds while both lists were filled
        // through addSong.
        if( cSongs != null && getPresentPlayingPosition() != -1)
        {
            return  cSongs.get(getPresentPlayingPosition());
        }
        return  null;
    }

}

/*
 * Holds one media-store audio row: its id, title, artist and album. getUri builds the content URI
 * from the id, and getArt reads the embedded picture through that URI on each call, keeping no
 * copy of it.
 */
package com.lorvivik.connexoon_terrace.model;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvivik.connexoon.Connexoon;

/**
 * A song of the phone's media store.
 */
public class CSong {

    private final long id;
    private final String title;
    private final String artist;
    private final String album;

    public CSong(long id, String title, String artist, String album) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public Uri getUri() {
        // Appends the row id to the external audio collection URI; for example, id 42 gives that
        // collection's URI ending in /42.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * @return the album art embedded in the file, or null
     */
    public byte[] getArt() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(Connexoon.CONTEXT, getUri());
            return retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Freeing is guarded on its own, so a failure while releasing never replaces the
            // picture or the null already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }
}

/*
 * Loads the content URIs of every image in the device's external image store on a background task
 * and keeps them in one shared list for the UI. getInstance creates the single instance on first
 * use, and its constructor starts a load at once. The AsyncTask fills its own list through
 * setGallery off the main thread, then on the main thread swaps that list's contents into the live
 * list that getUri returns. Callers that keep the reference see each finished load, and clear
 * empties it.
 */
package com.lorvivik.connexoon_terrace.camera;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.drarefen.epos.manager.EPOSManager;
import com.lorvivik.connexoon.Connexoon;

import java.util.ArrayList;
import java.util.List;

public class CameraImageManager implements EPOSManager {
    public static final String TAG = "CameraImageManager";

    private static CameraImageManager sInstance;
    private List<Bitmap> thumbnails = new ArrayList<>();
    private int count;
    private List<Uri> Uris = new ArrayList<>();
    private String[] arrPath;
    private Cursor imagecursor;

    public CameraImageManager(){
        initialize();
    }

    /**
     * The first call builds the instance, which starts a gallery load immediately; later calls
     * return that same instance without reloading.
     */
    public static CameraImageManager getInstance() {
        if(sInstance == null) {
            sInstance = new CameraImageManager();
        }
        return sInstance;
    }

    /**
     * To initiate the CameraImageManager
     */
    @Override
    public void initialize() {
        new LoadGalleryImages().execute();
    }
    /**
     * To clear the CameraImageManager
     */
    @Override
    public void clear() {
        thumbnails.clear();
        Uris.clear();
    }


    /**
     * Returns the live list itself, so a caller's reference reflects later loads and clear().
     */
    public List<Uri> getUri(){
        return Uris;
    }
    /**
     * Fills the given list off the main thread; onPostExecute then replaces the live list's contents
     * with it on the main thread, so a repeated load replaces the earlier contents instead of
     * appending to them, and the UI never reads a list that is being filled.
     */
    private void setGallery(List<Uri> uris){
        thumbnails.clear();
        String[] projection = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};
        // Sorting by _ID makes list index follow ascending image id order.
        imagecursor = Connexoon.CONTEXT.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
        int idIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        count = imagecursor.getCount();
        arrPath = new String[count];
        for (int i = 0; i < count; i++) {
            imagecursor.moveToPosition(i);
            int id = imagecursor.getInt(idIndex);
            // Appending "/" and the numeric id to the collection URI gives a per-image content
            // URI; id 42 yields the collection URI followed by "/42".
            Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "" + "/" + "" + id);
            uris.add(uri);
        }
        imagecursor.close();
    }

    class LoadGalleryImages extends AsyncTask<Void, Void, Void> {
        private final List<Uri> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it runs skips the query, so onPostExecute is not reached.
            if (isCancelled()){
                return null;
            }
            try {
                setGallery(loaded);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Uris.clear();
            Uris.addAll(loaded);
        }
    }

}

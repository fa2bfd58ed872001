package com.lorvivik.connexoon.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.lorvivik.connexoon.Connexoon;

import java.io.InputStream;

public class ImageUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reads the picture at uri, scaled and centre-cropped to width x height.
     *
     * @return the thumbnail, or null when the picture cannot be read
     */
    public static Bitmap getThumbnail(Uri uri, int width, int height) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = Connexoon.CONTEXT.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
        } catch (Exception e) {
            return null;
        }
    }
}

package com.lorvivik.connexoon_terrace.model;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lorvivik.connexoon.utils.ImageUtils;
import com.lorvivik.connexoon_terrace.helper.Round_Corners;

/**
 * One terrace ambiance: its action group and its picture, a preset icon or the user's photo.
 */
public class TerraceAmbiance {

    private static final int TILE_DP = 140;
    private static final int CORNER_DP = 16;

    private final String actionGroupOID;
    private int iconRes = -1;
    private Uri uri;
    private Bitmap croppedBitmap;

    public TerraceAmbiance(String actionGroupOID) {
        this.actionGroupOID = actionGroupOID;
    }

    public String getActionGroupOID() {
        return actionGroupOID;
    }

    /**
     * @return the preset icon, or -1 when the ambiance shows a photo
     */
    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri == null || uri.isEmpty() ? null : Uri.parse(uri);
    }

    /**
     * Reads the photo again, with the outer corner of its slot (0 left top to 3 right bottom) rounded.
     */
    public void refreshCropped(int slot) {
        Bitmap thumbnail = ImageUtils.getThumbnail(uri, ImageUtils.dpToPx(TILE_DP), ImageUtils.dpToPx(TILE_DP));
        croppedBitmap = thumbnail == null ? null : new Round_Corners(0, ImageUtils.dpToPx(CORNER_DP),
                Round_Corners.CropDirection.values()[Math.max(0, Math.min(slot, 3))]).transform(thumbnail);
    }

    /**
     * @return the photo as refreshCropped made it, or null when it cannot be read
     */
    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }
}

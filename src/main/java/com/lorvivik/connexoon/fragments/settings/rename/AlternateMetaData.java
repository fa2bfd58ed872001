package com.lorvivik.connexoon.fragments.settings.rename;

import android.graphics.Bitmap;

import com.lorvivik.connexoon.Connexoon;

/**
 * A kind of the same device told apart by its metadata (a sliding or a default window), with its
 * label and picture.
 */
public class AlternateMetaData {

    private final String metadata;
    private final String label;
    private final Bitmap image;

    public AlternateMetaData(String metadata, String label, Bitmap image) {
        this.metadata = metadata;
        this.label = label;
        this.image = image;
    }

    public AlternateMetaData(String metadata, int labelRes, Bitmap image) {
        this(metadata, Connexoon.CONTEXT.getString(labelRes), image);
    }

    public String getMetadata() {
        return metadata;
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getImage() {
        return image;
    }
}

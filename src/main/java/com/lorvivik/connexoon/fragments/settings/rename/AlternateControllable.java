package com.lorvivik.connexoon.fragments.settings.rename;

import android.graphics.Bitmap;

/**
 * A type that a device can be switched to: its controllable name, its label (a string id, -1 when
 * unknown) and its picture (null when unknown).
 */
public class AlternateControllable {

    private final String name;
    private final int labelRes;
    private final Bitmap image;

    public AlternateControllable(String name, int labelRes, Bitmap image) {
        this.name = name;
        this.labelRes = labelRes;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public Bitmap getImage() {
        return image;
    }
}

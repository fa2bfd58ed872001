package com.lorvivik.connexoon.helper;

import android.os.Build;

public class GeneralHelper {

    /**
     * The phone's maker and model, e.g. "Google Pixel 7"; the model alone when it already names the maker.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}

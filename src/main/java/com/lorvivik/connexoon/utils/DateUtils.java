package com.lorvivik.connexoon.utils;

import java.util.Locale;

public class DateUtils {

    /**
     * The locale of the texts that the app builds for its own use (names of resources, dates sent),
     * the same on every phone.
     */
    public static final Locale locale = Locale.ENGLISH;
}

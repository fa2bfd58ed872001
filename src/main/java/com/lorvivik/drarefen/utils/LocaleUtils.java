package com.lorvivik.drarefen.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LocaleUtils {

    /**
     * Languages that the vendor's web pages are written in; any other falls back to English.
     */
    private static final List<String> SUPPORTED = Arrays.asList("fr", "en", "de", "es", "it", "nl", "pt", "pl", "sv", "tr", "el", "cs", "sk", "da", "fi", "nb");

    private LocaleUtils() {
    }

    public static String getModulatedLocaleString(String language) {
        if (language == null) {
            return "en";
        }
        String lang = language.toLowerCase(Locale.ROOT);
        if (lang.equals("no") || lang.equals("nn")) {
            lang = "nb";
        }
        return SUPPORTED.contains(lang) ? lang : "en";
    }
}

package com.lorvivik.connexoon.utils;

public class TextValidator {

    /**
     * True when the text holds something other than spaces (a scenario name, for instance).
     */
    public static boolean isValidString(String text) {
        return text != null && !text.trim().isEmpty();
    }
}

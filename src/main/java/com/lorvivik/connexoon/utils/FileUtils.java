package com.lorvivik.connexoon.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files that the app keeps in its own folder.
 */
public class FileUtils {

    /**
     * @return the file's text, or null when it cannot be read
     */
    public static String getStringFromFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text to the file, making its folder first.
     *
     * @return false when it cannot be written
     */
    public static boolean saveToMemory(String path, String content) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

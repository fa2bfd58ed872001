package com.lorvivik.connexoon;

/**
 * Where the app keeps its files: the app's private files folder, ending with a separator. Read
 * only once Connexoon.CONTEXT is set.
 */
public final class ConnexoonPaths {

    public static final String FILE_PATH = Connexoon.CONTEXT.getFilesDir().getAbsolutePath() + "/";

    private ConnexoonPaths() {
    }
}

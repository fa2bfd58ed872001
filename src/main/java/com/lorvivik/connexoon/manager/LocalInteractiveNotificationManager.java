package com.lorvivik.connexoon.manager;

/**
 * The app's side of the interactive notifications, started once a login is done and cleared before
 * the next one.
 */
public class LocalInteractiveNotificationManager extends ConnexoonManager {

    private static final LocalInteractiveNotificationManager instance = new LocalInteractiveNotificationManager();

    public static LocalInteractiveNotificationManager getInstance() {
        return instance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
    }
}

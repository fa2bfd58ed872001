package com.lorvivik.connexoon.config;

import android.content.Context;

import com.drarefen.epos.manager.SessionManager;
import com.lorvivik.connexoon.Connexoon;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration of the logged-in user: the user name under which this phone's ambiances
 * are kept. initialize() reads it for the session's user and tells the listeners.
 */
public class ConfigManager {

    public interface ConfigInitializedListener {
        void onSuccess();
    }

    private static final ConfigManager instance = new ConfigManager();
    private static final String PREFS = "connexoon_config";

    private final List<ConfigInitializedListener> listeners = new ArrayList<>();
    private String userName;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void registerListener(ConfigInitializedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(ConfigInitializedListener listener) {
        listeners.remove(listener);
    }

    public void initialize() {
        String user = SessionManager.getInstance().getUserId();
        userName = user == null ? null : Connexoon.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("userName_" + user, null);
        for (ConfigInitializedListener listener : new ArrayList<>(listeners)) {
            listener.onSuccess();
        }
    }

    public void clear() {
        listeners.clear();
        userName = null;
    }

    /**
     * @return the user name chosen on this phone for the logged-in user, or null when none is set
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Keeps the user name chosen on this phone for the logged-in user.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        Connexoon.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("userName_" + SessionManager.getInstance().getUserId(), userName).apply();
    }
}

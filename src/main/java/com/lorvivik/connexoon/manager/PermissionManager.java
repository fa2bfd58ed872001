package com.lorvivik.connexoon.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorvivik.connexoon.Connexoon;

/**
 * Remembers the permissions that the user has refused, so that the app does not ask for them again.
 */
public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();
    private static final String PREFS = "connexoon_permissions";

    public static PermissionManager getInstance() {
        return instance;
    }

    public boolean isPermissionPresent(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isDenied(String permission) {
        return Connexoon.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    /**
     * Records the user's answer to a permission request.
     */
    public void setDenied(String permission, int grantResult) {
        Connexoon.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(permission, grantResult != PackageManager.PERMISSION_GRANTED).apply();
    }
}

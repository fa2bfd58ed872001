package com.lorvivik.connexoon;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.helper.ConnexoonAmbianceHelper;
import com.lorvivik.connexoon.manager.FeaturesManagerConnexoonManager;
import com.lorvivik.connexoon.manager.LocalInteractiveNotificationManager;
import com.lorvivik.connexoon.utils.AppUtils;
import com.lorvivik.drarefen.utils.LocaleUtils;

/**
 * The app's settings, filled by the Application class before any screen or manager reads them.
 */
public class Connexoon {

    public enum Type {
        ACCESS,
        TERRACE,
        WINDOW,
        unknown
    }

    public static final int PERMISSION_EXTERNAL_STORAGE = 11;
    public static final int PERMISSION_CODE_FINE_LOCATION = 12;
    public static final int PERMISSION_EXTERNAL_STORAGE_READ = 13;

    public static Context CONTEXT;
    public static String APP_NAME;
    public static String PACKAGE_NAME;
    public static Type APP_TYPE = Type.unknown;
    public static FeaturesManagerConnexoonManager.ConnexoonBoxType BOX_TYPE;
    public static String SCENARIO_TAG;
    public static int APP_COLOR;
    public static int APP_COLOR_LIGHT;
    /**
     * Decides which action groups are this app's ambiances.
     */
    public static ConnexoonAmbianceHelper AMBIANCE_HELPER = new ConnexoonAmbianceHelper();

    /**
     * The servers the app logs in to; the first is used. The login screen and LoginManager replace it
     * with LocalPreferenceManager's selected server when one is stored.
     */
    public static String[] serverUrl = ConnexoonServer.TAHOMA;
    public static String CurrentLogin;
    public static boolean isExpired = false;
    /**
     * When true, a login to a gateway that this app does not support is refused.
     */
    public static boolean checkAppCompat = true;
    public static boolean isDemoMode = false;
    /**
     * The login whose widget configuration is read and saved, and whether widgets are kept.
     */
    public static String WidgetsLogin;
    public static boolean widgets = true;

    public static void clear() {
        APP_NAME = null;
        PACKAGE_NAME = null;
        APP_TYPE = Type.unknown;
        BOX_TYPE = null;
        SCENARIO_TAG = null;
        serverUrl = ConnexoonServer.TAHOMA;
        CurrentLogin = null;
        isExpired = false;
        isDemoMode = false;
    }

    /**
     * Empties the SDK's managers and the app's own, before a new login.
     */
    public static void clearManagers() {
        EPOSAgent.clearManagers();
        ConfigManager.getInstance().clear();
        LocalInteractiveNotificationManager.getInstance().clear();
    }

    public static void setDemoMode(boolean demo) {
        isDemoMode = demo;
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * The version and build number, e.g. "1.8.10(93)".
     */
    public static String getBuild() {
        return AppUtils.INSTANCE.getBuildAppRating();
    }

    public static String getModulatedLocaleString(String language) {
        return LocaleUtils.getModulatedLocaleString(language);
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isProdServer() {
        return ConnexoonServer.isProdServer();
    }

    /**
     * This phone's id, which the older ambiance metadata keeps as its phoneId.
     */
    public static String getImei() {
        return Settings.Secure.getString(CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The name that a scenario made in the app is saved under: the name given, then the app's name,
     * e.g. "Evening - Connexoon Terrace".
     */
    public static String getScenarioNameWithAppName(String name) {
        return name + " - " + APP_NAME;
    }

    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}

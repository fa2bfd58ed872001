package com.lorvivik.connexoon.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorvivik.connexoon.Connexoon;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's stored settings: the credentials (kept encrypted, under the key names that the widgets
 * read back), the selected server, the SSO switch of each server and a few flags.
 */
public class LocalPreferenceManager {

    public static final LocalPreferenceManager instance = new LocalPreferenceManager();

    private static final String PREFS = "connexoon_preferences";
    private static final String KEY_LOGIN = "lqdoqsginConx";
    private static final String KEY_PASSWORD = "paswxswokqrdConx";
    private static final String KEY_SERVER = "selected_server";
    private static final String KEY_COMMERCIAL_SHOWN = "commercial_shown";
    private static final String KEY_WEATHER_ALERT = "weather_alert";
    private static final String KEY_SSO = "sso_active_";
    private static final String KEY_UDID = "device_udid_";
    private static final String KEY_CIPHER = "cipher_key";

    public static LocalPreferenceManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Connexoon.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the login and the password (encrypted); the splash logs in again with them.
     */
    public void setLogin(String login, String password) {
        saveCrypte(KEY_LOGIN, login);
        saveCrypte(KEY_PASSWORD, password);
    }

    public String getLogin() {
        return getCrypte(KEY_LOGIN);
    }

    public String getLoginPassword() {
        return getCrypte(KEY_PASSWORD);
    }

    public String getSelectedServer() {
        return prefs().getString(KEY_SERVER, null);
    }

    public void setSelectedServer(String server) {
        prefs().edit().putString(KEY_SERVER, server).apply();
    }

    public boolean isSSOActive(String serverUrl) {
        return prefs().getBoolean(KEY_SSO + serverUrl, false);
    }

    public void setSSOActive(String serverUrl, boolean active) {
        prefs().edit().putBoolean(KEY_SSO + serverUrl, active).apply();
    }

    /**
     * True until the commercial screen has been shown once.
     */
    public boolean showCommercialIfFirst() {
        return !prefs().getBoolean(KEY_COMMERCIAL_SHOWN, false);
    }

    public void setCommercialShown() {
        prefs().edit().putBoolean(KEY_COMMERCIAL_SHOWN, true).apply();
    }

    /**
     * Gives the weather alert its default (off) when it has never been set.
     */
    public void initWeatherAlert() {
        if (!prefs().contains(KEY_WEATHER_ALERT)) {
            prefs().edit().putBoolean(KEY_WEATHER_ALERT, false).apply();
        }
    }

    public boolean isWeatherAlertActivated() {
        return prefs().getBoolean(KEY_WEATHER_ALERT, false);
    }

    /**
     * The id under which this phone subscribes to push notifications, kept per user name.
     */
    public String getDeviceUDID(String user) {
        return prefs().getString(KEY_UDID + user, null);
    }

    public void setDeviceUDID(String udid, String user) {
        prefs().edit().putString(KEY_UDID + user, udid).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Stores the value encrypted with AES-GCM under the app's own key; null removes it.
     */
    public void saveCrypte(String key, String value) {
        if (value == null) {
            removeKey(key);
            return;
        }
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, cipherKey(), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            prefs().edit().putString(key, Base64.encodeToString(out, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt " + key, e);
        }
    }

    /**
     * @return the decrypted value, or null when none is stored or it cannot be read
     */
    public String getCrypte(String key) {
        String stored = prefs().getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, cipherKey(), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private SecretKeySpec cipherKey() {
        String stored = prefs().getString(KEY_CIPHER, null);
        if (stored == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            prefs().edit().putString(KEY_CIPHER, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}

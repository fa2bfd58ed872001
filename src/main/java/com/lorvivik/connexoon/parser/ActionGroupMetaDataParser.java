package com.lorvivik.connexoon.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the metadata that the app writes on its action groups, a JSON object such as
 * {"connexoonType":"ConnexoonT","userId":"..","metaDataVersion":2,"name":"..","imagePreset":true,
 * "imagePresetPosition":3,"When":1735725601000} (version 2) or, in the older format, with a phoneId
 * and a position instead of the userId.
 */
public class ActionGroupMetaDataParser {

    private static final ActionGroupMetaDataParser instance = new ActionGroupMetaDataParser();

    public static ActionGroupMetaDataParser getInstance() {
        return instance;
    }

    /**
     * @return the metadata as a JSON object; an empty one when it is missing or not JSON
     */
    public JSONObject parse(String metaData) {
        if (metaData == null || metaData.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(metaData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String getString(String metaData, String key) {
        JSONObject json = instance.parse(metaData);
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    public static String getConnexoonTypeFromMetaData(String metaData) {
        return getString(metaData, "connexoonType");
    }

    public static boolean isMetaDataVersion2(String metaData) {
        return instance.parse(metaData).optInt("metaDataVersion") == 2;
    }

    public static String getUserIdMetaData(String metaData) {
        return getString(metaData, "userId");
    }

    public static String getPhoneId(String metaData) {
        return getString(metaData, "phoneId");
    }

    /**
     * @return the slot written in the older format, or null
     */
    public static String getInternalPosition(String metaData) {
        return getString(metaData, "position");
    }

    /**
     * @return the slot written in the older format, or -1
     */
    public static int getPositionFromMetaData(String metaData) {
        return instance.parse(metaData).optInt("position", -1);
    }

    public static boolean isImagePreset(String metaData) {
        return instance.parse(metaData).optBoolean("imagePreset");
    }

    /**
     * @return the index of the preset icon, or -1
     */
    public static int getImagePresetPosition(String metaData) {
        return instance.parse(metaData).optInt("imagePresetPosition", -1);
    }

    public static String getNameFromMeta(String metaData) {
        return getString(metaData, "name");
    }

    /**
     * @return the time written with the metadata, or -1
     */
    public static long getWhenFromMetaData(String metaData) {
        return instance.parse(metaData).optLong("When", -1);
    }

    /**
     * @return the content uri of the user's picture, or null when the ambiance has none
     */
    public static String getUriFromMetaData(String metaData) {
        return getString(metaData, "uri");
    }

    public static boolean isGeoFenceEnabled(String metaData) {
        return instance.parse(metaData).optBoolean("geofenceEnabled");
    }

    public static int getGeoFenceType(String metaData) {
        return instance.parse(metaData).optInt("geofenceType");
    }
}

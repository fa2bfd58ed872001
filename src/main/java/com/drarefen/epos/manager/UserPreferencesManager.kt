/*
 * Keeps a list of preferences and looks one up by target and name; initialize does nothing and
 * clear empties the list.
 */
package com.drarefen.epos.manager

import org.json.JSONObject

/**
 * Holds the user's preferences, each a value under a name for a target (e.g. a device's unit).
 */
class UserPreferencesManager private constructor() : EPOSManager {

    class UserPreference(json: JSONObject) {
        /**
         * targetID wins, deviceURL is the fallback, and the target is an empty string when both
         * are missing.
         */
        val target: String = json.optString("targetID", json.optString("deviceURL"))
        val name: String = json.optString("name")
        val value: String = json.optString("value")
    }

    @Volatile
    var preferences: List<UserPreference> = emptyList()

    /**
     * The first match wins if the list holds duplicates; null when none matches.
     */
    fun getUserPreference(target: String, name: String): UserPreference? =
        preferences.firstOrNull { it.target == target && it.name == name }

    override fun initialize() {}

    override fun clear() {
        preferences = emptyList()
    }

    companion object {
        private val instance = UserPreferencesManager()

        @JvmStatic
        fun getInstance(): UserPreferencesManager = instance
    }
}

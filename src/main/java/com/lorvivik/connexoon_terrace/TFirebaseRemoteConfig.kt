/*
 * Connects the migration manager to Firebase Remote Config. initRemoteConfig sets the fetch
 * interval and XML defaults, then starts a fetch-and-activate. getRemoteConfigMigration parses the
 * string stored under a key into a Tahoma3Migration. Until activation completes, lookups return
 * the defaults.
 */
package com.lorvivik.connexoon_terrace

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lorvivik.connexoon.migration.TaHomaMigrationManager
import org.json.JSONException
import org.json.JSONObject

object TFirebaseRemoteConfig : TaHomaMigrationManager.IMigrationRemoteConfig {
    override fun initRemoteConfig(minimumFetchIntervalInSeconds: Long) {
        val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds).build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // The returned task is not awaited, so this method returns before fetched values are
        // active.
        firebaseRemoteConfig.fetchAndActivate()
    }

    override fun getRemoteConfigMigration(remoteConfigKey: String): TaHomaMigrationManager.Tahoma3Migration {
        val migrationConfigData: String = FirebaseRemoteConfig.getInstance().getString(remoteConfigKey)
        return try {
            TaHomaMigrationManager.Tahoma3Migration(JSONObject(migrationConfigData))
        } catch (e: JSONException) {
            e.printStackTrace()
            TaHomaMigrationManager.Tahoma3Migration.DEFAULT
        }
    }
}

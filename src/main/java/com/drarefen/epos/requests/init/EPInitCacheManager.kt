package com.drarefen.epos.requests.init

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.EPOSManager

import java.util.Calendar

/**
 * Manages cache files. Cache implementation is enabled based on [com.drarefen.epos.agent.EPOSAgent.encryptCache]
 *
 * To save or read the current cache file set the [EPInitCacheManager.fileName] respectively with [String] key and [String] values
 * [Shared Preferences](https://developer.android.com/training/data-storage/shared-preferences) will be used
 * to write the given value to the defined file name
 * This writes using [android.content.SharedPreferences.Editor]
 *
 * To get the latest cache then use [setCache] to set new data
 *
 * @property fileName current cache file name which will be used to save or read the cache value from respective file
 * @property sharedPreferences preference storage from [Shared Preferences](https://developer.android.com/training/data-storage/shared-preferences)
 * Can be encrypted based on [com.drarefen.epos.agent.EPOSAgent.encryptCache]
 */
class EPInitCacheManager private constructor(): EPOSManager {

    override fun initialize() {}

    var fileName: String = DEFAULT_FILE_NAME

    lateinit var sharedPreferences: SharedPreferences

    private val securePreferences = mutableMapOf<String, SharedPreferences>()

    override fun clear() {
        // Only the file name is reset. Stored values and the encrypted preferences instance are
        // kept.
        fileName = DEFAULT_FILE_NAME
    }
    /**
     * Set the local cache value
     *
     * @param key cache key
     * @param value cache value
     */
    fun setCache(key: String, value: String) {
        // apply() updates memory at once and writes to disk asynchronously, so a following
        // getCache sees the value.
        getSharedPreferences(fileName)?.run {
            edit()?.run {
                putString(key, value)?.apply()
            }
        }
    }

    /**
     * Set the last login timestamp
     *
     * @param timeInMilliSeconds timestamp of current login in milliseconds
     */
    fun setLastLogin(timeInMilliSeconds: Long) {
        getSharedPreferences(fileName)?.run {
            edit()?.run {
                putString(TAG_LAST_LOGIN, timeInMilliSeconds.toString())?.apply()
            }
        }
    }

    /**
     * Last login time validation function
     *
     * @param gatewayId for the cache validation
     * @param maxCacheTimeInDays expected valid cache time in days
     *
     * @return true if difference between current time and the requested cache is within [maxCacheTimeInDays] or else it will return false
     */
    fun isLastLoginValid(gatewayId: String, maxCacheTimeInDays: Int): Boolean {
        val cache = getLastLogin(gatewayId)
        // An empty value means no login was ever stored, so the result is false.
        if (cache.isNotEmpty()) {
            val cacheCalendar = Calendar.getInstance()
            // A stored value that is not numeric makes toLong throw NumberFormatException.
            cacheCalendar.timeInMillis = cache.toLong()
            val compareCalendar = Calendar.getInstance()
            // Example: with maxCacheTimeInDays = 7, a login 6 days ago is valid and one 8 days ago
            // is not. The comparison is strict, so a login exactly on the boundary counts as
            // invalid.
            compareCalendar.add(Calendar.DAY_OF_YEAR, -maxCacheTimeInDays)
            if (compareCalendar.timeInMillis < cacheCalendar.timeInMillis)
                return true
        }
        return false
    }

    /**
     * Check validity of the gateway cache
     *
     * @param gatewayId for the cache checking
     * @return true if available or else false
     */
    fun isCacheAvailable(gatewayId: String): Boolean {
        // This checks only that a timestamp exists, not how old it is.
        return getLastLogin(gatewayId).isNotEmpty()
    }

    /**
     * Get the local cache value
     *
     * @param key cache key
     * @return cache value from [key]
     */
    fun getCache(key: String): String {
        // The default file is still read after logging; the log does not stop the call.
        if (fileName == (DEFAULT_FILE_NAME))
            EPOS.log.e("Cache", "Give specific cache file name")
        return getSharedPreferences(fileName).run {
            getString(key, "") ?: ""
        }
    }

    private fun getSharedPreferences(fileName: String): SharedPreferences {
        return if (EPOSAgent.encryptCache()) {
            getSecurePreference(fileName)
        } else {
            // Without encryption, a plain private file named fileName is opened on every call.
            EPOSAgent.context.getSharedPreferences(fileName,  Context.MODE_PRIVATE)
        }
    }

    /**
     * Get the last login timestamp in milliseconds
     *
     * @param gatewayId for the given last login timestamp
     * @return timestamp in [String]
     */
    private fun getLastLogin(gatewayId: String) : String{
        return getSharedPreferences(fileName).run {
            getString(TAG_LAST_LOGIN, "") ?: ""
        }
    }

    /**
     * Get secured preference from [androidx.security.crypto.EncryptedSharedPreferences]
     *
     * @param fileName to be used for the file name of [androidx.security.crypto.EncryptedSharedPreferences.create]
     * @return [sharedPreferences]
     *
     * One instance of [sharedPreferences] is filled from [androidx.security.crypto.EncryptedSharedPreferences.create]
     * per file name, and every next access to that file returns that same instance
     */
    @Suppress("DEPRECATION")
    private fun getSecurePreference(fileName: String): SharedPreferences {
        if(fileName !in securePreferences) {
            val context = EPOSAgent.context
            // The master key is kept in the Android Keystore under the default alias, so it stays
            // the same across calls and app restarts.
            val mainKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            val sharedPreference =
                EncryptedSharedPreferences.create(
                    context,
                    fileName,
                    mainKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            securePreferences[fileName] = sharedPreference
        }
        sharedPreferences = securePreferences.getValue(fileName)
        return sharedPreferences
    }

    companion object {
        /**
         * Default file name when there is no file name from [fileName]
         */
        const val DEFAULT_FILE_NAME = "cache"

        /**
         * Key of the last login timestamp
         */
        const val TAG_LAST_LOGIN = "lastLogin"

        /**
         * instance holder for [EPInitCacheManager]
         */
        @JvmStatic
        val instance: EPInitCacheManager by lazy { EPInitCacheManager() }
    }
}

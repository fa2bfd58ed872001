package com.lorvivik.connexoon.sso

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.lorvivik.connexoon.Connexoon

/**
 * Keeps the SSO tokens of each (server, login), and the token server setting.
 */
class SSOPreferenceManager private constructor() {

    private var context: Context? = null

    private val prefs: SharedPreferences
        get() = (context ?: Connexoon.CONTEXT).getSharedPreferences("connexoon_sso", Context.MODE_PRIVATE)

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The token server to ask instead of the environment's own host (scheme, host and port), when set.
     */
    var tokenServerUrl: String?
        get() = prefs.getString(TOKEN_SERVER, null)
        set(value) = prefs.edit().putString(TOKEN_SERVER, value).apply()

    /**
     * The environment's token URL, on the token server setting when there is one.
     */
    fun tokenUrl(environment: SSOEnvironment): String {
        val server = tokenServerUrl ?: return environment.authServerUrl
        return server.trimEnd('/') + Uri.parse(environment.authServerUrl).path
    }

    fun saveTokens(serverUrl: String, login: String, accessToken: String, refreshToken: String?, expiresAt: Long) {
        prefs.edit()
            .putString(key(serverUrl, login, ACCESS), accessToken)
            .putString(key(serverUrl, login, REFRESH), refreshToken)
            .putLong(key(serverUrl, login, EXPIRES), expiresAt)
            .apply()
    }

    /**
     * @return the stored access token while it has not expired, else null
     */
    fun getAccessToken(serverUrl: String, login: String): String? {
        if (prefs.getLong(key(serverUrl, login, EXPIRES), 0) <= System.currentTimeMillis()) return null
        return prefs.getString(key(serverUrl, login, ACCESS), null)
    }

    fun getRefreshToken(serverUrl: String, login: String): String? = prefs.getString(key(serverUrl, login, REFRESH), null)

    fun clearTokens(serverUrl: String, login: String) {
        prefs.edit()
            .remove(key(serverUrl, login, ACCESS))
            .remove(key(serverUrl, login, REFRESH))
            .remove(key(serverUrl, login, EXPIRES))
            .apply()
    }

    private fun key(serverUrl: String, login: String, name: String) = "$name|$serverUrl|$login"

    companion object {
        private const val TOKEN_SERVER = "token_server"
        private const val ACCESS = "access"
        private const val REFRESH = "refresh"
        private const val EXPIRES = "expires"

        @JvmStatic
        val instance: SSOPreferenceManager by lazy { SSOPreferenceManager() }
    }
}

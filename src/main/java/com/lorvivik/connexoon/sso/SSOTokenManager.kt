package com.lorvivik.connexoon.sso

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.android.volley.toolbox.StringRequest
import com.drarefen.epos.manager.InitManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Gets an OAuth access token for a login from the SSO token server: the stored one while it is
 * valid, else one from the stored refresh token, else one from the login and password. Then it hands
 * the token to its listener, which logs in with it.
 */
class SSOTokenManager private constructor() {

    interface SSOTokenManagerListener {
        fun onTokenInitError(error: InitManager.InitError)
        fun onTokenStartLogin(serverUrl: String, login: String, accessToken: String)
    }

    private var preferences = SSOPreferenceManager.instance
    private var listener: SSOTokenManagerListener? = null
    private var queue: RequestQueue? = null

    fun init(preferences: SSOPreferenceManager, listener: SSOTokenManagerListener) {
        this.preferences = preferences
        this.listener = listener
    }

    fun prepareForLogin(serverUrl: String, login: String, password: String, environment: SSOEnvironment) {
        val prefs = preferences
        prefs.getAccessToken(serverUrl, login)?.let {
            listener?.onTokenStartLogin(serverUrl, login, it)
            return
        }
        val refreshToken = prefs.getRefreshToken(serverUrl, login)
        val form = mutableMapOf("client_id" to environment.clientId, "client_secret" to environment.clientSecret)
        if (refreshToken != null) {
            form["grant_type"] = "refresh_token"
            form["refresh_token"] = refreshToken
        } else {
            form["grant_type"] = "password"
            form["username"] = login
            form["password"] = password
        }
        requestToken(prefs.tokenUrl(environment), form, { json ->
            prefs.saveTokens(serverUrl, login, json.getString("access_token"), json.optString("refresh_token", null),
                System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000)
            listener?.onTokenStartLogin(serverUrl, login, json.getString("access_token"))
        }, { status ->
            if (refreshToken != null && status in 400..499) {
                // The refresh token is no longer valid: ask again with the password.
                prefs.clearTokens(serverUrl, login)
                prepareForLogin(serverUrl, login, password, environment)
            } else {
                listener?.onTokenInitError(errorFor(status))
            }
        })
    }

    fun clearTokensForLogin(serverUrl: String, login: String) {
        preferences.clearTokens(serverUrl, login)
    }

    private fun requestToken(url: String, form: Map<String, String>, success: (JSONObject) -> Unit, failure: (Int) -> Unit) {
        val request = object : StringRequest(Request.Method.POST, url, { body ->
            try {
                success(JSONObject(body))
            } catch (e: JSONException) {
                failure(500)
            }
        }, { error ->
            failure(error.networkResponse?.statusCode ?: 0)
        }) {
            override fun getParams(): Map<String, String> = form
        }
        val q = queue ?: RequestQueue(NoCache(), BasicNetwork(HurlStack())).also { it.start(); queue = it }
        q.add(request.setShouldCache(false))
    }

    /**
     * The token server answers 400 or 401 to a wrong login or password, 423 or 429 to an account
     * locked after too many attempts, and 5xx when it is down; no answer at all is a server error.
     */
    private fun errorFor(status: Int): InitManager.InitError = when (status) {
        400, 401 -> InitManager.InitError.errorBadCredentials
        423, 429 -> InitManager.InitError.errorAccountLock
        in 500..599 -> InitManager.InitError.errorServerDown
        else -> InitManager.InitError.errorServer
    }

    companion object {
        @JvmStatic
        val instance: SSOTokenManager by lazy { SSOTokenManager() }
    }
}

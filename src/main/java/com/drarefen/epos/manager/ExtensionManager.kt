package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.requests.EPRequestManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs action groups for the app's extensions (the home-screen widget) through a cloud session of
 * their own: each call logs in to the chosen server with the given credentials, then sends its
 * request, off the main thread and without touching the app's session.
 */
class ExtensionManager private constructor() {

    @Volatile
    private var server: String? = null

    fun setEposServer(server: String) {
        this.server = server.trimEnd('/')
    }

    fun connectWithLoginAndLaunchActionGroup(login: String?, password: String?, oid: String) =
        send(login, password, "POST", "exec/$oid")

    /**
     * Logs in, then sends the request (method and path under the API); nothing when no server or
     * credentials are set.
     */
    internal fun send(login: String?, password: String?, method: String, path: String) {
        val api = (server ?: return) + "/" + EPRequestManager.DEFAULT_BASE_PATH + "/"
        if (login.isNullOrEmpty() || password.isNullOrEmpty()) return
        Thread {
            try {
                val cookie = request("POST", api + "login", EPLoginCredential.UserIdPassword(login, password).query, null)
                if (cookie == null) EPOS.log.e(TAG, "login refused") else if (request(method, api + path, null, cookie) == null) {
                    EPOS.log.e(TAG, "$method $path refused")
                }
            } catch (e: IOException) {
                EPOS.log.e(TAG, "$method $path failed: ${e.message}")
            }
        }.start()
    }

    /**
     * Sends one request; gives the session cookie (the one it sets, or the one sent), null when the
     * server refuses it.
     */
    private fun request(method: String, url: String, form: String?, cookie: String?): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            cookie?.let { connection.setRequestProperty("Cookie", it) }
            if (form != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            }
            if (connection.responseCode !in 200..299) return null
            return connection.getHeaderField("Set-Cookie")?.substringBefore(';') ?: cookie.orEmpty()
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private const val TAG = "ExtensionManager"
        private val instance = ExtensionManager()

        @JvmStatic
        fun getInstance(): ExtensionManager = instance
    }
}

package com.drarefen.epos.manager

import com.drarefen.epos.models.EposError
import com.drarefen.epos.requests.EPOSRequestManager
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestManager
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The user's session with the cloud: who is logged in, and who to tell when the session ends, by logout or
 * because the server ended it.
 */
class SessionManager private constructor() : EPRequestManager.EPRequestManagerListener {

    interface LogoutListener {
        fun onLogout()

        fun onSessionExpired() = onLogout()
    }

    var userId: String? = null
        internal set

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    @Volatile
    var isLoggedIn = false
        internal set

    private var requestManager: EPOSRequestManager? = null
    private val logoutListeners = CopyOnWriteArraySet<LogoutListener>()

    fun setEPOSRequestManager(requestManager: EPOSRequestManager?) {
        this.requestManager = requestManager
        EPRequestManager.getInstance().registerListener(this)
    }

    fun registerLogoutListener(listener: LogoutListener) {
        logoutListeners.add(listener)
    }

    fun unregisterLogoutListener(listener: LogoutListener) {
        logoutListeners.remove(listener)
    }

    /**
     * Ends the session on the server and tells the listeners.
     */
    fun logout() {
        requestManager?.startLogoutRequest()
        isLoggedIn = false
        logoutListeners.forEach { it.onLogout() }
    }

    fun clear() {
        isLoggedIn = false
        userId = null
        logoutListeners.clear()
        EPRequestManager.getInstance().unregisterListener(this)
    }

    override fun onRequestStarted(id: Int, path: String) {
    }

    override fun onRequestComplete(requestId: Int, content: ByteArray?, path: String, responseHeadersMap: MutableMap<String, String>?) {
    }

    /**
     * A request refused for want of a session, while logged in, means that the server ended the session.
     */
    override fun onRequestError(eposError: EposError.Network) {
        if (isLoggedIn && eposError.errorType == EPRequest.Error.authFailureError) {
            isLoggedIn = false
            logoutListeners.forEach { it.onSessionExpired() }
        }
    }

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = instance
    }
}

package com.drarefen.epos.provider.auth

import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import com.drarefen.epos.requests.EPRequestManager

/**
 * Logs in to the credential's server.
 */
object EPAuthenticatorRequest {

    /**
     * Sends the credential's query to the login path of its primary server and returns the request id. On
     * success the session is open; with keepDataLogged it also keeps the credential's user id.
     * An OAuth token or auth headers are sent with every request instead: no request is sent, and 0 is returned.
     */
    @JvmStatic
    fun login(request: EPLoginCredential, keepDataLogged: Boolean): Int {
        val session = SessionManager.getInstance()
        session.isLoggedIn = false
        EPRequestManager.getInstance().setBaseUrl(request.primaryServer)
        val headers = when (request) {
            is EPLoginCredential.OAuth -> mapOf("Authorization" to request.token)
            is EPLoginCredential.AuthHeaders -> request.headers
            else -> null
        }
        if (headers != null) {
            EPRequestManager.getInstance().addBaseHeader(headers)
            session.isLoggedIn = true
            return 0
        }
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("login")
            .headerContentTypeUrlEncodedUtf8()
            .setPostData(request.query)
            .send()
            .request(success = {
                session.isLoggedIn = true
                if (keepDataLogged) {
                    when (request) {
                        is EPLoginCredential.UserIdPassword -> session.userId = request.userId
                        is EPLoginCredential.UserIdSsoToken -> session.userId = request.userId
                        else -> Unit
                    }
                }
            })
    }
}

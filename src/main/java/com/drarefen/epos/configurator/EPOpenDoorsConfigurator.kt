/*
 * Requests an authentication URL from the OpenDoors protocol layer and reports the result to an
 * AuthenticationUrlListener through two private notify helpers. A non-empty response body is
 * parsed as JSON and its "authenticationURL" field is passed to the success callback. An empty
 * body or a request error goes to the failure callback. The singleton's initialize and clear do
 * nothing.
 */
package com.drarefen.epos.configurator

import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.listeners.EPListener
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.provider.configuration.openDoors.EPOpenDoorsProtocolRequest

object EPOpenDoorsConfigurator : EPOSManager {

    /**
     * Serves as both the code and the message of the error reported when the response body is
     * empty.
     */
    const val ERROR_NO_AUTHENTICATION_URL = "NO_AUTHENTICATION_URL"

    private fun notifySuccess(listener: AuthenticationUrlListener, authenticationUrl: String) {
        listener.onAuthenticationUrlSuccess(authenticationUrl)
    }

    private fun notifyFailed(listener: AuthenticationUrlListener, error: EPError) {
        listener.onAuthenticationUrlFailed(error)
    }

    fun createAuthenticationUrl(redirectUrl: String, applicationId: String?, listener: AuthenticationUrlListener) {
        // No result is returned; the listener gets exactly one callback, from either the success
        // or the error branch.
        EPOpenDoorsProtocolRequest.startCreateAuthenticationUrl(redirectUrl, applicationId).request(
                success = { body: String ->
                    if (body.isNotEmpty()) {
                        val json = body.toSafeJSONObject()
                        val url = json.optString("authenticationURL")
                        notifySuccess(listener, url)
                    } else {
                        notifyFailed(listener, EPError(ERROR_NO_AUTHENTICATION_URL, ERROR_NO_AUTHENTICATION_URL))
                    }
                },
                error = { _, error: EPError -> notifyFailed(listener, error) }
        )
    }

    override fun initialize() {}

    override fun clear() {}

    interface AuthenticationUrlListener : EPListener {
        fun onAuthenticationUrlSuccess(authenticationUrl: String)
        fun onAuthenticationUrlFailed(error: EPError)
    }
}

package com.drarefen.epos.configurator

import com.drarefen.epos.enums.ExternalService
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Holds the Lorvivik Protect access token that the cloud gives for the account's linked Protect
 * service. The token lasts until clear(), which runs when the session ends.
 */
class LorvivikProtectConfigurator : Configurator(), EPOSManager {

    private var token: String? = null

    fun getAccessToken(): String? = token

    /**
     * Asks the cloud for the access token and keeps it. The completion, if any, gets null on
     * success, or the error; a reply without "accessToken" is ERROR_NO_ACCESS_TOKEN.
     */
    fun authenticateForTokenWithCompletion(completion: ((EPError?) -> Unit)?) {
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.get)
            .setUrl("setup", "externalServices", ExternalService.LORVIVIK_PROTECT.path, "auth", "tokens", "OAUTH2")
            .send()
            .request({ body ->
                token = body.toSafeJSONObject().optString("accessToken").ifEmpty { null }
                completion?.invoke(if (token == null) ERROR_NO_ACCESS_TOKEN else null)
            }, { _, error ->
                completion?.invoke(error)
            })
    }

    override fun initialize() {}

    override fun clear() {
        token = null
    }

    companion object {
        private val instance = LorvivikProtectConfigurator()

        val ERROR_NO_ACCESS_TOKEN by lazy {
            EPError("NO_ACCESS_TOKEN", "Access token not found")
        }

        fun getInstance(): LorvivikProtectConfigurator = instance
    }
}

/*
 * Declares the OGCP cloud request calls, each defaulting to -1 without sending anything. All of
 * them except getListInstances are keyed by a cloudId. Unlike the Muller and Netatmo interfaces,
 * this one is public. Its applicationId parameters carry no default, so callers must always pass
 * them.
 */
package com.drarefen.epos.provider.configuration.ogcp

import org.json.JSONException

/**
 * Interface for handling requests for Ogcp Cloud protocol.
 *
 */
interface IOgcpCloudProtocolRequest {
    @Throws(JSONException::class)
    fun pairDevice(cloudId: String, deviceId: String, commissioningData: String): Int {
        return -1
    }
    fun discoverSite(cloudId: String, siteId: String): Int {
        return -1
    }
    fun discoverSites(cloudId: String): Int {
        return -1
    }
    @Throws(JSONException::class)
    fun discoverDevice(cloudId: String, deviceId: String, commissioningKey: String): Int {
        return -1
    }
    fun getListInstances(): Int {
        return -1
    }
    @Throws(JSONException::class)
    fun createOAuth2AuthorizationUrl(cloudId: String, redirectUrl: String, applicationId: String?): Int {
        return -1
    }
    /**
     * Here applicationId is non-null, while createOAuth2AuthorizationUrl accepts null.
     */
    @Throws(JSONException::class)
    fun createOauthTokens(cloudId: String, userName: String, userPassword: String, applicationId: String): Int {
        return -1
    }

    fun refreshOAuth2Tokens(cloudId: String): Int {
        return -1
    }
}

/*
 * Sends the OGCP cloud configuration requests. Each override builds a new EPRequestBuilder and
 * sets URL parts starting with config and ogcp, plus the cloudId in every call but
 * getListInstances. It attaches a JSON body when the call carries input beyond ids, then returns
 * the Int from send(). Every call uses POST except getListInstances, which uses GET. The object
 * has no fields, so calls share no state.
 */
package com.drarefen.epos.provider.configuration.ogcp

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object OgcpCloudProtocolRequest : IOgcpCloudProtocolRequest {

    @Throws(JSONException::class)
    override fun createOAuth2AuthorizationUrl(cloudId: String, redirectUrl: String, applicationId: String?): Int {
        val builder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ogcp", cloudId, "OAUTH2".lowercase(Locale.ROOT), "createAuthenticationURL")

        // Unlike the Muller and Netatmo versions, the redirect URL goes in the body as redirectURL
        // rather than in the URL parts, and a body is always sent.
        val postData = JSONObject()
        postData.put("redirectURL", redirectUrl)
        // Both null and empty ids are left out, e.g. an applicationId of "" gives a body holding
        // only redirectURL.
        if(!applicationId.isNullOrEmpty()) {
            postData.put("applicationId", applicationId)
        }

        builder.setPostData(postData)

        return builder.send()
    }

    @Throws(JSONException::class)
    override fun discoverDevice(cloudId: String, deviceId: String, commissioningKey: String): Int {
        val builder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ogcp", cloudId, "discover", "device", deviceId)

        val postData = JSONObject()
        postData.put("commissioningKey", commissioningKey)

        builder.setPostData(postData)

        return builder.send()
    }

    override fun discoverSite(cloudId: String, siteId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ogcp", cloudId, "discover", "sites", siteId)
            .send()
    }

    override fun discoverSites(cloudId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ogcp", cloudId, "discover", "sites")
            .send()
    }

    /**
     * This is the only GET and the only call not scoped to a cloudId.
     */
    override fun getListInstances(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.get)
            .setUrl("config", "ogcp", "instances")
            .send()
    }

    @Throws(JSONException::class)
    override fun createOauthTokens(cloudId: String, userName: String, userPassword: String, applicationId: String): Int {
        val builder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ogcp", cloudId, "OAUTH2".lowercase(Locale.ROOT), "passwordGrant")

        // The password goes under the key userPassword, not password as in the Muller login body.
        val postData = JSONObject()
        postData.put("username", userName)
        postData.put("userPassword", userPassword)
        postData.put("applicationId", applicationId)

        builder.setPostData(postData)

        return builder.send()
    }

    @Throws(JSONException::class)
    override fun pairDevice(cloudId: String, deviceId: String, commissioningData: String): Int {
        val builder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ogcp", cloudId, "pairing", "device", deviceId)

        // The commissioning data is nested one level deep: the outer body holds a
        // commissioningData object that wraps the string.
        val postData = JSONObject()
        val comData = JSONObject()
        comData.put("a commissioning data", commissioningData)
        postData.put("commissioningData", comData)

        builder.setPostData(postData)

        return builder.send()
    }

    /**
     * Reuses the oauth2 part of the other token calls, extended with tokens and refresh, and
     * attaches no body.
     */
    override fun refreshOAuth2Tokens(cloudId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "ogcp", cloudId, "OAUTH2".lowercase(Locale.ROOT), "tokens", "refresh")
            .send()
    }
}

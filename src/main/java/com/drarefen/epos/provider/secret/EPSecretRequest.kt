/*
 * Sends the requests for the setup's secrets to the server, and reads are filtered by scope.
 */
package com.drarefen.epos.provider.secret

import com.drarefen.epos.models.Secret
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The requests of the setup's secrets; each returns the request id.
 */
object EPSecretRequest {

    /**
     * The scope goes as a query parameter, not in the path.
     */
    @JvmStatic
    fun getSecrets(scope: String): Int = EPRequestBuilder.create().setUrl("setup", "secrets").addParameter("scope", scope).send()

    @JvmStatic
    fun createSecret(secret: Secret): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8().setUrl("setup", "secrets").setPostData(secret.toJSONObject()).send()

    /**
     * The oid goes only in the path, since toJSONObject leaves it out of the body.
     */
    @JvmStatic
    fun updateSecret(secret: Secret): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8().setUrl("setup", "secrets", secret.oid).setPostData(secret.toJSONObject()).send()
}

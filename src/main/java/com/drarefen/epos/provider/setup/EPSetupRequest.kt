package com.drarefen.epos.provider.setup

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The setup requests; each returns the request id.
 */
object EPSetupRequest {

    @JvmStatic
    fun startGetSetup(): Int = EPRequestBuilder.create().setUrl("setup").send()

    /**
     * Unlocks the secured actions of a scope (e.g. after too many wrong PINs).
     */
    @JvmStatic
    fun unlockSecurityAction(scope: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "secrets", "unlock")
        .addParameter("scope", scope)
        .send()
}

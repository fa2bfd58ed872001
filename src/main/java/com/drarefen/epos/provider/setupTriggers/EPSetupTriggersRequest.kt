/*
 * Sends the if-then rule requests. Create and update post the trigger's own JSON, and update and
 * delete name the trigger by oid in the path.
 */
package com.drarefen.epos.provider.setupTriggers

import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The setup trigger (if-then rule) requests; each returns the request id.
 */
object EPSetupTriggersRequest {

    /**
     * Each read of this property sends a new request.
     */
    val setupTriggers: Int
        get() = EPRequestBuilder.create().setUrl("setup", "triggers").send()

    /**
     * A trigger with an empty oid is posted without one, because toJSONObject adds the oid only
     * when it is set.
     */
    @JvmStatic
    fun createTrigger(trigger: SetupTrigger): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8().setUrl("setup", "triggers").setPostData(trigger.toJSONObject()).send()

    @JvmStatic
    fun updateTrigger(trigger: SetupTrigger): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8().setUrl("setup", "triggers", trigger.oid).setPostData(trigger.toJSONObject()).send()

    @JvmStatic
    fun deleteTrigger(oid: String): Int =
        EPRequestBuilder.create().setMethod(EPRequest.Method.delete).setUrl("setup", "triggers", oid).send()
}

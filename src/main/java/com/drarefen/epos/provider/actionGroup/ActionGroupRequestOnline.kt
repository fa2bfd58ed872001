/*
 * Sends the action group writes to the server when EPActionGroupRequest.Factory picks online mode,
 * and each method builds one request and returns its id.
 */
package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The action group write operations sent to the server; the changes come back as action group events.
 */
internal object ActionGroupRequestOnline : IActionGroupRequest {

    /**
     * The whole group goes as JSON in the body of a POST to actionGroups.
     */
    override fun createActionGroup(actionGroup: ActionGroup): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8()
        .setUrl("actionGroups")
        .setPostData(actionGroup.toJSONObject())
        .send()

    /**
     * A DELETE carries no body, so it sets no content type.
     */
    override fun deleteActionGroup(oid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("actionGroups", oid)
        .send()

    /**
     * A null actionGroupOID becomes an empty last path segment.
     */
    override fun updateActionGroup(actionGroup: ActionGroup): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("actionGroups", actionGroup.actionGroupOID.orEmpty())
        .setPostData(actionGroup.toJSONObject())
        .send()
}

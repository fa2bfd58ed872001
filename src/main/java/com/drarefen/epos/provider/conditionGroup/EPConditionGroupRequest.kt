/*
 * Sends the condition group requests straight to the server. Writes carry the group as JSON, and
 * update and delete name it by oid in the path.
 */
package com.drarefen.epos.provider.conditionGroup

import com.drarefen.epos.models.ConditionGroup
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The condition group requests; each returns the request id.
 */
object EPConditionGroupRequest {

    /**
     * This getter sends a new request on each read.
     */
    val conditionGroups: Int
        get() = EPRequestBuilder.create().setUrl("conditionGroups").send()

    fun createConditionGroup(group: ConditionGroup): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8().setUrl("conditionGroups").setPostData(group.toJSONObject()).send()

    /**
     * The oid goes in the path and the whole group in the body.
     */
    fun updateConditionGroup(group: ConditionGroup): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8().setUrl("conditionGroups", group.oid).setPostData(group.toJSONObject()).send()

    fun deleteConditionGroup(oid: String): Int =
        EPRequestBuilder.create().setMethod(EPRequest.Method.delete).setUrl("conditionGroups", oid).send()
}

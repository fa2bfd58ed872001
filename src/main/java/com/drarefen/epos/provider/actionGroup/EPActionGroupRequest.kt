package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.provider.IProvider
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The action group requests; each returns a request id. Writes go to the server, or in offline mode to
 * ActionGroupRequestOffline, which changes the managers itself.
 */
object EPActionGroupRequest {

    object Factory : IProvider<IActionGroupRequest> {
        override fun provide(): IActionGroupRequest =
            if (EPOSAgent.isOffLine) ActionGroupRequestOffline else ActionGroupRequestOnline
    }

    val actionGroups: Int
        get() = EPRequestBuilder.create().setUrl("actionGroups").send()

    @JvmStatic
    fun createActionGroup(actionGroup: ActionGroup): Int = Factory.provide().createActionGroup(actionGroup)

    @JvmStatic
    fun deleteActionGroup(oid: String): Int = Factory.provide().deleteActionGroup(oid)

    @JvmStatic
    fun updateActionGroup(actionGroup: ActionGroup): Int = Factory.provide().updateActionGroup(actionGroup)
}

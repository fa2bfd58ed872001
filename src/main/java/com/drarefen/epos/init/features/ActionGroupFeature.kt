/*
 * Feeds action group init data to the parser manager, either from the bundled "actionGroup" file
 * with demo headers or from a remote request with the response headers. The companion, keyed
 * "ActionGroup", is the factory that prepare uses.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.actionGroup.EPActionGroupRequest
import com.drarefen.epos.requests.init.EPInitMask

class ActionGroupFeature : InitFeature {
    override val initMask: List<EPInitMask>
        get() = listOf(EPInitMask.ActionGroup)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        parserManager.processActionGroup(InitParserManager.getFile("actionGroup"), DEMO_HEADERS)
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        val requestResult = EPActionGroupRequest.actionGroups.coroutineRequest()
        if (requestResult.isSuccess) {
            val (response, headers) = requestResult.getOrThrow()
            parserManager.processActionGroup(response.toByteArray(), headers)
        }
        // After a success this does nothing further; after a failure it rethrows the request
        // error, so nothing is parsed and the caller gets the exception.
        requestResult.getOrThrow()
    }

    class Config

    companion object Feature : InitFeatureConfig<Config, ActionGroupFeature> {
        override fun prepare(block: Config.() -> Unit): ActionGroupFeature {
            return ActionGroupFeature()
        }

        override val key: String = "ActionGroup"
    }
}

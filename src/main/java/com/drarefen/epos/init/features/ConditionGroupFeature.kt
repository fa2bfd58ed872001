/*
 * Loads condition groups into the parser manager, from the bundled "conditionGroups" file with
 * demo headers or from the remote condition group request. The Feature companion, keyed
 * "ConditionGroup", creates it.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.conditionGroup.EPConditionGroupRequest
import com.drarefen.epos.requests.init.EPInitMask

class ConditionGroupFeature : InitFeature {
    /**
     * This feature reports only the ConditionGroup mask.
     */
    override val initMask: List<EPInitMask>
        get() = listOf(EPInitMask.ConditionGroup)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        parserManager.processConditionGroups(InitParserManager.getFile("conditionGroups"), DEMO_HEADERS)
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        val requestResult =
            EPConditionGroupRequest.conditionGroups.coroutineRequest()
        if (requestResult.isSuccess) {
            val (response, headers) = requestResult.getOrThrow()
            parserManager.processConditionGroups(response.toByteArray(), headers)
        }
        // Rethrows the request error on failure; on success the returned value is ignored.
        requestResult.getOrThrow()
    }

    class Config

    companion object Feature : InitFeatureConfig<Config, ConditionGroupFeature> {
        override fun prepare(block: Config.() -> Unit): ConditionGroupFeature {
            return ConditionGroupFeature()
        }

        override val key: String = "ConditionGroup"
    }
}

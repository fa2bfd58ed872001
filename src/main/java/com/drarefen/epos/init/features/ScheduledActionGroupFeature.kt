/*
 * Loads scheduled action group data during init, either from the bundled "scheduleAction" file
 * with DEMO_HEADERS or from a remote request, and passes the result to processScheduleAction in
 * both cases. The companion registers the feature under "ScheduledActionGroup" and builds it
 * through prepare.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest
import com.drarefen.epos.requests.init.EPInitMask

internal class ScheduledActionGroupFeature : InitFeature {

    override val initMask get() = listOf(EPInitMask.ScheduledActionGroup)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        InitParserManager.getFile("scheduleAction").let { file ->
            DEMO_HEADERS.let { demoHeaders ->
                parserManager.processScheduleAction(file, demoHeaders)
            }
        }
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        // The response is turned into bytes so the remote path gives processScheduleAction the
        // same input shape as the local file. getOrThrow rethrows a failed request before any
        // parsing.
        EPScheduledActionGroupRequest.startGetScheduledActionGroups()
            .coroutineRequest()
            .getOrThrow().let { (response, headers) ->
                parserManager.processScheduleAction(
                    file = response.toByteArray(),
                    headers = headers
                )
            }
    }

    class Config

    companion object Feature : InitFeatureConfig<Config, ScheduledActionGroupFeature> {

        /**
         * Config has no settings, so the block is never applied and each call returns a new
         * feature.
         */
        override fun prepare(block: Config.() -> Unit): ScheduledActionGroupFeature {
            return ScheduledActionGroupFeature()
        }

        override val key = "ScheduledActionGroup"
    }
}

/*
 * Feeds setup trigger data to InitParserManager for the Trigger mask, parsed either from the local
 * "setupTriggers" file or from a remote request.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.setupTriggers.EPSetupTriggersRequest
import com.drarefen.epos.requests.init.EPInitMask

public class SetupTriggerFeature : InitFeature {

    override val initMask: List<EPInitMask>
        get() = listOf(EPInitMask.Trigger)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        parserManager.processSetupTrigger(InitParserManager.getFile("setupTriggers"), DEMO_HEADERS)
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        // Parsing runs only when the request succeeds, using the response bytes and the location
        // headers it returned; getOrThrow then rethrows a failed request's exception to the
        // caller.
        EPSetupTriggersRequest.setupTriggers.coroutineRequest()
            .onSuccess { (response, locationHeaders) ->
                parserManager.processSetupTrigger(response.toByteArray(), locationHeaders)
            }
            .getOrThrow()
    }

    public class Config

    companion object Feature : InitFeatureConfig<Config, SetupTriggerFeature> {
        override val key: String
            get() = "SetupTrigger"

        /**
         * Config has no settings, so block is not run; each call builds a new feature.
         */
        override fun prepare(block: Config.() -> Unit): SetupTriggerFeature = SetupTriggerFeature()
    }
}

/*
 * Loads history into an InitParserManager, either from a bundled file with the demo headers or
 * from a network request whose body and headers are parsed. Instances are built through the
 * companion under the key "History".
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.history.EPHistoryRequest
import com.drarefen.epos.requests.init.EPInitMask

class HistoryFeature : InitFeature {

    class Config;

    override val initMask: List<EPInitMask> get() = listOf(EPInitMask.History)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        parserManager.processHistory(
            InitParserManager.getFile("history"),
            DEMO_HEADERS
        )
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        // A failed request is rethrown by getOrThrow, so the error reaches the caller; on success
        // the body is parsed first.
        EPHistoryRequest.history.coroutineRequest().onSuccess {
            val (data, headers) = it
            parserManager.processHistory(data.toByteArray(), headers)
        }.getOrThrow()
    }

    companion object Feature : InitFeatureConfig<Config, HistoryFeature> {

        override val key: String
            get() = "History"

        /**
         * Config has no options, so block is never run and a fresh instance is returned.
         */
        override fun prepare(block: Config.() -> Unit): HistoryFeature {
            return HistoryFeature()
        }
    }
}

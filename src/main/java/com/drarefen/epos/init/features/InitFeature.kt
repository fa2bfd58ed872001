package com.drarefen.epos.init.features

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Interface describing a feature of the SDK.
 *
 * @see [InitFeatureConfig]
 */
interface InitFeature {

    /**
     * [EPInitMask] linked to this feature.
     */
    val initMask: List<EPInitMask>

    /**
     * Load mocked data for this feature.
     *
     * @param parserManager The [InitParserManager] to use to parse and save the data.
     */
    suspend fun loadLocal(parserManager: InitParserManager) = Unit

    /**
     * Load real data for this feature.
     *
     * @param parserManager The [InitParserManager] to use to parse and save the data.
     */
    suspend fun loadRemote(parserManager: InitParserManager) = Unit
}

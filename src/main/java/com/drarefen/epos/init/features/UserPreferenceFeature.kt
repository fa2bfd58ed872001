/*
 * Supplies user preference data to InitParserManager for the UserPreferences mask, read from the
 * local "userPreference" file or fetched remotely, with a companion factory keyed
 * "UserPreference".
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.userPreference.EPUserPreferenceRequest
import com.drarefen.epos.requests.init.EPInitMask

public class UserPreferenceFeature : InitFeature {

    override val initMask: List<EPInitMask>
        get() = listOf(EPInitMask.UserPreferences)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        // The local path passes DEMO_HEADERS where the remote path passes the location headers
        // that come back with the response.
        parserManager.processUserPreference(InitParserManager.getFile("userPreference"), DEMO_HEADERS)
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        // If the request fails, nothing is parsed and getOrThrow propagates the exception out of
        // loadRemote.
        EPUserPreferenceRequest.userPreferences.coroutineRequest()
            .onSuccess { (response, locationHeaders) ->
                parserManager.processUserPreference(response.toByteArray(), locationHeaders)
            }
            .getOrThrow()
    }

    public class Config

    companion object Feature : InitFeatureConfig<Config, UserPreferenceFeature> {
        override val key: String
            get() = "UserPreference"

        override fun prepare(block: Config.() -> Unit): UserPreferenceFeature = UserPreferenceFeature()
    }
}

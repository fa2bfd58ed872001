/*
 * Builds an init feature that loads end-user data, plus optional setup-option and setup-quota
 * data, either from local files or from remote requests. The companion's prepare turns a Config
 * block into two flags. Those flags decide both the initMask entries and which parse jobs run.
 * Each load method starts one coroutine per enabled part so the parts run concurrently, then waits
 * for all of them before returning.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.account.EPAccountRequest
import com.drarefen.epos.requests.init.EPInitMask
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext

class EndUserFeature(
    private val setupOption: Boolean,
    private val setupQuota: Boolean
) : InitFeature {

    companion object Feature : InitFeatureConfig<Config, EndUserFeature> {

        override val key: String = "EndUser"

        /**
         * Both Config flags start false, so prepare {} yields a feature that handles only the
         * end-user part.
         */
        override fun prepare(block: Config.() -> Unit): EndUserFeature {
            val config = Config().apply(block)
            return EndUserFeature(
                config.setupOption,
                config.setupQuota
            )
        }
    }

    /**
     * Built anew on each read, with EndUser always first. setupOption = true and setupQuota = true
     * give [EndUser, SetupOption, SetupQuota], and both false give [EndUser].
     */
    override val initMask: List<EPInitMask> get() {
            val mask = mutableListOf<EPInitMask>()
            mask.add(EPInitMask.EndUser)
            if (setupOption) mask.add(EPInitMask.SetupOption)
            if (setupQuota) mask.add(EPInitMask.SetupQuota)
            return mask
        }

    class Config {
        var setupOption: Boolean = false
        var setupQuota: Boolean = false
    }

    /**
     * Parsers run on the Default dispatcher and their Boolean results are not inspected. Because
     * the async jobs are children of the withContext scope, an exception in one cancels the others
     * and is rethrown here.
     */
    override suspend fun loadLocal(parserManager: InitParserManager) = withContext(Dispatchers.Default) {
        val jobs = mutableListOf<Deferred<Boolean>>()

        jobs.add(
            async {
                parserManager.processEndUser(
                    InitParserManager.getFile("enduser"),
                    DEMO_HEADERS
                )
            }
        )

        if (setupOption) {
            jobs.add(
                async {
                    parserManager.processSetupOption(
                        InitParserManager.getFile("setupOption"),
                        DEMO_HEADERS
                    )
                }
            )
        }

        if (setupQuota) {
            jobs.add(
                async {
                    parserManager.processSetupOptionQuota(
                        InitParserManager.getFile("setupOptionQuota"),
                        DEMO_HEADERS
                    )
                }
            )
        }

        jobs.joinAll()
    }

    override suspend fun loadRemote(parserManager: InitParserManager)  = withContext(Dispatchers.IO) {
        val jobs = mutableListOf<Deferred<*>>()

        jobs.add(
            async {
                // Parsing happens only on success; getOrThrow then turns a failed request into an
                // exception that fails the whole load.
                EPAccountRequest.getEndUser().coroutineRequest().onSuccess { (data, headers) ->
                    parserManager.processEndUser(
                        data.toByteArray(),
                        headers
                    )
                }.getOrThrow()
            }
        )

        if (setupOption) {
            jobs.add(
                async {
                    // If the factory has no requestManager, this job skips the request and
                    // completes with null, which is why the list holds Deferred<*>.
                    EPOSAgent.getEPOSRequestManagerFactory().requestManager?.let { requestManager ->
                        requestManager.startGetSetupOption().coroutineRequest()
                            .onSuccess { (data, headers) ->
                                parserManager.processSetupOption(
                                    data.toByteArray(),
                                    headers
                                )
                            }.getOrThrow()
                    }
                }
            )
        }

        if (setupQuota) {
            jobs.add(
                async {
                    EPOSAgent.getEPOSRequestManagerFactory().requestManager?.let { requestManager ->
                        requestManager.startGetSetupOptionQuota().coroutineRequest()
                            .onSuccess { (data, headers) ->
                                parserManager.processSetupOptionQuota(
                                    data.toByteArray(),
                                    headers
                                )
                            }.getOrThrow()
                    }
                }
            )
        }

        // Returns only after every started request and its parse have finished.
        jobs.joinAll()
    }
}

/*
 * Loads setup data and, when enabled, dawn and dusk time data, either from bundled local files or
 * from remote requests, and passes each payload with its headers to an InitParserManager. The
 * companion builds an instance from a Config lambda, and initMask reports which init steps the
 * enabled flags cover. In each load method the enabled loads run concurrently as async children,
 * and the method returns only after all of them finish.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.setup.EPSetupRequest
import com.drarefen.epos.requests.init.EPInitMask
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext

class SetupFeature(
    private val dawnTime: Boolean,
    private val duskTime: Boolean
) :
    InitFeature {

    class Config {
        var dawnTime = false
        var duskTime = false
    }

    companion object Feature : InitFeatureConfig<Config, SetupFeature> {

        /**
         * Runs the caller's block on a fresh Config, so both flags stay false unless the block
         * sets them; for example, prepare { dawnTime = true } yields a feature that loads setup
         * and dawn only.
         */
        override fun prepare(block: Config.() -> Unit): SetupFeature {
            val config = Config()
            block.invoke(config)

            return SetupFeature(
                config.dawnTime, config.duskTime
            )
        }

        override val key: String
            get() = "Setup"
    }

    /**
     * Reads the local files named setup, dawn and dusk through InitParserManager.getFile and
     * parses each with DEMO_HEADERS rather than response headers.
     */
    override suspend fun loadLocal(parserManager: InitParserManager) {
        withContext(Dispatchers.Default) {
            val jobs = mutableListOf<Deferred<Boolean>>()
            jobs.add(async {
                parserManager.processSetup(
                    InitParserManager.getFile("setup"),
                    DEMO_HEADERS
                )
            })
            if (dawnTime) {
                jobs.add(async {
                    // The third argument is true for dawn and false for dusk, the same convention
                    // loadRemote uses.
                    parserManager.processDawnDuskTime(
                        InitParserManager.getFile("dawn"),
                        DEMO_HEADERS,
                        true
                    )
                })
            }
            if (duskTime) {
                jobs.add(async {
                    parserManager.processDawnDuskTime(
                        InitParserManager.getFile("dusk"),
                        DEMO_HEADERS,
                        false
                    )
                })
            }
            jobs.joinAll()
        }
    }

    /**
     * Each async child yields the response body and headers as a pair, or null when no request
     * manager is available.
     */
    override suspend fun loadRemote(parserManager: InitParserManager) {
        withContext(Dispatchers.IO) {
            val jobs = mutableListOf<Deferred<Pair<String, Map<String, String>>?>>()

            jobs.add(async {
                val request = EPSetupRequest.startGetSetup()
                val requestCoroutine = request.coroutineRequest()

                // Parses only a successful result; on failure, the getOrThrow below rethrows the
                // request's exception, which fails this child and the enclosing withContext scope
                // and cancels the sibling requests.
                if (requestCoroutine.isSuccess) {
                    val (string, headers) = requestCoroutine.getOrThrow()
                    // With no charset given, toByteArray encodes the body as UTF-8 before it is
                    // handed to the parser.
                    val bytes = string.toByteArray()
                    parserManager.processSetup(bytes, headers)
                }
                requestCoroutine.getOrThrow()
            })
            if (dawnTime) {
                jobs.add(async {
                    // When the factory returns no request manager, this job returns null without
                    // sending the request or failing the scope.
                    val requestManager =
                        EPOSAgent.getEPOSRequestManagerFactory().getRequestManager() ?: return@async null

                    val request = requestManager.startGetDawnTime()
                    val requestCoroutine = request.coroutineRequest()

                    if (requestCoroutine.isSuccess) {
                        val (string, headers) = requestCoroutine.getOrThrow()
                        val bytes = string.toByteArray()
                        parserManager.processDawnDuskTime(
                            bytes,
                            headers,
                            true
                        )
                    }
                    requestCoroutine.getOrThrow()
                })
            }
            if (duskTime) {
                jobs.add(async {
                    val requestManager =
                        EPOSAgent.getEPOSRequestManagerFactory().getRequestManager() ?: return@async null

                    val request = requestManager.startGetDuskTime()
                    val requestCoroutine = request.coroutineRequest()

                    if (requestCoroutine.isSuccess) {
                        val (string, headers) = requestCoroutine.getOrThrow()
                        val bytes = string.toByteArray()
                        parserManager.processDawnDuskTime(
                            bytes,
                            headers,
                            false
                        )
                    }
                    requestCoroutine.getOrThrow()
                })
            }
            jobs.joinAll()
        }
    }

    /**
     * The mask is rebuilt on each access and always starts with Setup, so with both flags true it
     * is [Setup, DawnTime, DuskTime].
     */
    override val initMask: List<EPInitMask> get() {
        return buildList {
            add(EPInitMask.Setup)
            if (dawnTime) {
                add(EPInitMask.DawnTime)
            }
            if (duskTime) {
                add(EPInitMask.DuskTime)
            }
        }
    }
}

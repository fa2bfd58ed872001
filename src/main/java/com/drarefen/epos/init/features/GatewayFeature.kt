/*
 * Loads gateway data, plus optional protocol, version and partner-offer data, into an
 * InitParserManager, either from bundled files or from remote requests. The companion's prepare
 * turns a Config block into five flags, which decide both the init masks reported and which tasks
 * are launched. loadLocal starts one parsing task per enabled item on Dispatchers.Default and
 * waits for all of them. loadRemote first fetches and parses the gateway list, then reads the
 * current and master gateways from GatewayManager and runs the remaining requests concurrently on
 * Dispatchers.IO before joining them.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.EPGatewayProtocolsManager
import com.drarefen.epos.manager.EPGatewayVersionManager
import com.drarefen.epos.manager.EPVersionManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.requests.init.EPInitMask
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Gateways are always loaded; each flag adds one optional part. supportedProtocol is read only in
 * the early-return check of loadRemote.
 */
class GatewayFeature(
    private val availableProtocol: Boolean,
    private val activeProtocol: Boolean,
    private val supportedProtocol: Boolean,
    private val version: Boolean,
    private val partnerOffers: Boolean
) : InitFeature {

    /**
     * Gateways always comes first, and partnerOffers and supportedProtocol add no mask, so
     * availableProtocol plus version gives [Gateways, AvailableProtocol, GatewayVersion].
     */
    override val initMask: List<EPInitMask> get() {
        val list = mutableListOf<EPInitMask>()
        list += EPInitMask.Gateways
        if (availableProtocol) list += EPInitMask.AvailableProtocol
        if (activeProtocol) list += EPInitMask.ActiveProtocols
        if (version) list += EPInitMask.GatewayVersion
        return list

    }

    override suspend fun loadLocal(
        parserManager: InitParserManager
    ) {
        // Each async starts at once, so the enabled files are parsed in parallel; if any task
        // throws, its siblings are cancelled and the error leaves loadLocal.
        withContext(Dispatchers.Default) {
            val tasks = mutableListOf<Deferred<Boolean>>()
            tasks += async {
                // The gateway, version and partner-offer parsers receive DEMO_HEADERS where
                // loadRemote passes the response headers.
                parserManager.processGateways(
                    InitParserManager.getFile("gateways"),
                    DEMO_HEADERS
                )
            }
            if (availableProtocol) {
                tasks += async {
                    parserManager.processAvailableProtocols(
                        InitParserManager.getFile(
                            "available_protocols"
                        )
                    )
                }
            }
            if (activeProtocol) {
                tasks += async {
                    parserManager.processActiveProtocols(
                        InitParserManager.getFile(
                            "active_protocols"
                        )
                    )
                }
            }

            if (version) {
                tasks += async {
                    parserManager.processGatewayVersion(
                        InitParserManager.getFile(
                            "version"
                        ),
                        DEMO_HEADERS
                    )
                }
            }

            if (partnerOffers) {
                tasks += async {
                    parserManager.processPartnerOffers(
                        InitParserManager.getFile(
                            "partnerOffer"
                        ),
                        DEMO_HEADERS
                    )
                }
            }
            tasks.joinAll()
        }
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        withContext(Dispatchers.IO) {
            // getOrThrow rethrows a failed gateway fetch, ending loadRemote before any other
            // request; first is turned into bytes for the parser and second is passed as headers.
            EPGatewayRequest.gateways.coroutineRequest().getOrThrow().let { fetch ->
                parserManager.processGateways(
                    fetch.first.toByteArray(),
                    fetch.second
                )
            }

            // Nothing more is fetched when no protocol, version or partner offer is asked for.
            val skipProtocol = !availableProtocol and !activeProtocol

            // With only supportedProtocol set, execution still continues to the gateway lookups
            // below, which then launch no tasks.
            if (!supportedProtocol and skipProtocol and !version and !partnerOffers) return@withContext

            // Without a current gateway nothing further loads, including the protocol requests
            // that use master gateway ids instead.
            val gateWayId =
                GatewayManager.getInstance().currentGateWay?.gateWayId ?: return@withContext

            val masterGateways = GatewayManager.getInstance().masterGateways.map { it.gateWayId }

            // Typed Deferred<*> because the protocol, version and partner-offer tasks return
            // different types.
            val tasks = mutableListOf<Deferred<*>>()

            // One task per enabled protocol flag for each master gateway: three masters with both
            // flags give six concurrent tasks.
            masterGateways.forEach { gatewayId ->
                if (availableProtocol) {
                    tasks += async {

                        // gatewayId!! throws if a master gateway has no id; the manager call
                        // finishes before getAvailableProtocols is requested and its body parsed.
                        EPGatewayProtocolsManager.requestAvailableProtocols(
                            gatewayId!!
                        )
                        EPGatewayRequest.getAvailableProtocols(gatewayId)
                            .coroutineRequest().getOrThrow().also { fetch ->
                                parserManager.processAvailableProtocols(
                                    fetch.first.toByteArray()
                                )
                            }

                    }
                }

                if (activeProtocol) {
                    tasks += async {

                        // Same order as the available-protocol task: manager call first, then the
                        // direct request whose body is parsed.
                        EPGatewayProtocolsManager.requestActiveProtocols(
                            gatewayId!!
                        )
                        EPGatewayRequest.getActiveProtocols(gatewayId)
                            .coroutineRequest().getOrThrow().also { fetch ->
                                parserManager.processActiveProtocols(
                                    fetch.first.toByteArray()
                                )
                            }
                    }
                }
            }

            if (version) {
                tasks += async {
                    // Each master gateway's version arrives before checkVersion runs, in order,
                    // within one task.
                    GatewayManager.getInstance().masterGateways.forEach { gateway ->
                        suspendCancellableCoroutine { done ->
                            EPGatewayVersionManager.requestGatewayVersion(gateway.gateWayId, { done.resume(Unit) }, { done.resume(Unit) })
                        }
                    }
                    // Both the success and the failure callback resume with Unit, so a failed
                    // version request does not stop the loop or this check.
                    EPVersionManager.getInstance().checkVersion()
                }
            }
            if (partnerOffers) {
                // Partner offers use the current gateway id, not the master ids used for
                // protocols.
                tasks += async {
                    EPGatewayRequest.getPartnerOffers(
                        gateWayId
                    ).coroutineRequest().getOrThrow().also { fetch ->
                        parserManager.processPartnerOffers(
                            fetch.first.toByteArray(),
                            fetch.second
                        )
                    }
                }
            }
            // Waits for every launched task; a getOrThrow failure in one cancels the others and is
            // rethrown from loadRemote.
            tasks.joinAll()
        }
    }

    /**
     * The protocol flags are internal, so callers set them only through protocol, which overwrites
     * all three at once: a later protocol call resets any flag it leaves unset to false.
     */
    class Config() {
        var version = false
        var partnerOffers = false
        internal var availableProtocol = false
        internal var activeProtocol = false
        internal var supportedProtocol = false

        fun protocol(block: ProtocolDefinition.() -> Unit) {
            ProtocolDefinition().apply(block).let {
                availableProtocol = it.available
                activeProtocol = it.active
                supportedProtocol = it.supported
            }
        }

        class ProtocolDefinition {
            var available = false
            var active = false
            var supported = false
        }
    }

    companion object Feature : InitFeatureConfig<Config, GatewayFeature> {

        override val key: String
            get() = "Gateways"

        /**
         * The block runs on a fresh Config, so prepare { version = true; protocol { active = true
         * } } yields version and activeProtocol true and the other three false.
         */
        override fun prepare(block: Config.() -> Unit): GatewayFeature {
            Config().apply(block).let {
                return GatewayFeature(
                    availableProtocol = it.availableProtocol,
                    activeProtocol = it.activeProtocol,
                    supportedProtocol = it.supportedProtocol,
                    version = it.version,
                    partnerOffers = it.partnerOffers
                )
            }
        }
    }
}

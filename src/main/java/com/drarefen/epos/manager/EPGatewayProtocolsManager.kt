package com.drarefen.epos.manager

import com.drarefen.epos.events.DeviceProtocolEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.GatewayEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.Gateway
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import org.json.JSONArray
import java.util.Collections

/**
 * Manager responsible for handling the protocols associated with EP Gateways.
 *
 * This manager coordinates fetching, caching, and distributing gateway protocol information
 * (available, active, and supported protocols). It listens to gateway events such as
 * attachment, detachment, and protocol availability changes.
 */
internal object EPGatewayProtocolsManager : EPOSManager, EventListener {

    /**
     * Internal thread-safe mapping of available protocols by gateway ID.
     */
    private val _availableProtocols = Collections.synchronizedMap(mutableMapOf<String, Set<Protocol>>())
    /**
     * Internal thread-safe mapping of active protocols by gateway ID.
     */
    private val _activeProtocols = Collections.synchronizedMap(mutableMapOf<String, Set<Protocol>>())
    /**
     * Internal thread-safe mapping of supported protocols by gateway ID.
     */
    private val _supportedProtocols = Collections.synchronizedMap(mutableMapOf<String, Set<Protocol>>())

    /**
     * Set of registered listeners for protocol changes.
     */
    private val listeners = mutableSetOf<Listener>()

    /**
     * The union of all available protocols across all gateways.
     */
    val availableProtocols: List<Protocol>
        get() = synchronized(_availableProtocols) { _availableProtocols.values.flatten().distinct() }

    /**
     * The union of all active protocols across all gateways.
     */
    val activeProtocols: List<Protocol>
        get() = synchronized(_activeProtocols) { _activeProtocols.values.flatten().distinct() }

    /**
     * The union of all supported protocols across all gateways.
     */
    val supportedProtocols: List<Protocol>
        get() = synchronized(_supportedProtocols) { _supportedProtocols.values.flatten().distinct() }

    /**
     * Fetches the protocols (available, active, and supported) for all given [gateways].
     */
    fun fetchAll(gateways: List<Gateway>) {
        // Requests for each gateway start without waiting for the others, and no listener is
        // notified when they finish.
        gateways.forEach { gateway ->
            getProtocolsForGatewayId(gateway.gateWayId)
        }
    }

    /**
     * Retrieves the list of available protocols for a specific [gatewayId].
     */
    fun getAvailableProtocolByGatewayId(gatewayId: String): List<Protocol> {
        // Returns a copy, so callers cannot change the cache. An unknown gateway gives an empty
        // list.
        return _availableProtocols.getOrElse(gatewayId) { setOf() }.toList()
    }

    /**
     * Retrieves the list of active protocols for a specific [gatewayId].
     */
    fun getActiveProtocolsByGatewayId(gatewayId: String): List<Protocol> {
        return _activeProtocols.getOrElse(gatewayId) { setOf() }.toList()
    }

    /**
     * Retrieves the list of supported protocols for a specific [gatewayId].
     */
    fun getSupportedProtocolsByGatewayId(gatewayId: String): List<Protocol> {
        return _supportedProtocols.getOrElse(gatewayId) { setOf() }.toList()
    }

    fun requestAvailableProtocols(
        gatewayId: String,
        onSuccess: (List<Protocol>) -> Unit = {},
        onError: (error: EPError) -> Unit = {},
    ) {
        EPGatewayRequest.getAvailableProtocols(gatewayId).request(
            { json ->
                val protocols = getJsonStringToProtocolList(json)
                // The entry for this gateway is replaced as a whole, and toSet drops duplicate
                // protocols. onSuccess still receives the parsed list, duplicates included.
                _availableProtocols[gatewayId] = protocols.toSet()
                onSuccess(protocols)
            },
            { _, epError ->
                onError(epError)
            },
        )
    }

    fun requestActiveProtocols(
        gatewayId: String,
        onSuccess: (List<Protocol>) -> Unit = {},
        onError: (error: EPError) -> Unit = {},
    ) {
        EPGatewayRequest.getActiveProtocols(gatewayId).request(
            { json ->
                val protocols = getJsonStringToProtocolList(json)
                _activeProtocols[gatewayId] = protocols.toSet()
                onSuccess(protocols)
            },
            { _, epError ->
                onError(epError)
            },
        )
    }

    fun requestSupportedProtocols(
        gatewayId: String,
        onSuccess: (List<Protocol>) -> Unit = {},
        onError: (error: EPError) -> Unit = {},
    ) {
        EPGatewayRequest.getSupportedProtocols(gatewayId).request(
            { json ->
                val protocols = getJsonStringToProtocolList(json)
                _supportedProtocols[gatewayId] = protocols.toSet()
                onSuccess(protocols)
            },
            { _, epError ->
                onError(epError)
            },
        )
    }

    /**
     * Registers a [Listener] to be notified of gateway protocol changes.
     */
    fun registerListener(listener: Listener) {
        // Adding the same listener twice keeps a single registration, so it is called once per
        // notification.
        listeners.add(listener)
    }

    /**
     * Unregisters a previously registered [Listener].
     */
    fun unregisterListener(listener: Listener) {
        // Removing a listener that was never registered has no effect.
        listeners.remove(listener)
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * This drops all cached data and listeners and stops event delivery. initialize must run again
     * before events are handled.
     */
    override fun clear() {
        _availableProtocols.clear()
        _activeProtocols.clear()
        _supportedProtocols.clear()
        listeners.clear()
        PollManager.getInstance().unregisterEventListener(this)
    }

    override fun onEventReceived(event: Event) {
        // Protocol Down and Ready events, and any other event type, are ignored.
        when (event) {
            is GatewayEvent.ActiveProtocolsChanged -> onActiveProtocolsChanged(event)
            is GatewayEvent.Attached -> onGatewayAttached(event)
            is GatewayEvent.Detached -> onGatewayDetached(event)
            is DeviceProtocolEvent.Available -> onDeviceProtocolAvailable(event)
            is DeviceProtocolEvent.Unavailable -> onDeviceProtocolUnavailable(event)
            is GatewayEvent.Protocol.Down -> {}
            is GatewayEvent.Protocol.Ready -> {}
            else -> {}
        }
    }

    /**
     * Handles a [GatewayEvent.ActiveProtocolsChanged] event by notifying listeners of the
     * new active protocols.
     */
    private fun onActiveProtocolsChanged(event: GatewayEvent.ActiveProtocolsChanged) {
        val gatewayId = event.gatewayId
        // Listeners receive the event's list. The cached active set changes only through
        // requestActiveProtocols, so getActiveProtocolsByGatewayId keeps returning the last
        // fetched value.
        val activeProtocols = event.protocolTypes.map { Protocol.fromId(it) }
        notifyProtocolActiveChanged(gatewayId, activeProtocols)
    }

    /**
     * Handles a [GatewayEvent.Attached] event by fetching the protocol information for the
     * newly attached gateway and notifying listeners.
     */
    private fun onGatewayAttached(event: GatewayEvent.Attached) {
        // Listeners are notified only when all three requests for the gateway succeed.
        getProtocolsForGatewayId(event.gatewayId) {
            notifyProtocolChanged()
        }
    }

    /**
     * Handles a [GatewayEvent.Detached] event by removing protocol information for the
     * detached gateway and notifying listeners.
     */
    private fun onGatewayDetached(event: GatewayEvent.Detached) {
        // Entries are removed before notifying, so the unions passed to listeners no longer
        // include this gateway.
        _availableProtocols.remove(event.gatewayId)
        _activeProtocols.remove(event.gatewayId)
        _supportedProtocols.remove(event.gatewayId)
        notifyProtocolChanged()
    }

    /**
     * Handles a [DeviceProtocolEvent.Available] event by adding the protocol to the available set.
     */
    private fun onDeviceProtocolAvailable(event: DeviceProtocolEvent.Available) {
        val gatewayId = event.gatewayId
        val protocol = event.protocolType
        // Events for a gateway whose available protocols were never fetched are dropped without
        // notifying anyone. This stops a partial entry from being created ahead of the full fetch.
        val gatewayProtocols = _availableProtocols[gatewayId] ?: return
        // Adding a protocol that is already present leaves the set unchanged, but listeners are
        // still notified.
        _availableProtocols[gatewayId] = gatewayProtocols + protocol
        notifyProtocolAvailable(gatewayId, protocol)
    }

    /**
     * Handles a [DeviceProtocolEvent.Unavailable] event by removing the protocol from the available set.
     */
    private fun onDeviceProtocolUnavailable(event: DeviceProtocolEvent.Unavailable) {
        val gatewayId = event.gatewayId
        val protocol = event.protocolType
        val gatewayProtocols = _availableProtocols[gatewayId] ?: return
        // Removing a protocol that is not in the set leaves it unchanged, but listeners are still
        // notified.
        _availableProtocols[gatewayId] = gatewayProtocols - protocol
        notifyProtocolUnavailable(gatewayId, protocol)
    }

    /**
     * Fetches all protocol types (available, active, supported) for a specific gateway.
     * Executes the [onSuccess] callback when all data has been fetched.
     */
    private fun getProtocolsForGatewayId(gatewayId: String, onSuccess: () -> Unit = {}) {
        // The three requests run one after another, each only after the previous one succeeds. If
        // any request fails, the later ones are never sent and onSuccess never runs. Maps filled
        // by the earlier successful steps keep their new values.
        requestAvailableProtocols(
            gatewayId = gatewayId,
            onSuccess = {
                requestActiveProtocols(
                    gatewayId = gatewayId,
                    onSuccess = {
                        requestSupportedProtocols(
                            gatewayId = gatewayId,
                            onSuccess = {
                                onSuccess()
                            },
                        )
                    },
                )
            },
        )
    }

    /**
     * Notifies all registered listeners about a general protocol change.
     */
    private fun notifyProtocolChanged() {
        // Iterating a snapshot lets a listener register or unregister during its callback without
        // a ConcurrentModificationException on the plain mutable set. Each list is the union
        // across gateways: a protocol reported by two gateways appears once.
        listeners.toList().forEach {
            it.onProtocolChanged(
                availableProtocols = availableProtocols,
                activatedProtocols = activeProtocols,
                supportedProtocols = supportedProtocols,
            )
        }
    }

    /**
     * Notifies all registered listeners that a protocol is now available for a gateway.
     */
    private fun notifyProtocolAvailable(gatewayId: String, protocol: Protocol) {
        listeners.toList().forEach {
            it.onProtocolAvailable(gatewayId, protocol)
        }
    }

    /**
     * Notifies all registered listeners that a protocol is no longer available for a gateway.
     */
    private fun notifyProtocolUnavailable(gatewayId: String, protocol: Protocol) {
        listeners.toList().forEach {
            it.onProtocolUnavailable(gatewayId, protocol)
        }
    }

    /**
     * Notifies all registered listeners that the active protocols for a gateway have changed.
     */
    private fun notifyProtocolActiveChanged(gatewayId: String, activeProtocols: List<Protocol>) {
        listeners.toList().forEach {
            it.onProtocolActiveChanged(gatewayId, activeProtocols)
        }
    }

    /**
     * Utility method to parse a JSON string array into a list of [Protocol].
     */
    private fun getJsonStringToProtocolList(jsonString: String): List<Protocol> {
        // This throws JSONException when the string is not a JSON array. That happens inside the
        // success callback, so onError is not called.
        val jsonArray = JSONArray(jsonString)
        val list = mutableListOf<Int>()
        (0 until jsonArray.length()).forEach {
            // optInt yields 0 for entries that are not numbers instead of throwing. For example,
            // "[1, \"x\"]" gives the ids 1 and 0.
            list.add(jsonArray.optInt(it))
        }
        return list.map { Protocol.fromId(it) }
    }

    /**
     * Listener interface for receiving notifications about protocol changes.
     */
    interface Listener {
        /**
         * Called when the set of active protocols for a gateway changes.
         *
         * @param gatewayId The gateway ID.
         * @param protocols The new active protocols.
         */
        fun onProtocolActiveChanged(gatewayId: String, protocols: List<Protocol>) {
            // no-op
        }

        /**
         * Called when a protocol becomes available for a gateway.
         *
         * @param gatewayId The gateway ID.
         * @param protocol The protocol that became available.
         */
        fun onProtocolAvailable(gatewayId: String, protocol: Protocol) {
            // no-op
        }

        /**
         * Called when a protocol becomes unavailable for a gateway.
         *
         * @param gatewayId The gateway ID.
         * @param protocol The protocol that became unavailable.
         */
        fun onProtocolUnavailable(gatewayId: String, protocol: Protocol) {
            // no-op
        }

        /**
         * Called when the overall protocol information (available, active, or supported)
         * has been updated.
         *
         * @param availableProtocols The full list of available protocols.
         * @param activatedProtocols The full list of active protocols.
         * @param supportedProtocols The full list of supported protocols.
         */
        fun onProtocolChanged(
            availableProtocols: List<Protocol>,
            activatedProtocols: List<Protocol>,
            supportedProtocols: List<Protocol>,
        ) {
            // no-op
        }
    }

}

/*
 * Keeps the setup's gateway list, which is replaced whole by the init parser or by a refetch of
 * one gateway. Versions already fetched are carried across reloads by matching gateway ids. The
 * first entry of the list serves as the current gateway. While initialized, it receives poll
 * events and passes each one to checkFirmwareUpdateEvent. The notify methods call the registered
 * listeners on the caller's thread, and clear() unregisters from polling and drops both the list
 * and the listeners.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.manager.checkFirmwareUpdateEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.Gateway
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the gateways of the setup; the first one is the current gateway.
 */
class GatewayManager private constructor() : EPOSManager, EventListener {

    interface Listener {
        fun onGatewayUpdateSuccess(gatewayId: String) {}
        fun onGatewayUpdateCompleted(gatewayId: String) {}
        fun onGatewayUpdateFailed(failureType: String) {}
    }

    /**
     * A copy-on-write set, so a listener may unregister during a callback, and adding the same
     * listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    @Volatile
    var gateways: List<Gateway>? = null
        private set

    val currentGateWay: Gateway?
        get() = gateways?.firstOrNull()

    /**
     * The gateways that answer for themselves (every gateway of the setup list).
     */
    val masterGateways: List<Gateway>
        get() = gateways.orEmpty()

    /**
     * Mutates the incoming gateways. If A is held with version "2.1", the new A object gets "2.1".
     * Ids that were not held before keep whatever version they came with.
     */
    fun setGateways(gateways: List<Gateway>) {
        // A reload keeps the versions already fetched.
        val versions = this.gateways.orEmpty().associate { it.gateWayId to it.gatewayVersion }
        gateways.forEach { gateway -> versions[gateway.gateWayId]?.let { gateway.gatewayVersion = it } }
        this.gateways = gateways
    }

    /**
     * Returns null when no list is held or no gateway has that id.
     */
    fun getGatewayById(gatewayId: String?): Gateway? = gateways?.firstOrNull { it.gateWayId == gatewayId }

    /**
     * Fetches the gateway again and puts it in place of the one held; returns the request id.
     */
    fun getGateway(gatewayId: String): Int = EPGatewayRequest.getGateway(gatewayId).request(success = { body ->
        val fresh = Gateway(JSONObject(body))
        setGateways(gateways.orEmpty().map { if (it.gateWayId == fresh.gateWayId) fresh else it })
    })

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyGatewayUpdateSuccess(gatewayId: String) = listeners.forEach { it.onGatewayUpdateSuccess(gatewayId) }

    fun notifyGatewayUpdateCompleted(gatewayId: String) = listeners.forEach { it.onGatewayUpdateCompleted(gatewayId) }

    fun notifyGatewayUpdateFailed(failureType: String) = listeners.forEach { it.onGatewayUpdateFailed(failureType) }

    override fun onEventReceived(event: Event) = checkFirmwareUpdateEvent(event)

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Undoes initialize(). Afterwards currentGateWay and masterGateways are null and empty until
     * setGateways runs again.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        gateways = null
        listeners.clear()
    }

    companion object {
        private val instance = GatewayManager()

        @JvmStatic
        fun getInstance(): GatewayManager = instance
    }
}

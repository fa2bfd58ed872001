/*
 * Keeps a per-gateway cache of firmware version strings and tells registered listeners when a
 * gateway firmware update finishes or fails. Once initialized it receives poll events. A
 * firmware-update event triggers a version request whose success stores the version, copies it
 * onto the gateway object held by GatewayManager, and only then notifies listeners. clear
 * unregisters from polling and empties both the cache and the listener set, so initialize must run
 * again before events arrive.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.events.GatewayEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import org.json.JSONObject
import java.util.Collections
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

@Deprecated("Use GatewayManager instead.", ReplaceWith("GatewayManager"), DeprecationLevel.WARNING)
object EPGatewayVersionManager : EPOSManager, EventListener {
    interface Listener {
        fun onGatewayFirmwareUpdated(gatewayId: String) {}
        fun onGatewayFirmwareUpdateFailed(gatewayId: String) {}
    }

    private val versions = Collections.synchronizedMap(mutableMapOf<String, String>())
    private val listeners = mutableSetOf<Listener>()

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        versions.clear()
        listeners.clear()
    }

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Fires one independent request per master gateway, and results are only cached, since no
     * callbacks are passed.
     */
    fun fetchVersions() {
        val gateways = GatewayManager.getInstance().masterGateways
        for (gateway in gateways) {
            requestGatewayVersion(gateway.gateWayId)
        }
    }

    fun getVersionByGatewayId(gatewayId: String): String? = versions[gatewayId]

    /**
     * Fetch the version of a gateway.
     */
    fun requestGatewayVersion(
        gatewayId: String,
        onSuccess: (String) -> Unit = {},
        onError: (EPError) -> Unit = {}
    ) {
        // A response without a "result" key stores an empty string, which getVersionByGatewayId
        // then returns instead of null; a failed request leaves the cache untouched and only calls
        // onError.
        EPGatewayRequest.getBoxVersion(gatewayId).request(
            success = { json ->
                val version = JSONObject(json).optString("result", "")
                versions[gatewayId] = version

                GatewayManager.getInstance().getGatewayById(gatewayId)?.gatewayVersion = version

                onSuccess(version)
            },
            error = { _, error ->
                onError(error)
            }
        )
    }

    private fun notifyGatewayFirmwareUpdated(gatewayId: String) {
        // An empty id is dropped without notifying anyone.
        if (gatewayId.isEmpty()) return

        // Iterating over a copy lets a listener unregister itself inside its callback without
        // disturbing the loop.
        listeners.toList().forEach {
            it.onGatewayFirmwareUpdated(gatewayId)
        }
    }

    private fun notifyGatewayFirmwareUpdateFailed(gatewayId: String) {
        if (gatewayId.isEmpty()) return

        listeners.toList().forEach {
            it.onGatewayFirmwareUpdateFailed(gatewayId)
        }
    }

    override fun onEventReceived(event: Event) {
        // Failures notify at once, but successes notify only after the new version is fetched, so
        // if that request fails listeners never hear of the update.
        when (event) {
            is GatewayEvent.FirmwareUpdate ->
                requestGatewayVersion(
                    event.gatewayId,
                    onSuccess = {
                        notifyGatewayFirmwareUpdated(event.gatewayId)
                    }
                )

            is GatewayEvent.FirmwareUpdateFailed ->
                notifyGatewayFirmwareUpdateFailed(event.gatewayId)

            else -> Unit
        }
    }
}

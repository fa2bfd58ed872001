/*
 * Drives EPGatewayProtocolsManager and EPGatewayVersionManager through queued server events, and
 * calls EPGatewayRequest and EPProtocolGroupRequest directly. Those requests yield an Int, which
 * Int.answer() sends through the request extension and wraps in an Answer. gatewayId is read
 * lazily from the first entry of the server's gateway list, so each test uses the same gateway
 * after login. Listener callbacks complete Answers, while state the managers update from events is
 * polled with await.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.OgcpEvent
import com.drarefen.epos.events.ZigbeeNetworkEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.provider.protocolgroup.EPProtocolGroupRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Gateway protocols and versions, gateway operations, protocol groups and the typed events that reach
 * listeners, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class GatewayManagersTest : LoggedInCloud() {

    override val managers get() = listOf<EPOSManager>(EPGatewayProtocolsManager, EPGatewayVersionManager)

    /**
     * The success text becomes the result and the EPError the failure; the other error argument is
     * ignored.
     */
    private fun Int.answer() = Answer<String>().also { a -> request({ a.ok(it) }, { _, e -> a.fail(e) }) }

    private val gatewayId by lazy {
        // Takes entry 0 of the gateway list; getJSONObject throws if the server lists no gateways.
        JSONArray(EPGatewayRequest.gateways.answer().get()).getJSONObject(0).getString("gatewayId")
    }

    @Test
    fun protocolsAreFetchedAndFollowTheirEvents() {
        val fetched = Answer<Unit>()
        EPGatewayProtocolsManager.registerListener(object : EPGatewayProtocolsManager.Listener {
            override fun onProtocolChanged(
                availableProtocols: List<Protocol>, activatedProtocols: List<Protocol>, supportedProtocols: List<Protocol>,
            ) { fetched.ok(Unit) }
        })
        // The listener is expected to fire after the manager reacts to this attach event, and only
        // then are the per-gateway lists read.
        queueEvent("GatewayAttachedEvent", "gatewayId" to gatewayId)
        fetched.get()
        val available = EPGatewayProtocolsManager.getAvailableProtocolByGatewayId(gatewayId)
        assertTrue(available.isNotEmpty())
        assertTrue(EPGatewayProtocolsManager.getSupportedProtocolsByGatewayId(gatewayId).isNotEmpty())

        val gone = available.first()
        // Marks the first available protocol unavailable by its id; await waits until it leaves
        // this gateway's available list.
        queueEvent("DeviceProtocolUnavailableEvent", "gatewayId" to gatewayId, "protocolType" to gone.id)
        await { gone !in EPGatewayProtocolsManager.getAvailableProtocolByGatewayId(gatewayId) }

        queueEvent("GatewayDetachedEvent", "gatewayId" to gatewayId)
        // Detaching must empty both the overall available and active lists.
        await { EPGatewayProtocolsManager.availableProtocols.isEmpty() }
        assertTrue(EPGatewayProtocolsManager.activeProtocols.isEmpty())
    }

    @Test
    fun activeProtocolChangeIsAnnouncedWithItsProtocols() {
        val announced = Answer<List<Protocol>>()
        EPGatewayProtocolsManager.registerListener(object : EPGatewayProtocolsManager.Listener {
            override fun onProtocolActiveChanged(gatewayId: String, protocols: List<Protocol>) { announced.ok(protocols) }
        })
        // protocolTypes carries numeric ids, and the listener must receive id 1 as Protocol.IO.
        queueEvent("GatewayActiveProtocolsChangedEvent", "gatewayId" to gatewayId, "protocolTypes" to JSONArray(listOf(1)))
        assertEquals(listOf(Protocol.IO), announced.get())
    }

    @Test
    fun versionIsReadAndReadAgainAfterAFirmwareUpdate() {
        val version = Answer<String>()
        EPGatewayVersionManager.requestGatewayVersion(gatewayId, { version.ok(it) }, { version.fail(it) })
        assertTrue(version.get().isNotEmpty())
        // The version delivered to the callback must also be cached by gateway id.
        assertEquals(version.get(), EPGatewayVersionManager.getVersionByGatewayId(gatewayId))

        val updated = Answer<String>()
        val failed = Answer<String>()
        EPGatewayVersionManager.registerListener(object : EPGatewayVersionManager.Listener {
            override fun onGatewayFirmwareUpdated(gatewayId: String) { updated.ok(gatewayId) }
            override fun onGatewayFirmwareUpdateFailed(gatewayId: String) { failed.ok(gatewayId) }
        })
        // Success and failure events reach separate listener methods; failureType is sent, but
        // only the gateway id is checked.
        queueEvent("GatewayFirmwareUpdateEvent", "gatewayId" to gatewayId)
        assertEquals(gatewayId, updated.get())
        queueEvent("GatewayFirmwareUpdateFailedEvent", "gatewayId" to gatewayId, "failureType" to "UPDATE_FAILED")
        assertEquals(gatewayId, failed.get())
    }

    @Test
    fun gatewayOperationsAreAnsweredAndAnUnknownGatewayIsAnError() {
        EPGatewayRequest.updateWeekPlanningActivation(true, gatewayId).answer().get()
        EPGatewayRequest.updateDisconnectionAlert(gatewayId, 300).answer().get()
        EPGatewayRequest.getPartnerOffers(gatewayId).answer().get()

        // An unknown box id must come back as an error.
        EPGatewayRequest.getBoxVersion("0000-0000-0000").answer().error()
    }

    @Test
    fun protocolGroupsAreListedOnlineAndNotSentOffline() {
        EPProtocolGroupRequest.createGroup(gatewayId, "zigbee", "Garden", 4).answer().get()
        assertTrue(JSONArray(EPProtocolGroupRequest.getProtocolGroupsWithDevices().answer().get()).length() >= 1)

        // The offline flag lives on the global agent and is reset in finally, so a failed
        // assertion does not leave later tests offline.
        com.drarefen.epos.agent.EPOSAgent.isOffLine = true
        try {
            // While offline, getProtocolGroupsWithDevices returns -1.
            assertEquals(-1, EPProtocolGroupRequest.getProtocolGroupsWithDevices())
        } finally {
            com.drarefen.epos.agent.EPOSAgent.isOffLine = false
        }
    }

    @Test
    fun ogcpAndZigbeeEventsReachListenersTyped() {
        val sites = JSONArray().put(JSONObject().put("siteId", "s1").put("label", "Home"))
        // Both events are queued before waiting; each must show up in the typed events list with
        // its fields parsed.
        queueEvent("OgcpDiscoverSitesCompletedEvent", "cloudId" to "c1", "sites" to sites)
        queueEvent("ZigbeeNetworkJoinFailedEvent", "gatewayId" to gatewayId, "failureType" to "TIMEOUT")

        val discovered = await { events.filterIsInstance<OgcpEvent.DiscoverSitesCompletedEvent>().firstOrNull() }
        assertEquals(listOf(OgcpEvent.DiscoverSitesCompletedEvent.Site("s1", "Home")), discovered.sites)
        assertEquals("c1", discovered.cloudId)
        val join = await { events.filterIsInstance<ZigbeeNetworkEvent.Join.Failed>().firstOrNull() }
        assertEquals("TIMEOUT", join.failureType)
        // A join failure must not also produce a Join.Completed event.
        assertFalse(events.any { it is ZigbeeNetworkEvent.Join.Completed })
    }
}

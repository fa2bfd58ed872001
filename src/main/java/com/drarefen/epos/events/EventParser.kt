/*
 * Turns a polled JSON event into its typed event by looking up the event's name in a fixed table
 * of constructors. Each constructor reads its own fields from the same JSON object. parse is the
 * only entry point. A name that is missing or not in the table gives null rather than an error.
 * Each name maps to exactly one class. Several names share a base class; for example, the ten
 * Zigbee names spread over the five nested groups of ZigbeeNetworkEvent.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Builds the typed event of a polled JSON event from its name.
 */
object EventParser {

    /**
     * One entry an event name.
     */
    private val factories: Map<String, (JSONObject) -> Event> = mapOf(
        "NetatmoDiscoverHomeCoachsCandidatesCompletedEvent" to NetatmoEvent.DiscoverHomeCoachsCandidates::Completed,
        "NetatmoDiscoverHomeCoachsCandidatesFailedEvent" to NetatmoEvent.DiscoverHomeCoachsCandidates::Failed,
        "EndUserAccountCreatedEvent" to EndUserEvent.Account::Created,
        "EndUserAccountUpdatedEvent" to EndUserEvent.Account::Updated,
        "EndUserAccountDeletedEvent" to EndUserEvent.Account::Deleted,
        "MainAccountUpdatedEvent" to ::MainAccountUpdatedEvent,
        "CalendarRuleCreatedEvent" to CalendarRuleEvent::Created,
        "CalendarRuleUpdatedEvent" to CalendarRuleEvent::Updated,
        "CalendarRuleDeletedEvent" to CalendarRuleEvent::Deleted,
        "GatewayActiveProtocolsChangedEvent" to GatewayEvent::ActiveProtocolsChanged,
        "GatewayAttachedEvent" to GatewayEvent::Attached,
        "GatewayDetachedEvent" to GatewayEvent::Detached,
        "GatewayProtocolDownEvent" to GatewayEvent.Protocol::Down,
        "GatewayProtocolReadyEvent" to GatewayEvent.Protocol::Ready,
        "GatewayFirmwareUpdateEvent" to GatewayEvent::FirmwareUpdate,
        "GatewayFirmwareUpdateCompletedEvent" to GatewayEvent::FirmwareUpdateCompleted,
        "GatewayFirmwareUpdateFailedEvent" to GatewayEvent::FirmwareUpdateFailed,
        "DeviceProtocolAvailableEvent" to DeviceProtocolEvent::Available,
        "DeviceProtocolUnavailableEvent" to DeviceProtocolEvent::Unavailable,
        "OgcpTokensRefreshFailedEvent" to OgcpEvent::TokensRefreshFailedEvent,
        "OgcpTokensRefreshCompletedEvent" to OgcpEvent::TokensRefreshCompletedEvent,
        "OgcpDiscoverSitesFailedEvent" to OgcpEvent::DiscoverSitesFailedEvent,
        "OgcpDiscoverSitesCompletedEvent" to OgcpEvent::DiscoverSitesCompletedEvent,
        "OgcpDiscoverSiteFailedEvent" to OgcpEvent::DiscoverSiteFailedEvent,
        "OgcpDiscoverSiteCompletedEvent" to OgcpEvent::DiscoverSiteCompletedEvent,
        "ZigbeeNetworkBindCompletedEvent" to ZigbeeNetworkEvent.Bind::Completed,
        "ZigbeeNetworkBindFailedEvent" to ZigbeeNetworkEvent.Bind::Failed,
        "ZigbeeNetworkCreateCompletedEvent" to ZigbeeNetworkEvent.Create::Completed,
        "ZigbeeNetworkCreateFailedEvent" to ZigbeeNetworkEvent.Create::Failed,
        "ZigbeeNetworkJoinCompletedEvent" to ZigbeeNetworkEvent.Join::Completed,
        "ZigbeeNetworkJoinFailedEvent" to ZigbeeNetworkEvent.Join::Failed,
        "ZigbeeNetworkLeaveCompletedEvent" to ZigbeeNetworkEvent.Leave::Completed,
        "ZigbeeNetworkLeaveFailedEvent" to ZigbeeNetworkEvent.Leave::Failed,
        "ZigbeeNetworkRefreshCompletedEvent" to ZigbeeNetworkEvent.Refresh::Completed,
        "ZigbeeNetworkRefreshFailedEvent" to ZigbeeNetworkEvent.Refresh::Failed,
        "OGPEvent" to ::OGPEvent,
    )

    /**
     * A missing name reads as "", which has no entry, so the result is null. A known name builds a
     * new event on every call. Example: name "GatewayAttachedEvent" gives a GatewayEvent.Attached
     * whose gatewayId is read from the same object.
     */
    @JvmStatic
    fun parse(json: JSONObject): Event? = factories[json.optString("name")]?.invoke(json)
}

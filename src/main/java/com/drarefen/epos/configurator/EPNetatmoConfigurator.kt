/*
 * Runs the Netatmo setup steps as callback-based calls: creating the authentication URL,
 * refreshing the token, discovering gateways and home coaches, discovering devices and registering
 * the webhook. Each public operation first asks EPNetatmoProtocolRequest for a request id. A value
 * of -1 is reported as ERROR_INVALID_REQUEST, and any other id is sent with the request extension,
 * whose transport errors go straight to the listener's onError. Once a request is accepted, most
 * methods wait for a named completed/failed event pair and map it onto the listener. Home coach
 * candidate discovery instead registers its own PollManager listener with a timer fallback, and
 * device discovery gathers device URLs from DeviceManager while it waits. The shared instance from
 * getInstance holds no fields, so calls do not depend on each other's order.
 */
package com.drarefen.epos.configurator

import com.drarefen.epos.enums.BoxType
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.NetatmoEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.toEPSite
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPSite
import com.drarefen.epos.models.NetatmoSite
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.provider.configuration.netatmo.EPNetatmoProtocolRequest
import java.util.Timer
import kotlin.time.Duration.Companion.seconds
import org.json.JSONException

/**
 * Implements Configurator and EPOSManager with empty lifecycle hooks, so all work happens inside
 * the per-call listener methods.
 */
class EPNetatmoConfigurator : Configurator(), EPOSManager {

    interface RefreshTokenListener {
        fun onSuccess()
        fun onError(epError: EPError)
    }

    interface AuthenticationUrlListener {
        fun onSuccess(authenticationUrl: String)
        fun onError(epError: EPError)
    }

    interface DiscoverGatewaysListener {
        fun onSuccess(sites: List<EPSite>)
        fun onError(epError: EPError)
    }

    interface DiscoverHomeCoachGatewaysListener {
        fun onSuccess(sites: List<NetatmoSite.HomeCoach>)
        fun onError(epError: EPError)
    }

    interface DiscoverGatewayListener {
        fun onSuccess()
        fun onError(epError: EPError)
    }

    /**
     * Receives the device URLs collected by startDiscoverDevices or startDiscoverHomeCoachDevices.
     */
    interface DiscoverDevices {
        fun onSuccess(devices: List<String>)
        fun onError(epError: EPError)
    }

    interface AddOrUpdateWebhookListener {
        fun onSuccess()
        fun onError(epError: EPError)
    }

    /**
     * Java callers must handle JSONException. The response URL is read with optString, which
     * yields an empty string instead of throwing when the key is absent, and an empty or null URL
     * becomes ERROR_NO_AUTHENTICATION_URL.
     */
    @Throws(JSONException::class)
    fun createAuthenticationUrl(redirectUrl: String, applicationId: String?, listener: AuthenticationUrlListener) {
        EPNetatmoProtocolRequest.startCreateAuthenticationURL(redirectUrl, applicationId).let {
            // The builder returns -1 when the parameters cannot form a request, and in that case
            // nothing is sent.
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request(
                { data ->
                    data.toSafeJSONObject().optString("authenticationURL").let { url ->
                        if (url.isNullOrEmpty()) listener.onError(ERROR_NO_AUTHENTICATION_URL)
                        else listener.onSuccess(url)
                    }
                }, { _, error ->
                    listener.onError(error)
                })
        }
    }

    /**
     * Success means the refresh completed event arrived, not only that the request was accepted.
     * The request callback merely starts waiting, and any failed event becomes
     * ERROR_REFRESH_TOKEN_FAILED whatever it carries.
     */
    fun startRefreshToken(listener: RefreshTokenListener) {
        EPNetatmoProtocolRequest.startRefreshToken().let {
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                ("NetatmoRefreshCurrentTokenCompletedEvent" to "NetatmoRefreshCurrentTokenFailedEvent").waitForEvent(
                    {
                        listener.onSuccess()
                    },
                    {
                        listener.onError(ERROR_REFRESH_TOKEN_FAILED)
                    }
                )
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * A null sites field in the completed event gives an empty list. Combined with the 30-second
     * timeout fallback, an empty list cannot tell a timeout apart from a search that found
     * nothing.
     */
    fun startDiscoverGateways(listener: DiscoverGatewaysListener) {
        EPNetatmoProtocolRequest.startDiscoverGateways().let {
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                ("NetatmoGetSitesCompletedEvent" to "NetatmoGetSitesFailedEvent").waitForEvent(
                    { event ->
                        listener.onSuccess(event.sites?.toEPSite() ?: listOf())
                    },
                    {
                        listener.onError(ERROR_DISCOVER_FAILED)
                    }, 30.seconds
                ) {
                    // No answer within the timeout: report no gateway found
                    listener.onSuccess(listOf())
                }
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * Waits for typed DiscoverHomeCoachsCandidates events by registering on PollManager directly,
     * rather than by event name.
     */
    fun startHomeCoachDiscoverGateways(listener: DiscoverHomeCoachGatewaysListener) {
        EPNetatmoProtocolRequest.startHomeCoachDiscoverGateways().let {
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                val timeout = 30.seconds
                // Set by either event branch so the timer task skips its fallback once an outcome
                // has been delivered.
                var isCompleted = false

                val eventListener = object : EventListener {
                    override fun onEventReceived(event: Event) {
                        // Unrelated events are ignored and the listener stays registered.
                        when (event) {
                            is NetatmoEvent.DiscoverHomeCoachsCandidates.Completed -> {
                                // Unregistering before reporting stops a later event from
                                // delivering a second result.
                                PollManager.getInstance().unregisterEventListener(this)
                                isCompleted = true
                                listener.onSuccess(event.sites)
                            }
                            is NetatmoEvent.DiscoverHomeCoachsCandidates.Failed -> {
                                PollManager.getInstance().unregisterEventListener(this)
                                isCompleted = true
                                listener.onError(ERROR_DISCOVER_FAILED)
                            }
                            else -> return
                        }
                    }
                }

                PollManager.getInstance().registerEventListener(eventListener)

                // A new Timer per call fires once after 30000 ms. If neither event arrived by
                // then, it removes the listener and reports an empty list, just like a search that
                // found nothing.
                Timer().schedule(object : java.util.TimerTask() {
                    override fun run() {
                        if (!isCompleted) {
                            PollManager.getInstance().unregisterEventListener(eventListener)
                            listener.onSuccess(listOf())
                        }
                    }
                }, timeout.inWholeMilliseconds)
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * A failed event whose failureType equals GATEWAY_ALREADY_ATTACHED is reported as
     * ERROR_GATEWAY_ALREADY_ATTACHED. Any other value, including null, becomes
     * ERROR_DISCOVER_FAILED.
     */
    fun startDiscoverGateway(candidateId: String, listener: DiscoverGatewayListener) {
        EPNetatmoProtocolRequest.startDiscoverGateway(candidateId).let {
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                ("NetatmoDiscoverGatewayCompletedEvent" to "NetatmoDiscoverGatewayFailedEvent").waitForEvent(
                    {
                        listener.onSuccess()
                    },
                    { event ->
                        listener.onError(
                            if (event.failureType == GATEWAY_ALREADY_ATTACHED) ERROR_GATEWAY_ALREADY_ATTACHED
                            else ERROR_DISCOVER_FAILED
                        )
                    }
                )
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * Uses the same failure mapping as startDiscoverGateway, but with the home coach request and
     * event names. Like it, this method passes no timeout to waitForEvent.
     */
    fun startDiscoverHomeCoachGateway(candidateId: String, listener: DiscoverGatewayListener) {
        EPNetatmoProtocolRequest.startDiscoverHomeCoachGateway(candidateId).let {
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                ("NetatmoDiscoverHomeCoachGatewayCompletedEvent" to "NetatmoDiscoverHomeCoachGatewayFailedEvent").waitForEvent(
                    {
                        listener.onSuccess()
                    },
                    { event ->
                        listener.onError(
                            if (event.failureType == GATEWAY_ALREADY_ATTACHED) ERROR_GATEWAY_ALREADY_ATTACHED
                            else ERROR_DISCOVER_FAILED
                        )
                    }
                )
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * For example, an id "abc" that does not match the NetatmoSystem pin template becomes
     * "NETATMO-abc", while "NETATMO-abc" is passed unchanged.
     */
    fun startDiscoverDevices(siteId: String, delayInSecondsAfterDiscoverCompleted: Long = 6, listener: DiscoverDevices) {
        // Prefix the site id unless it is already a Netatmo pin or prefixed id
        val siteIdNetatmo = if (BoxType.NetatmoSystem.pinTemplate.matches(siteId).not() &&
            siteId.startsWith(GATEWAY_PREFIX).not()) "$GATEWAY_PREFIX$siteId" else siteId

        EPNetatmoProtocolRequest.startDiscoverNetatmoDevices(siteIdNetatmo).let { it ->
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                val devices = mutableListOf<String>()
                val deviceManagerListener = object : DeviceManagerListener {
                    override fun onDeviceCreated(deviceUrl: String) {
                        // Only NETATMO-protocol device URLs are kept, so devices from other
                        // protocols created during the window are ignored.
                        if (Protocol.isProtocol(deviceUrl, Protocol.NETATMO)) {
                            devices.add(deviceUrl)
                        }
                    }
                }
                // Registered before waiting so that devices created while discovery runs are
                // captured. It stays registered until the delayed success task or the failure
                // branch removes it.
                DeviceManager.getInstance().registerListener(deviceManagerListener)
                ("DiscoverCompleteEvent" to "DiscoverFailedEvent").waitForEvent(
                    { _ ->
                        Timer().schedule(object : java.util.TimerTask() {
                            // Runs delayInSecondsAfterDiscoverCompleted seconds after the
                            // completed event (the default 6 gives 6000 ms), so devices created
                            // shortly after the event still reach the list. toList hands the
                            // listener a copy.
                            override fun run() {
                                DeviceManager.getInstance().unregisterListener(deviceManagerListener)
                                listener.onSuccess(devices.toList())
                            }
                        }, delayInSecondsAfterDiscoverCompleted * 1000)
                    }, {
                        // On failure the listener is removed at once, and any URLs collected so
                        // far are discarded.
                        DeviceManager.getInstance().unregisterListener(deviceManagerListener)
                        listener.onError(ERROR_DISCOVER_FAILED)
                    }
                )
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * Follows the same flow as startDiscoverDevices, but checks against the NetatmoHomeCoach pin
     * template and adds GATEWAY_HOME_COACH_PREFIX instead, e.g. "abc" becomes
     * "NETATMO_HOME_COACH-abc". Devices are still filtered by the NETATMO protocol, and the method
     * waits for the same generic discover event pair.
     */
    fun startDiscoverHomeCoachDevices(siteId: String, delayInSecondsAfterDiscoverCompleted: Long = 6, listener: DiscoverDevices) {
        val siteIdNetatmoHomeCoach = if (BoxType.NetatmoHomeCoach.pinTemplate.matches(siteId).not() &&
            siteId.startsWith(GATEWAY_HOME_COACH_PREFIX).not()) "$GATEWAY_HOME_COACH_PREFIX$siteId" else siteId

        EPNetatmoProtocolRequest.startDiscoverHomeCoachDevices(siteIdNetatmoHomeCoach).let { it ->
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                val devices = mutableListOf<String>()
                val deviceManagerListener = object : DeviceManagerListener {
                    override fun onDeviceCreated(deviceUrl: String) {
                        if (Protocol.isProtocol(deviceUrl, Protocol.NETATMO)) {
                            devices.add(deviceUrl)
                        }
                    }
                }
                DeviceManager.getInstance().registerListener(deviceManagerListener)
                ("DiscoverCompleteEvent" to "DiscoverFailedEvent").waitForEvent(
                    { _ ->
                        Timer().schedule(object : java.util.TimerTask() {
                            override fun run() {
                                DeviceManager.getInstance().unregisterListener(deviceManagerListener)
                                listener.onSuccess(devices.toList())
                            }
                        }, delayInSecondsAfterDiscoverCompleted * 1000)
                    }, {
                        DeviceManager.getInstance().unregisterListener(deviceManagerListener)
                        listener.onError(ERROR_DISCOVER_FAILED)
                    }
                )
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * GATEWAY_PREFIX is prepended without any check, so callers pass the bare site id: "abc" is
     * sent as "NETATMO-abc".
     */
    fun addOrUpdateWebhook(siteId: String, listener: AddOrUpdateWebhookListener) {
        EPNetatmoProtocolRequest.addOrUpdateWebhook(GATEWAY_PREFIX + siteId).let {
            if (it == -1) listener.onError(ERROR_INVALID_REQUEST) else it.request({
                ("NetatmoAddWebhookCompletedEvent" to "NetatmoAddWebhookFailedEvent").waitForEvent(
                    {
                        listener.onSuccess()
                    },
                    {
                        listener.onError(ERROR_ADD_OR_UPDATE_WEBHOOK_FAILED)
                    }
                )
            }, { _, error ->
                listener.onError(error)
            })
        }
    }

    /**
     * Nothing to set up or release, since the configurator keeps no state between calls.
     */
    override fun initialize() {
    }

    override fun clear() {
    }

    companion object {

        /**
         * Created on the first getInstance call. JvmName renames the generated getter so it does
         * not clash on the JVM with the explicit getInstance function.
         */
        @get:JvmName("lazyInstance")
        private val instance by lazy {
            EPNetatmoConfigurator()
        }

        /**
         * These prefixes mark a site id as a Netatmo gateway or home coach id. The device
         * discovery methods add them only when they are missing.
         */
        const val GATEWAY_PREFIX = "NETATMO-"
        const val GATEWAY_HOME_COACH_PREFIX = "NETATMO_HOME_COACH-"
        /**
         * The failureType value that turns a failed discover-gateway event into
         * ERROR_GATEWAY_ALREADY_ATTACHED instead of ERROR_DISCOVER_FAILED.
         */
        const val GATEWAY_ALREADY_ATTACHED = "GATEWAY_ALREADY_ATTACHED"

        /**
         * Each error is built on first use and then shared, so every listener receives the same
         * EPError instance for a given failure.
         */
        val ERROR_DISCOVER_FAILED by lazy {
            EPError("DISCOVER_FAILED", "Discovery operation failed")
        }
        val ERROR_GATEWAY_ALREADY_ATTACHED by lazy {
            EPError("GATEWAY_ALREADY_ATTACHED", "Gateway already attached")
        }
        val ERROR_NO_AUTHENTICATION_URL by lazy {
            EPError("NO_AUTHENTICATION_URL", "Authentication Url not found")
        }
        val ERROR_REFRESH_TOKEN_FAILED by lazy {
            EPError("ERROR_REFRESH_TOKEN_FAILED", "Refresh token operation failed")
        }
        val ERROR_INVALID_REQUEST by lazy {
            EPError("INVALID_REQUEST", "The request is not valid. Check parameters")
        }
        val ERROR_ADD_OR_UPDATE_WEBHOOK_FAILED by lazy {
            EPError("ERROR_ADD_OR_UPDATE_WEBHOOK_FAILED", "Webhook Add or Update operation failed")
        }

        /**
         * Returns the instance of [EPNetatmoConfigurator].
         */
        fun getInstance(): EPNetatmoConfigurator {
            return instance
        }
    }
}

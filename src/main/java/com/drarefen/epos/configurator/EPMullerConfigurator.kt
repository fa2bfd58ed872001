package com.drarefen.epos.configurator

import com.drarefen.epos.enums.BoxType
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.toEPSite
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPSite
import com.drarefen.epos.provider.configuration.muller.EPMullerProtocolRequest
import java.util.Timer
import java.util.TimerTask

/**
 * Configurator for Muller gateways reached through Netatmo. Each public method reports to its
 * listener exactly once. A request id of -1 reports ERROR_INVALID_REQUEST, and nothing is
 * requested.
 */
class EPMullerConfigurator : Configurator(), EPOSManager {

    companion object {
        /**
         * Shared instance, built on first access. The constructor stays public, so other instances
         * can still be created.
         */
        val instance by lazy {
            EPMullerConfigurator()
        }

        /**
         * Added in front of a site id that neither matches the Muller pin template nor already
         * starts with this prefix.
         */
        val GATEWAY_PREFIX = "NETATMO_MULLER-"

        /**
         * Lazy errors are built once and shared by every caller.
         */
        val ERROR_NO_AUTHENTICATION_URL by lazy {
            EPError("NO_AUTHENTICATION_URL", "Authentication Url not found")
        }

        val ERROR_DISCOVER_FAILED by lazy {
            EPError("DISCOVER_FAILED", "Discovery operation failed")
        }

        val ERROR_INVALID_REQUEST by lazy {
            EPError("INVALID_REQUEST", "The request is not valid. Check parameters")
        }
    }

    interface AuthenticationUrlListener {
        fun onError(epError: EPError)
        fun onSuccess(authenticationUrl: String)
    }

    interface DiscoverGatewaysListener {
        fun onError(epError: EPError)
        fun onSuccess(sites: List<EPSite>)
    }

    interface DiscoverGatewayListener {
        fun onError(epError: EPError)
        fun onSuccess()
    }

    /**
     * On success, receives the device URLs created during discovery, in creation order.
     */
    interface DiscoverDevices {
        fun onError(epError: EPError)
        fun onSuccess(devices: List<String>)
    }

    /**
     * No setup or teardown state is kept, so both hooks do nothing.
     */
    override fun initialize() {}
    override fun clear() {}

    /**
     * Creates the authentication URL for the Netatmo service from a redirection URL.
     *
     * The request is asynchronous.
     *
     * @param redirectUrl the redirect URL allowing the controller to finalize the operation
     * @param applicationId the application ID
     * @param listener A listener for authentication url result, success or error.
     */
    fun createAuthenticationUrl(redirectUrl: String, applicationId: String?, listener: AuthenticationUrlListener) {
        (EPMullerProtocolRequest.startCreateAuthenticationURL(redirectUrl, applicationId)
                .takeIf { it != -1 })
                ?.request(success = { response ->
                    val url = response.toSafeJSONObject().optString("authenticationURL")
                    when (url.isNullOrEmpty()) {
                        // A missing, null or empty authenticationURL is reported as an error
                        // rather than passed on as an empty URL.
                        true -> listener.onError(ERROR_NO_AUTHENTICATION_URL)
                        false -> listener.onSuccess(url)
                    }
                },
                    error = { _, error ->
                        listener.onError(error)
                    })
                ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * Retrieves user's Muller gateways.
     *
     * The request is asynchronous.
     *
     * It will list Muller gateways that has been associated with the user's account.
     *
     * @param listener A listener for the discovery of Muller gateway and instantiation of an EPSite object on success.
     */
    fun startDiscoverGateways(listener: DiscoverGatewaysListener) {
        (EPMullerProtocolRequest.startDiscoverGateways()
                .takeIf { it != -1 })
                ?.request(success = { message ->
                    Pair(
                        first = "NetatmoGetSitesCompletedEvent",
                        second = "NetatmoGetSitesFailedEvent"
                    )
                        .waitForEvent(
                            onFirstEvent = { event ->
                                listener.onSuccess(event.sites?.toEPSite() ?: listOf())
                            },
                            onSecondEvent = {
                                listener.onError(ERROR_DISCOVER_FAILED)
                            }
                        )
                },
                    error = { _, error ->
                        listener.onError(error)
                    })
                ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * Starts the discovery of the Muller gateway matching the given candidate ID.
     *
     * The request is asynchronous.
     *
     * @param candidateId candidate gateway ID
     * @param listener A listener for Muller gateway discovery.
     */
    fun startDiscoverGateway(candidateId: String, listener: DiscoverGatewayListener) {
        (EPMullerProtocolRequest.startDiscoverGateway(candidateId)
                .takeIf { it != -1 })
                ?.request(success = {
                    Pair(
                        first = "NetatmoDiscoverGatewayCompletedEvent",
                        second = "NetatmoDiscoverGatewayFailedEvent"
                    )
                        .waitForEvent(
                            onFirstEvent = {
                                listener.onSuccess()
                            },
                            onSecondEvent = {
                                listener.onError(ERROR_DISCOVER_FAILED)
                            }
                        )
                },
                    error = { _, error ->
                        listener.onError(error)
                    })
                ?: listener.onError(ERROR_INVALID_REQUEST)
    }

    /**
     * Discovers MULLER devices that have been paired with the targeted gateway.
     *
     * The request is asynchronous.
     *
     * It will trigger discover devices action on the physical Gateway behind the Netatmo Id.
     *
     * @param siteId a Netatmo Id or a Muller Gateway Id
     * @param delayInSecondsAfterDiscoverCompleted delay to apply after discovery is completed
     * @param listener A listener for Muller Devices discovery.
     */
    fun startDiscoverDevices(siteId: String,
                             delayInSecondsAfterDiscoverCompleted: Long = 6L,
                             listener: DiscoverDevices) {
        // For example, "1234" becomes "NETATMO_MULLER-1234". An id that already has the prefix, or
        // that matches the pin template, is used unchanged.
        val gatewayId = siteId
                .takeIf { BoxType.MullerByNetatmoSystem.pinTemplate.matches(it) || it.startsWith(GATEWAY_PREFIX) }
                ?: GATEWAY_PREFIX + siteId

        (EPMullerProtocolRequest.startDiscoverMullerDevices(gatewayId)
                .takeIf { it != -1 })
                ?.request(success = {
                    val deviceUrls = mutableListOf<String>()
                    // Collects the URLs of the devices created during the discovery
                    val deviceListener = object : DeviceManagerListener {
                        // Every created device is appended. Duplicates are not filtered.
                        override fun onDeviceCreated(deviceUrl: String) {
                            deviceUrls.add(deviceUrl)
                        }
                    }
                    DeviceManager.getInstance().registerListener(deviceListener)

                    Pair(
                        first = "DiscoverCompleteEvent",
                        second = "DiscoverFailedEvent"
                    )
                            .waitForEvent(
                                    onFirstEvent = {
                                        Timer().schedule(
                                                object : TimerTask() {
                                                    // The listener stays registered for the delay after
                                                    // DiscoverCompleteEvent, so devices created just
                                                    // after completion are still collected. The default
                                                    // 6 s is 6000 ms.
                                                    override fun run() {
                                                        // Unregistering before reporting stops further
                                                        // devices from being added to the list handed to
                                                        // onSuccess.
                                                        DeviceManager.getInstance().unregisterListener(deviceListener)
                                                        listener.onSuccess(deviceUrls)
                                                    }
                                                },
                                                delayInSecondsAfterDiscoverCompleted * 1000)
                                    },
                                    onSecondEvent = {
                                        DeviceManager.getInstance().unregisterListener(deviceListener)
                                        listener.onError(ERROR_DISCOVER_FAILED)
                                    }
                            )
                },
                        error = { _, error ->
                            listener.onError(error)
                        })
                ?: listener.onError(ERROR_INVALID_REQUEST)
    }
}

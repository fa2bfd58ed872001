package com.drarefen.epos.provider.gateway

import org.json.JSONException

/**
 * Every method has a default body, so an implementation overrides only the calls it supports. Any
 * other call returns -1 without sending anything.
 */
interface IGatewayRequest {
    /**
     * -1 is what a caller gets from an implementation that does not override this call.
     */
    fun getGateways(): Int {
        return -1
    }

    /**
     * Retrieves a single gateway.
     *
     * @param gatewayId
     * Gateway id.
     */
    fun getGateway(gatewayId: String): Int {
        return -1
    }

    fun getBoxVersion(gatewayId: String): Int {
        return -1
    }

    fun updateGateway(gatewayId: String): Int {
        return -1
    }

    fun attachGatewayWithId(gatewayId: String, applicationId: String?): Int {
        return -1
    }

    fun detachGatewayWithId(gatewayId: String, purgeDependencies: Boolean): Int {
        return -1
    }

    fun getAvailableProtocols(gatewayId: String): Int {
        return -1
    }

    fun getActiveProtocols(gatewayId: String): Int {
        return -1
    }

    fun getSupportedProtocols(gatewayId: String): Int {
        return -1
    }

    fun getPartnerOffers(gatewayId: String): Int {
        return -1
    }

    fun activatePartnerOffer(gatewayId: String, partnerOffer: String): Int {
        return -1
    }

    fun deactivatePartnerOffer(gatewayId: String, partnerOffer: String): Int {
        return -1
    }

    /**
     * gatewayId is used as a single URL path segment, as elsewhere.
     */
    fun refreshStateForGateway(gatewayId: String, protocolType: Int): Int {
        return -1
    }

    fun activationMylinkModuleForGateway(gatewayId: String): Int {
        return -1
    }

    /**
     * Updates the global enablement state of all services using physical trigger.
     *
     * @param active
     * When true, it enables all services using a trigger. When false it disables them.
     * @param gatewayId
     * Gateway id.
     */
    fun updateSensorTriggersActivation(active: Boolean, gatewayId: String): Int {
        return -1
    }

    /**
     * Updates the global enablement state of all services using calendar trigger.
     *
     * @param active
     * When true, it enables them. When false it disables them.
     * @param gatewayId
     * Gateway id.
     */
    fun updateCalendarActivation(active: Boolean, gatewayId: String): Int {
        return -1
    }

    /**
     * Updates the global enablement state of the automatic scenario launching.
     *
     * @param active
     * When true, it enables it. When false it disables it.
     * @param gatewayId
     * Gateway id.
     */
    fun updateWeekPlanningActivation(active: Boolean, gatewayId: String): Int {
        return -1
    }

    /**
     * Retrieves the disconnection alert configuration option.
     *
     * @param gatewayId
     * Gateway id.
     */
    fun getDisconnectionAlert(gatewayId: String): Int {
        return -1
    }

    /**
     * Changes the disconnection alert timeout.
     *
     * @param gatewayId
     * Gateway id.
     */
    @Throws(JSONException::class)
    fun updateDisconnectionAlert(gatewayId: String, timeout: Int): Int {
        return -1
    }

    /**
     * Changes the configuration for disconnection alert generation.
     */
    @Throws(JSONException::class)
    fun updateDisconnectionConfiguration(
        notificationTitle: String,
        notificationText: String,
        targetPushSubscriptions: Array<out String>?,
        notificationType: String
    ): Int {
        // Unlike the other calls, this one takes no gateway id, so any override applies the
        // configuration account-wide rather than per gateway.
        return -1
    }

    /**
     * protocolType is an integer identifier. The online implementation places it in the URL path.
     */
    fun keepAlive(gatewayId: String, protocolType: Int): Int {
        return -1
    }
}

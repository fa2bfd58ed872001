/*
 * Sends the gateway setup REST calls. Each method starts a fresh EPRequestBuilder and builds a URL
 * from path segments beginning with "setup". Some methods also set an HTTP method, a JSON UTF-8
 * content-type header or a body built with org.json. Each then returns the Int that send() gives
 * back. Nothing is stored between calls, so the methods may run in any order, and every one
 * replaces an IGatewayRequest default that returns -1.
 */
package com.drarefen.epos.provider.gateway

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object GatewayRequestOnline : IGatewayRequest {

    override fun getGateways(): Int {
        // No setMethod call here, so the request uses whatever method the builder defaults to;
        // getGateway, getBoxVersion and getAvailableProtocols do the same.
        return EPRequestBuilder.create()
            .setUrl("setup", "gateways")
            .send()
    }

    override fun getGateway(gatewayId: String): Int {
        // gatewayId is passed as its own URL path segment, so "abc" yields the segments
        // setup/gateways/abc.
        return EPRequestBuilder
            .create()
            .setUrl("setup", "gateways", gatewayId)
            .send()
    }


    override fun getBoxVersion(gatewayId: String): Int {
        return EPRequestBuilder
            .create()
            .setUrl("setup", "gateways", gatewayId, "version")
            .send()
    }

    override fun updateGateway(gatewayId: String): Int {
        // This PUT sets a JSON content type but no body.
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "update")
            .send()
    }

    override fun attachGatewayWithId(
        gatewayId: String,
        applicationId: String?
    ): Int {
        val builder = EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "attach")

        // A null applicationId sends the attach PUT with no body at all; otherwise the body is
        // {"applicationId":"<id>"}.
        if (applicationId != null) {
            val jsonData = JSONObject().apply {
                put("applicationId", applicationId)
            }
            builder.setPostData(jsonData)
        }

        return builder.send()
    }

    override fun detachGatewayWithId(
        gatewayId: String,
        purgeDependencies: Boolean
    ): Int {
        // purgeDependencies goes in as a JSON boolean, for example {"purgeDependencies":true},
        // unlike the string "enabled" values further down.
        val jsonData = JSONObject()
        jsonData.put("purgeDependencies", purgeDependencies)
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "detach")
            .setPostData(jsonData)
            .send()
    }

    override fun getAvailableProtocols(gatewayId: String): Int {
        return EPRequestBuilder
            .create()
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "availableProtocols")
            .send()
    }

    override fun getActiveProtocols(gatewayId: String): Int {
        return EPRequestBuilder
            .create()
            .headerContentTypeJsonUtf8()
            .setMethod(EPRequest.Method.get)
            .setUrl("setup", "gateways", gatewayId, "activeProtocols")
            .send()
    }

    override fun getSupportedProtocols(gatewayId: String): Int {
        return EPRequestBuilder
            .create()
            .headerContentTypeJsonUtf8()
            .setMethod(EPRequest.Method.get)
            .setUrl("setup", "gateways", gatewayId, "supportedProtocols")
            .send()
    }

    override fun getPartnerOffers(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.get)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "partnerOffers")
            .send()
    }

    /**
     * This POST carries no body, and deactivatePartnerOffer differs only in its last segment,
     * "deactivate".
     */
    override fun activatePartnerOffer(gatewayId: String, partnerOffer: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "partnerOffers", partnerOffer, "activate")
            .send()
    }


    override fun deactivatePartnerOffer(gatewayId: String, partnerOffer: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "partnerOffers", partnerOffer, "deactivate")
            .send()
    }

    /**
     * protocolType becomes a decimal segment, so 5 yields .../protocols/5/devices/states/refresh;
     * unlike the other POSTs, no content-type header is set.
     */
    override fun refreshStateForGateway(gatewayId: String, protocolType: Int): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .setUrl(
                "setup",
                "gateways",
                gatewayId,
                "protocols",
                "$protocolType",
                "devices",
                "states",
                "refresh"
            )
            .send()
    }

    /**
     * The cast selects the String? overload of setPostData, so this null does not clash with the
     * JSONObject overload used elsewhere.
     */
    override fun activationMylinkModuleForGateway(gatewayId: String): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "modules", "mylink")
            .setPostData(null as String?)
            .send()
    }

    override fun updateSensorTriggersActivation(active: Boolean, gatewayId: String): Int {
        val jsonData = JSONObject().apply {
            // enabled is sent as the string "true" or "false", not as a JSON boolean, giving
            // {"enabled":"true"}.
            put("enabled", active.toString())
        }

        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "functions", "TRIGGERS_SENSORS")
            .setPostData(jsonData)
            .send()
    }

    override fun updateCalendarActivation(active: Boolean, gatewayId: String): Int {
        val jsonData = JSONObject().apply {
            put("enabled", active.toString())
        }

        // The function segment becomes "CALENDAR", which matches the upper-case function names
        // used by the two sibling methods.
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            // todo replace with enum
            .setUrl("setup", "gateways", gatewayId, "functions", "calendar".uppercase(Locale.getDefault()))
            .setPostData(jsonData)
            .send()
    }

    override fun updateWeekPlanningActivation(active: Boolean, gatewayId: String): Int {
        val jsonData = JSONObject().apply {
            put("enabled", active.toString())
        }

        // This method's function segment is SCENARIO_AUTO_LAUNCHING, even though the method is
        // named for week planning.
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "functions", "SCENARIO_AUTO_LAUNCHING")
            .setPostData(jsonData)
            .send()
    }

    /**
     * This GET shares its URL with updateDisconnectionAlert, which writes to the same resource
     * with PUT.
     */
    override fun getDisconnectionAlert(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.get)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "disconnectionAlert", "configuration")
            .send()
    }

    @Throws(JSONException::class)
    override fun updateDisconnectionAlert(gatewayId: String, timeout: Int): Int {
        val jsonData = JSONObject()
        // timeout is sent as a JSON number exactly as given, with no range check.
        jsonData.put("timeout", timeout)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "disconnectionAlert", "configuration")
            .setPostData(jsonData)
            .send()
    }

    @Throws(JSONException::class)
    override fun updateDisconnectionConfiguration(
        notificationTitle: String,
        notificationText: String,
        targetPushSubscriptions: Array<out String>?,
        notificationType: String
    ): Int {
        // Empty title or text strings are left out of the body, so a title of "" with a text of
        // "Lost" yields only notificationText and notificationType.
        val jsonData = JSONObject()
        if (notificationTitle.isNotEmpty()) {
            jsonData.put("notificationTitle", notificationTitle)
        }
        if (notificationText.isNotEmpty()) {
            jsonData.put("notificationText", notificationText)
        }
        // A null array leaves out the key entirely, while an empty array runs the loop zero times
        // and sends [].
        if (targetPushSubscriptions != null) {
            val jsonArray = JSONArray()
            for (subscription in targetPushSubscriptions) {
                jsonArray.put(subscription)
            }
            jsonData.put("targetPushSubscriptions", jsonArray)
        }
        // notificationType is always written, even when it is empty.
        jsonData.put("notificationType", notificationType)

        // This URL has no gateway segment, so the configuration is not tied to any single gateway.
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "disconnectionAlert", "configuration")
            .setPostData(jsonData)
            .send()
    }

    /**
     * protocolType.toString() gives the same decimal segment as the interpolation in
     * refreshStateForGateway.
     */
    override fun keepAlive(gatewayId: String, protocolType: Int): Int {
        return EPRequestBuilder.create()
            .headerContentTypeJsonUtf8()
            .setMethod(EPRequest.Method.post)
            .setUrl("setup", "gateways", gatewayId, "protocols", protocolType.toString(), "keepAlive")
            .send()
    }
}

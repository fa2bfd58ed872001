/*
 * Passes firmware-update events on to the gateway manager's notifications. Event types not listed
 * in the when cause no action.
 */
package com.drarefen.epos.extension.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.events.GatewayEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.GatewayManager

fun GatewayManager.checkFirmwareUpdateEvent( event: Event) {
    when (event) {
        is GatewayEvent.FirmwareUpdate -> {
            // Success is only reported from the request's success callback. The error callback
            // ignores both of its arguments, so a failed request notifies nothing.
            getGateway(event.gatewayId).request(
                    success = { notifyGatewayUpdateSuccess(event.gatewayId) },
                    error = { _, _ -> }
            )
        }
        is GatewayEvent.FirmwareUpdateCompleted -> {
            notifyGatewayUpdateCompleted(event.gatewayId)
        }
        is GatewayEvent.FirmwareUpdateFailed -> {
            notifyGatewayUpdateFailed(event.failureType)
        }
    }
}

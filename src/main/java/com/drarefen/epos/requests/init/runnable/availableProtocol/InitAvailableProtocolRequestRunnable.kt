/*
 * Runs the init step for the AvailableProtocol mask. It fetches protocols for every known gateway
 * through the protocols manager, then requests the current gateway's available protocols. It
 * returns that call's result, or -1 when there is no current gateway.
 */
package com.drarefen.epos.requests.init.runnable.availableProtocol

import com.drarefen.epos.manager.EPGatewayProtocolsManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

/**
 * Gathers all available protocols for each gateway.
 */
class InitAvailableProtocolRequestRunnable : InitRequestRunnable(EPInitMask.AvailableProtocol) {

    override fun processTask(): Int {
        val gatewayManager = GatewayManager.getInstance()
        val gateways = gatewayManager.gateways
        // A null gateway list is passed on as empty, so the fetch still runs.
        EPGatewayProtocolsManager.fetchAll(gateways ?: emptyList())
        return gatewayManager.currentGateWay?.let { currentGateway ->
            EPGatewayRequest.getAvailableProtocols(currentGateway.gateWayId)
        } ?:  -1
    }
}

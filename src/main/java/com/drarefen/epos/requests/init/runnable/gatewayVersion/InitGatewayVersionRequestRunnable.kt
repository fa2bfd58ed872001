/*
 * Runs the init step for the GatewayVersion mask. It fetches versions through the version manager,
 * then asks for the current gateway's box version and returns that call's result. With no current
 * gateway it logs an error and returns -1.
 */
package com.drarefen.epos.requests.init.runnable.gatewayVersion

import com.drarefen.epos.EPOS
import com.drarefen.epos.manager.EPGatewayVersionManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

/**
 * Gathers all available Gateway versions
 */
class InitGatewayVersionRequestRunnable : InitRequestRunnable(EPInitMask.GatewayVersion) {

    override fun processTask(): Int {
        EPGatewayVersionManager.fetchVersions()
        return GatewayManager.getInstance().currentGateWay?.let { currentGateway ->
            EPGatewayRequest.getBoxVersion(currentGateway.gateWayId)
        } ?: -1.also { EPOS.log.e("InitManager", "Current gateway is null") }
    }
}

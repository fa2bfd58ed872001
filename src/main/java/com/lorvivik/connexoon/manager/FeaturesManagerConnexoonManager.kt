package com.lorvivik.connexoon.manager

import com.drarefen.epos.manager.GatewayManager

/**
 * Tells whether the logged-in gateway is a box that this app may drive.
 */
class FeaturesManagerConnexoonManager private constructor() {

    /**
     * The Connexoon boxes, each with the gateway types that it answers with.
     */
    enum class ConnexoonBoxType(vararg val gatewayTypes: Int) {
        ConnexoonBoxTypeTerrace(29)
    }

    /**
     * False when there is no gateway, or when its type is not one of the box's.
     */
    fun isGatewayCompatibleWithApp(boxType: ConnexoonBoxType?): Boolean {
        val gateway = GatewayManager.getInstance().currentGateWay ?: return false
        return boxType != null && gateway.type in boxType.gatewayTypes
    }

    companion object {
        @JvmStatic
        val instance: FeaturesManagerConnexoonManager by lazy { FeaturesManagerConnexoonManager() }
    }
}

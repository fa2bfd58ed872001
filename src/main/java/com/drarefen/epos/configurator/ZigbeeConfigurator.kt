package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for Zigbee devices. It keeps no state, so initialize() and clear() do nothing.
 */
class ZigbeeConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = ZigbeeConfigurator()

        fun getInstance(): ZigbeeConfigurator = instance
    }
}

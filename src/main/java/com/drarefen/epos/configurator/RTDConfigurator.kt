package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for RTD devices. It keeps no state, so initialize() and clear() do nothing.
 */
class RTDConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = RTDConfigurator()

        fun getInstance(): RTDConfigurator = instance
    }
}

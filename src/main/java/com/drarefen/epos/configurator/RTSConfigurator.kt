package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for RTS devices. It keeps no state, so initialize() and clear() do nothing.
 */
class RTSConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = RTSConfigurator()

        fun getInstance(): RTSConfigurator = instance
    }
}

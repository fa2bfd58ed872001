package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for EnOcean devices. It keeps no state, so initialize() and clear() do nothing.
 */
class EnoceanConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = EnoceanConfigurator()

        fun getInstance(): EnoceanConfigurator = instance
    }
}

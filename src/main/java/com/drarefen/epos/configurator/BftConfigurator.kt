package com.drarefen.epos.configurator

import com.drarefen.epos.manager.EPOSManager

/**
 * Configurator for BFT devices. It keeps no state, so initialize() and clear() do nothing.
 */
class BftConfigurator : Configurator(), EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = BftConfigurator()

        fun getInstance(): BftConfigurator = instance
    }
}
